/*
 * Asset endpoints of the back-end stand-in (see Backend.scala).
 */
package backend

import java.util.UUID

import io.ralnovan.json._
import io.ralnovan.sdk._

trait AssetRoutes { self: Store with ChannelRoutes =>
  import Backend._

  def expanded(a: Asset): AssetWithChannelsAndProps = AssetWithChannelsAndProps(a.id, a.name, a.description, a.timeZone,
    a.location, Some(of(channels, a.id).map(sourced).toList), Some(of(properties, a.id).toList), Some(of(logChannels, a.id).toList))

  private def location(r: Req, old: Option[Location]): Option[Location] =
    (r.number("latitude"), r.number("longitude")) match {
      case (None, None) => old
      case (lat, lon) => Some(Location(lat.map(_.toDouble), lon.map(_.toDouble)))
    }

  def assetRoutes(r: Req): Route = {
    case ("GET", "assets" :: "count" :: Nil) => js(CountResult(assets.size, "Asset"))
    case ("GET", "assets" :: "all" :: Nil) => js(paged(r, assets.values.toSeq))
    case ("GET", "assets" :: "all" :: names :: Nil) =>
      val wanted = names.split(",").toSet
      js(paged(r, assets.values.filter(a => wanted(a.name)).toSeq))
    case ("GET", "assets" :: "find" :: Nil) =>
      js(paged(r, assets.values.filter(a => named(r("query"))(a.name)).toSeq))
    case ("GET", "assets" :: U(id) :: Nil) =>
      if (r.opt("expand").contains("true")) js(expanded(asset(id))) else js(asset(id))
    case ("POST", "assets" :: Nil) =>
      val a = Asset(UUID.randomUUID, r("name"), r.opt("description"), r.zone("timeZone"), location(r, None))
      assets(a.id) = a
      js(a)
    case ("PUT", "assets" :: "all" :: Nil) =>
      val form = r.json[AssetCloneForm]
      val reference = asset(form.refId)
      form.asset.foreach { u =>
        val a = Asset(UUID.randomUUID, u.name, u.description, reference.timeZone, reference.location)
        assets(a.id) = a
      }
      msg(s"Cloned ${form.asset.size} assets from ${form.refId}")
    case ("PUT", "assets" :: U(id) :: "move" :: Nil) =>
      assets(id) = asset(id).copy(location = location(r, None))
      updated
    case ("PUT", "assets" :: U(id) :: Nil) =>
      val a = asset(id)
      assets(id) = a.copy(name = r("name"), description = r.opt("description").orElse(a.description), location = location(r, a.location))
      updated
    case ("DELETE", "assets" :: U(id) :: Nil) =>
      assets -= asset(id).id
      Seq(channels, properties, logChannels).foreach(m => m --= m.keys.filter(_._1 == id).toSeq)
      pipes --= pipes.keys.filter(p => p._1 == id || p._3 == id).toSeq
      msg(s"Deleted asset $id")
  }
}
