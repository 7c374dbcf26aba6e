/*
 * Records a failed conversion as source and target names, read and written by Play JSON as
 * required "from" and "to" strings.
 */
package io.ralnovan.sdk

import play.api.libs.functional.syntax._
import play.api.libs.json.{JsPath, OFormat}

case class ConversionFailure(from: String, to: String)

object ConversionFailure {
  implicit val oFormat: OFormat[ConversionFailure] = (
    (JsPath \ "from").format[String] and
      (JsPath \ "to").format[String]
  )(ConversionFailure.apply, unlift(ConversionFailure.unapply))
}
