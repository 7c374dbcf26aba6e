/*
 * Converts values between units of one family, using a string expression for each direct
 * conversion step. The constructor indexes the conversions by source unit, then by target unit.
 * findConversion walks that index to chain steps between units that have no direct entry, and
 * combine nests a chain into one expression. convert evaluates the result and stores any
 * multi-step chain through addExpression.
 */
package io.ralnovan.sdk

import io.ralnovan.expressions.ConversionExpression
import play.api.libs.json.{ Json, OFormat }

import scala.collection.concurrent.TrieMap
import scala.collection.immutable.HashMap
import scala.util.{ Failure, Success, Try }

final case class UnitFamilyConversions(family: String, key: String, conversions: List[UnitConversion]) {
  /**
   * A repeated from unit adds its target to the inner map already built for it, and a repeated
   * pair keeps the later expression.
   */
  val conversionExpressions: TrieMap[String, collection.mutable.Map[String, ConversionExpression]] =
    TrieMap[String, collection.mutable.Map[String, ConversionExpression]](
      conversions.foldLeft(HashMap.empty[String, collection.mutable.Map[String, ConversionExpression]])((acc, conv) => {
        acc.get(conv.from) match {
          case Some(f) => acc + (conv.from -> (f += (conv.to -> conv.expr)))
          case None => acc + (conv.from -> TrieMap(conv.to -> conv.expr))
        }
      }).toSeq: _*)

  // Searches depth-first for a chain of conversions, skipping units already on the path.
  def findConversion(path: List[String], to: String): Try[List[ConversionExpression]] = {
    // The callers shown always pass a non-empty path, because each search starts from a
    // one-element list and only appends to it.
    val fromMap = conversionExpressions.get(path.last)
    fromMap match {
      case Some(m) if m.contains(to) => {
        Success(List(m(to)))
      }
      case Some(m) => {
        // Dropping targets already on the path stops cycles, such as a to b to a, from recursing
        // forever.
        val nonCyclic = m.filterNot(f => path.contains(f._1))
        val foundPaths = nonCyclic.map(f =>
          findConversion(path :+ f._1, to).map(f._2 :: _))
        // With steps a to b and b to c, asking for c from List(a) recurses into List(a, b), which
        // matches c directly, and then prepends the a-to-b expression.
        val exps = foundPaths.flatMap(_.toOption)
        exps.headOption
          .map(l => Success(l))
          .getOrElse(Failure(new IllegalArgumentException(s"no paths found from $path to $to")))
      }
      case None => {
        Failure(new IllegalArgumentException(s"no mappings found from ${path.last}"))
      }
    }
  }

  def findConversion(from: String, to: String): Try[ConversionExpression] = {
    findConversion(List(from), to) map UnitFamilyConversions.combine
  }

  def convert(value: BigDecimal, from: String, to: String): Try[BigDecimal] = {
    findConversion(List(from), to) map { e =>
      (if (e.size > 1) addExpression(from, to, e) else e.head).value(value)
    }
  }

  def addExpression(from: String, to: String, exp: List[ConversionExpression]): ConversionExpression = {
    val e = UnitFamilyConversions.combine(exp)
    // Stores the combined chain under from, so the next lookup for this pair takes the
    // direct-match case.
    conversionExpressions.put(from, conversionExpressions.getOrElse(from, TrieMap.empty[String, ConversionExpression]) + (to -> e))
    e
  }
}

object UnitFamilyConversions {
  implicit val oFormat: OFormat[UnitFamilyConversions] = Json.format[UnitFamilyConversions]

  // Nests each expression into the "value" placeholder of the next one.
  def combine(expressions: List[ConversionExpression]): ConversionExpression = {
    // Each step, from the last, replaces every "value" so far with the one before it in parentheses,
    // so the first expression ends up innermost: ["value * 1000", "value / 60"] gives
    // "((value * 1000) / 60)".
    ConversionExpression(expressions.reverse.toStream.foldLeft("value")((acc, cur) => {
      acc.replace("value", "(" + cur.expression + ")")
    }))
  }
}
