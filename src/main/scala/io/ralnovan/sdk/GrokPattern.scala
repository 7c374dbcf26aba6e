/*
 * Holds a pattern name, regex and index type, each read from and written to the same-named JSON
 * field.
 */
package io.ralnovan.sdk

import play.api.libs.json._
import play.api.libs.functional.syntax._

final case class GrokPattern(name: String, regex: String, indexType: String)

object GrokPattern {
  implicit val oFormat: OFormat[GrokPattern] = (
    (JsPath \ "name").format[String] and
      (JsPath \ "regex").format[String] and
      (JsPath \ "indexType").format[String]
    )(GrokPattern.apply, unlift(GrokPattern.unapply))
}
