/*
 * Drives the Java-facing SDK against the test back end. It signs in once with TestBackend's
 * credentials, and each test then creates its own objects. The tests check that the Java wrappers
 * return what was put in, map between JavaModel and Scala types, and reject a null required
 * argument. Calls return values and Java collections directly, with no futures, so results are
 * read through asScala and plain fields. Names carry a java- prefix so that prefix searches such
 * as find("java-entity-") hit only the objects one test created.
 */
package io.ralnovan.sdk

import java.util.{Collections, UUID}

import io.ralnovan.sdk.IngestSDK._
import org.joda.time.{DateTime, DateTimeZone, Period}
import org.scalatest.FunSuite
import org.scalatest.Matchers._

import scala.collection.JavaConverters._

class JavaSDKTest extends FunSuite {
  import TestBackend._

  lazy val jsdk: JavaSDK = JavaSDK.authenticate(server.url.stripPrefix("https://"), UUID.fromString(clientId), clientSecret, user, password,
    Collections.singleton(JavaModel.RoleType.ASSETADMIN), "https://realm.example")
  /**
   * Builds a whole-hour UTC time on one fixed day, so times differ only by hour: at(1) and at(3)
   * are two hours apart.
   */
  def at(hour: Int) = new DateTime(2024, 2, 1, hour, 0, DateTimeZone.UTC)
  def list[T](xs: T*): java.util.List[T] = xs.asJava
  /**
   * Nulls pass no description, location or time zone; body.get throws if the add replied without a
   * body.
   */
  def asset(name: String): JavaModel.Asset = jsdk.Asset.add(name, null, null, null, null).body.get
  def label(name: String): JavaModel.Label = jsdk.Label.add(name, null, null, null, null).body.get

  test("AssetSDK adds, reads, finds, changes, clones and deletes assets; constructSDK and paging reach them") {
    // Java callers pass plain values, and the asset exposes its fields as plain values too, with
    // no Options.
    val a = jsdk.Asset.add("java-asset", "desc", 1.0, 2.0, DateTimeZone.UTC).body.get
    (a.name, a.description, a.location.latitude, a.timeZone) shouldBe (("java-asset", "desc", 1.0, DateTimeZone.UTC))
    jsdk.Asset.get(a.id).name shouldBe "java-asset"
    jsdk.Asset.getWithChannelsAndProperties(a.id).channels shouldBe empty
    jsdk.Asset.getForName(list("java-asset")).asScala.map(_.id) shouldBe Seq(a.id)
    jsdk.Asset.find("java-ass").asScala.map(_.id) shouldBe Seq(a.id)
    jsdk.Asset.update(a.id, "java-asset-2", null, null, null)
    jsdk.Asset.move(a.id, 5.0, 6.0)
    val moved = jsdk.Asset.get(a.id)
    (moved.name, moved.location.longitude) shouldBe (("java-asset-2", 6.0))
    jsdk.Asset.clone(a.id, list(AssetUpdate("java-clone", None, None)))
    // count() returns a number that must equal the length of an unpaged get().
    jsdk.Asset.count() shouldBe jsdk.Asset.get().size
    jsdk.Asset.delete(a.id)
    // After delete, reading the asset by id throws SDKException rather than returning null.
    an[SDK.SDKException] should be thrownBy jsdk.Asset.get(a.id)

    // Wraps jsdk's current token in a TokenResponse and builds a second SDK from it with
    // constructSDK; that SDK finds the clone made above.
    val token = SDK.TokenResponse(jsdk.getToken, 3600, "password")
    JavaSDK.constructSDK(token, request()).Asset.find("java-clone").size shouldBe 1
    // withOffsetPaging(1, 2) gives a paged view: page 1 with size 2 skips two assets, so it
    // returns items 2 and 3 of the unpaged list.
    jsdk.withOffsetPaging(1, 2).Asset.get().asScala.map(_.id) shouldBe jsdk.Asset.get().asScala.slice(2, 4).map(_.id)
  }

  test("AssetPropertySDK, ChannelSDK and LogChannelSDK keep what is put in") {
    val a = asset("java-channels")
    // The boolean property is sent as the text "true", and the reply is the owning asset.
    jsdk.AssetProperty.add(a.id, "boolean.property", "on", "true", "switch").body.get.id shouldBe a.id
    jsdk.AssetProperty.types(a.id).asScala.map(_.key) should contain("boolean.property")
    jsdk.AssetProperty.update(a.id, "on", "false", null)
    val prop = jsdk.AssetProperty.get(a.id).get(0)
    (prop.name, prop.value.value, prop.value.`type`) shouldBe (("on", false, JavaModel.AssetPropertyDataType.BOOLEAN))
    jsdk.AssetProperty.delete(a.id, "on")
    jsdk.AssetProperty.get(a.id) shouldBe empty

    val c = jsdk.Channel.add(a.id, "power", "Power", "energy", "joule", 60, "in", null).body.get
    (c.key, c.interval, c.unit.key, c.measurementType) shouldBe (("power", 60L, "joule", JavaModel.MeasurementType.INTERVAL))
    jsdk.Channel.add(a.id, "twice", "Twice", "energy", "joule", 60, null, "power * 2")
    // Because of its expression, twice is derived from power.
    jsdk.Channel.getDerived(a.id, "power").asScala.map(_.key) shouldBe Seq("twice")
    jsdk.Channel.update(a.id, "power", "Input", null)
    jsdk.Channel.get(a.id, "power").label shouldBe "Input"
    jsdk.Channel.delete(a.id, "twice")
    jsdk.Channel.get(a.id).asScala.map(_.key) shouldBe Seq("power")

    jsdk.LogChannel.getPatterns.asScala.map(_.name) should contain("WORD")
    // The log channel stores the parse expression with the named group t exactly as given.
    jsdk.LogChannel.add(a.id, "log", "Log", "t=(?<t>\\d+)", "joule", 1, null, "UTC").body.get.parseExpression shouldBe "t=(?<t>\\d+)"
    jsdk.LogChannel.update(a.id, "log", "Log 2", null)
    jsdk.LogChannel.get(a.id, "log").label shouldBe "Log 2"
    // Pipes the log's t group into the same asset's power channel, restricted to joule; both the
    // add and the remove answer status 200.
    jsdk.LogChannel.addDataPipe(a.id, "log", a.id, "power", "t", Collections.singleton("joule")).status shouldBe 200
    jsdk.LogChannel.removeDataPipe(a.id, "log", a.id, "power", "t").status shouldBe 200
    jsdk.LogChannel.delete(a.id, "log")
    jsdk.LogChannel.get(a.id) shouldBe empty
  }

  test("EntitySDK, AggregablesSDK and UnitFamilySDK look up what exists") {
    val (from, to) = (asset("java-entity-from"), asset("java-entity-to"))
    jsdk.Channel.add(from.id, "flow", "Flow", "counting", "counter", 60, null, null)
    // Both assets are entities, but only from, which has a channel, is an aggregable.
    jsdk.Entity.get(to.id).entityType shouldBe JavaModel.EntityType.ASSET
    jsdk.Entity.find("java-entity-").size shouldBe 2
    jsdk.Aggregable.find("java-entity-").asScala.map(_.id) shouldBe Seq(from.id)
    // Copying flow onto to makes to readable as an aggregable.
    jsdk.Aggregable.copyChannel("flow", JavaModel.EntityType.ASSET, from.id, JavaModel.EntityType.ASSET, to.id)
    jsdk.Aggregable.get(to.id).name shouldBe "java-entity-to"

    jsdk.UnitFamily.all().asScala.map(_.key) should contain("temperature")
    jsdk.UnitFamily.forFamily("energy").units.asScala.map(_.key) should contain("kilojoule")
    jsdk.UnitFamily.conversions().asScala.map(_.family) should contain("energy")
    // The temperature conversions lead to exactly kelvin and celsius.
    jsdk.UnitFamily.conversionsForFamily("temperature").conversions.asScala.map(_.to).toSet shouldBe Set("kelvin", "celsius")
  }

  test("LabelSDK, LabelNodeSDK, LabelTreeSDK and LabelGroupSDK keep what is put in") {
    val node = jsdk.LabelNode.add("java-node", null).body.get
    val tree = jsdk.LabelTree.add("java-tree", "trees").body.get
    val root = jsdk.Label.add("java-root", "top", null, node.id, tree.id).body.get
    (root.labelType, root.labelTree, root.depth) shouldBe (("java-node", "java-tree", 0))
    // child gets root as its parent and no node or tree of its own.
    val child = jsdk.Label.add("java-child", null, root.id, null, null).body.get
    val a = asset("java-labelled")
    // Attaches the asset to child from at(1) with no end; subtree later shows this start on
    // child's first asset.
    jsdk.Label.addAssets(child.id, list(a.id), at(1), null)
    jsdk.Label.getForAsset(a.id).asScala.map(_.id) shouldBe Seq(child.id)
    jsdk.Label.roots().asScala.map(_.id) should contain(root.id)
    jsdk.Label.find("java-chi").asScala.map(_.id) shouldBe Seq(child.id)
    jsdk.Label.children(root.id).asScala.map(_.id) shouldBe Seq(child.id)
    jsdk.Label.subtree(root.id).children.get(0).assets.get(0).startDate.getMillis shouldBe at(1).getMillis
    // allAssets on root also covers the assets of its descendants, here the one attached to child.
    jsdk.Label.allAssets(root.id).asScala.map(_.id) shouldBe Seq(a.id)
    jsdk.Label.addChannel(child.id, "flow", "Flow", null, "counting", "counter", 60)
    jsdk.Label.update(child.id, "java-child-2", null, node.id)
    jsdk.Label.get(child.id).labelType shouldBe "java-node"
    // Gives child a second parent, the label java-other.
    jsdk.Label.addParent(child.id, label("java-other").id)
    jsdk.Label.removeAsset(child.id, a.id)
    // With its only asset removed, child has no asset aggregations left.
    jsdk.Label.assetAggregations(child.id) shouldBe empty
    jsdk.Label.count() shouldBe jsdk.Label.get().size
    jsdk.Label.delete(child.id)
    an[SDK.SDKException] should be thrownBy jsdk.Label.get(child.id)

    jsdk.LabelNode.labels(node.id).asScala.map(_.id) shouldBe Seq(root.id)
    // Searching the tree for "ROOT" yields only root.
    jsdk.LabelTree.findLabels(tree.id, "ROOT").asScala.map(_.id) shouldBe Seq(root.id)
    jsdk.LabelNode.update(node.id, "java-node-2", "nodes")
    jsdk.LabelNode.get(node.id).description shouldBe "nodes"
    jsdk.LabelTree.find("java-tree").asScala.map(_.id) shouldBe Seq(tree.id)
    jsdk.LabelTree.update(tree.id, "java-tree-2", null)
    jsdk.LabelTree.get(tree.id).name shouldBe "java-tree-2"
    (jsdk.LabelNode.count(), jsdk.LabelTree.count()) shouldBe ((jsdk.LabelNode.get().size, jsdk.LabelTree.get().size))
    jsdk.LabelNode.delete(node.id)
    jsdk.LabelTree.delete(tree.id)
    // The node is deleted, so reading it throws.
    an[SDK.SDKException] should be thrownBy jsdk.LabelNode.get(node.id)

    // Puts the asset directly on root with no dates, so the group built from root's name finds it.
    jsdk.Label.addAssets(root.id, list(a.id), null, null)
    val group = jsdk.LabelGroup.create("java-root", "roots").body.get
    (group.name, group.machineExpression) shouldBe (("roots", root.id.toString))
    jsdk.LabelGroup.get(group.id).readableExpression shouldBe "java-root"
    jsdk.LabelGroup.byExpression("java-root").id shouldBe group.id
    jsdk.LabelGroup.assetsFor("java-root").asScala.map(_.id) shouldBe Seq(a.id)
    // aggregationsFor takes the group id as a string.
    jsdk.LabelGroup.aggregationsFor(group.id.toString) shouldBe empty
    jsdk.LabelGroup.addChannel(group.id, "flow", "Flow", null, "counting", "counter", 60).status shouldBe 200
    jsdk.LabelGroup.count() shouldBe jsdk.LabelGroup.get().size
    jsdk.LabelGroup.delete(group.id)
    an[SDK.SDKException] should be thrownBy jsdk.LabelGroup.get(group.id)
  }

  test("PatternSDK keeps patterns and their asset sources") {
    val a = asset("java-pattern")
    // Two samples, at at(0) and at(1), with values 1 and 2; they read back as doubles.
    val p = jsdk.Pattern.add("java-rise", list(PatternElement(at(0), 1), PatternElement(at(1), 2)), "notes").body.get
    p.samples.asScala.map(_.v) shouldBe Seq(1.0, 2.0)
    // Adds a flow source on the asset with threshold 0.5; the next two calls set the threshold to
    // 0.6 and the validation threshold to 0.8.
    jsdk.Pattern.addSource(p.id, "flow", a.id, true, null, new java.math.BigDecimal("0.5"), null)
    jsdk.Pattern.updateThreshold(p.id, "flow", a.id, new java.math.BigDecimal("0.6"))
    jsdk.Pattern.updateValidationThreshold(p.id, "flow", a.id, new java.math.BigDecimal("0.8"))
    val source = jsdk.Pattern.get(p.id).sources.get(0)
    (source.algorithm, source.entityType, source.criteria.threshold, source.criteria.validationThreshold) shouldBe
      ((JavaModel.PatternAlgorithm.DTW, JavaModel.EntityType.ASSET, new java.math.BigDecimal("0.6"), new java.math.BigDecimal("0.8")))
    jsdk.Pattern.getForAsset(a.id).asScala.map(_.id) shouldBe Seq(p.id)
    jsdk.Pattern.getForAssetAndChannel(a.id, "flow").asScala.map(_.id) shouldBe Seq(p.id)
    // removeSource takes the source id first and the pattern id second.
    jsdk.Pattern.removeSource(source.id, p.id)
    jsdk.Pattern.get(p.id).sources shouldBe empty
    jsdk.Pattern.count() shouldBe jsdk.Pattern.get().size
    jsdk.Pattern.delete(p.id)
    an[SDK.SDKException] should be thrownBy jsdk.Pattern.get(p.id)
  }

  test("AggregationSDK keeps aggregations of assets and labels") {
    val a = asset("java-aggregated")
    jsdk.Channel.add(a.id, "temp", "Temp", "temperature", "celsius", 60, null, null)
    val l = label("java-aggregated-label")
    jsdk.Label.addAssets(l.id, list(a.id), null, null)
    jsdk.Label.addChannel(l.id, "temp", "Temp", null, "temperature", "celsius", 60)
    // A daily aggregation on the asset's temp channel with scheme p50 and filter "value > 0"; the
    // nulls pass no value for the other arguments.
    val agg = jsdk.Aggregation.add(JavaModel.EntityType.ASSET, a.id, "daily", "temp", Period.days(1), "temperature", "celsius",
      "per day", null, null, null, list("p50"), "value > 0").body.get
    val onLabel = jsdk.Aggregation.add(JavaModel.EntityType.LABEL, l.id, "label", "temp", Period.days(1), "temperature", "celsius",
      null, null, null, null, null, null).body.get
    val j = jsdk.Aggregation.get(agg.id)
    (j.channelName, j.entityName, j.period, j.filter, j.schemes.contains("p50")) shouldBe (("Temp", "java-aggregated", Period.days(1), "value > 0", true))
    jsdk.Aggregation.get(list(agg.id, onLabel.id)).size shouldBe 2
    // Two aggregations affect the asset: the one on it directly, and the one on a label that holds
    // it.
    jsdk.Aggregation.getAllAffectedForAsset(a.id).size shouldBe 2
    // A channel key without aggregations gives an empty list.
    jsdk.Aggregation.getAllAffectedForAssetAndChannel(a.id, "other") shouldBe empty
    // This overload takes the Scala EntityType rather than the JavaModel one.
    jsdk.Aggregation.getForEntity(EntityType.Label, l.id).asScala.map(_.id) shouldBe Seq(onLabel.id)
    jsdk.Aggregation.getAllForLabelIds(list(l.id)).entityAggregations.asScala.map(_.id) shouldBe Set(onLabel.id)
    // Lists the assets behind the label aggregation for channel temp, which is the one labelled
    // asset.
    jsdk.Asset.getForAggregation(onLabel.id, "temp").asScala.map(_.id) shouldBe Seq(a.id)
    // Sets the start to at(1) and passes no end.
    jsdk.Aggregation.updateActivationPeriod(agg.id, at(1), null)
    jsdk.Aggregation.updateDescription(agg.id, "daily sum")
    val changed = jsdk.Aggregation.get(agg.id)
    (changed.startDate.getMillis, changed.description) shouldBe ((at(1).getMillis, "daily sum"))
    // Deletes the label's aggregations by entity, then the asset's by id, so none remain that
    // affect the asset.
    jsdk.Aggregation.delete(JavaModel.EntityType.LABEL, l.id)
    jsdk.Aggregation.delete(agg.id)
    jsdk.Aggregation.getAllAffectedForAsset(a.id) shouldBe empty
    jsdk.Aggregation.count() shouldBe jsdk.Aggregation.get().size
  }

  test("EventsSDK keeps events, their entries and the event indices") {
    // The index is added with key 40 and the Scala Numeric type; it reads back with the JavaModel
    // type NUMERIC.
    jsdk.Events.addIndex(40, "java-pressure", PropertyDataType.Numeric).body.get.dataType shouldBe JavaModel.PropertyDataType.NUMERIC
    // addManyIndices chooses the keys itself, so its first returned key is then looked up among
    // all indices.
    val many = jsdk.Events.addManyIndices(list(("java-crew", PropertyDataType.Text))).body.get
    jsdk.Events.allIndices().keySet.asScala should contain allOf("40", many.keySet.iterator.next)
    jsdk.Events.deleteIndex(40)
    // After deleteIndex, key 40 is gone from the map of indices.
    jsdk.Events.allIndices().keySet.asScala should not contain "40"

    val (site, pump) = (label("java-site"), asset("java-pump"))
    // An event starting at at(1), located at the label, with the asset as equipment and a value
    // for the java-crew index.
    val e = jsdk.Events.addEvent("java-ticket", at(1), "leak", site.id, list(pump.id), Map("java-crew" -> "blue").asJava).body.get
    // An Update entry at at(3) makes the stored duration two hours, counted from the event's
    // at(1).
    jsdk.Events.addEventEntry(e.id, Lifecycle.Update, at(3), "patched", null, list(), Collections.emptyMap())
    val stored = jsdk.Events.get().asScala.find(_.id == e.id).get
    (stored.locations.get(0).id, stored.equipment.get(0).id, stored.duration, stored.createdBy) shouldBe ((site.id, pump.id, Period.hours(2), user))
    // The entry created with the event is INITIAL, and the added one is UPDATE.
    stored.entries.asScala.map(_.stage) shouldBe Seq(JavaModel.Lifecycle.INITIAL, JavaModel.Lifecycle.UPDATE)
    // The java-crew value is typed TEXT, taken from the index added above.
    stored.entries.get(0).properties.get("java-crew").dataType shouldBe JavaModel.PropertyDataType.TEXT
  }

  test("DataSDK publishes and reads measurements and log entries, within the date paging") {
    val a = asset("java-data")
    jsdk.Channel.add(a.id, "temp", "Temp", "temperature", "celsius", 60, null, null)
    jsdk.Channel.add(a.id, "other", "Other", "temperature", "celsius", 60, null, null)
    // A null time publishes one value with status 200; together with the next two timed values,
    // temp holds three raw points.
    jsdk.Data.publishMeasurement(a.id, "temp", new java.math.BigDecimal(1), null).code shouldBe 200
    jsdk.Data.publishMeasurements(a.id, "temp", InboundMeasurements(Seq(InboundMeasurement(at(1), 2, None), InboundMeasurement(at(2), 3, None))))
    jsdk.Data.publishMeasurements(InboundMeasurementWithChannelsList(Seq(InboundMeasurementWithChannel(a.id, "other", at(1), 20, None))))
    // A raw read with null start and end and limit 10 returns all three points.
    jsdk.Data.readRaw(a.id, "temp", null, null, 10).data.size shouldBe 3
    // Between at(0) and at(5) the processed values are 2 and 3; the untimed value 1 is not among
    // them.
    jsdk.Data.readProcessed(a.id, "temp", at(0), at(5), 10).data.map(_.value) shouldBe Seq(2, 3)
    // withDatePaging(at(2), at(5)) narrows the read even though its own start and end are null,
    // leaving only the value 3 at at(2).
    jsdk.withDatePaging(at(2), at(5)).Data.readRaw(a.id, "temp", null, null, 10).data.map(_.value) shouldBe Seq(3)

    // Adds an hourly aggregation on the channel whose key equals the aggregation's name, and
    // returns its id.
    def hourly(key: String) = jsdk.Aggregation.add(JavaModel.EntityType.ASSET, a.id, key, key, Period.hours(1), "temperature", "celsius",
      null, null, null, null, null, null).body.get.id
    val (left, right) = (hourly("temp"), hourly("other"))
    // Hourly sums over at(0) to at(5) are 2 and 3, one for each hour that holds a point.
    jsdk.Data.readAggregated(left, at(0), at(5), 10).consolidations.map(_.measures("sum")) shouldBe Seq(2, 3)
    // Pairs the two aggregations hour by hour: only at(1) has values in both channels, temp 2 and
    // other 20, so max gives the single point (2, 20).
    jsdk.Data.readScatterPlot(left, right, at(0), at(5), 10).get("max").asScala shouldBe Set(MeasurementsSDK.PlotPoint(2, 20))
    jsdk.Data.readPatternMatches(a.id, "temp", 10).data shouldBe empty

    // The log channel's named group level lets processed reads pick the word after "level=".
    jsdk.LogChannel.add(a.id, "log", "Log", "level=(?<level>\\w+)", "joule", 1, null, "UTC")
    jsdk.Data.publishLogEntry(a.id, "log", "level=info").code shouldBe 200
    jsdk.Data.publishLogEntries(a.id, "log", InboundLogDataList(Seq(InboundLogData(at(1), "level=warn"))))
    jsdk.Data.publishLogEntries(InboundLogDataWithChannelsList(Seq(InboundLogDataWithChannel(a.id, "log", at(2), "level=error"))))
    // The untimed entry plus the two timed ones make three raw entries.
    jsdk.Data.readRawText(a.id, "log", null, null, 10).data.size shouldBe 3
    // In range, processed entries expose level: warn at at(1) and error at at(2).
    jsdk.Data.readProcessedText(a.id, "log", at(0), at(5), 10).data.map(_.value("level")) shouldBe Seq("warn", "error")
    // Searching for "warn" returns only the entry at at(1).
    jsdk.Data.searchProcessedText(a.id, "log", "warn", null, null, 10).data.map(_.timestamp.getMillis) shouldBe Seq(at(1).getMillis)
  }

  test("a null for a @Nonnull argument fails with MissingParameterException naming it, before any request") {
    // Runs the call by name inside intercept and returns the exception's message, which names the
    // null argument.
    def missing(call: => Any) = intercept[JavaSDK.MissingParameterException](call).getMessage
    // The type ascription on null selects the overload that takes a single id.
    missing(jsdk.Asset.get(null: UUID)) shouldBe "Parameter id is required."
    missing(jsdk.Asset.clone(UUID.randomUUID, null)) shouldBe "Parameter updates is required."
    missing(jsdk.Aggregable.copyChannel("k", null, UUID.randomUUID, JavaModel.EntityType.ASSET, UUID.randomUUID)) shouldBe "Parameter fromType is required."
    // Here the ascription selects the overload that takes a list of ids.
    missing(jsdk.Aggregation.get(null: java.util.List[UUID])) shouldBe "Parameter ids is required."
    missing(jsdk.Label.addAssets(UUID.randomUUID, null, null, null)) shouldBe "Parameter assetIds is required."
    missing(jsdk.Events.addEvent("f", at(1), null, null, null, null)) shouldBe "Parameter props is required."
    // Only start is null, and the message names start.
    missing(jsdk.Data.readScatterPlot(UUID.randomUUID, UUID.randomUUID, null, at(1), 1)) shouldBe "Parameter start is required."
    missing(jsdk.LogChannel.removeDataPipe(UUID.randomUUID, "k", null, "c", "i")) shouldBe "Parameter targetAsset is required."
  }

  // Every value of each JavaModel enum converts to its Scala type and back to itself.
  test("JavaModel enums round trip through fromScala and toScala") {
    JavaModel.AssetPropertyDataType.values.foreach(v => JavaModel.AssetPropertyDataType.fromScala(v.toScala) shouldBe v)
    JavaModel.EntityType.values.foreach(v => JavaModel.EntityType.fromScala(v.toScala) shouldBe v)
    JavaModel.Lifecycle.values.foreach(v => JavaModel.Lifecycle.fromScala(v.toScala) shouldBe v)
    JavaModel.MeasurementType.values.foreach(v => JavaModel.MeasurementType.fromScala(v.toScala) shouldBe v)
    JavaModel.PatternAlgorithm.values.foreach(v => JavaModel.PatternAlgorithm.fromScala(v.toScala) shouldBe v)
    JavaModel.PropertyDataType.values.foreach(v => JavaModel.PropertyDataType.fromScala(v.toScala) shouldBe v)
    JavaModel.RoleType.values.foreach(v => JavaModel.RoleType.fromScala(v.toScala) shouldBe v)
  }
}
