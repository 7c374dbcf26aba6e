package io.ralnovan.sdk

import play.api.libs.functional.syntax._
import play.api.libs.json._

/** Describes a `Family` of [[MeasurementUnit]]s
  *
  * @param key the unique identifier
  * @param label a human friendly name
  * @param defaultUnitKey key of the default `MeasurementUnit`
  * @param units the collection of `MeasurementUnit`s
  */
final case class UnitFamily(
  key: String,
  label: String,
  defaultUnitKey: String,
  units: Seq[MeasurementUnit]
)

/** Usage and format descriptor for reading and writing `UnitFamily`s as
  * JSON.
  */
object UnitFamily {

  /** Play JSON reads for a `UnitFamily` */
  implicit val r: Reads[UnitFamily] = (
    (JsPath \ "key").read[String] and
      (JsPath \ "label").read[String] and
      (JsPath \ "default-unit").read[String] and
      (JsPath \ "units").read[Seq[MeasurementUnit]]
    )(UnitFamily.apply _)

  /** Play JSON writes for a `UnitFamily` */
  implicit val w: Writes[UnitFamily] = (
    (JsPath \ "key").write[String] and
      (JsPath \ "label").write[String] and
      (JsPath \ "default-unit").write[String] and
      (JsPath \ "units").write[Seq[MeasurementUnit]]
    )(unlift(UnitFamily.unapply))

  /** Play JSON format combining `r` and `w` */
  implicit val f: Format[UnitFamily] = Format(r, w)

}
