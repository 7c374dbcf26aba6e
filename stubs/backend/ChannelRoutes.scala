/*
 * Asset property, channel, log channel, entity, aggregable and unit family endpoints of the
 * back-end stand-in (see Backend.scala).
 */
package backend

import java.net.URLEncoder
import java.util.UUID
import java.util.regex.{Pattern => Regex}

import io.ralnovan.sdk._

trait ChannelRoutes { self: Store =>
  import Backend._

  /** Adds the channel that the form describes to an asset, label or label group. */
  def addChannel(entity: UUID, r: Req): Channel = {
    val interval = r.number("interval").getOrElse(throw bad("missing parameter interval")).toLong
    val c = Channel(entity, r("key"), Some(unit(r("unitFamily"), r("unit"))), interval, "Default", Some(r("label")),
      r.opt("description"), r.opt("expression"), None, MeasurementType.Interval)
    channels((entity, c.key)) = c
    c
  }

  def logChannel(id: UUID, key: String): LogChannel = get(logChannels, (id, key), "log channel")
  private def names(key: String)(expression: String) = s"\\b${Regex.quote(key)}\\b".r.findFirstIn(expression).isDefined
  /** The channel with its sources: the other channels of its entity that its expression names. */
  def sourced(c: Channel): Channel = c.copy(sources = c.expression.map { e =>
    of(channels, c.assetId).filter(o => o.key != c.key && names(o.key)(e)).map(o =>
      ChannelNoSources(o.assetId, o.key, o.unit, o.interval, o.keyStrategy, o.label, o.description, o.expression, o.measurementType)).toSet
  })
  private def property(id: UUID, name: String) = get(properties, (id, name), "property")
  private def aggregables = entities.filter(e => channels.keys.exists(_._1 == e.id))

  def channelRoutes(r: Req): Route = {
    case ("GET", "assets" :: U(id) :: "property" :: "all" :: Nil) =>
      js(AssetPropertiesList(paged(r, of(properties, asset(id).id))))
    case ("GET", "assets" :: U(id) :: "property" :: "types" :: Nil) =>
      asset(id)
      js(AssetPropertyTypesList(paged(r, AssetPropertyType.values.map(t => AssetPropertyTypeResponse(t.name, t.label, t.unique, t.description)))))
    case ("POST", "assets" :: U(id) :: "property" :: Nil) =>
      val (a, name, value) = (asset(id), r("name"), r("value"))
      val t = AssetPropertyType.find(r("typeKey")).getOrElse(throw bad(s"unknown property type ${r("typeKey")}"))
      if (!t.minType.isAllowed(value)) throw bad(s"$value is not a ${t.minType.name}")
      properties((id, name)) = AssetProperty(t.name, name, URLEncoder.encode(name, "UTF-8"), t.label,
        r.opt("description").filter(_.nonEmpty), AssetPropertyValueAndType(value, t.minType))
      js(a)
    case ("PUT", "assets" :: U(id) :: "property" :: name :: Nil) =>
      val p = property(id, name)
      if (!p.propertyType.isAllowed(r("value"))) throw bad(s"${r("value")} is not a ${p.propertyType.name}")
      properties((id, name)) = p.copy(description = r.opt("description").filter(_.nonEmpty), value = p.value.copy(value = r("value")))
      updated
    case ("DELETE", "assets" :: U(id) :: "property" :: name :: Nil) =>
      properties -= ((id, property(id, name).name))
      msg(s"Deleted property $name")

    case ("GET", "assets" :: U(id) :: "channel" :: "all" :: Nil) => js(paged(r, of(channels, asset(id).id).map(sourced)))
    case ("GET", "assets" :: U(id) :: "channel" :: "derived" :: "from" :: key :: Nil) =>
      js(paged(r, of(channels, id).filter(_.expression.exists(names(key))).map(sourced)))
    case ("GET", "assets" :: U(id) :: "channel" :: key :: Nil) => js(sourced(channel(id, key)))
    case ("POST", "assets" :: U(id) :: "channel" :: Nil) => js(sourced(addChannel(asset(id).id, r)))
    case ("PUT", "assets" :: U(id) :: key :: Nil) =>
      val c = channel(id, key)
      channels((id, key)) = c.copy(label = Some(r("label")), description = r.opt("description").orElse(c.description))
      updated
    case ("DELETE", "assets" :: U(id) :: key :: Nil) =>
      channels -= ((id, channel(id, key).key))
      msg(s"Deleted channel $key")

    case ("GET", "logs" :: "patterns" :: Nil) => js(paged(r, grokPatterns))
    case ("GET", "logs" :: U(id) :: "channel" :: "all" :: Nil) =>
      js(paged(r, of(logChannels, asset(id).id)))
    case ("GET", "logs" :: U(id) :: "channel" :: key :: Nil) => js(logChannel(id, key))
    case ("POST", "logs" :: U(id) :: "channel" :: Nil) =>
      val l = LogChannel(asset(id).id, r("key"), Some(r("label")), r.opt("description"), r.opt("parseExpression"))
      logChannels((id, l.key)) = l
      js(l)
    case ("PUT", "logs" :: U(id) :: key :: Nil) =>
      val l = logChannel(id, key)
      logChannels((id, key)) = l.copy(label = Some(r("label")), description = r.opt("description").orElse(l.description))
      updated
    case ("DELETE", "logs" :: U(id) :: key :: Nil) =>
      logChannels -= ((id, logChannel(id, key).key))
      pipes --= pipes.keys.filter(p => p._1 == id && p._2 == key).toSeq
      msg(s"Deleted log channel $key")
    case ("PUT", "logs" :: U(id) :: key :: "pipes" :: Nil) =>
      val (target, targetChannel) = (uid(r("targetAsset")), r("targetChannel"))
      logChannel(id, key)
      channel(target, targetChannel)
      pipes((id, key, target, targetChannel, r("sourceIndex"))) = r.opt("unitWhiteList").map(_.split(",").toSet)
      updated
    case ("DELETE", "logs" :: U(id) :: key :: "pipes" :: U(target) :: targetChannel :: sourceIndex :: Nil) =>
      pipes.remove((id, key, target, targetChannel, sourceIndex)).getOrElse(throw notFound("data pipe"))
      msg("Deleted data pipe")

    case ("GET", "entities" :: "find" :: Nil) => js(paged(r, entities.filter(e => named(r("search"))(e.name))))
    case ("GET", "entities" :: U(id) :: Nil) => js(entity(id))
    case ("GET", "aggregables" :: "find" :: Nil) => js(paged(r, aggregables.filter(e => named(r("search"))(e.name))))
    case ("GET", "aggregables" :: U(id) :: Nil) => js(aggregables.find(_.id == id).getOrElse(throw notFound(s"aggregable $id")))
    case ("PUT", "aggregables" :: "copy" :: key :: _ :: U(from) :: _ :: U(to) :: Nil) =>
      channels((entity(to).id, key)) = channel(from, key).copy(assetId = to)
      updated

    case ("GET", "unit" :: "family" :: "conversions" :: Nil) => js(UnitFamilyConversionsList(paged(r, conversions)))
    case ("GET", "unit" :: "family" :: "conversions" :: family :: Nil) =>
      js(conversions.find(_.family == family).getOrElse(throw notFound(s"unit family $family")))
    case ("GET", "unit" :: "family" :: "all" :: Nil) => js(UnitFamilyList(paged(r, unitFamilies)))
    case ("GET", "unit" :: "family" :: "for" :: key :: Nil) =>
      js(unitFamilies.find(_.key == key).getOrElse(throw notFound(s"unit family $key")))
  }
}
