/*
 * Exercises the label API of the SDK against the one back end all suites share: labels with their
 * hierarchy, assets and channels, label nodes and trees, label groups built from label
 * expressions, and patterns with their sources. Each test creates its own records, blocks on every
 * Future with await, and reads them back through the other calls of the same API. Records left by
 * other tests stay in that back end, so checks over everything use contain or before-and-after
 * counts. Exact list results are only expected from queries narrowed by an id or by a name no
 * other test uses.
 */
package io.ralnovan.sdk

import java.util.UUID

import org.joda.time.DateTime
import org.scalatest.FunSuite
import org.scalatest.Matchers._

class LabelSDKTest extends FunSuite with BackendSuite {

  /**
   * Unwraps the response body, so an empty body fails the test with NoSuchElementException.
   * Parent, node and tree default to None, so a bare call makes a root label with no type or tree;
   * the other two arguments of Label.add are always None here.
   */
  def label(name: String, parent: Option[UUID] = None, node: Option[UUID] = None, tree: Option[UUID] = None): Label =
    await(sdk.Label.add(name, None, parent, node, tree, None)).body.get
  def asset(name: String): Asset = await(sdk.Asset.add(name)).body.get

  test("labels are added, read, found, changed and deleted") {
    val node = await(sdk.LabelNode.add("Site", None)).body.get
    val tree = await(sdk.LabelTree.add("Geography", None)).body.get
    // The label reports its node and tree by name, "Site" and "Geography", and a label without a
    // parent sits at depth 0.
    val country = label("Norway", node = Some(node.id), tree = Some(tree.id))
    (country.labelType, country.labelTree, country.depth) shouldBe ((Some("Site"), Some("Geography"), Some(0)))
    // Giving Norway as parent puts Oslo one level deeper, at depth 1.
    val city = label("Oslo", Some(country.id))
    city.depth shouldBe Some(1)
    // Taken once both labels exist, so the delete at the end can be checked as a return to this
    // count whatever other tests have added.
    val before = await(sdk.Label.count()).get.count

    await(sdk.Label.get(city.id)) shouldBe Some(city)
    await(sdk.Label.get()) should contain(city)
    // roots holds only labels without a parent, so Norway is in it and Oslo is not.
    await(sdk.Label.roots) should (contain(country) and not contain city)
    // The search matches part of the name and ignores case: "osl" finds "Oslo".
    await(sdk.Label.find("osl")) shouldBe Seq(city)
    await(sdk.Label.children(country.id)) shouldBe Seq(city)

    val pump = asset("label-pump")
    val start = new DateTime(2020, 1, 1, 0, 0)
    // Links one asset with a start date and no end date; the response counts one link.
    await(sdk.Label.addAssets(city.id, Seq(pump.id), Some(start), None)).body.flatMap(_.count) shouldBe Some(1)
    await(sdk.Label.getForAsset(pump.id)) shouldBe Seq(city)
    // Asked on Norway, allAssets still returns the pump linked only to its child Oslo, so it
    // reaches down the hierarchy. The start date is compared as millis, so the zone it comes back
    // in does not matter.
    await(sdk.Label.allAssets(country.id)).map(a => (a.id, a.startDate.map(_.getMillis))) shouldBe Seq((pump.id, Some(start.getMillis)))
    // Nothing has defined an aggregation on these assets yet, so the list is empty.
    await(sdk.Label.assetAggregations(country.id)) shouldBe empty
    await(sdk.Label.addChannel(city.id, "flow", "Flow", None, "counting", "counter", 60))
    // The label's id also resolves as a generic entity whose type is Label.
    await(sdk.Entity.get(city.id)).map(_.entityType) shouldBe Some(EntityType.Label)

    await(sdk.Label.update(city.id, "Bergen", Some("west"), None))
    await(sdk.Label.get(city.id)).map(l => (l.name, l.description)) shouldBe Some(("Bergen", Some("west")))
    val region = label("Vestland")
    // addParent moves the label under Vestland, replacing Norway as its parentId.
    await(sdk.Label.addParent(city.id, region.id))
    await(sdk.Label.get(city.id)).flatMap(_.parentId) shouldBe Some(region.id)
    await(sdk.Label.removeAsset(city.id, pump.id))
    await(sdk.Label.allAssets(city.id)) shouldBe empty
    // Deleting the only label added since the count was taken brings the count back to it.
    await(sdk.Label.delete(city.id))
    await(sdk.Label.count()).get.count shouldBe before
  }

  test("a subtree nests grandchildren with their assets") {
    val root = label("Europe")
    val child = label("Scandinavia", Some(root.id))
    val grandchild = label("Sweden", Some(child.id))
    val mill = asset("subtree-mill")
    await(sdk.Label.addAssets(grandchild.id, Seq(mill.id), None, None))
    // subtree returns Europe with its children nested: Scandinavia under it and Sweden under that,
    // each node carrying only its own assets.
    val tree = await(sdk.Label.subtree(root.id)).get
    tree.children.map(_.node.id) shouldBe Seq(child.id)
    // The grandchild is at depth 2 and carries the mill linked to it directly.
    tree.children.head.children.map(t => (t.node.id, t.node.depth, t.assets.map(_.id))) shouldBe Seq((grandchild.id, Some(2), Seq(mill.id)))
  }

  test("label nodes and trees are added, read, found, changed and deleted") {
    // Runs the same checks on LabelNode and LabelTree, which answer the same calls. logic.context
    // puts a different name into each pass, so each find matches only the records of that pass.
    for (logic <- Seq(sdk.LabelNode, sdk.LabelTree)) {
      val kind = await(logic.add("Kind-" + logic.context, Some("first"))).body.get
      // The filters pass kind as node on the LabelNode pass and as tree on the LabelTree pass,
      // never both.
      val tagged = label("Tagged-" + logic.context, node = Some(kind.id).filter(_ => logic eq sdk.LabelNode),
        tree = Some(kind.id).filter(_ => logic eq sdk.LabelTree))
      await(logic.count()).get.count shouldBe await(logic.get).size
      await(logic.get(kind.id)) shouldBe Some(kind)
      // The lower-case query still finds the record, because matching ignores case.
      await(logic.find("kind-" + logic.context)) shouldBe Seq(kind)
      await(logic.labels(kind.id)) shouldBe Seq(tagged)
      // findLabels narrows the labels of kind by name, again ignoring case.
      await(logic.findLabels(kind.id, "tagged")) shouldBe Seq(tagged)
      await(logic.update(kind.id, "Renamed-" + logic.context, None))
      await(logic.find("renamed-" + logic.context)).size shouldBe 1
      await(logic.delete(kind.id))
      await(logic.get) should not contain kind
    }
  }

  test("label groups select the assets that carry all (&) or any (|) of their labels") {
    val (hot, wet) = (label("hot"), label("wet"))
    val (both, onlyHot) = (asset("group-both"), asset("group-hot"))
    // After these links, the asset both carries hot and wet, and onlyHot carries hot alone.
    await(sdk.Label.addAssets(hot.id, Seq(both.id, onlyHot.id), None, None))
    await(sdk.Label.addAssets(wet.id, Seq(both.id), None, None))

    // The group is created from an expression of label names and stores it by label ids: "hot&wet"
    // becomes "<hot id>&<wet id>".
    val all = await(sdk.LabelGroup.create("hot&wet", Some("hot and wet"))).body.get
    all.machineExpression shouldBe s"${hot.id}&${wet.id}"
    val any = await(sdk.LabelGroup.create("hot|wet")).body.get
    // assetsFor accepts the expression. & needs every label, so only the asset carrying both
    // matches.
    await(sdk.LabelGroup.assetsFor("hot&wet")).map(_.id) shouldBe Seq(both.id)
    // assetsFor also accepts a group id as a string. | needs any one label, so both assets match.
    await(sdk.LabelGroup.assetsFor(any.id.toString)).map(_.id).toSet shouldBe Set(both.id, onlyHot.id)
    await(sdk.LabelGroup.aggregationsFor("hot|wet")) shouldBe empty

    await(sdk.LabelGroup.get(all.id)) shouldBe Some(all)
    await(sdk.LabelGroup.byExpression("hot|wet")) shouldBe Some(any)
    await(sdk.LabelGroup.get()) should contain allOf(all, any)
    await(sdk.LabelGroup.addChannel(all.id, "flow", "Flow", None, "counting", "counter", 60))
    // The group id also resolves as an Aggregable, named by the description "hot and wet" rather
    // than by its expression.
    await(sdk.Aggregable.get(all.id)).map(_.name) shouldBe Some("hot and wet")
    // No label is named "cold", so the create fails with an SDKException whose data holds status
    // 400.
    intercept[SDK.SDKException](await(sdk.LabelGroup.create("hot&cold"))).data.status shouldBe 400
    val count = await(sdk.LabelGroup.count()).get.count
    await(sdk.LabelGroup.delete(any.id))
    await(sdk.LabelGroup.count()).get.count shouldBe count - 1
  }

  test("patterns are added with samples and sources, and removing a source leaves the pattern") {
    val pump = asset("pattern-pump")
    val samples = Seq(PatternElement(new DateTime(0), 1.0), PatternElement(new DateTime(60000), 2.0))
    val p = await(sdk.Pattern.add("rise", samples, Some("rising"))).body.get
    p.samples.map(_.v) shouldBe Seq(1.0, 2.0)
    // The source starts with threshold 0.5, which the next call replaces with 0.7; the call after
    // that sets the validation threshold to 0.9.
    await(sdk.Pattern.addSource(p.id, "flow", EntityType.Asset, pump.id, threshold = Some(BigDecimal(0.5))))
    await(sdk.Pattern.updateThreshold(p.id, "flow", EntityType.Asset, pump.id, BigDecimal(0.7)))
    await(sdk.Pattern.updateValidationThreshold(p.id, "flow", EntityType.Asset, pump.id, BigDecimal(0.9)))
    // The source keeps its channel, DTW as algorithm although addSource named none, and criteria
    // holding the latest two values, 0.7 and 0.9.
    val source = await(sdk.Pattern.get(p.id)).get.sources.head
    (source.channelKey, source.algorithm, source.criteria) shouldBe (("flow", PatternAlgorithm.DTW, Some(AlgorithmConfig(Some(0.7), Some(0.9)))))
    await(sdk.Pattern.getForSource(EntityType.Asset, pump.id)).map(_.id) shouldBe Seq(p.id)
    await(sdk.Pattern.getForSourceWithChannel(EntityType.Asset, pump.id, "flow")).map(_.id) shouldBe Seq(p.id)
    await(sdk.Pattern.getForSourceWithChannel(EntityType.Asset, pump.id, "flow", Some(true))) shouldBe empty
    await(sdk.Pattern.count()).get.count shouldBe await(sdk.Pattern.get()).size

    // removeSource takes the source id and the pattern id, and the pattern itself stays with an
    // empty source list.
    await(sdk.Pattern.removeSource(source.id, p.id))
    await(sdk.Pattern.get(p.id)).map(_.sources) shouldBe Some(Nil)
    await(sdk.Pattern.delete(p.id))
    await(sdk.Pattern.get()).map(_.id) should not contain p.id
  }
}
