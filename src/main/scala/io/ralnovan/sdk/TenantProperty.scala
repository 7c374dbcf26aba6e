/*
 * Typed tenant key/value setting, read and written as JSON.
 */
package io.ralnovan.sdk

import play.api.libs.json._
import play.api.libs.json.Reads._
import play.api.libs.json.Writes._

final case class TenantProperty(key: String, value: Option[String], dataType: PropertyDataType)

object TenantProperty {
  /**
   * An implicit format for PropertyDataType must be in scope for this to compile.
   */
  implicit val oFormat = Json.format[TenantProperty]
}
