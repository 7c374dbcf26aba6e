/*
 * Defines the four property data types as a closed enumeratum set with Play JSON support and a
 * lenient string lookup.
 */
package io.ralnovan.sdk

import enumeratum.{PlayJsonEnum, Enum, EnumEntry}

sealed abstract class PropertyDataType(val name: String) extends EnumEntry

object PropertyDataType extends Enum[PropertyDataType] with PlayJsonEnum[PropertyDataType] {
  val values = findValues

  case object Numeric extends PropertyDataType("Numeric")

  case object Text extends PropertyDataType("Text")

  case object DateTime extends PropertyDataType("DateTime")

  case object Enumeration extends PropertyDataType("Enumeration")

  /**
   * Option turns null into None; underscores are stripped before the case-insensitive entry-name
   * match, so "date_time" becomes "datetime" and finds DateTime.
   */
  def find(in: String): Option[PropertyDataType] = Option(in).flatMap { n =>
    withNameInsensitiveOption(n.replaceAll("_", ""))
  }
}
