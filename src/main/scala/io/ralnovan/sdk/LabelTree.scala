/*
 * Label tree record with a UUID id, a name and an optional description, tagged with the Tree
 * scope.
 */
package io.ralnovan.sdk

import java.util.UUID

import io.ralnovan.json.uidFormat
import play.api.libs.json._

final case class LabelTree(id: UUID, name: String, description: Option[String]) extends LabelType {
  /**
   * Because scope sits outside the constructor, the derived JSON format leaves it out.
   */
  val scope = LabelTypeType.Tree
}

object LabelTree {
  implicit val oFormat: OFormat[LabelTree] = Json.format[LabelTree]
}
