/*
 * Evaluates a SpEL expression over a decimal input. The expression text is parsed at most once, on
 * first use, and cached as a Try. value then evaluates it with the input wrapped as the root
 * object, in a read-only context that allows instance method calls. tryParse rejects null or
 * whitespace-only text and turns curly quotes into straight ones before parsing.
 */
package io.ralnovan.expressions

import java.math.{ BigDecimal => JBigDecimal }
import org.springframework.expression.spel.standard.SpelExpressionParser
import org.springframework.expression.spel.support.SimpleEvaluationContext
import org.springframework.expression.{ EvaluationContext, Expression, ExpressionParser }
import scala.math.BigDecimal
import scala.util._

final case class ConversionExpression(expression: String) {

  import ConversionExpression._

  // Try to parse the expression on demand and hold it so we don't reparse it every time it's used
  lazy val exp: Try[Expression] = tryParse(expression)

  // Create  a reusable context
  private val evaluationContext: EvaluationContext = SimpleEvaluationContext.forReadOnlyDataBinding().withInstanceMethods().build()

  def value(in: BigDecimal): BigDecimal = {

    // A failed parse yields zero instead of an error. Inside the expression, "value" reads the
    // input rescaled to 30 decimal places.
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
   * Returns its input numerically unchanged; for example, 1.5 comes back as 1.5 with scale 30.
   */
  val identity = ConversionExpression("value")

  private def clean(expressionString: String): String = {
    // Replace curly quotes with single quotes
    expressionString.replace('\u2019', '\'').replace('\u2018', '\'')
  }
}
