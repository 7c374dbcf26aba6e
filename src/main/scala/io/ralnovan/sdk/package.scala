package io.ralnovan

import org.joda.time.DateTime
import org.joda.time.format.ISODateTimeFormat
import play.api.libs.json._

import scala.util.Try

package object sdk {

  /**
   * Reads an ISO 8601 date-time or date, or whole epoch millis given as a JSON number or a string
   * of digits; writes ISO 8601. Not implicit: callers pass it where they want it.
   */
  val dtFormat: Format[DateTime] = Format(
    Reads {
      case JsNumber(n) if n.isWhole => JsSuccess(new DateTime(n.toLong))
      case JsString(s) if s.nonEmpty && s.forall(_.isDigit) => JsSuccess(new DateTime(s.toLong))
      case JsString(s) => Try(ISODateTimeFormat.dateTimeParser.withOffsetParsed.parseDateTime(s))
        .map(JsSuccess(_)).getOrElse(JsError(s"Invalid date: $s"))
      case other => JsError(s"Invalid date: $other")
    },
    Writes(d => JsString(d.toString)))

  /**
   * Normalizes a target url to https with its host and any explicit port, without path or trailing
   * slash: "http://foo.com:8080/uri/" gives "https://foo.com:8080".
   */
  def toUrl(in: String): String = {
    val noScheme = in.trim.replaceFirst("^[a-zA-Z][a-zA-Z0-9+.-]*://", "")
    "https://" + noScheme.takeWhile(c => c != '/' && c != '?' && c != '#')
  }
}
