package io.ralnovan.expressions

import java.math.{ BigDecimal => JBigDecimal }
import org.springframework.expression.spel.standard.SpelExpressionParser
import org.springframework.expression.spel.support.SimpleEvaluationContext
import org.springframework.expression.{ EvaluationContext, Expression, ExpressionParser }
import scala.math.BigDecimal
import scala.util._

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

final case class ConversionExpression(expression: String) {

  import ConversionExpression._

  // Try to parse the expression on demand and hold it so we don't reparse it every time it's used
  lazy val exp: Try[Expression] = tryParse(expression)

  // Create  a reusable context
  private val evaluationContext: EvaluationContext = SimpleEvaluationContext.forReadOnlyDataBinding().withInstanceMethods().build()

  def value(in: BigDecimal): BigDecimal = {

    // A null, blank or unparsable expression yields zero rather than an error; failures during
    // evaluation still propagate.
    val jBigDec = exp.toOption.map(_.getValue(evaluationContext, InputWrapper(in.bigDecimal), classOf[JBigDecimal])).getOrElse(JBigDecimal.ZERO)

    BigDecimal(jBigDec)

  }
}

object ConversionExpression {
  private def parser: ExpressionParser = new SpelExpressionParser()

  def tryParse(expression: String): Try[Expression] = Option(expression) match {
    case Some(s) if s.trim == "" => Failure(new IllegalArgumentException("expression cannot be blank"))
    case Some(s)                 => Try(parser.parseExpression(clean(expression)))
    case _                       => Failure(new IllegalArgumentException("expression cannot be blank"))
  }

  /**
   * Returns the input's value, but at scale 30.
   */
  val identity = ConversionExpression("value")

  private def clean(expressionString: String): String = {
    // Replace curly quotes with single quotes
    expressionString.replace('\u2019', '\'').replace('\u2018', '\'')
  }
}
