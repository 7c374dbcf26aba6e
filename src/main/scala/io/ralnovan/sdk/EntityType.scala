/*
 * Defines the closed set of entity kinds, each with an uppercase entry name, and resolves them
 * from plain text or JSON strings without regard to case.
 */
package io.ralnovan.sdk

import enumeratum._
import play.api.libs.json._

/**
 * Enumeratum's Uppercase mixin sets the entry name to the object name in capitals, so LabelGroup
 * becomes LABELGROUP; the name field is kept apart from it.
 */
sealed abstract class EntityType(val name: String) extends EnumEntry with EnumEntry.Uppercase with Serializable

object EntityType extends Enum[EntityType] with PlayJsonEnum[EntityType] with Serializable {

  /**
   * Matching ignores case, so "labelgroup" and "LABELGROUP" both yield LabelGroup, while unknown
   * text gives None.
   */
  def find(in: String): Option[EntityType] = withNameInsensitiveOption(in)

  val values: IndexedSeq[EntityType with Product] = IndexedSeq(Asset, Label, LabelType, LabelGroup, LabelTree)

  case object Asset extends EntityType("Asset")
  case object Label extends EntityType("Label")
  case object LabelType extends EntityType("LabelType")
  case object LabelGroup extends EntityType("LabelGroup")
  case object LabelTree extends EntityType("LabelTree")

  // Reads an entity type from a JSON string, matching its name case-insensitively
  implicit def r: Reads[EntityType] = new Reads[EntityType] {
    def reads(json: JsValue): JsResult[EntityType] = {
      val out = json match {
        case JsString(value) => find(value)
        // Non-string JSON, such as a number or object, gives None, which the match below turns
        // into a JsError.
        case _ => None
      }
      out match {
        case Some(s: EntityType) => JsSuccess(s)
        case _ => JsError(s"No such entity type $json")
      }
    }
  }
}
