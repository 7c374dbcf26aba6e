/*
 * Holds one pattern source, with its entity link, timing values, enabled flag and algorithm
 * settings, read and written as JSON.
 */
package io.ralnovan.sdk

import java.util.UUID
import play.api.libs.json.Json
import io.ralnovan.json.uidFormat

final case class PatternSource(id: UUID, channelKey: String, entityType: EntityType,
  entityId: UUID, originalResMillis: Long, resolution: Long, enabled: Boolean,
  algorithm: PatternAlgorithm, criteria: Option[AlgorithmConfig])
object PatternSource {
  /**
   * The criteria key may be missing on read, giving None, and is left out on write when None.
   */
  implicit def _json = Json.format[PatternSource]
}
