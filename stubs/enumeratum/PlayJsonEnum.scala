/*
 * Stand-in for enumeratum-play-json's PlayJsonEnum, which is not served for Scala 2.11 at any
 * version. It gives an enum a Play JSON format that reads and writes an entry's entryName as a
 * JSON string; an enum may override jsonFormat with its own.
 */
package enumeratum

import play.api.libs.json._

trait PlayJsonEnum[A <: EnumEntry] { self: Enum[A] =>

  implicit val jsonFormat: Format[A] = Format(
    Reads {
      case JsString(s) => withNameOption(s).map(JsSuccess(_)).getOrElse(JsError(s"Unknown value $s"))
      case other => JsError(s"Expected a string, got $other")
    },
    Writes(a => JsString(a.entryName)))
}
