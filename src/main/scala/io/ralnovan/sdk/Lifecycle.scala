/*
 * Four lifecycle stages as an enumeratum enum with Play JSON support, plus a lenient string
 * lookup.
 */
package io.ralnovan.sdk

import enumeratum._

sealed abstract class Lifecycle(val name: String) extends EnumEntry
object Lifecycle extends Enum[Lifecycle] with PlayJsonEnum[Lifecycle] {
  case object Initial extends Lifecycle("Initial")
  case object Update extends Lifecycle("Update")
  case object Cause extends Lifecycle("Cause")
  case object Final extends Lifecycle("Final")

  /**
   * Listed by hand, so a stage missing here is unknown to lookup and JSON.
   */
  val values = IndexedSeq(Initial, Update, Cause, Final)

  // Case-insensitive lookup that ignores underscores; null yields None
  def find(in: String): Option[Lifecycle] = {
    // For example, "fi_NAL" becomes "fiNAL", which matches Final.
    Option(in).flatMap(s => this.withNameInsensitiveOption(s.replaceAll("_", "")))
  }
}
