package io.ralnovan.sdk

import io.ralnovan.util.ClassModifications.Namer
import play.api.libs.json.Json

// `type` defaults to the simplified class name of the LabelGroup companion
final case class LabelGroupsList(data: Seq[LabelGroup], `type`: String = Namer(LabelGroup.getClass).simplerName)
object LabelGroupsList {
  /**
   * The macro writes `type` and, without default-value options, requires it when reading.
   */
  implicit val oFormat = Json.format[LabelGroupsList]
}
