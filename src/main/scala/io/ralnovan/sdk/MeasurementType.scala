/*
 * Defines the two measurement kinds as a closed enumeratum set with Play JSON support, plus a
 * case-insensitive lookup by name.
 */
package io.ralnovan.sdk

import enumeratum.{PlayJsonEnum, Enum, EnumEntry}
import io.ralnovan.util.string._

sealed abstract class MeasurementType(val name: String) extends EnumEntry with Serializable

object MeasurementType extends Enum[MeasurementType] with PlayJsonEnum[MeasurementType] with Serializable {
  val values = findValues

  case object Interval extends MeasurementType("Interval")

  case object Register extends MeasurementType("Register")

  def find(in: String): Option[MeasurementType] = {
    // Compares lowercased names, so "REGISTER" gives Register; input failing notBlank gives None.
    in.notBlank.flatMap(n => values.filter(_.name.toLowerCase == n.toLowerCase).headOption)
  }
}
