/*
 * Holds a sequence of Pattern values with a type label, serialisable through Play JSON.
 */
package io.ralnovan.sdk

import play.api.libs.json._
import io.ralnovan.util.ClassModifications.Namer

final case class PatternsList(
                    data: Seq[Pattern],
                    `type`: String = Namer(Pattern.getClass).simplerName
                    )

object PatternsList {
  /**
   * The macro-derived format reads and writes both fields as JSON keys "data" and "type".
   */
  implicit val oFormat = Json.format[PatternsList]
}
