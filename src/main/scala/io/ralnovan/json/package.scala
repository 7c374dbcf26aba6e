package io.ralnovan

import java.util.UUID

import org.joda.time.{DateTimeZone, Period}
import play.api.libs.json._

import scala.util.Try

/**
 * JSON formats for the value types the models share: a UUID as its string form, a time zone as
 * its id and a period in ISO 8601 (for example "P1D").
 */
package object json {

  private def fromString[T](what: String, parse: String => T, show: T => String): Format[T] = Format(
    Reads {
      case JsString(s) => Try(parse(s)).map(JsSuccess(_)).getOrElse(JsError(s"Invalid $what: $s"))
      case other => JsError(s"Expected a $what string, got $other")
    },
    Writes(t => JsString(show(t))))

  implicit val uidFormat: Format[UUID] = fromString[UUID]("uuid", UUID.fromString, _.toString)

  implicit val dtzFormat: Format[DateTimeZone] = fromString[DateTimeZone]("time zone", DateTimeZone.forID, _.getID)

  implicit val periodFormat: Format[Period] = fromString[Period]("period", Period.parse, _.toString)
}
