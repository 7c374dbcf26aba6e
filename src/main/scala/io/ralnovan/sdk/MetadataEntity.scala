/*
 * Holds an entity's id, type, name and optional description; Json.format needs an implicit
 * EntityType format in scope.
 */
package io.ralnovan.sdk

import java.util.UUID
import play.api.libs.json._
import io.ralnovan.json._

final case class MetadataEntity(id: UUID, entityType: EntityType, name: String, description: Option[String])

object MetadataEntity{
  implicit val oFormat = Json.format[MetadataEntity]
}
