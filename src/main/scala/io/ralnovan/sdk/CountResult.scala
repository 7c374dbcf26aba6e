/*
 * Pairs a Long count with a type label, serialized through Play JSON.
 */
package io.ralnovan.sdk

import play.api.libs.json.Json

final case class CountResult(count: Long, `type`: String)

object CountResult{
  implicit val oFormat = Json.format[CountResult]
}
