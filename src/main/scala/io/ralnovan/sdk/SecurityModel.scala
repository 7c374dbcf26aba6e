/*
 * Immutable data models for tenants, groups, role metadata, group requests, users, IP checks,
 * location strength and scopes, each paired with a Play JSON format so it can be read and written
 * as JSON. The list wrappers carry a `type` field that defaults to the simple class name of their
 * element. User.allRoles turns a user's group role names into role types for one tenant. Strength
 * ranks locations by a numeric level that can be compared and parsed by name.
 */
package io.ralnovan.sdk

import java.util.UUID

import enumeratum._
import io.ralnovan.role.RoleType
import io.ralnovan.tenant.TenantId
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json._

final case class Tenant(id: UUID, name: String, description: Option[String], secret: Option[String],
                        domains: Option[Set[String]], redirectUris: Option[Set[String]])

object Tenant {
  implicit val _json = Json.format[Tenant]
}

/**
 * The `type` default is the element's simple class name, here "Tenant", computed once per
 * construction from the class literal.
 */
final case class TenantList(data: Seq[Tenant], `type`: String = classOf[Tenant].getSimpleName)

object TenantList {
  implicit val _json = Json.format[TenantList]
}

final case class Group(id: UUID, tenantId: UUID, name: String, implied: Set[String], roles: Set[String])

object Group {
  implicit val _json = Json.format[Group]
}

final case class GroupList(data: Seq[Group], `type`: String = classOf[Group].getSimpleName)

object GroupList {
  implicit val _json = Json.format[GroupList]
}

final case class RoleMetadata(name: String, description: String, impliedRoles: Option[Set[String]])

object RoleMetadata {
  implicit val _json = Json.format[RoleMetadata]
}

final case class GroupRequest(id: UUID, group: Group, username: String, approved: Option[Boolean],
                              decisionDate: Option[DateTime], requestDate: DateTime)

object GroupRequest {
  implicit val _json = Json.format[GroupRequest]
}

final case class RoleMetadataList(data: Seq[RoleMetadata], `type`: String = classOf[RoleMetadata].getSimpleName)

object RoleMetadataList {
  implicit val _json = Json.format[RoleMetadataList]
}

final case class GroupRequestList(data: Seq[GroupRequest], `type`: String = classOf[GroupRequest].getSimpleName)

object GroupRequestList {
  implicit val _json = Json.format[GroupRequestList]
}

final case class User(id: UUID, username: String, fullname: String, email: Option[String], createdOn: DateTime,
                      groups: Option[Set[Group]], tenants: Option[Set[Tenant]]) {
  /**
    * Get the roles that are available to the given user for the given tenant.
    * @param tenantId The tenantId to check the roles for
    * @return A set of role types.
    */
  def allRoles(tenantId: TenantId): Set[RoleType] = {
    groups match {
      // A user with no group set gets an empty role set, the same result as a user whose groups
      // all belong to other tenants.
      case None =>
        Set()
      case Some(groups) =>
        // Keeps only groups whose tenantId equals the argument, then maps each role name through
        // RoleType.find, dropping names it yields nothing for. Collecting into a Set merges
        // duplicates, so a role named in two groups of that tenant appears once.
        groups.filter(_.tenantId == tenantId).flatMap(group => group.roles.flatMap(RoleType.find))
    }
  }
}

object User {
  implicit val _json = Json.format[User]
}

final case class UserList(data: Seq[User], `type`: String = classOf[User].getSimpleName)

object UserList {
  implicit val _json = Json.format[UserList]
}

final case class IpAllowed(ip: String, username: String, accessible: Boolean)

object IpAllowed {
  implicit val _json = Json.format[IpAllowed]
}

/**
  * How secure the location of the request is.
  *
  * @param name  The name of the strength
  * @param level The level, increasing with security
  */
sealed abstract class Strength(val name: String, val level: Int) extends EnumEntry {
  /**
   * Compares only the numeric levels, so Strong >= Medium holds because 6 >= 3, and any strength
   * is >= itself.
   */
  def >=(other: Strength): Boolean = this.level >= other.level
}

object Strength extends Enum[Strength] with PlayJsonEnum[Strength] {
  /**
   * Listed in ascending level order; Enum looks up entries by name through this sequence.
   */
  val values = IndexedSeq(Weak, Medium, Strong, OhCaptainMyCaptain)

  case object Weak extends Strength("Weak", 0)
  case object Medium extends Strength("Medium", 3)
  case object Strong extends Strength("Strong", 6)
  case object OhCaptainMyCaptain extends Strength("OhCaptainMyCaptain", 10)

  def find(in: String): Option[Strength] = {
    // The lookup ignores case, so "strong" gives Some(Strong) and an unknown name gives None.
    Strength.withNameInsensitiveOption(in)
  }
}

final case class ScopeList(scopes: Set[String])

object ScopeList {
  implicit val _json: OFormat[ScopeList] = Json.format[ScopeList]
}
