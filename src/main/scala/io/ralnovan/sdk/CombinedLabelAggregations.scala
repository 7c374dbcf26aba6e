/*
 * Groups aggregable metadata entities with separate asset and entity aggregation sets, as a JSON
 * object.
 */
package io.ralnovan.sdk

import play.api.libs.json._

final case class CombinedLabelAggregations(aggregables: Set[MetadataEntity],
                                           assetAggregations: Set[Aggregation],
                                           entityAggregations: Set[Aggregation]
                                          )

object CombinedLabelAggregations {

  /**
   * The macro needs implicit formats for MetadataEntity and Aggregation; JSON arrays read into
   * these Sets drop duplicate elements.
   */
  implicit val oFormat: OFormat[CombinedLabelAggregations] = Json.format[CombinedLabelAggregations]

}
