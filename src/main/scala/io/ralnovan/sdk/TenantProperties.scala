package io.ralnovan.sdk

import play.api.libs.json.Json

object TenantProperties {
  /**
   * Field names become JSON keys, so renaming a field changes the format.
   */
  implicit val oFormat = Json.format[TenantProperties]
}

/**
  * This represents tenant properties
  *
  * @param propertyType Type of TenantPropertyName
  * @param properties   The tenant properties by key
  */
final case class TenantProperties(propertyType: String, properties: Map[String, TenantProperty])
