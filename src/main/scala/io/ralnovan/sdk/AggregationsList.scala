/*
 * Pairs a sequence of Aggregation values with a type label and maps both to a JSON object.
 */
package io.ralnovan.sdk

import io.ralnovan.util.ClassModifications
import play.api.libs.functional.syntax._
import play.api.libs.json.{JsPath, OFormat}

final case class AggregationsList
(data: Seq[Aggregation], `type`: String = ClassModifications.Namer(Aggregation.getClass).simplerName)

object AggregationsList {
  /**
   * Reading fails without a type string, so the default label applies only when built in code.
   */
  implicit val oFormat: OFormat[AggregationsList] = (
    (JsPath \ "data").format[Seq[Aggregation]] and
      (JsPath \ "type").format[String]
    ) (AggregationsList.apply, unlift(AggregationsList.unapply))
}
