package io.ralnovan.sdk

import java.util.UUID

import play.api.libs.functional.syntax._
import play.api.libs.json.{JsPath, OFormat}

import io.ralnovan.json._

/**
 * represents a channel of data in ralnovan
 * @param assetId of the asset the channel belongs to
 * @param key ralnovan key associated with channel
 * @param unit measurement unit of channel
 * @param interval of channel
 * @param keyStrategy of channel
 * @param label for channel
 * @param description for channel
 * @param expression for channel
 * @param sources for channel
 * @param measurementType for the channel
 */
final case class Channel(assetId: UUID,
                   key: String,
                   unit: Option[MeasurementUnit],
                   interval: Long,
                   keyStrategy: String,
                   label: Option[String],
                   description: Option[String],
                   expression: Option[String],
                   sources: Option[Set[ChannelNoSources]],
                   measurementType: MeasurementType)

object Channel {
  /**
   * Paths are combined in constructor parameter order, because apply and unapply work by position.
   * Optional fields use formatNullable, so a missing or null value reads as None and None is left
   * out when writing. Any other missing field fails the whole read.
   */
  implicit val oFormat: OFormat[Channel] = (
    (JsPath \ "assetId").format[UUID] and
    (JsPath \ "key").format[String] and
    (JsPath \ "unit").formatNullable[MeasurementUnit] and
    (JsPath \ "interval").format[Long] and
    (JsPath \ "keyStrategy").format[String] and
    (JsPath \ "label").formatNullable[String] and
    (JsPath \ "description").formatNullable[String] and
    (JsPath \ "expression").formatNullable[String] and
    (JsPath \ "sources").formatNullable[Set[ChannelNoSources]] and
    (JsPath \ "measurementType").format[MeasurementType])(Channel.apply, unlift(Channel.unapply))
}
