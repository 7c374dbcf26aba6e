/*
 * Holds two optional decimal thresholds and maps them to and from a JSON object whose field names
 * match the case class.
 */
package io.ralnovan.sdk

import play.api.libs.json._
import play.api.libs.functional.syntax._

final case class AlgorithmConfig(threshold: Option[BigDecimal],
                                 validationThreshold: Option[BigDecimal])

object AlgorithmConfig {
  /**
   * On read, a missing or null field becomes None; on write, a None field is left out.
   */
  implicit val _format: OFormat[AlgorithmConfig] = (
    (JsPath \ "threshold").formatNullable[BigDecimal] and
      (JsPath \ "validationThreshold").formatNullable[BigDecimal]
    )(AlgorithmConfig.apply, unlift(AlgorithmConfig.unapply))
}
