/*
 * Carries asset updates plus a reference UUID, read and written as JSON through a macro-derived
 * Play format.
 */
package io.ralnovan.sdk

import java.util.UUID

import io.ralnovan.json._
import play.api.libs.json.{Json, OFormat}

final case class AssetCloneForm(asset: Seq[AssetUpdate], refId: UUID)

object AssetCloneForm {
  implicit def _json: OFormat[AssetCloneForm] = Json.format[AssetCloneForm]
}
