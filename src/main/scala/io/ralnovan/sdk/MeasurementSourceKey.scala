/*
 * Keys a measurement source by asset UUID and channel, written by asString as "uuid|channel" and
 * parsed back by create.
 */
package io.ralnovan.sdk

import java.util.UUID

import play.api.libs.json.Json
import io.ralnovan.json.uidFormat

final case class MeasurementSourceKey(assetId : UUID, channelKey: String) {
  def asString =  assetId + "|" + channelKey
}

object MeasurementSourceKey {
  implicit val _json = Json.format[MeasurementSourceKey]

  def create(sourceKey: String): MeasurementSourceKey = {
    // The pipe is escaped because split takes a regex; a key with no pipe throws.
    val parts = sourceKey.split("\\|")
    MeasurementSourceKey(UUID.fromString(parts(0)),
      parts(1))
  }
}
