/*
 * Holds the JSON payload types for measurements and log entries, and a client that sends them to
 * ingest endpoints. Each single-value method wraps one value, stamped with the current time, into
 * a one-element list. It then hands that list to the batch method for the same asset and channel.
 * Batch methods serialize their payload and send measurements with doPutJson and log entries with
 * doPostJson, both inherited from AppSDK. They map the reply into a Status. A client is normally
 * built from an authenticated SDK through fromSDK.
 */
package io.ralnovan.sdk

import java.util.UUID

import io.ralnovan.sdk.SDK.AuthRequest
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json._

import scala.concurrent.{ ExecutionContext, Future }

object IngestSDK {
  final case class InboundMeasurement(
    timestamp: DateTime,
    value: BigDecimal,
    context: Option[Map[String, String]]
  )
  object InboundMeasurement {
    /**
     * Timestamps go through the shared dtFormat. A missing "context" key reads as None, and None
     * is written by leaving the key out.
     */
    implicit val _json = (
      (JsPath \ "timestamp").format[DateTime](dtFormat) and
      (JsPath \ "value").format[BigDecimal] and
      (JsPath \ "context").formatNullable[Map[String, String]]
    )(InboundMeasurement.apply, unlift(InboundMeasurement.unapply))
  }

  final case class InboundMeasurements(
    data: Seq[InboundMeasurement]
  )
  object InboundMeasurements {
    /**
     * The wrapper reads and writes an object holding one "data" array, such as
     * {"data":[{...},{...}]}, not a bare array.
     */
    implicit val _json = (JsPath \ "data").format[Seq[InboundMeasurement]]
      .inmap[InboundMeasurements](InboundMeasurements.apply, unlift(InboundMeasurements.unapply))
  }

  final case class InboundMeasurementWithChannel(
    assetId: UUID,
    channelKey: String,
    timestamp: DateTime,
    value: BigDecimal,
    context: Option[Map[String, String]]
  )
  object InboundMeasurementWithChannel {
    /**
     * This is the InboundMeasurement shape plus assetId and channelKey, so one batch can carry
     * values for several assets and channels.
     */
    implicit val _json = (
      (JsPath \ "assetId").format[UUID] and
      (JsPath \ "channelKey").format[String] and
      (JsPath \ "timestamp").format[DateTime](dtFormat) and
      (JsPath \ "value").format[BigDecimal] and
      (JsPath \ "context").formatNullable[Map[String, String]]
    )(InboundMeasurementWithChannel.apply, unlift(InboundMeasurementWithChannel.unapply))
  }

  final case class InboundMeasurementWithChannelsList(
    data: Seq[InboundMeasurementWithChannel]
  )
  object InboundMeasurementWithChannelsList {
    implicit val _json = (JsPath \ "data").format[Seq[InboundMeasurementWithChannel]]
      .inmap[InboundMeasurementWithChannelsList](InboundMeasurementWithChannelsList.apply, unlift(InboundMeasurementWithChannelsList.unapply))
  }

  final case class InboundLogData(
    timestamp: DateTime,
    value: String
  )
  object InboundLogData {
    implicit val _json = (
      (JsPath \ "timestamp").format[DateTime](dtFormat) and
      (JsPath \ "value").format[String]
    )(InboundLogData.apply, unlift(InboundLogData.unapply))
  }

  final case class InboundLogDataList(
    data: Seq[InboundLogData]
  )
  object InboundLogDataList {
    implicit val _json = (JsPath \ "data").format[Seq[InboundLogData]]
      .inmap[InboundLogDataList](InboundLogDataList.apply, unlift(InboundLogDataList.unapply))
  }

  final case class InboundLogDataWithChannel(
    assetId: UUID,
    channelKey: String,
    timestamp: DateTime,
    value: String
  )
  object InboundLogDataWithChannel {
    implicit val _json = (
      (JsPath \ "assetId").format[UUID] and
      (JsPath \ "channelKey").format[String] and
      (JsPath \ "timestamp").format[DateTime](dtFormat) and
      (JsPath \ "value").format[String]
    )(InboundLogDataWithChannel.apply, unlift(InboundLogDataWithChannel.unapply))
  }

  final case class InboundLogDataWithChannelsList(
    data: Seq[InboundLogDataWithChannel]
  )
  object InboundLogDataWithChannelsList {
    implicit val _json = (JsPath \ "data").format[Seq[InboundLogDataWithChannel]]
      .inmap[InboundLogDataWithChannelsList](InboundLogDataWithChannelsList.apply, unlift(InboundLogDataWithChannelsList.unapply))
  }

  // Builds an ingest client sharing the config, token and execution context of an authenticated SDK
  def fromSDK(sdk: SDK): IngestSDK = IngestSDK(sdk.config, sdk.token.access_token)(sdk.executionContext)

}

/**
 * Because id is in the first parameter list, it takes part in case-class equality. Two clients
 * with the same config and token are unequal unless they share the same id.
 */
final case class IngestSDK(config: AuthRequest, access_token: String, private val id: UUID = UUID.randomUUID())(implicit executionContext: ExecutionContext) extends AppSDK {
  import IngestSDK._

  /**
   * mType is not read. The timestamp is DateTime.now() at the moment of the call, so a value
   * published late carries the publish time.
   */
  def publish(mType: String, assetId: UUID, channelKey: String, value: BigDecimal, context: Option[Map[String, String]] = None): Future[Status] = {
    val measurements = InboundMeasurements(Seq(InboundMeasurement(DateTime.now(), value, context)))
    publish(assetId, channelKey, measurements)
  }

  def publish(assetId: UUID, channelKey: String, measurements: InboundMeasurements): Future[Status] = {
    val response = doPutJson(s"/measurements/${assetId.toString}/$channelKey", Json.toJson(measurements))
    // The count in Status is measurements.data.size, taken from what was sent: a two-item batch
    // reports 2 whatever the server accepted. The tuple's first element passes into Status
    // unchanged.
    response._2 map { resp ⇒ Status(resp.status, resp.body.map(_.message), measurements.data.size, resp.time, response._1) }
  }

  def publish(measurements: InboundMeasurementWithChannelsList): Future[Status] = {
    // Mixed-channel measurement batches go to the shared "all" path, still with PUT.
    val response = doPutJson(s"/measurements/all", Json.toJson(measurements))
    response._2.map { resp ⇒
      Status(resp.status, resp.body.map(_.message), measurements.data.size, resp.time, response._1)
    }
  }

  /**
   * mType is not read here either. The entry is timestamped with DateTime.now() and sent as a
   * one-element batch.
   */
  def publishLogEntry(mType: String, assetId: UUID, channelKey: String, value: String): Future[Status] = {
    val logs = InboundLogDataList(Seq(InboundLogData(DateTime.now(), value)))
    publishLogEntries(assetId, channelKey, logs)
  }

  def publishLogEntries(assetId: UUID, channelKey: String, logs: InboundLogDataList): Future[Status] = {
    // Log entries are sent with POST, while measurements use PUT.
    val response = doPostJson(s"/logentries/${assetId.toString}/$channelKey", Json.toJson(logs))
    response._2 map {
      resp ⇒ Status(resp.status, resp.body.map(_.message), logs.data.size, resp.time, response._1)
    }
  }

  def publishLogEntries(logs: InboundLogDataWithChannelsList): Future[Status] = {
    // The Status count here is logs.data.size, the number of entries sent across all channels in
    // the batch.
    val response = doPostJson(s"/logentries/all", Json.toJson(logs))
    response._2.map { resp ⇒
      Status(resp.status, resp.body.map(_.message), logs.data.size, resp.time, response._1)
    }
  }
}
