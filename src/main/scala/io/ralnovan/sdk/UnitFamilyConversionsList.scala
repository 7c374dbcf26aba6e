/*
 * Wraps UnitFamilyConversions items with a type label that defaults to a name derived from the
 * companion object's class.
 */
package io.ralnovan.sdk

import play.api.libs.json.Json

final case class UnitFamilyConversionsList(data: Seq[UnitFamilyConversions], `type`: String = io.ralnovan.util.ClassModifications.Namer(UnitFamilyConversions.getClass).simplerName)

object UnitFamilyConversionsList{
  /**
   * Plain Json.format ignores the default, so reading still requires a type field.
   */
  implicit val oFormat = Json.format[UnitFamilyConversionsList]
}
