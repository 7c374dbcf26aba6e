/*
 * Models an aggregation record and its Play JSON format, which reads and writes each case-class
 * field under a key of the same name.
 */
package io.ralnovan.sdk

import io.ralnovan.json._
import io.ralnovan.time.PeriodExtensions
import org.joda.time.{ DateTime, DateTimeZone, Period }
import play.api.libs.functional.syntax._
import play.api.libs.json._

import java.util.UUID

final case class Aggregation(
    id: UUID,
    name: Option[String],
    entity: EntityType,
    entityId: UUID,
    entityName: String,
    channelKey: String,
    channelName: Option[String],
    period: Period,
    status: String,
    description: Option[String],
    startDate: Option[DateTime],
    endDate: Option[DateTime],
    unit: MeasurementUnit,
    timeZone: DateTimeZone,
    schemes: Set[String],
    filter: Option[String]
) {
  /**
   * Computed once, on first access, as the period's maximum duration in milliseconds;
   * toMaxDuration comes from the imported PeriodExtensions.
   */
  lazy val maxResolution: Long = period.toMaxDuration.getMillis
}

object Aggregation {
  /**
   * Optional fields use formatNullable, so a missing or null key reads as None and None is left
   * out on write; a missing required key fails the read. The order of fields here must match the
   * constructor, since apply and unapply bind by position.
   */
  implicit val oFormat: OFormat[Aggregation] = (
    (JsPath \ "id").format[UUID] and
    (JsPath \ "name").formatNullable[String] and
    (JsPath \ "entity").format[EntityType] and
    (JsPath \ "entityId").format[UUID] and
    (JsPath \ "entityName").format[String] and
    (JsPath \ "channelKey").format[String] and
    (JsPath \ "channelName").formatNullable[String] and
    (JsPath \ "period").format[Period] and
    (JsPath \ "status").format[String] and
    (JsPath \ "description").formatNullable[String] and
    (JsPath \ "startDate").formatNullable[DateTime] and
    (JsPath \ "endDate").formatNullable[DateTime] and
    (JsPath \ "unit").format[MeasurementUnit] and
    (JsPath \ "timeZone").format[DateTimeZone] and
    (JsPath \ "schemes").format[Set[String]] and
    (JsPath \ "filter").formatNullable[String]
  ).apply(Aggregation.apply, unlift(Aggregation.unapply))

}
