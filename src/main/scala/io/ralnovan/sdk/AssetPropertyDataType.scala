/*
 * Defines a closed set of asset property data types, each checking whether a raw string value fits
 * it, plus a Play JSON format that maps a type to and from a bare JSON string. Decoding goes
 * through find.
 */
package io.ralnovan.sdk

import enumeratum.{Enum, EnumEntry, PlayJsonEnum}
import enumeratum.EnumEntry.Uppercase
import play.api.libs.json._

import scala.util.Try

sealed abstract class AssetPropertyDataType(val name: String) extends EnumEntry with Uppercase with Serializable {
  def isAllowed(value: String): Boolean
}

object AssetPropertyDataType extends Enum[AssetPropertyDataType] with PlayJsonEnum[AssetPropertyDataType] with Serializable {
  case object String extends AssetPropertyDataType("String") {
    def isAllowed(value: String): Boolean = true
  }
  case object Number extends AssetPropertyDataType("Number") {
    def isAllowed(value: String): Boolean = {
      // Any string BigDecimal parses passes, such as "1e3" or "-0.5"; "abc" or an empty string
      // fails.
      Try { BigDecimal(value) }.map(d => true).getOrElse(false)
    }
  }
  case object Boolean extends AssetPropertyDataType("Boolean") {
    def isAllowed(value: String): Boolean = {
      // Only "true" or "false", in any letter case, parse; "yes" or "1" fail.
      Try { value.toBoolean }.map(d => true).getOrElse(false)
    }
  }
  case object Class extends AssetPropertyDataType("Class") {
    def isAllowed(value: String): Boolean = true
  }

  def r = new Reads[AssetPropertyDataType] {
    def reads(json: JsValue): JsResult[AssetPropertyDataType] = {
      val out = json match {
        case JsString(value) => AssetPropertyDataType.find(value)
        case _               => None
      }
      out match {
        case Some(s: AssetPropertyDataType) => JsSuccess(s)
        // Non-string JSON and unknown names both end here.
        case _                              => JsError(s"No such asset property type $json")
      }
    }
  }

  def w = new Writes[AssetPropertyDataType] {
    def writes(o: AssetPropertyDataType): JsValue = {
      // Emits the mixed-case name such as "Number", not the uppercased entryName "NUMBER"; reading
      // it back still succeeds because find ignores case.
      JsString(o.name)
    }
  }

  /**
   * Reads and writes a bare JSON string such as "Number".
   */
  override implicit val jsonFormat: Format[AssetPropertyDataType] = Format(r, w)

  val values = IndexedSeq(String, Number, Boolean, Class)

  def find(in: String): Option[AssetPropertyDataType] = {
    withNameInsensitiveOption(in)
  }
}
