package io.ralnovan.sdk

import io.ralnovan.json._
import java.util.UUID
import play.api.libs.json._
import play.api.libs.functional.syntax._

object Label {
  implicit val oFormat = {
    // Nullable fields read a missing or null key as None and leave the key out when writing None.
    // Field order must match the Label constructor's parameters, because values are applied by
    // position. Adding or reordering a field here without changing the case class in the same way
    // breaks compilation or swaps values.
    ((JsPath \ "id").format[UUID] and
      (JsPath \ "name").format[String] and
      (JsPath \ "description").formatNullable[String] and
      (JsPath \ "expression").formatNullable[String] and
      (JsPath \ "parentId").formatNullable[UUID] and
      (JsPath \ "labelTypeId").formatNullable[UUID] and
      (JsPath \ "labelType").formatNullable[String] and
      (JsPath \ "labelTreeId").formatNullable[UUID] and
      (JsPath \ "labelTree").formatNullable[String] and
      (JsPath \ "depth").formatNullable[Int]
    ).apply(Label.apply, unlift(Label.unapply))
  }
}
final case class Label(id: UUID, name: String, description: Option[String], expression: Option[String],
  parentId: Option[UUID], labelTypeId: Option[UUID], labelType: Option[String], labelTreeId: Option[UUID],
  labelTree: Option[String], depth: Option[Int])
