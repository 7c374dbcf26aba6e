package io.ralnovan.expressions

import java.math.{ BigDecimal => JBigDecimal }

// Need an object to wrap the input value because SPEL treats BigDecimal as a
// literal and not an object and then doesn't pass in the value for "value"
case class InputWrapper(value: JBigDecimal) {
  /**
   * Every input reaches the expression with 30 decimal places, e.g. 1.5 becomes 1.5 followed by 29
   * zeros. Without a rounding mode, an input with more than 30 decimal places throws
   * ArithmeticException.
   */
  def getValue(): JBigDecimal = value.setScale(30)
}
