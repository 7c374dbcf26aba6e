/*
 * Carries a channel description with the same fields as Channel minus one, turns it into a
 * Channel, and supplies Play JSON reading and writing for it.
 */
package io.ralnovan.sdk

import java.util.UUID

import io.ralnovan.json.uidFormat
import play.api.libs.json.Json

final case class ChannelNoSources(
                                   assetId: UUID,
                                   key: String,
                                   unit: Option[MeasurementUnit],
                                   interval: Long,
                                   keyStrategy: String,
                                   label: Option[String],
                                   description: Option[String],
                                   expression: Option[String],
                                   measurementType: MeasurementType) {
  /**
   * Copies every field into a new Channel in order, passing None in the slot between expression
   * and measurementType.
   */
  def asChannel: Channel = {
    new Channel(
      assetId,
      key,
      unit,
      interval,
      keyStrategy,
      label,
      description,
      expression,
      None,
      measurementType)
  }
}

object ChannelNoSources {
  /**
   * Macro-derived format using the field names as JSON keys; a missing or null Option field reads
   * as None, and None is left out when writing.
   */
  implicit val oFormat = Json.format[ChannelNoSources]
}
