/*
 * Pairs a label sequence with a type tag, serialized through Play JSON as fields "data" and
 * "type".
 */
package io.ralnovan.sdk

import io.ralnovan.util.ClassModifications.Namer
import play.api.libs.json._
import play.api.libs.functional.syntax._

object LabelList {
  implicit val oFormat = {
    ((JsPath \ "data").format[Seq[Label]] and
      (JsPath \ "type").format[String]
    ).apply(
      LabelList.apply,
      unlift(LabelList.unapply)
    )
  }
}
/**
 * This default applies only in code; reading JSON still requires a "type" field.
 */
final case class LabelList(data: Seq[Label], `type`: String = Namer(Label.getClass).simplerName)
