/*
 * Models a named pattern of samples and sources, with a derived Play JSON format.
 */
package io.ralnovan.sdk

import java.util.UUID

import play.api.libs.json._

final case class Pattern(
                   id: UUID,
                   name: String,
                   description: Option[String],
                   samples: Seq[PatternElement],
                   sources: Seq[PatternSource]
                   )

object Pattern {
  import io.ralnovan.json.uidFormat
  /**
   * Derivation relies on the imported uidFormat to read and write the UUID id field.
   */
  implicit def _json = Json.format[Pattern]
}
