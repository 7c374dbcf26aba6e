/*
 * Holds events plus a type tag, serialized as one JSON object.
 */
package io.ralnovan.sdk

import play.api.libs.json._
import play.api.libs.functional.syntax._
import io.ralnovan.util.ClassModifications.Namer

final case class EventsList(data: Seq[Event], `type`: String = Namer(Event.getClass).simplerName)

object EventsList {
  /**
   * Reading requires both fields; the type default does not apply to JSON.
   */
  implicit val oFormat: OFormat[EventsList] = (
    (JsPath \ "data").format[Seq[Event]] and
      (JsPath \ "type").format[String]
    )(EventsList.apply, unlift(EventsList.unapply))
}
