/*
 * Client for a measurement and log-entry REST service. Each query method builds a path from asset,
 * channel, series or pattern identifiers, turns time bounds and a limit into query parameters, and
 * passes them to the inherited doGet with a converter that parses the JSON body into one of the
 * companion's case classes. Every method except aggregated swaps an absent result for an empty
 * collection, so callers see empty data rather than None. The companion holds the response types,
 * each with a macro-derived Play JSON format that the converters pick up implicitly.
 */
package io.ralnovan.sdk

import java.util.UUID

import io.ralnovan.sdk.AppSDK._
import io.ralnovan.util.ClassModifications._
import io.ralnovan.util.rest._
import io.ralnovan.util.statistics.Stats
import org.joda.time.{DateTime, DateTimeZone}
import play.api.libs.functional.syntax._
import play.api.libs.json._

import scala.collection.concurrent.TrieMap
import scala.concurrent.{ExecutionContext, Future}

/**
 * SDK for accessing and querying measurements and measurement aggregations
 *
 * @param config client configuration
 * @param access_token access token
 * @param headers HTTP headers to execute with (handles authn)
 * @param id UUID
 */
final case class MeasurementsSDK(
  config: SDK.AuthRequest,
  access_token: String,
  override val headers: (SDK.AuthRequest, Option[String]) => Seq[(String, String)] = getHeaders,
  override val paging: Paging = DatePaging(None, None),
  private val id: UUID = UUID.randomUUID())(implicit executionContext: ExecutionContext)
  extends AppSDK()(executionContext) {

  import MeasurementsSDK._
  import io.ralnovan.json._

  /**
   * Only paging changes; config, token, headers and the private id are carried over into the copy
   * unchanged.
   */
  def withPaging(paging: DatePaging): MeasurementsSDK = copy(paging = paging)

  /**
   * Each converter fixes the target type, so the matching implicit JSON format from the companion
   * object is chosen at compile time.
   */
  private def measurementsConv: RestResponse[String] => RestResponse[Measurements] = r => RestClient.convertJsonBodyTo[Measurements](r)

  private def processedLogsConv: RestResponse[String] => RestResponse[ProcessedLogEntryList] = r => RestClient.convertJsonBodyTo[ProcessedLogEntryList](r)

  private def rawLogsConv: RestResponse[String] => RestResponse[RawLogEntryList] = r => RestClient.convertJsonBodyTo[RawLogEntryList](r)

  private def patternConv: RestResponse[String] => RestResponse[PatternMatchList] = r => RestClient.convertJsonBodyTo[PatternMatchList](r)

  private def consolidationConv: RestResponse[String] => RestResponse[Consolidations] = r => RestClient.convertJsonBodyTo[Consolidations](r)

  private def scatterConv: RestResponse[String] => RestResponse[ScatterPlot] = r => RestClient.convertJsonBodyTo[ScatterPlot](r)

  // drops the parameters whose value is absent
  private def keepNonOptional(items: Seq[(String, Option[String])]): Seq[(String, String)] = {
    // Order is kept and only absent values are dropped, e.g. since -> Some("a"), until -> None,
    // limit -> Some("10") becomes since -> "a", limit -> "10".
    items.map(x => x._2.map(y => (x._1, y))).flatten
  }

  def getRaw(
    assetId: UUID, channelKey: String,
    startDt: Option[DateTime],
    endDt: Option[DateTime],
    maxVals: Integer): Future[Measurements] = {
    val url = s"/measurements/raw/$assetId/$channelKey"
    // Time bounds go out in DateTime's default ISO-8601 text form. The limit is always wrapped in
    // Some, so only since and until can be left out.
    val params = keepNonOptional(Seq(
      "since" -> startDt.map(_.toString),
      "until" -> endDt.map(_.toString),
      "limit" -> Option(maxVals.toString)))
    // An absent result becomes an empty Measurements whose type field keeps its default.
    doGet(url, params, measurementsConv).map(_.getOrElse(Measurements(Seq())))
  }

  def getProcessed(
    assetId: UUID, channelKey: String,
    startDt: Option[DateTime],
    endDt: Option[DateTime],
    maxVals: Integer): Future[Measurements] = {
    val url = s"measurements/processed/$assetId/$channelKey"
    val params = keepNonOptional(Seq(
      "since" -> startDt.map(_.toString),
      "until" -> endDt.map(_.toString),
      "limit" -> Option(maxVals.toString)))
    doGet(url, params, measurementsConv).map(_.getOrElse(Measurements(Seq())))
  }

  def aggregated(
    seriesKey: UUID,
    startDt: Option[DateTime],
    endDt: Option[DateTime],
    maxVals: Int): Future[Option[Consolidations]] = {
    val url = s"measurements/aggregated/$seriesKey"
    val params = keepNonOptional(Seq(
      "since" -> startDt.map(_.toString),
      "until" -> endDt.map(_.toString),
      "limit" -> Option(maxVals.toString)))
    // Unlike the other queries, the Option is returned as is, so a caller can tell no result apart
    // from a result with no consolidations.
    doGet(url, params, consolidationConv)
  }

  def patternMatches(
    entityType: String,
    entityId: UUID,
    channelKey: String,
    maxVals: Int): Future[PatternMatchList] = {
    val url = s"pattern/matches/for/$entityType/$entityId/$channelKey"
    // Only a limit is sent; this query takes no time window.
    val params = Seq("limit" -> maxVals.toString)
    doGet(url, params, patternConv).map(_.getOrElse(PatternMatchList(Nil)))
  }

  def scatterPlot(
    left: UUID,
    right: UUID,
    start: DateTime,
    end: DateTime,
    maxVals: Int): Future[Map[String, Set[PlotPoint]]] = {
    val url = s"measurements/aggregated/intersect/$left/$right"
    // Both bounds are required here, so all three parameters are always sent and keepNonOptional
    // is not needed.
    val params = Seq(
      "since" -> start.toString,
      "until" -> end.toString,
      "limit" -> maxVals.toString)
    // The ScatterPlot wrapper is unwrapped to its series map, and an absent result becomes an
    // empty map.
    doGet(url, params, scatterConv).map(_.map(_.data).getOrElse(Map()))

  }

  def getRawText(
    assetId: UUID, channelKey: String,
    startDt: Option[DateTime],
    endDt: Option[DateTime],
    maxVals: Integer): Future[RawLogEntryList] = {
    val url = s"/logentries/raw/$assetId/$channelKey"
    val params = keepNonOptional(Seq(
      "since" -> startDt.map(_.toString),
      "until" -> endDt.map(_.toString),
      "limit" -> Option(maxVals.toString)))
    doGet(url, params, rawLogsConv).map(_.getOrElse(RawLogEntryList(Seq())))
  }

  def getProcessedText(
    assetId: UUID, channelKey: String,
    startDt: Option[DateTime],
    endDt: Option[DateTime],
    maxVals: Integer): Future[ProcessedLogEntryList] = {
    val url = s"logentries/processed/$assetId/$channelKey"
    val params = keepNonOptional(Seq(
      "since" -> startDt.map(_.toString), "until" -> endDt.map(_.toString), "limit" -> Option(maxVals.toString)))
    doGet(url, params, processedLogsConv).map(_.getOrElse(ProcessedLogEntryList(Seq())))
  }

  def searchProcessedText(
    assetId: UUID, channelKey: String,
    query: String,
    startDt: Option[DateTime],
    endDt: Option[DateTime],
    maxVals: Integer): Future[ProcessedLogEntryList] = {
    val url = s"logentries/processed/$assetId/$channelKey/search"
    // The query parameter is always sent first, even when empty; the optional bounds and the limit
    // follow it.
    val params = Seq("query" -> query) ++ keepNonOptional(Seq(
      "since" -> startDt.map(_.toString), "until" -> endDt.map(_.toString), "limit" -> Option(maxVals.toString)))
    doGet(url, params, processedLogsConv).map(_.getOrElse(ProcessedLogEntryList(Seq())))
  }
}

object MeasurementsSDK {

  import io.ralnovan.json._

  final case class Measurement(timestamp: DateTime, value: BigDecimal, context: Option[Map[String, String]])

  object Measurement {
    implicit val _json = Json.format[Measurement]
  }

  /**
   * The type field defaults to a name that Namer derives from the Measurement companion's class.
   */
  final case class Measurements(data: Seq[Measurement], `type`: String = Namer(Measurement.getClass).simplerName)

  object Measurements {
    implicit val _json: OFormat[Measurements] = Json.format[Measurements]
  }

  /**
   * Carries its own asset and channel, so entries from several channels can share one list.
   */
  final case class MeasurementWithChannel(
    assetId: UUID,
    channelKey: String,
    timestamp: DateTime,
    value: BigDecimal,
    context: Option[Map[String, String]])

  object MeasurementWithChannel {
    implicit val oFormat: OFormat[MeasurementWithChannel] = Json.format[MeasurementWithChannel]
  }

  final case class MeasurementWithChannelsList(data: Seq[MeasurementWithChannel])

  object MeasurementWithChannelsList {
    implicit val oFormat: OFormat[MeasurementWithChannelsList] = Json.format[MeasurementWithChannelsList]
  }

  /**
   * Common shape of a log entry: a timestamp plus a value whose type varies by kind, String for
   * raw lines and a string map for processed ones.
   */
  trait LogEntry[T] {
    val timestamp: DateTime
    val value: T
  }

  /**
   * Ties a list type to its element type L and that element's value type T.
   */
  trait LogEntryList[L <: LogEntry[T], T] {
    val data: Seq[L]
  }

  final case class RawLogEntry(timestamp: DateTime, value: String) extends LogEntry[String]

  /**
   * This companion holds the format for RawLogEntry. It is still found implicitly, since the
   * companion of a base type is part of RawLogEntry's implicit scope.
   */
  object LogEntry {
    implicit val _json = Json.format[RawLogEntry]
  }

  final case class RawLogEntryList(data: Seq[RawLogEntry], `type`: String = Namer(RawLogEntry.getClass).simplerName)
    extends LogEntryList[RawLogEntry, String]

  object RawLogEntryList {
    implicit val _json: OFormat[RawLogEntryList] = Json.format[RawLogEntryList]
  }

  /**
   * A processed entry stores its value as key-value string pairs instead of a raw line.
   */
  final case class ProcessedLogEntry(timestamp: DateTime, value: Map[String, String]) extends LogEntry[Map[String, String]]

  object ProcessedLogEntry {
    implicit val _json = Json.format[ProcessedLogEntry]
  }

  final case class ProcessedLogEntryList(
    data: Seq[ProcessedLogEntry],
    `type`: String = Namer(ProcessedLogEntry.getClass).simplerName) extends LogEntryList[ProcessedLogEntry, Map[String, String]]

  object ProcessedLogEntryList {
    implicit val _json: OFormat[ProcessedLogEntryList] = Json.format[ProcessedLogEntryList]
  }

  final case class RawLogEntryWithChannel(
    assetId: UUID,
    channelKey: String,
    timestamp: DateTime,
    value: String) extends LogEntry[String]

  object RawLogEntryWithChannel {
    implicit val oFormat: OFormat[RawLogEntryWithChannel] = Json.format[RawLogEntryWithChannel]
  }

  final case class RawLogEntryWithChannelsList(data: Seq[RawLogEntryWithChannel])

  object RawLogEntryWithChannelsList {
    implicit val oFormat: OFormat[RawLogEntryWithChannelsList] = Json.format[RawLogEntryWithChannelsList]
  }

  /**
   * Describes one match of a pattern: the matched span, when it was recorded, its measure against
   * threshold and validationThreshold, and whether a notification was sent.
   */
  final case class PatternMatch(
    pattern: UUID,
    matchStart: DateTime,
    matchEnd: DateTime,
    timestamp: DateTime,
    measure: BigDecimal,
    notified: Boolean,
    timeZone: DateTimeZone,
    algorithm: String,
    threshold: BigDecimal,
    validationThreshold: BigDecimal)

  object PatternMatch {
    implicit val _json = Json.format[PatternMatch]
  }

  final case class PatternMatchList(data: List[PatternMatch], `type`: String = Namer(PatternMatch.getClass).simplerName)

  object PatternMatchList {
    implicit val _json: OFormat[PatternMatchList] = Json.format[PatternMatchList]
  }

  /**
   * measures maps measure names to values for a single timestamp.
   */
  final case class Consolidation(timestamp: DateTime, measures: Map[String, BigDecimal]) extends Stats {

    /**
     * Built once, on first access, as a new concurrent map filled from measures; later changes to
     * it do not alter measures.
     */
    lazy val values = {
      TrieMap(measures.toSeq: _*)
    }
  }

  object Consolidation {
    implicit val oFormat: OFormat[Consolidation] = Json.format[Consolidation]
  }

  /**
   * Inside this object the name Unit means this case class, not scala.Unit.
   */
  final case class Unit(key: String, family: String, fullyQualifiedKey: String, label: String, symbol: String)

  object Unit {
    implicit val _json = Json.format[Unit]
  }

  /**
   * One aggregation series: its definition id, unit and time zone, an optional overall time span,
   * and the consolidated points.
   */
  final case class Consolidations(
    definition: UUID,
    unit: Unit,
    timeZone: String,
    startTimestamp: Option[DateTime],
    endTimestamp: Option[DateTime],
    consolidations: Seq[Consolidation])

  object Consolidations {
    implicit val _json: OFormat[Consolidations] = Json.format[Consolidations]
  }

  final case class PlotPoint(left: BigDecimal, right: BigDecimal)

  object PlotPoint {
    implicit val _json = Json.format[PlotPoint]
  }

  /**
   * Keys are series names. Each holds a Set, so two identical points count only once.
   */
  final case class ScatterPlot(data: Map[String, Set[PlotPoint]])

  object ScatterPlot {
    implicit val _json: OFormat[ScatterPlot] = Json.format[ScatterPlot]
  }

  def fromSDK(sdk: SDK): MeasurementsSDK = {
    import sdk.executionContext
    // Importing sdk.executionContext supplies the implicit constructor argument. The new client
    // takes the default headers, empty DatePaging and a fresh random id.
    MeasurementsSDK(sdk.config, sdk.token.access_token)
  }
}
