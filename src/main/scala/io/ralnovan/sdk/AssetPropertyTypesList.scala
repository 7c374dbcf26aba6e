/*
 * Wraps a list of property types under "data" with a "type" label, using the element format for
 * each entry.
 */
package io.ralnovan.sdk

import io.ralnovan.util.ClassModifications.Namer
import play.api.libs.functional.syntax._
import play.api.libs.json.{JsPath, OFormat}

final case class AssetPropertyTypesList(
  data: Seq[AssetPropertyTypeResponse],
  `type`: String = Namer(AssetPropertyType.getClass).simplerName
)

object AssetPropertyTypesList {
  implicit val oFormat: OFormat[AssetPropertyTypesList] = (
    (JsPath \ "data").format[Seq[AssetPropertyTypeResponse]] and
      (JsPath \ "type").format[String]
  )(AssetPropertyTypesList.apply, unlift(AssetPropertyTypesList.unapply))
}
