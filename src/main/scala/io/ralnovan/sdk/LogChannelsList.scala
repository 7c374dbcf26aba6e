package io.ralnovan.sdk

import io.ralnovan.util.ClassModifications
import play.api.libs.json.Json

/**
 * Wrapper class for a collection of LogChannel objects
 * @param data objects of interest
 * @param type type name of the listed objects
 */
final case class LogChannelsList(
  data: Seq[LogChannel],
  `type`: String = ClassModifications.Namer(LogChannel.getClass).simplerName
)

object LogChannelsList {
  /**
   * Resolves LogChannel.oFormat from its companion to handle data; type is written as a plain
   * string.
   */
  implicit val oFormat = Json.format[LogChannelsList]
}
