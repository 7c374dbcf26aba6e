/*
 * Wraps metadata entities with a type tag and converts both to and from a JSON object.
 */
package io.ralnovan.sdk

import io.ralnovan.util.ClassModifications._
import play.api.libs.json._
import play.api.libs.functional.syntax._

final case class AggregablesList(data: Seq[MetadataEntity], `type`: String = MetadataEntity.getClass.simplerName)
object AggregablesList {
  /**
   * Reading requires a "type" key, because the case-class default applies only when constructing
   * in code, not when parsing.
   */
  implicit val oFormat: OFormat[AggregablesList] = (
    (JsPath \ "data").format[Seq[MetadataEntity]] and
    (JsPath \ "type").format[String]
  )(AggregablesList.apply, unlift(AggregablesList.unapply))
}
