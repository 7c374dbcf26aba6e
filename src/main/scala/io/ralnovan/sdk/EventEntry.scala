/*
 * Holds one entry of an event, linked back to it by eventId and carrying optional location and
 * asset id lists, plus its generated JSON format.
 */
package io.ralnovan.sdk

import org.joda.time.DateTime
import java.util.UUID

import play.api.libs.json._
import play.api.libs.functional.syntax._

final case class EventEntry(eventId: UUID,
                            location: Option[Seq[UUID]],
                            stage: Lifecycle,
                            entryDate: DateTime,
                            description: String,
                            assets: Option[Seq[UUID]],
                            properties: Map[String, TenantProperty],
                            reporter: String)

object EventEntry {
  import io.ralnovan.json._
  import TenantProperty._

  /**
   * Option fields are left out when writing None, and are read as None when the key is absent;
   * properties becomes a JSON object keyed by property name.
   */
  implicit val oFormat = Json.format[EventEntry]
}
