/*
 * Groups conversion failures under a family string, with Play JSON formats so results read and
 * write as nested objects.
 */
package io.ralnovan.sdk

import play.api.libs.json.Json

case class ConversionFailureCollection(family: String, failures: Seq[ConversionFailure])

object ConversionFailureCollection {
  implicit val oFormat = Json.format[ConversionFailureCollection]
}

/**
 * Being a Set, collections with equal family and failures collapse into one.
 */
case class ConversionFailureResult(data: Set[ConversionFailureCollection])

object ConversionFailureResult {
  implicit val oFormat = Json.format[ConversionFailureResult]
}
