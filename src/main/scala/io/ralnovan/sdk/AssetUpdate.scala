/*
 * Holds an asset's name, optional description and labels; its derived JSON format serves
 * AssetCloneForm's.
 */
package io.ralnovan.sdk

import io.ralnovan.json._
import play.api.libs.json._

final case class AssetUpdate(
  name: String,
  description: Option[String],
  labels: Option[List[LabelUpdate]]
)

object AssetUpdate {
  implicit def _json: OFormat[AssetUpdate] = Json.format[AssetUpdate]
}
