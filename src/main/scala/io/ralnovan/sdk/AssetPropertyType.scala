/*
 * Defines a closed set of asset property kinds, each carrying a dotted property name, a display
 * label, a uniqueness flag, a minimum data type, an optional description and a behavior flag. The
 * companion keeps the entries in a fixed order, derives the behavior subset from that order, and
 * resolves strings to entries case-insensitively by either entry name or property name.
 */
package io.ralnovan.sdk

import enumeratum._

sealed abstract class AssetPropertyType(
  val name: String,
  val label: String,
  val unique: Boolean,
  val minType: AssetPropertyDataType,
  val description: Option[String] = None,
  val isBehavior: Boolean = false
) extends EnumEntry

object AssetPropertyType extends Enum[AssetPropertyType] with PlayJsonEnum[AssetPropertyType] {
  /**
   * Lookups and the behavior subset are built only from this sequence, so an entry left out of it
   * cannot be found by name.
   */
  val values = IndexedSeq(
    Boolean,
    Number,
    String,
    Equidistantiate,
    Estimate,
    Interpolate,
    Equidistantiator,
    Estimator,
    Interpolator,
    ValidatorInterval,
    ValidatorCumulative
  )

  case object Boolean extends AssetPropertyType(
    "boolean.property",
    "Boolean",
    false,
    AssetPropertyDataType.Boolean
  )

  case object Number extends AssetPropertyType(
    "number.property",
    "Number",
    false,
    AssetPropertyDataType.Number
  )

  case object String extends AssetPropertyType(
    "string.property",
    "String",
    false,
    AssetPropertyDataType.String
  )

  /**
   * The three Boolean-typed behavior toggles are not unique, whereas the Class-typed
   * implementation and validator entries further down set unique to true.
   */
  case object Equidistantiate extends AssetPropertyType(
    "equidistantiate.measurements",
    "Equidistantiate",
    false,
    AssetPropertyDataType.Boolean,
    Some("Whether or not to equidistantiate"),
    true
  )

  case object Estimate extends AssetPropertyType(
    "estimate.missing.measurements",
    "Estimate",
    false,
    AssetPropertyDataType.Boolean,
    Some("Whether or not to estimate"),
    true
  )

  case object Interpolate extends AssetPropertyType(
    "interpolate.measurements",
    "Interpolate",
    false,
    AssetPropertyDataType.Boolean,
    Some("Whether or not to interpolate"),
    true
  )

  case object Equidistantiator extends AssetPropertyType(
    "measurement.equidistantiator",
    "Equidistantiator Implementation",
    true,
    AssetPropertyDataType.Class,
    Some("Measurement Equidistantiation Method"),
    true
  )

  case object Estimator extends AssetPropertyType(
    "measurement.estimator",
    "Estimator Implementation",
    true,
    AssetPropertyDataType.Class,
    Some("Measurement Estimation Method"),
    true
  )

  case object Interpolator extends AssetPropertyType(
    "measurement.interpolator",
    "Interpolator Implementation",
    true,
    AssetPropertyDataType.Class,
    Some("Cumulative Measurement Interpolation Method"),
    true
  )

  case object ValidatorInterval extends AssetPropertyType(
    "interval.measurement.validators",
    "Validators for Interval Measurements",
    true,
    AssetPropertyDataType.Class,
    Some("Validation methods for new measurements"),
    true
  )

  case object ValidatorCumulative extends AssetPropertyType(
    "register.measurement.validators",
    "Validators for Cumulative Measurements",
    true,
    AssetPropertyDataType.Class,
    Some("Validation methods for new measurements"),
    true
  )

  /**
   * Holds the eight entries from Equidistantiate through ValidatorCumulative, in values order; the
   * three plain data kinds keep the default isBehavior of false.
   */
  val behaviors = AssetPropertyType.values.filter(_.isBehavior)

  // Entries can be looked up by lower-cased entry name or by lower-cased property name
  final lazy val lookupValuesMap: Map[String, AssetPropertyType] = lowerCaseNamesToValuesMap ++
    AssetPropertyType.values.map(v ⇒ v.name.toLowerCase → v).toMap

  /**
   * Both lookup paths end here, so "Measurement.Estimator" lowercases to "measurement.estimator"
   * and gives Estimator, and find("VALIDATOR_INTERVAL") becomes "validatorinterval" and gives
   * ValidatorInterval.
   */
  override def withNameInsensitiveOption(name: String): Option[AssetPropertyType] = lookupValuesMap.get(name.toLowerCase)

  // Underscores in the input are ignored; null gives None
  def find(in: String): Option[AssetPropertyType] = Option(in).flatMap(s ⇒ AssetPropertyType.withNameInsensitiveOption(s.replaceAll("_", "")))
}
