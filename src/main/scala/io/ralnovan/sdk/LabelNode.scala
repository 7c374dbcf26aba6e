/*
 * A Node-scoped label type; its Play JSON format covers only id, name and the optional
 * description, not scope.
 */
package io.ralnovan.sdk

import java.util.UUID

import io.ralnovan.json.uidFormat
import play.api.libs.json.Json

final case class LabelNode(id: UUID, name: String, description: Option[String]) extends LabelType {
  val scope = LabelTypeType.Node
}
object LabelNode {
  implicit val oFormat = Json.format[LabelNode]
}
