/*
 * Describes a measurement unit by five required strings and maps it to and from a JSON object with
 * matching field names.
 */
package io.ralnovan.sdk

import play.api.libs.json._
import play.api.libs.functional.syntax._

final case class MeasurementUnit(
                                  key: String,
                                  family: String,
                                  fullyQualifiedKey: String,
                                  label: String,
                                  symbol: String
                                )

object MeasurementUnit {

  /**
   * Each field uses format, not formatNullable, so reading yields a JsError if any field is
   * missing or not a string.
   */
  implicit val oFormat: OFormat[MeasurementUnit] = {
    (
      (JsPath \ "key").format[String] and
        (JsPath \ "family").format[String] and
        (JsPath \ "fullyQualifiedKey").format[String] and
        (JsPath \ "label").format[String] and
        (JsPath \ "symbol").format[String]
      )(MeasurementUnit.apply, unlift(MeasurementUnit.unapply))
  }
}
