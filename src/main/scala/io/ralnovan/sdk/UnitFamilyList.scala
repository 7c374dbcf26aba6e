/*
 * Wraps unit families with a type label for JSON exchange.
 */
package io.ralnovan.sdk

import play.api.libs.json._
import play.api.libs.json.Reads._
import play.api.libs.json.Writes._
import io.ralnovan.util.ClassModifications.Namer

final case class UnitFamilyList(
    data: Seq[UnitFamily],
    `type`: String = Namer(UnitFamily.getClass).simplerName)

object UnitFamilyList {

  /**
   * Without default-value options, reads still require the type key.
   */
  implicit val oFormat = Json.format[UnitFamilyList]
}
