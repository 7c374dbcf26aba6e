/*
 * A label's name and type, converted to and from JSON by Play's macro format.
 */
package io.ralnovan.sdk

import play.api.libs.json.Json

final case class LabelUpdate(name: String, `type`: String)

object LabelUpdate {
  implicit def _json = Json.format[LabelUpdate]
}
