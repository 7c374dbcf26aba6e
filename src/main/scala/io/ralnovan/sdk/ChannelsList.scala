/*
 * Wraps a sequence of channels with a type string, read from and written to JSON as the fields
 * data and type.
 */
package io.ralnovan.sdk

import play.api.libs.functional.syntax._
import play.api.libs.json.{JsPath, OFormat}

import io.ralnovan.util.ClassModifications

final case class ChannelsList(data: Seq[Channel],
                        `type`: String = ClassModifications.Namer(Channel.getClass).simplerName)

object ChannelsList {
  /**
   * Reading requires both fields, because the type default only applies when ChannelsList is built
   * in Scala.
   */
  implicit val oFormat: OFormat[ChannelsList] = (
    (JsPath \ "data").format[Seq[Channel]] and
    (JsPath \ "type").format[String])(ChannelsList.apply, unlift(ChannelsList.unapply))
}
