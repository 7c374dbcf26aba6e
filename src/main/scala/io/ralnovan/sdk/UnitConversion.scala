package io.ralnovan.sdk

import io.ralnovan.expressions.ConversionExpression
import play.api.libs.json.Json

object UnitConversion {
  implicit val oFormat = Json.format[UnitConversion]
}

/**
  * This represents a conversion to normalized units
  *
  * @param expression What is the expression to convert to normalized units
  */
final case class UnitConversion(expression: String, to: String, from: String) {
  /**
   * Built on first access, so anything ConversionExpression throws surfaces then, not during JSON
   * reading.
   */
  lazy val expr = new ConversionExpression(expression)
}
