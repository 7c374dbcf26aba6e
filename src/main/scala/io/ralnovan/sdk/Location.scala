/*
 * Optional coordinate pair, converted to and from JSON through a derived Play format.
 */
package io.ralnovan.sdk

import play.api.libs.json._
import play.api.libs.json.Reads._
import play.api.libs.json.Writes._

final case class Location(latitude: Option[Double], longitude: Option[Double])

object Location {

  /**
   * Absent keys read as None, and None fields are left out on write.
   */
  implicit val oFormat = Json.format[Location]
}
