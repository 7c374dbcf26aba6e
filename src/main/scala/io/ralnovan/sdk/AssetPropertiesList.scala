/*
 * Wraps a sequence of asset properties with a type tag and reads and writes it as a JSON object
 * through play-json.
 */
package io.ralnovan.sdk

import io.ralnovan.util.ClassModifications
import play.api.libs.json._

final case class AssetPropertiesList(data: Seq[AssetProperty],
                                     `type`: String = ClassModifications.Namer(AssetProperty.getClass).simplerName
                                    )

object AssetPropertiesList {

  implicit val oFormat: OFormat[AssetPropertiesList] = Json.format[AssetPropertiesList]

}
