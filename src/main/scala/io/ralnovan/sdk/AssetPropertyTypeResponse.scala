/*
 * Holds one asset property type and its Play JSON format, which maps each field to a same-named
 * key. A missing or null "description" reads as None, and None is left out when writing.
 */
package io.ralnovan.sdk

import play.api.libs.functional.syntax._
import play.api.libs.json.{JsPath, OFormat}

final case class AssetPropertyTypeResponse(
  key: String,
  name: String,
  unique: Boolean,
  description: Option[String] = None
)

object AssetPropertyTypeResponse {
  implicit val oFormat: OFormat[AssetPropertyTypeResponse] = (
    (JsPath \ "key").format[String] and
      (JsPath \ "name").format[String] and
      (JsPath \ "unique").format[Boolean] and
      (JsPath \ "description").formatNullable[String]
  )(AssetPropertyTypeResponse.apply, unlift(AssetPropertyTypeResponse.unapply))
}
