/*
 * Models a named, labelled asset property whose value and data type both come from the wrapped
 * AssetPropertyValueAndType, read and written as JSON by a derived Play format.
 */
package io.ralnovan.sdk

import play.api.libs.json.{Json, OFormat}

import scala.util.Try

final case class AssetProperty(
  `type`:      String,
  name:        String,
  urlSafeName: String,
  label:       String,
  description: Option[String],
  value:       AssetPropertyValueAndType
) {
  def propertyValue: Any = value.value
  def propertyType: AssetPropertyDataType = value.`type`

  def evalsToTrueOr(defaultVal: Boolean): Boolean = {
    // Any value whose string form is not "true" or "false" (case ignored), including a null value,
    // yields defaultVal instead of an exception.
    Try(propertyValue.toString.toBoolean).recover{case _ => defaultVal}.getOrElse(defaultVal)
  }
}

object AssetProperty {
  implicit val oFormat: OFormat[AssetProperty] = Json.format[AssetProperty]
}
