/*
 * Converts asset property values to and from JSON objects holding "type" and "value" fields, where
 * the type name decides how the value is parsed or rendered. The reader and writer are combined
 * into one implicit Play JSON format.
 */
package io.ralnovan.sdk

import play.api.libs.json._

final case class AssetPropertyValueAndType(value: Any, `type`: AssetPropertyDataType)

object AssetPropertyValueAndType {
  val r = {
    import play.api.libs.functional.syntax._

    val tp = JsPath \ "type"
    val vl = JsPath \ "value"
    // The "type" field decides how the "value" field is read
    tp.read[String].flatMap { v =>
      // Lowercasing makes the match case-insensitive, so "Number" reads the value as a BigDecimal;
      // any other name fails with a JsError.
      v.toLowerCase match {
        case "string" => (vl.read[String] and tp.read[AssetPropertyDataType]) {
          (value, t) =>
            AssetPropertyValueAndType(value, t)
        }
        case "number" => (vl.read[BigDecimal] and tp.read[AssetPropertyDataType]) {
          (value, t) =>
            AssetPropertyValueAndType(value, t)
        }
        case "boolean" => (vl.read[Boolean] and tp.read[AssetPropertyDataType]) {
          (value, t) =>
            AssetPropertyValueAndType(value, t)
        }
        case "class" => (vl.read[String] and tp.read[AssetPropertyDataType]) {
          (value, t) =>
            AssetPropertyValueAndType(value, t)
        }
        case _ => Reads[AssetPropertyValueAndType](_ => JsError(s"No such asset property type $v"))
      }
    }
  }

  val w = new Writes[AssetPropertyValueAndType] {
    override def writes(k: AssetPropertyValueAndType): JsValue = JsObject(Seq(
      "type" -> JsString(k.`type`.name),
      "value" -> (k.`type`.name.toLowerCase() match {
        case "string" => JsString(k.value.asInstanceOf[String])
        // The value goes through its string form, so an Int 5 becomes JsNumber(5).
        case "number" => JsNumber(BigDecimal(k.value.toString))
        case "boolean" => JsBoolean(k.value match {
          case b: Boolean => b
          // A value that is not a Boolean counts as true only if its lowercased text is "true",
          // "y", "1" or "yes", so "Yes" gives true and "0" gives false.
          case _ =>
            val b = k.value.toString.toLowerCase
            b == "true" || b == "y" || b == "1" || b == "yes"
        })
        case "class" => JsString(k.value.asInstanceOf[String])
      })
    ))
  }

  implicit val jsonFormat: Format[AssetPropertyValueAndType] = Format(r, w)
}
