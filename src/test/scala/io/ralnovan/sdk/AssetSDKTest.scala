/*
 * Runs the Scala asset calls against a test back end, using the sdk and await this class inherits.
 * One test walks an asset through add, read, find, update, move, clone and delete. The others
 * check when a second signed-in SDK reuses earlier replies, how failures surface as SDKException,
 * and how paging is sent.
 */
package io.ralnovan.sdk

import java.util.UUID

import org.joda.time.DateTimeZone
import org.scalatest.FunSuite
import org.scalatest.Matchers._

class AssetSDKTest extends FunSuite with BackendSuite {

  test("assets are added, read, found, changed, cloned and deleted") {
    // Counts are checked relative to this starting value, because other tests in this class also
    // add assets.
    val before = await(sdk.Asset.count()).get.count
    val pump = await(sdk.Asset.add("pump-1", Some("a pump"), Some(1.5), Some(2.5), Some(DateTimeZone.forID("Europe/Oslo")))).body.get
    await(sdk.Asset.count()).get.count shouldBe before + 1
    await(sdk.Asset.get(pump.id)) shouldBe Some(pump)
    await(sdk.Asset.get()) should contain(pump)
    await(sdk.Asset.getWithChannelsAndProperties(pump.id)).map(_.asset) shouldBe Some(pump)
    await(sdk.Asset.getForName(Seq("pump-1", "none"))) shouldBe Seq(pump)
    await(sdk.Asset.find("ump-")) shouldBe Seq(pump)
    await(sdk.Asset.add("tank a"))
    // The name contains characters that have meaning in a query string. Only tank is returned, so
    // the whole string reached the server: had '&' been sent unencoded, the search would have been
    // "tank a" and would also match the asset added just above.
    val tank = await(sdk.Asset.add("tank a&b=c")).body.get
    await(sdk.Asset.find("tank a&b=c")) shouldBe Seq(tank)

    await(sdk.Asset.update(pump.id, "pump-2", Some("renamed"))).body.map(_.updated) shouldBe Some(true)
    await(sdk.Asset.move(pump.id, 3.0, 4.0))
    val moved = await(sdk.Asset.get(pump.id)).get
    (moved.name, moved.description, moved.location) shouldBe(("pump-2", Some("renamed"), Some(Location(Some(3.0), Some(4.0)))))

    // The copies take name and description from each AssetUpdate, and location and time zone from
    // the moved source asset.
    await(sdk.Asset.clone(pump.id, Seq(AssetUpdate("copy-1", Some("first"), None), AssetUpdate("copy-2", None, None))))
    val copy = await(sdk.Asset.find("copy-1")).head
    (copy.description, copy.location, copy.timeZone) shouldBe((Some("first"), moved.location, moved.timeZone))

    await(sdk.Asset.delete(pump.id))
    await(sdk.Asset.get()).map(_.id) should not contain pump.id
  }

  test("a GET is answered from the cache until this SDK writes") {
    val reader = await(SDK.authenticate(TestBackend.request()))
    val count = await(reader.Asset.count()).get.count
    await(sdk.Asset.add("cached-1"))
    // reader counted before sdk added cached-1, so getting the same number back shows that reader
    // reused its earlier reply.
    await(reader.Asset.count()).get.count shouldBe count
    await(reader.Asset.add("cached-2"))
    // reader's own add makes its next count ask again, so this count sees both cached-1 and
    // cached-2, which is count + 2.
    await(reader.Asset.count()).get.count shouldBe count + 2
  }

  test("a cached failure is asked again") {
    val reader = await(SDK.authenticate(TestBackend.request()))
    val asset = await(sdk.Asset.add("late-channels")).body.get
    // The channel does not exist yet, so this read fails. The same reader succeeds once the
    // channel is added, so the failed reply was not kept.
    an[SDK.SDKException] should be thrownBy await(reader.Channel.get(asset.id, "flow"))
    await(sdk.Channel.add(asset.id, "flow", "Flow", "counting", "counter", 60))
    await(reader.Channel.get(asset.id, "flow")).map(_.key) shouldBe Some("flow")

    // The label is unknown at first, which gives status 400; once it exists, the same query
    // returns an empty list.
    intercept[SDK.SDKException](await(reader.LabelGroup.assetsFor("late-label"))).data.status shouldBe 400
    await(sdk.Label.add("late-label", None, None, None, None, None))
    await(reader.LabelGroup.assetsFor("late-label")) shouldBe empty
  }

  test("a failed write fails with SDKException carrying the parsed MessageResponse") {
    val failure = intercept[SDK.SDKException](await(sdk.Asset.update(UUID.randomUUID, "nothing")))
    failure.data.status shouldBe 404
    failure.data.body.map(_.reason) shouldBe Some(SDK.Reason.ObjectNotFound)
  }

  test("withPaging sends page and limit") {
    (1 to 3).foreach(i => await(sdk.Asset.add(s"paged-$i")))
    val all = await(sdk.Asset.get())
    // Page 1 with limit 2 skips the first two assets, so the result equals items 2 and 3 of the
    // full list.
    await(sdk.withPaging(OffsetPaging(Some(1), Some(2))).Asset.get()) shouldBe all.slice(2, 4)
  }
}
