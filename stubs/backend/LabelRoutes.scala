/*
 * Label, label node and tree, label group and pattern endpoints of the back-end stand-in (see
 * Backend.scala).
 */
package backend

import java.util.UUID

import io.ralnovan.sdk._
import play.api.libs.json._

import scala.collection.mutable

trait LabelRoutes { self: Store with ChannelRoutes =>
  import Backend._

  /** Matches the path segment of a label type family: "nodes" or "trees". */
  private object Scope { def unapply(s: String) = LabelTypeType.values.find(_.name.toLowerCase + "s" == s) }

  def label(id: UUID): Label = get(labels, id, "label")
  private def depth(l: Label): Int = l.parentId.flatMap(labels.get).fold(0)(depth(_) + 1)
  def full(l: Label) = l.copy(labelType = l.labelTypeId.flatMap(labelTypes.get).map(_.name),
    labelTree = l.labelTreeId.flatMap(labelTypes.get).map(_.name), depth = Some(depth(l)))
  private def labelList(r: Req, ls: Iterable[Label]) = js(LabelList(paged(r, ls.map(full).toSeq)))
  private def children(id: UUID) = labels.values.filter(_.parentId.contains(id)).toSeq
  private def descendants(id: UUID): Seq[Label] = children(id).flatMap(c => c +: descendants(c.id))
  private def subtree(l: Label): LabelSubtree = LabelSubtree(full(l), children(l.id).map(subtree), assetsOf(l.id))

  /** The label's own assets, with the dates of their membership. */
  def assetsOf(labelId: UUID): Seq[Asset] = labelAssets.getOrElse(labelId, Map()).toSeq.flatMap {
    case (id, (start, end)) => assets.get(id).map(_.copy(startDate = start, endDate = end))
  }

  /** The assets of the labels and of their descendants, each asset once. */
  def allAssetsOf(labelIds: UUID*): Seq[Asset] =
    labelIds.flatMap(id => id +: descendants(id).map(_.id)).flatMap(assetsOf).groupBy(_.id).values.map(_.head).toSeq

  /** Aggregations defined on any of the given assets. */
  def aggregationsOf(as: Seq[Asset]): Seq[Aggregation] =
    aggregations.values.filter(a => a.entity == EntityType.Asset && as.exists(_.id == a.entityId)).toSeq

  private def kind(scope: LabelTypeType, id: UUID) = labelTypes.get(id).filter(_.scope == scope).getOrElse(throw notFound(s"label ${scope.name} $id"))
  private def kindsOf(scope: LabelTypeType) = labelTypes.values.filter(_.scope == scope).toSeq
  private def kindLabels(k: LabelKind) = labels.values.filter(l => l.labelTypeId.contains(k.id) || l.labelTreeId.contains(k.id))
  private def kindJs(k: LabelKind) =
    if (k.scope == LabelTypeType.Node) js(LabelNode(k.id, k.name, k.description)) else js(LabelTree(k.id, k.name, k.description))
  private def kindsJs(r: Req, scope: LabelTypeType, ks: Seq[LabelKind]) = paged(r, ks) match {
    case page if scope == LabelTypeType.Node => js(LabelNodesList(page.map(k => LabelNode(k.id, k.name, k.description))))
    case page => js(LabelTreesList(page.map(k => LabelTree(k.id, k.name, k.description))))
  }

  /** A label group from an expression: label names joined by & (all of them) or | (any of them). */
  private def groupFor(expression: String, name: Option[String]): LabelGroup = {
    val operator = if (expression.contains("|")) "|" else "&"
    val ids = expression.split(java.util.regex.Pattern.quote(operator)).map(_.trim).map { n =>
      labels.values.find(_.name == n).getOrElse(throw bad(s"unknown label $n")).id
    }
    LabelGroup(UUID.randomUUID, name.getOrElse(expression), ids.mkString(operator), expression)
  }
  private def existingGroup(x: String) = U.unapply(x).flatMap(labelGroups.get)
    .orElse(labelGroups.values.find(g => g.readableExpression == x || g.machineExpression == x))
  def groupAssets(g: LabelGroup): Seq[Asset] = {
    val any = g.machineExpression.contains("|")
    val ids = g.machineExpression.split("[&|]").toSeq.map(UUID.fromString)
    def carries(a: Asset)(label: UUID) = labelAssets.get(label).exists(_.contains(a.id))
    assets.values.filter(a => if (any) ids.exists(carries(a)) else ids.forall(carries(a))).toSeq
  }
  private def groupOrExpression(x: String) = existingGroup(x).getOrElse(groupFor(x, None))

  private def pattern(id: UUID) = get(patterns, id, "pattern")
  private def withSources(r: Req, keep: PatternSource => Boolean) =
    js(PatternsList(paged(r, patterns.values.filter(_.sources.exists(keep)).toSeq)))
  private def updateSource(id: UUID, t: String, entity: UUID, key: String)(change: AlgorithmConfig => AlgorithmConfig) = {
    val (p, typ) = (pattern(id), entityType(t))
    def source(s: PatternSource) = s.entityType == typ && s.entityId == entity && s.channelKey == key
    if (!p.sources.exists(source)) throw notFound(s"source $t/$entity/$key of pattern $id")
    patterns(id) = p.copy(sources = p.sources.map { s =>
      if (source(s)) s.copy(criteria = Some(change(s.criteria.getOrElse(AlgorithmConfig(None, None))))) else s
    })
    updated
  }

  def labelRoutes(r: Req): Route = {
    case ("GET", "labels" :: "count" :: Nil) => js(CountResult(labels.size, "Label"))
    case ("GET", "labels" :: "all" :: Nil) => labelList(r, labels.values)
    case ("GET", "labels" :: "roots" :: Nil) => labelList(r, labels.values.filter(_.parentId.isEmpty))
    case ("GET", "labels" :: "find" :: Nil) => labelList(r, labels.values.filter(l => named(r("query"))(l.name)))
    case ("GET", "labels" :: U(id) :: Nil) => js(full(label(id)))
    case ("GET", "assets" :: U(id) :: "labels" :: Nil) =>
      labelList(r, labels.values.filter(l => labelAssets.get(l.id).exists(_.contains(asset(id).id))))
    case ("GET", "labels" :: U(id) :: "subtree" :: Nil) => js(subtree(label(id)))
    case ("GET", "labels" :: U(id) :: "children" :: Nil) => labelList(r, children(label(id).id))
    case ("GET", "labels" :: U(id) :: "assets" :: "with" :: "descendants" :: Nil) => js(paged(r, allAssetsOf(label(id).id)))
    case ("GET", "labels" :: U(id) :: "assets" :: "aggregations" :: Nil) => js(paged(r, aggregationsOf(allAssetsOf(label(id).id))))
    case ("POST", "labels" :: Nil) =>
      val parent = r.opt("parent").map(p => label(uid(p)).id)
      val node = r.opt("type").map(t => kind(LabelTypeType.Node, uid(t)).id)
      val tree = r.opt("tree").map(t => kind(LabelTypeType.Tree, uid(t)).id)
      val l = Label(UUID.randomUUID, r("name"), r.opt("description"), r.opt("expression"), parent, node, None, tree, None, None)
      labels(l.id) = l
      js(full(l))
    case ("PUT", "labels" :: U(id) :: "channels" :: Nil) =>
      addChannel(label(id).id, r)
      updated
    case ("PUT", "labels" :: U(id) :: "assets" :: Nil) =>
      val members = labelAssets.getOrElseUpdate(label(id).id, mutable.LinkedHashMap())
      val added = r.ids("assetIds").map(asset(_).id)
      added.foreach(members(_) = (r.date("startDate"), r.date("endDate")))
      js(SDK.UpdateResponse(count = Some(added.size)))
    case ("PUT", "labels" :: U(id) :: Nil) =>
      val l = label(id)
      val node = r.opt("type").map(t => kind(LabelTypeType.Node, uid(t)).id).orElse(l.labelTypeId)
      labels(id) = l.copy(name = r("name"), description = r.opt("description").orElse(l.description), labelTypeId = node)
      updated
    case ("PUT", "labels" :: U(id) :: "parent" :: U(parent) :: Nil) =>
      if (id == parent || descendants(id).exists(_.id == parent)) throw bad(s"$parent is $id or below it")
      labels(id) = label(id).copy(parentId = Some(label(parent).id))
      updated
    case ("DELETE", "labels" :: U(id) :: Nil) =>
      labels -= label(id).id
      labelAssets -= id
      children(id).foreach(c => labels(c.id) = c.copy(parentId = None))
      msg(s"Deleted label $id")
    case ("DELETE", "labels" :: U(id) :: "asset" :: U(assetId) :: Nil) =>
      labelAssets.get(label(id).id).flatMap(_.remove(assetId)).getOrElse(throw notFound(s"asset $assetId of label $id"))
      msg(s"Removed asset $assetId from label $id")

    case ("GET", "label" :: Scope(s) :: "count" :: Nil) => js(CountResult(kindsOf(s).size, s.name))
    case ("GET", "label" :: Scope(s) :: "all" :: Nil) => kindsJs(r, s, kindsOf(s))
    case ("GET", "label" :: Scope(s) :: "find" :: Nil) => kindsJs(r, s, kindsOf(s).filter(k => named(r("query"))(k.name)))
    case ("GET", "label" :: Scope(s) :: U(id) :: Nil) => kindJs(kind(s, id))
    case ("GET", "label" :: Scope(s) :: U(id) :: "labels" :: Nil) => labelList(r, kindLabels(kind(s, id)))
    case ("GET", "label" :: Scope(s) :: U(id) :: "labels" :: "find" :: Nil) =>
      labelList(r, kindLabels(kind(s, id)).filter(l => named(r("query"))(l.name)))
    case ("POST", "label" :: Scope(s) :: Nil) =>
      val k = LabelKind(s, UUID.randomUUID, r("name"), r.opt("description"))
      labelTypes(k.id) = k
      kindJs(k)
    case ("PUT", "label" :: Scope(s) :: U(id) :: Nil) =>
      val k = kind(s, id)
      labelTypes(id) = k.copy(name = r("name"), description = r.opt("description").orElse(k.description))
      updated
    case ("DELETE", "label" :: Scope(s) :: U(id) :: Nil) =>
      labelTypes -= kind(s, id).id
      msg(s"Deleted label ${s.name} $id")

    case ("GET", "label" :: "groups" :: "count" :: Nil) => js(CountResult(labelGroups.size, "LabelGroup"))
    case ("GET", "label" :: "groups" :: "all" :: Nil) => js(LabelGroupsList(paged(r, labelGroups.values.toSeq)))
    case ("GET", "label" :: "groups" :: x :: Nil) => js(existingGroup(x).getOrElse(throw notFound(s"label group $x")))
    case ("GET", "label" :: "groups" :: x :: "assets" :: Nil) => js(paged(r, groupAssets(groupOrExpression(x))))
    case ("GET", "label" :: "groups" :: x :: "asset" :: "aggregations" :: Nil) =>
      js(paged(r, aggregationsOf(groupAssets(groupOrExpression(x)))))
    case ("POST", "label" :: "groups" :: Nil) =>
      val g = groupFor(r("expression"), r.opt("name"))
      labelGroups(g.id) = g
      js(g)
    case ("PUT", "label" :: "groups" :: U(id) :: "channels" :: Nil) =>
      addChannel(get(labelGroups, id, "label group").id, r)
      updated
    case ("DELETE", "label" :: "groups" :: U(id) :: Nil) =>
      labelGroups -= get(labelGroups, id, "label group").id
      msg(s"Deleted label group $id")

    case ("GET", "patterns" :: "count" :: Nil) => js(CountResult(patterns.size, "Pattern"))
    case ("GET", "patterns" :: "all" :: Nil) => js(PatternsList(paged(r, patterns.values.toSeq)))
    case ("GET", "patterns" :: U(id) :: Nil) => js(pattern(id))
    case ("GET", "patterns" :: "for" :: t :: U(id) :: Nil) =>
      withSources(r, s => s.entityType == entityType(t) && s.entityId == id)
    case ("GET", "patterns" :: "for" :: t :: U(id) :: key :: Nil) =>
      val aggregated = r.opt("requiresAggregation").map(_.toBoolean)
      withSources(r, s => s.entityType == entityType(t) && s.entityId == id && s.channelKey == key &&
        aggregated.forall(_ == (s.entityType != EntityType.Asset)))
    case ("POST", "patterns" :: Nil) =>
      val samples = Json.parse(r("samples")).validate[Seq[PatternElement]].getOrElse(throw bad("unreadable samples"))
      val p = Pattern(UUID.randomUUID, r("name"), r.opt("description"), samples, Nil)
      patterns(p.id) = p
      js(p)
    case ("PUT", "patterns" :: U(id) :: "sources" :: Nil) =>
      val (p, key, typ, entity) = (pattern(id), r("channelKey"), entityType(r("entityType")), uid(r("entityId")))
      val resolution = channels.get((entity, key)).fold(0L)(_.interval)
      val algorithm = PatternAlgorithm.find(r("algorithm")).getOrElse(throw bad(s"unknown algorithm ${r("algorithm")}"))
      val source = PatternSource(UUID.randomUUID, key, typ, entity, resolution, resolution, r.opt("enabled").forall(_.toBoolean),
        algorithm, Some(AlgorithmConfig(r.number("threshold"), r.number("validationThreshold"))))
      patterns(id) = p.copy(sources = p.sources :+ source)
      updated
    case ("PUT", "patterns" :: U(id) :: "threshold" :: "for" :: t :: U(entity) :: key :: Nil) =>
      updateSource(id, t, entity, key)(_.copy(threshold = r.number("threshold")))
    case ("PUT", "patterns" :: U(id) :: "validation" :: "for" :: t :: U(entity) :: key :: Nil) =>
      updateSource(id, t, entity, key)(_.copy(validationThreshold = r.number("threshold")))
    case ("DELETE", "patterns" :: U(from) :: "sources" :: U(source) :: Nil) =>
      val p = pattern(from)
      if (!p.sources.exists(_.id == source)) throw notFound(s"source $source")
      patterns(from) = p.copy(sources = p.sources.filterNot(_.id == source))
      msg(s"Removed source $source")
    case ("DELETE", "patterns" :: U(id) :: Nil) =>
      patterns -= pattern(id).id
      msg(s"Deleted pattern $id")
  }
}
