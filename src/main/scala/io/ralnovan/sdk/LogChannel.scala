/*
 * Holds a channel record for an asset, with a string key, optional text fields and a Play JSON
 * format.
 */
package io.ralnovan.sdk

import java.util.UUID

import play.api.libs.json.Json

final case class LogChannel(
  assetId: UUID,
  key: String,
  label: Option[String],
  description: Option[String],
  parseExpression: Option[String]
)

object LogChannel {
  import io.ralnovan.json.uidFormat
  /**
   * The macro format maps fields by name, and a missing or null Option field reads as None.
   */
  implicit val oFormat = Json.format[LogChannel]
}
