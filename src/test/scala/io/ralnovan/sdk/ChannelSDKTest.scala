/*
 * Runs the calls for asset properties, channels, log channels, entities, aggregables and unit
 * families against the test back end. It checks that each value put in reads back through both its
 * own call and the expanded asset, and that invalid input fails with status 400. Most tests share
 * one lazily created asset; tests that need empty or extra assets create their own.
 */
package io.ralnovan.sdk

import org.scalatest.FunSuite
import org.scalatest.Matchers._

import scala.util.Success

class ChannelSDKTest extends FunSuite with BackendSuite {

  /**
   * Lazy, so the asset is created on first use and then shared by every test in this instance that
   * uses it.
   */
  lazy val asset = await(sdk.Asset.add("channel-host")).body.get

  test("asset properties are added, listed, typed, updated and deleted") {
    // Adding a property replies with the asset that owns it, not with the property.
    await(sdk.AssetProperty.add(asset.id, "number.property", "height", "12.5", Some("metres"))).body shouldBe Some(asset)
    val height = await(sdk.AssetProperty.get(asset.id)).find(_.name == "height").get
    (height.`type`, height.propertyValue, height.propertyType, height.description) shouldBe
      (("number.property", BigDecimal(12.5), AssetPropertyDataType.Number, Some("metres")))
    // The types offered for an asset are exactly the AssetPropertyType names, in declared order.
    await(sdk.AssetProperty.types(asset.id)).map(_.key) shouldBe AssetPropertyType.values.map(_.name)

    await(sdk.AssetProperty.update(asset.id, "height", "13", None))
    // The update sends the text "13", and the expanded asset reads it back as the number 13.
    await(sdk.Asset.getWithChannelsAndProperties(asset.id)).get.property("height").map(_.propertyValue) shouldBe Some(BigDecimal(13))
    await(sdk.AssetProperty.delete(asset.id, "height"))
    await(sdk.AssetProperty.get(asset.id)).map(_.name) should not contain "height"
  }

  test("an unknown property type or a value its data type refuses fails with SDKException") {
    // The type name is unknown here; in the next line the number type cannot parse the value
    // "ten". Both come back as status 400.
    intercept[SDK.SDKException](await(sdk.AssetProperty.add(asset.id, "no.such.type", "x", "1"))).data.status shouldBe 400
    intercept[SDK.SDKException](await(sdk.AssetProperty.add(asset.id, "number.property", "x", "ten"))).data.status shouldBe 400
  }

  test("requiresProcessing follows a behaviour property set to true") {
    val other = await(sdk.Asset.add("behaviours")).body.get
    await(sdk.AssetProperty.add(other.id, "interpolate.measurements", "interpolate", "false"))
    // A behaviour property set to "false" leaves requiresProcessing off. Updating it to "true"
    // lists it in behaviors and turns requiresProcessing on.
    await(sdk.Asset.getWithChannelsAndProperties(other.id)).get.requiresProcessing shouldBe false
    await(sdk.AssetProperty.update(other.id, "interpolate", "true", None))
    val expanded = await(sdk.Asset.getWithChannelsAndProperties(other.id)).get
    expanded.behaviors.map(_.name) shouldBe List("interpolate")
    expanded.requiresProcessing shouldBe true
  }

  test("channels are added, read, derived, updated and deleted") {
    val power = await(sdk.Channel.add(asset.id, "power", "Power", "energy", "kilojoule", 60, Some("input"))).body.get
    // The fully qualified key joins family and unit with a dot, so energy and kilojoule give
    // energy.kilojoule.
    power.unit.map(_.fullyQualifiedKey) shouldBe Some("energy.kilojoule")
    // The expression "power * 2" makes this channel derived from power, which is why getDerived on
    // power lists it.
    val double = await(sdk.Channel.add(asset.id, "double", "Double", "energy", "kilojoule", 60, None, Some("power * 2"))).body.get
    await(sdk.Channel.get(asset.id, "power")) shouldBe Some(power)
    await(sdk.Channel.getDerived(asset.id, "power")) shouldBe Seq(double)
    await(sdk.Asset.getWithChannelsAndProperties(asset.id)).get.channel("double") shouldBe Some(double)

    await(sdk.Channel.update(asset.id, "power", "Input power", None))
    await(sdk.Channel.get(asset.id, "power")).flatMap(_.label) shouldBe Some("Input power")
    await(sdk.Channel.delete(asset.id, "double"))
    // Deleting double leaves power as the asset's only channel.
    await(sdk.Channel.get(asset.id)).map(_.key) shouldBe Seq("power")
    // A unit the energy family does not have is refused with status 400.
    intercept[SDK.SDKException](await(sdk.Channel.add(asset.id, "x", "X", "energy", "furlong", 60))).data.status shouldBe 400
  }

  test("log channels are added, read, updated, piped and deleted") {
    await(sdk.LogChannel.getPatterns).map(_.name) should contain("NUMBER")
    // The parse expression, a regular expression with a named group, is stored exactly as given.
    val log = await(sdk.LogChannel.add(asset.id, "syslog", "Syslog", None, Some("t=(?<temp>\\d+)"))).body.get
    log.parseExpression shouldBe Some("t=(?<temp>\\d+)")
    await(sdk.LogChannel.get(asset.id, "syslog")) shouldBe Some(log)
    await(sdk.LogChannel.update(asset.id, "syslog", "System log", Some("kernel")))
    await(sdk.Asset.getWithChannelsAndProperties(asset.id)).get.log("syslog").flatMap(_.description) shouldBe Some("kernel")

    val target = await(sdk.Asset.add("pipe-target")).body.get
    await(sdk.Channel.add(target.id, "temp", "Temp", "temperature", "celsius", 60))
    // Pipes the log's temp group into the target's temp channel, restricted to celsius. Removing
    // the same pipe a second time fails.
    await(sdk.LogChannel.addDataPipe(asset.id, "syslog", target.id, "temp", "temp", Some(Set("celsius")))).status shouldBe 200
    await(sdk.LogChannel.removeDataPipe(asset.id, "syslog", target.id, "temp", "temp"))
    an[SDK.SDKException] should be thrownBy await(sdk.LogChannel.removeDataPipe(asset.id, "syslog", target.id, "temp", "temp"))
    await(sdk.LogChannel.delete(asset.id, "syslog"))
    await(sdk.LogChannel.get(asset.id)) shouldBe empty
  }

  test("entities and aggregables are found by id and name, and a channel is copied between them") {
    val holder = await(sdk.Asset.add("aggregable-holder")).body.get
    val empty = await(sdk.Asset.add("aggregable-empty")).body.get
    await(sdk.Channel.add(holder.id, "flow", "Flow", "counting", "counter", 60))
    await(sdk.Entity.get(empty.id)) shouldBe Some(MetadataEntity(empty.id, EntityType.Asset, "aggregable-empty", None))
    await(sdk.Entity.find("aggregable-")).map(_.id).toSet shouldBe Set(holder.id, empty.id)
    // Both assets are entities, but only holder is an aggregable, since only holder has a channel.
    await(sdk.Aggregable.find("aggregable-")).map(_.id) shouldBe Seq(holder.id)

    // Copying flow from holder gives empty the channel with its label Flow, and empty can then be
    // read as an aggregable.
    await(sdk.Aggregable.copyChannel("flow", EntityType.Asset, holder.id, EntityType.Asset, empty.id))
    await(sdk.Channel.get(empty.id, "flow")).map(_.label) shouldBe Some(Some("Flow"))
    await(sdk.Aggregable.get(empty.id)).map(_.name) shouldBe Some("aggregable-empty")
  }

  test("unit families and their conversions are read and convert") {
    await(sdk.UnitFamilies.all).map(_.key) should contain("energy")
    // The energy family's default unit key is joule.
    await(sdk.UnitFamilies.forFamily("energy")).map(_.defaultUnitKey) shouldBe Some("joule")
    await(sdk.UnitFamilies.conversions()).map(_.family) should contain("temperature")
    val energy = await(sdk.UnitFamilies.conversionsForFamily("energy")).get
    // 10 kilojoule converts to 0.01 megajoule, wrapped in Success.
    energy.convert(BigDecimal(10), "kilojoule", "megajoule") shouldBe Success(BigDecimal(0.01))
  }
}
