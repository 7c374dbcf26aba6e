/*
 * Wraps a sequence of label trees with a type tag whose default comes from the LabelTree
 * companion's class.
 */
package io.ralnovan.sdk

import io.ralnovan.util.ClassModifications
import play.api.libs.json._

case class LabelTreesList(override val data: Seq[LabelTree],
                         `type`: String = ClassModifications.Namer(LabelTree.getClass).simplerName) extends LabelTypesList[LabelTree]

object LabelTreesList {
  /**
   * Relies on LabelTree's implicit format to handle each element of data.
   */
  implicit val oFormat: OFormat[LabelTreesList] = Json.format[LabelTreesList]
}
