/*
 * Holds a named label group with two expression strings, plus its Play JSON format.
 */
package io.ralnovan.sdk

import java.util.UUID

import play.api.libs.json.Json

final case class LabelGroup(id: UUID, name: String, machineExpression: String, readableExpression: String)

object LabelGroup {

  import io.ralnovan.json.uidFormat

  /**
   * The imported uidFormat supplies the UUID format this macro needs for id.
   */
  implicit val oFormat = Json.format[LabelGroup]
}
