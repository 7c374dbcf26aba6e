/*
 * Pairs a Joda DateTime with a numeric value, readable and writable as JSON.
 */
package io.ralnovan.sdk

import org.joda.time.DateTime
import play.api.libs.json._

final case class PatternElement(
                      t: DateTime,
                       v: Double
                       )

object PatternElement {
  implicit val _json = Json.format[PatternElement]
}
