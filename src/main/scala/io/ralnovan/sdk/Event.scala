/*
 * Holds an event record with its locations, equipment, entries and duration, plus a JSON format
 * generated from its fields.
 */
package io.ralnovan.sdk

import org.joda.time.{DateTime, Period}
import java.util.UUID

import play.api.libs.json._
import play.api.libs.functional.syntax._

final case class Event(id: UUID,
                       foreignId: String,
                       locations: Seq[Label],
                       entryDate: DateTime,
                       equipment: Seq[Asset],
                       entries: Seq[EventEntry],
                       duration: Period,
                       createdBy: String)

object Event {
  import io.ralnovan.json._
  import Label._
  import Asset._

  /**
   * Json.format generates both reading and writing, and compiles only if an implicit format exists
   * for every field type, including Period and EventEntry.
   */
  implicit val oFormat = Json.format[Event]
}
