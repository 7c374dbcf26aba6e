/*
 * Holds an asset together with its optional channel, log and property lists, and builds
 * key-indexed maps from those lists lazily on first use for the lookup methods. The companion
 * derives a Play JSON format for reading and writing the whole record.
 */
package io.ralnovan.sdk

import java.util.UUID

import org.joda.time.DateTimeZone
import play.api.libs.json.Json

import scala.collection.breakOut

final case class AssetWithChannelsAndProps(id: UUID,
                                           name: String,
                                           description: Option[String],
                                           timeZone: Option[DateTimeZone],
                                           location: Option[Location],
                                           channels: Option[List[Channel]],
                                           properties: Option[List[AssetProperty]],
                                           logs: Option[List[LogChannel]]) {

  /**
   * Computed once on first access; a None list gives an empty map, and where two entries share a
   * key the later one wins. breakOut builds the Map directly from the mapped pairs.
   */
  lazy val channelMap: Map[String, Channel] =
    channels.getOrElse(Nil).map(ch => ch.key -> ch)(breakOut)

  lazy val logMap: Map[String, LogChannel] =
    logs.getOrElse(Nil).map(ch => ch.key -> ch)(breakOut)

  lazy val propMap: Map[String, AssetProperty] =
    properties.getOrElse(Nil).map(pr => pr.name -> pr)(breakOut)

  def channel(key: String): Option[Channel] = channelMap.get(key)

  def log(key: String): Option[LogChannel] = logMap.get(key)

  def property(key: String): Option[AssetProperty] = propMap.get(key)

  lazy val asset = Asset(id, name, description, timeZone, location)

  /**
   * Keeps properties whose type string equals a behavior type name, so None or no matches yield
   * Nil.
   */
  lazy val behaviors: List[AssetProperty] = {
    properties.map { props =>
      props.filter { p =>
        AssetPropertyType.behaviors.map(_.name).contains(p.`type`)
      }
    }
  }.getOrElse(Nil)

  // True when any boolean-typed behavior property is set to true
  lazy val requiresProcessing = {
    // The cast runs only on Boolean-typed behaviors because of the filter before it.
    behaviors.filter(_.value.`type` == AssetPropertyDataType.Boolean)
      .exists(_.value.value.asInstanceOf[Boolean])
  }
}

object AssetWithChannelsAndProps {

  import io.ralnovan.json.{dtzFormat, uidFormat}

  /**
   * The macro needs the imported dtzFormat and uidFormat in scope for the DateTimeZone and UUID
   * fields.
   */
  implicit val oFormat = Json.format[AssetWithChannelsAndProps]
}
