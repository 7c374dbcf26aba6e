/*
 * Checks writing and reading time-series data through IngestSDK and MeasurementsSDK, both built
 * from the suite's signed-in sdk. It covers numeric and log measurements, paging windows, data
 * pipes, aggregations and their consolidations, scatter plots, pattern matches, and events with
 * their indices. Each test first makes an asset with the channels it needs through assetWith, then
 * publishes through the publish helper or IngestSDK, then reads back through reads or sdk.
 * Expected timestamps come from at and are compared as epoch millis, so only the instant, not the
 * zone, has to match.
 */
package io.ralnovan.sdk

import io.ralnovan.sdk.IngestSDK._
import org.joda.time.{DateTime, DateTimeZone, Period}
import org.scalatest.FunSuite
import org.scalatest.Matchers._

class MeasurementsSDKTest extends FunSuite with BackendSuite {

  /**
   * Both readers are lazy, so the sign-in behind sdk happens only when a test first uses them.
   */
  lazy val ingest = IngestSDK.fromSDK(sdk)
  lazy val reads = MeasurementsSDK.fromSDK(sdk)
  /**
   * Builds a UTC instant on the whole hour of one day of a single fixed month; at(5, 0) is the
   * start of day 5.
   */
  def at(day: Int, hour: Int) = new DateTime(2024, 1, day, hour, 0, DateTimeZone.UTC)
  /**
   * Each channel key also serves as its name, and every channel gets the same type, unit and last
   * argument.
   */
  def assetWith(name: String, channels: String*): Asset = {
    val a = await(sdk.Asset.add(name)).body.get
    channels.foreach(c => await(sdk.Channel.add(a.id, c, c, "temperature", "celsius", 3600)))
    a
  }
  /**
   * Turns a read into (epoch millis, value) pairs so that series can be compared without DateTime
   * equality.
   */
  def values(ms: MeasurementsSDK.Measurements) = ms.data.map(m => (m.timestamp.getMillis, m.value))
  /**
   * Publishes the points as one batch to one channel, with the third field of each measurement
   * left None, and returns the response for checks on its message.
   */
  def publish(a: Asset, key: String, points: (DateTime, Int)*) =
    await(ingest.publish(a.id, key, InboundMeasurements(points.map { case (t, v) => InboundMeasurement(t, v, None) })))

  test("measurements are published singly, in batches and across channels, and read raw and processed") {
    val a = assetWith("ingest-meter", "temp", "flow")
    // A single value published without a timestamp; it comes first in the raw read below.
    await(ingest.publish("Interval", a.id, "temp", BigDecimal(1))).code shouldBe 200
    // Three points in one batch, out of time order and with two at the same hour (3, then 4); the
    // message counts all three.
    publish(a, "temp", at(1, 2) -> 3, at(1, 1) -> 2, at(1, 2) -> 4).message shouldBe Some("Published 3 measurements")
    // A list addressed by asset and channel per item returns one entry per item sent.
    await(ingest.publish(InboundMeasurementWithChannelsList(Seq(InboundMeasurementWithChannel(a.id, "flow", at(1, 1), 7, None))))).size shouldBe 1

    // Raw data keeps every value in arrival order, duplicates included: 1 from the single publish,
    // then 3, 2, 4 as sent.
    await(reads.getRaw(a.id, "temp", None, None, 10)).data.map(_.value) shouldBe Seq(1, 3, 2, 4)
    // Processed data is sorted by time and keeps one value per timestamp, the one published last:
    // at(1, 1) gives 2 and at(1, 2) gives 4, which replaced 3. Under the until bound at(1, 23),
    // the value published without a time does not appear.
    values(await(reads.getProcessed(a.id, "temp", None, Some(at(1, 23)), 10))) shouldBe Seq(at(1, 1).getMillis -> 2, at(1, 2).getMillis -> 4)
    values(await(reads.getRaw(a.id, "flow", None, None, 10))) shouldBe Seq(at(1, 1).getMillis -> 7)
    // The limit caps the read at 2 of the 4 raw values.
    await(reads.getRaw(a.id, "temp", None, None, 2)).data.size shouldBe 2
  }

  test("a DatePaging window cuts the series") {
    val a = assetWith("window-meter", "temp")
    // Publishes hours 1 to 5 of day 2, each with its hour as value, so values show which hours a
    // read kept.
    publish(a, "temp", (1 to 5).map(h => at(2, h) -> h): _*)
    val windowed = reads.withPaging(DatePaging(Some(at(2, 2)), Some(at(2, 4))))
    // Both bounds are inclusive: the window from hour 2 to hour 4 keeps 2, 3 and 4.
    await(windowed.getRaw(a.id, "temp", None, None, 10)).data.map(_.value) shouldBe Seq(2, 3, 4)
  }

  test("an unknown channel fails the publish") {
    val a = assetWith("no-channels")
    // The asset has no channels, so numeric and log publishing to "missing" both fail with an
    // SDKException whose data holds status 404.
    intercept[SDK.SDKException](publish(a, "missing", at(1, 1) -> 1)).data.status shouldBe 404
    intercept[SDK.SDKException](await(ingest.publishLogEntry("Interval", a.id, "missing", "x"))).data.status shouldBe 404
  }

  test("log entries are published, parsed by the channel's expression and searched") {
    val a = assetWith("log-host")
    // The expression's named groups, state and temp, become the fields of each processed entry;
    // the plain channel below has no expression.
    await(sdk.LogChannel.add(a.id, "events", "Events", None, Some("state=(?<state>\\w+) temp=(?<temp>[0-9.]+)")))
    await(sdk.LogChannel.add(a.id, "plain", "Plain"))
    await(ingest.publishLogEntries(a.id, "events", InboundLogDataList(Seq(InboundLogData(at(3, 1), "state=on temp=20.5"),
      InboundLogData(at(3, 2), "state=off temp=18"))))).code shouldBe 200
    await(ingest.publishLogEntry("Interval", a.id, "plain", "hello"))
    await(ingest.publishLogEntries(InboundLogDataWithChannelsList(Seq(InboundLogDataWithChannel(a.id, "plain", at(3, 3), "world")))))

    // Raw text keeps each line exactly as sent.
    await(reads.getRawText(a.id, "events", None, None, 10)).data.map(_.value) shouldBe Seq("state=on temp=20.5", "state=off temp=18")
    // Each named group maps to the string it captured, so 18 stays "18".
    await(reads.getProcessedText(a.id, "events", None, None, 10)).data.map(_.value) shouldBe
      Seq(Map("state" -> "on", "temp" -> "20.5"), Map("state" -> "off", "temp" -> "18"))
    // A channel without an expression gives each whole line under the key "message". The two lines
    // arrive through different publish calls, so only the set of lines is checked.
    await(reads.getProcessedText(a.id, "plain", None, None, 10)).data.map(_.value("message")).toSet shouldBe Set("hello", "world")
    // Searching "off" matches only the second entry, at(3, 2).
    await(reads.searchProcessedText(a.id, "events", "off", None, None, 10)).data.map(_.timestamp.getMillis) shouldBe Seq(at(3, 2).getMillis)
  }

  test("a published log entry reaches the target channel through a data pipe") {
    val (source, target) = (assetWith("pipe-source"), assetWith("pipe-sink", "temp"))
    await(sdk.LogChannel.add(source.id, "log", "Log", None, Some("temp=(?<temp>[0-9.]+)")))
    // Pipes the temp field parsed from the source's log channel into the target asset's temp
    // channel.
    await(sdk.LogChannel.addDataPipe(source.id, "log", target.id, "temp", "temp", None))
    await(ingest.publishLogEntries(source.id, "log", InboundLogDataList(Seq(InboundLogData(at(4, 1), "temp=21.5")))))
    // The string "21.5" captured from the log arrives in the target's raw series as the number
    // 21.5 at the entry's time.
    values(await(reads.getRaw(target.id, "temp", None, None, 10))) shouldBe Seq(at(4, 1).getMillis -> BigDecimal(21.5))
  }

  test("two values in one aggregation period give one consolidation with their sum, min, max, mean and count") {
    val a = assetWith("aggregated-meter", "temp")
    // Day 5 gets 2 and 6, and day 6 gets 10 alone, so the daily aggregation below sees two
    // periods.
    publish(a, "temp", at(5, 1) -> 2, at(5, 5) -> 6, at(6, 1) -> 10)
    val agg = await(sdk.Aggregation.add(EntityType.Asset, a.id, "daily", "temp", Period.days(1), "temperature", "celsius")).body.get
    val result = await(reads.aggregated(agg.id, None, None, 10)).get
    // Consolidations are stamped at the start of each UTC day. Day 5 gives sum 2+6=8, min 2, max
    // 6, mean 8/2=4, count 2; day 6 gives 10 for every measure and count 1.
    result.consolidations.map(c => (c.timestamp.getMillis, c.measures)) shouldBe Seq(
      at(5, 0).getMillis -> Map("sum" -> 8, "min" -> 2, "max" -> 6, "mean" -> 4, "count" -> 2),
      at(6, 0).getMillis -> Map("sum" -> 10, "min" -> 10, "max" -> 10, "mean" -> 10, "count" -> 1))
    (result.definition, result.unit.key, result.timeZone) shouldBe ((agg.id, "celsius", "UTC"))
  }

  test("the scatter plot pairs two aggregations' values at equal timestamps") {
    val a = assetWith("scatter-meter", "left", "right")
    publish(a, "left", at(7, 1) -> 1, at(8, 1) -> 2, at(9, 1) -> 3)
    publish(a, "right", at(7, 1) -> 10, at(8, 1) -> 20)
    // Adds a daily aggregation whose key is also the channel it reads, and returns only its id.
    def daily(key: String) = await(sdk.Aggregation.add(EntityType.Asset, a.id, key, key, Period.days(1), "temperature", "celsius")).body.get.id
    // Day 9 has a left value but no right one, so it has no partner and yields no point.
    val plot = await(reads.scatterPlot(daily("left"), daily("right"), at(1, 0), at(31, 0), 10))
    // Results are keyed by scheme, and each point pairs the left and right sums of one day: (1,
    // 10) and (2, 20).
    plot("sum") shouldBe Set(MeasurementsSDK.PlotPoint(1, 10), MeasurementsSDK.PlotPoint(2, 20))
  }

  test("pattern matches are the windows within the source's threshold") {
    val a = assetWith("pattern-meter", "flow")
    // The series 5, 1, 2, 9 on consecutive hours holds the pattern's 1, 2 exactly at hours 2 and
    // 3.
    publish(a, "flow", at(10, 1) -> 5, at(10, 2) -> 1, at(10, 3) -> 2, at(10, 4) -> 9)
    val p = await(sdk.Pattern.add("step", Seq(PatternElement(at(1, 0), 1), PatternElement(at(1, 1), 2)))).body.get
    await(sdk.Pattern.addSource(p.id, "flow", EntityType.Asset, a.id, threshold = Some(BigDecimal("0.5"))))
    val found = await(reads.patternMatches("Asset", a.id, "flow", 10)).data
    // Only the window at hours 2 to 3 falls within the 0.5 threshold; it matches exactly, so its
    // measure is 0.
    found.map(m => (m.pattern, m.matchStart.getMillis, m.matchEnd.getMillis, m.measure)) shouldBe Seq((p.id, at(10, 2).getMillis, at(10, 3).getMillis, 0))
  }

  test("aggregations are added, listed, changed and deleted") {
    val a = assetWith("aggregation-host", "temp", "flow")
    // The label holds the asset and has its own temp channel, and the group's expression is the
    // label's name, so aggregations reach the asset in three ways.
    val label = await(sdk.Label.add("aggregated-label", None, None, None, None, None)).body.get
    await(sdk.Label.addAssets(label.id, Seq(a.id), None, None))
    await(sdk.Label.addChannel(label.id, "temp", "Temp", None, "temperature", "celsius", 3600))
    val group = await(sdk.LabelGroup.create("aggregated-label")).body.get
    // Besides period and unit, this aggregation sets description, start date, zone, an extra
    // scheme and a filter. The schemes read back as the default five plus p90.
    val daily = await(sdk.Aggregation.add(EntityType.Asset, a.id, "daily", "temp", Period.days(1), "temperature", "kelvin",
      Some("per day"), Some(at(1, 0)), None, Some(DateTimeZone.forID("Europe/Oslo")), Some(List("p90")), Some("value > 0"))).body.get
    (daily.period, daily.unit.key, daily.timeZone.getID, daily.schemes, daily.filter, daily.channelName) shouldBe
      ((Period.days(1), "kelvin", "Europe/Oslo", Set("sum", "min", "max", "mean", "count", "p90"), Some("value > 0"), Some("temp")))
    val hourly = await(sdk.Aggregation.add(EntityType.Asset, a.id, "hourly", "flow", Period.hours(1), "temperature", "celsius")).body.get
    // An aggregation on the label itself rather than on an asset.
    val onLabel = await(sdk.Aggregation.add(EntityType.Label, label.id, "label", "temp", Period.days(1), "temperature", "celsius")).body.get

    await(sdk.Aggregation.count()).get.count shouldBe await(sdk.Aggregation.get()).size
    await(sdk.Aggregation.get(daily.id)) shouldBe Some(daily)
    await(sdk.Aggregation.get(Set(daily.id, hourly.id))).toSet shouldBe Set(daily, hourly)
    // The label aggregation counts for the asset because the asset carries the label.
    await(sdk.Aggregation.getAllAffectedForAsset(a.id)).toSet shouldBe Set(daily, hourly, onLabel)
    // Narrowing to the temp channel drops hourly, which reads flow.
    await(sdk.Aggregation.getAllAffectedForAssetAndChannel(a.id, "temp")).toSet shouldBe Set(daily, onLabel)
    await(sdk.Aggregation.getForEntity(EntityType.Label, label.id)) shouldBe Seq(onLabel)
    // Splits what the label reaches into its assets, their asset-level aggregations and the
    // aggregations set on the label itself.
    val combined = await(sdk.Aggregation.getAllForLabelIds(Set(label.id))).get
    (combined.aggregables.map(_.id), combined.assetAggregations, combined.entityAggregations) shouldBe
      ((Set(a.id), Set(daily, hourly), Set(onLabel)))
    await(sdk.Asset.getForAggregation(onLabel.id, None)).map(_.id) shouldBe Seq(a.id)
    // The filter "nothing" leaves no asset for the aggregation.
    await(sdk.Asset.getForAggregation(onLabel.id, Some("nothing"))) shouldBe empty
    await(sdk.Label.assetAggregations(label.id)).toSet shouldBe Set(daily, hourly)
    // The label and the group built on it both list only asset-level aggregations, not onLabel.
    await(sdk.LabelGroup.aggregationsFor(group.id.toString)).toSet shouldBe Set(daily, hourly)

    // The start given as None replaces at(1, 0), as the read below shows, and the end becomes
    // at(2, 0).
    await(sdk.Aggregation.updateActivationPeriod(daily.id, None, Some(at(2, 0))))
    await(sdk.Aggregation.updateDescription(daily.id, "daily mean"))
    await(sdk.Aggregation.get(daily.id)).map(d => (d.startDate, d.endDate.map(_.getMillis), d.description)) shouldBe
      Some((None, Some(at(2, 0).getMillis), Some("daily mean")))
    await(sdk.Aggregation.delete(hourly.id))
    // Deleting by entity type and id removes every aggregation set on the label, here onLabel.
    await(sdk.Aggregation.delete(EntityType.Label, label.id))
    // daily is read again because its dates and description changed since it was added.
    await(sdk.Aggregation.getAllAffectedForAsset(a.id)) shouldBe Seq(await(sdk.Aggregation.get(daily.id)).get)
  }

  test("events are added with entries, and their properties keep the event index's data type") {
    val (site, pump) = (await(sdk.Label.add("event-site", None, None, None, None, None)).body.get, await(sdk.Asset.add("event-pump")).body.get)
    // Index 7 gives the property "pressure" the Numeric type.
    await(sdk.EventIndices.add(7, "pressure", PropertyDataType.Numeric))
    // "note" has no index, so its type is not set by one.
    val e = await(sdk.Events.add("ticket-1", at(11, 1), Some("leak"), Some(site.id), Some(Seq(pump.id)), Map("pressure" -> "3", "note" -> "x"))).body.get
    // The Final entry at hour 4 closes the event that started at hour 1.
    await(sdk.Events.addEntry(e.id, Lifecycle.Final, at(11, 4), Some("fixed"), None, Nil, Map.empty))
    // all lists every event, so this one is found by id.
    val stored = await(sdk.Events.all).find(_.id == e.id).get
    (stored.foreignId, stored.locations.map(_.id), stored.equipment.map(_.id), stored.duration, stored.createdBy) shouldBe
      (("ticket-1", Seq(site.id), Seq(pump.id), Period.hours(3), TestBackend.user))
    // add makes the Initial entry from the event's own description, "leak", and both entries name
    // the signed-in user as reporter.
    stored.entries.map(en => (en.stage, en.description, en.reporter)) shouldBe
      Seq((Lifecycle.Initial, "leak", TestBackend.user), (Lifecycle.Final, "fixed", TestBackend.user))
    // "pressure" takes Numeric from its index, and "note", with no index, becomes Text.
    stored.entries.head.properties.mapValues(_.dataType) shouldBe Map("pressure" -> PropertyDataType.Numeric, "note" -> PropertyDataType.Text)
  }

  test("event indices are added one at a time and many at once, listed and deleted") {
    // add returns the stored property with its name as value.
    await(sdk.EventIndices.add(1, "depth", PropertyDataType.Numeric)).body.map(_.value) shouldBe Some(Some("depth"))
    // addMany returns a map keyed by index, with keys chosen by the back end, so the test reads
    // them back from the result.
    val many = await(sdk.EventIndices.addMany(Seq("crew" -> PropertyDataType.Text, "when" -> PropertyDataType.DateTime))).body.get
    many.values.map(p => (p.value, p.dataType)).toSet shouldBe Set((Some("crew"), PropertyDataType.Text), (Some("when"), PropertyDataType.DateTime))
    // all is keyed by the index as a string, so index 1 appears as "1".
    await(sdk.EventIndices.all).keySet should contain allOf("1", many.keys.head, many.keys.last)
    await(sdk.EventIndices.delete(1))
    await(sdk.EventIndices.all).keySet should not contain "1"
  }
}
