/*
 * Defines the six role levels as enumeratum entries, each named after its own object, and adds a
 * lookup that ignores case and underscores.
 */
package io.ralnovan.role

import enumeratum._

sealed abstract class RoleType(val name: String) extends EnumEntry

object RoleType extends Enum[RoleType] {
  case object VIEWER extends RoleType("VIEWER")
  case object WRITER extends RoleType("WRITER")
  case object USERADMIN extends RoleType("USERADMIN")
  case object ASSETADMIN extends RoleType("ASSETADMIN")
  case object TENANTADMIN extends RoleType("TENANTADMIN")
  case object SYSADMIN extends RoleType("SYSADMIN")

  /**
   * The enumeratum name lookups, find included, search only this sequence, so a role not listed
   * here is never found.
   */
  val values = IndexedSeq(VIEWER, WRITER, USERADMIN, ASSETADMIN, TENANTADMIN, SYSADMIN)

  // Case-insensitive lookup that ignores underscores, so "asset_admin" finds ASSETADMIN; null yields None
  def find(in: String): Option[RoleType] = Option(in).flatMap(s => withNameInsensitiveOption(s.replaceAll("_", "")))
}
