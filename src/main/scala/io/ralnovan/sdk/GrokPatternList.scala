/*
 * Wraps a list of patterns with a type tag for JSON transfer.
 */
package io.ralnovan.sdk

import play.api.libs.json._
import play.api.libs.functional.syntax._
import io.ralnovan.util.ClassModifications.Namer

final case class GrokPatternList(data: Seq[GrokPattern], `type`: String = Namer(GrokPattern.getClass).simplerName)

object GrokPatternList {
  /**
   * A missing type field fails reading; the Scala default is never consulted.
   */
  implicit val oFormat: OFormat[GrokPatternList] = (
    (JsPath \ "data").format[Seq[GrokPattern]] and
      (JsPath \ "type").format[String]
    )(GrokPatternList.apply, unlift(GrokPatternList.unapply))
}
