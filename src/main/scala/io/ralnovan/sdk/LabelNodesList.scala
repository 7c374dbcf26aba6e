/*
 * Wraps a sequence of label nodes with a string type tag, serialised as a Play JSON object.
 */
package io.ralnovan.sdk

import io.ralnovan.util.ClassModifications
import play.api.libs.json._

case class LabelNodesList(override val data: Seq[LabelNode],
                         `type`: String = ClassModifications.Namer(LabelNode.getClass).simplerName) extends LabelTypesList[LabelNode]

object LabelNodesList {
  /**
   * Macro-derived format writes both fields, data and type, under those keys.
   */
  implicit val oFormat: OFormat[LabelNodesList] = Json.format[LabelNodesList]
}
