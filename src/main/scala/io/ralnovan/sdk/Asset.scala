/*
 * Holds an asset's identity, optional time zone, location and date range, and maps it to and from
 * a flat JSON object with the same field names.
 */
package io.ralnovan.sdk

import java.util.UUID

import io.ralnovan.json._
import org.joda.time.{DateTime, DateTimeZone}
import play.api.libs.functional.syntax._
import play.api.libs.json.{JsPath, OFormat}

final case class Asset
(id: UUID, name: String, description: Option[String], timeZone: Option[DateTimeZone],
 location: Option[Location], startDate: Option[DateTime] = None, endDate: Option[DateTime] = None)

object Asset {
  /**
   * Reading needs id and name; other fields may be absent or null and become None, and None fields
   * are left out when writing.
   */
  implicit val oFormat: OFormat[Asset] = (
    (JsPath \ "id").format[UUID] and
      (JsPath \ "name").format[String] and
      (JsPath \ "description").formatNullable[String] and
      (JsPath \ "timeZone").formatNullable[DateTimeZone] and
      (JsPath \ "location").formatNullable[Location] and
      (JsPath \ "startDate").formatNullable[DateTime] and
      (JsPath \ "endDate").formatNullable[DateTime]
    ) (Asset.apply, unlift(Asset.unapply))
}
