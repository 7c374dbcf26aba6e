/*
 * Wraps a sequence of assets for JSON, with a type field defaulting to simplerName of Asset's
 * companion class.
 */
package io.ralnovan.sdk

import play.api.libs.json.{OFormat, Json}
import io.ralnovan.util.ClassModifications._

final case class AssetsList(
  data: Seq[Asset],
  `type`: String = Asset.getClass.simplerName
)

object AssetsList {
  implicit val oFormat: OFormat[AssetsList] = Json.format[AssetsList]

}
