/*
 * Tenant, user, group and group request endpoints of the back-end stand-in (see Backend.scala).
 */
package backend

import java.util.UUID

import io.ralnovan.role.RoleType
import io.ralnovan.sdk._
import io.ralnovan.sdk.SDK.{MessageResponse, Reason}
import org.joda.time.DateTime

import scala.util.Try

trait SecurityRoutes { self: Store =>
  import Backend._

  private def tenant(id: UUID) = get(tenants, id, "tenant")
  private def account(name: String) = get(users, name, "user")
  private def group(id: UUID) = get(groups, id, "group")
  private def csv(s: Option[String]) = s.toSeq.flatMap(_.split(",")).map(_.trim).filter(_.nonEmpty).toSet
  private def roleNames(s: String) = csv(Some(s)).map(n => RoleType.find(n).getOrElse(throw bad(s"unknown role $n")).name)
  private def implied(rs: Set[String]) = rs.flatMap(n => roles.find(_.name == n).flatMap(_.impliedRoles).getOrElse(Set()))
  private def acceptable(password: String) = password.length >= 8 && password.exists(_.isLetter) && password.exists(_.isDigit)

  def userOf(a: Account): User =
    User(a.id, a.username, a.fullname, a.email, a.createdOn, Some(a.groups.flatMap(groups.get)), Some(a.tenants.flatMap(tenants.get)))

  /** The tenant one of whose domains the caller names in X-Ralnovan-Domain, else the default tenant. */
  private def callerTenant(r: Req) = Option(r.headers.getFirst("X-Ralnovan-Domain"))
    .flatMap(d => tenants.values.find(_.domains.exists(_(d)))).getOrElse(tenants(defaultTenant.id))

  /** The groups, or with tenantOnly only those of the caller's tenant. */
  private def groupList(r: Req, gs: Iterable[Group]) = {
    val tenant = r.opt("tenantOnly").filter(_ == "true").map(_ => callerTenant(r).id)
    js(GroupList(paged(r, gs.filter(g => tenant.forall(_ == g.tenantId)).toSeq)))
  }

  private def newGroup(tenant: UUID, name: String, rs: Set[String]) = {
    val g = Group(UUID.randomUUID, tenant, name, implied(rs), rs)
    groups(g.id) = g
    g
  }

  private def changeTenant(id: UUID)(change: Tenant => Tenant) = {
    tenants(id) = change(tenant(id))
    js(tenants(id))
  }

  private def changeUser(name: String)(change: Account => Account) = {
    users(name) = change(account(name))
    js(userOf(users(name)))
  }

  private def changeGroup(id: UUID)(change: Group => Group) = {
    groups(id) = change(group(id))
    js(groups(id))
  }

  private def address(ip: String): Long = ip.split("\\.") match {
    case parts if parts.length == 4 && parts.forall(p => Try(p.toInt).toOption.exists(n => n >= 0 && n < 256)) =>
      parts.foldLeft(0L)(_ * 256 + _.toInt)
    case _ => throw bad(s"$ip is not an IPv4 address")
  }

  /** Whether an IPv4 CIDR range such as 10.1.0.0/16 covers the address. */
  private def covers(range: String, ip: String): Boolean = {
    val (base, bits) = range.split("/") match {
      case Array(a) => (address(a), 32)
      case Array(a, b) if Try(b.toInt).toOption.exists(n => n >= 0 && n <= 32) => (address(a), b.toInt)
      case _ => throw bad(s"$range is not an IPv4 range")
    }
    val mask = (0xFFFFFFFFL << (32 - bits)) & 0xFFFFFFFFL
    (base & mask) == (address(ip) & mask)
  }


  private def decide(id: UUID, approved: Boolean) = {
    val (request, now) = (get(groupRequests, id, "group request"), DateTime.now)
    groupRequests(id) = request.copy(approved = Some(approved), decisionDate = Some(now))
    if (approved) users(request.username) = account(request.username).copy(groups = account(request.username).groups + request.group.id)
    dtFormat.writes(now)
  }

  def securityRoutes(r: Req): Route = {
    case ("GET", "tenants" :: "all" :: Nil) => js(TenantList(paged(r, tenants.values.toSeq)))
    case ("GET", "tenants" :: U(id) :: Nil) => js(tenant(id))
    case ("POST", "tenants" :: Nil) =>
      val t = Tenant(UUID.randomUUID, r("name"), r.opt("description"), r.opt("secret"), Some(csv(r.opt("domains"))),
        r.opt("redirectUris").map(u => csv(Some(u))))
      tenants(t.id) = t
      js(t)
    case ("PUT", "tenants" :: U(id) :: Nil) =>
      changeTenant(id)(t => t.copy(name = r("name"), description = r.opt("description").orElse(t.description), secret = r.opt("secret").orElse(t.secret)))
    case ("PUT", "tenants" :: U(id) :: "domain" :: Nil) => changeTenant(id)(t => t.copy(domains = Some(t.domains.getOrElse(Set()) + r("domain"))))
    case ("DELETE", "tenants" :: U(id) :: "domain" :: Nil) => changeTenant(id)(t => t.copy(domains = t.domains.map(_ - r("domain"))))
    case ("PUT", "tenants" :: U(id) :: "redirect" :: Nil) => changeTenant(id)(t => t.copy(redirectUris = Some(t.redirectUris.getOrElse(Set()) + r("url"))))
    case ("DELETE", "tenants" :: U(id) :: "redirect" :: Nil) => changeTenant(id)(t => t.copy(redirectUris = t.redirectUris.map(_ - r("url"))))

    case ("GET", "users" :: "all" :: Nil) => js(UserList(paged(r, users.values.map(userOf).toSeq)))
    case ("PUT", "users" :: "acceptable" :: "password" :: Nil) =>
      if (acceptable(r("password"))) msg("The password is acceptable")
      else js(MessageResponse(Reason.BadUrl, "The password is not acceptable: it needs 8 characters or more, with a letter and a digit"))
    case ("GET", "users" :: name :: Nil) => js(userOf(account(name)))
    case ("POST", "users" :: Nil) =>
      val name = r("username")
      if (users.contains(name)) throw bad(s"user $name exists")
      if (!acceptable(r("password"))) throw bad("the password is not acceptable")
      users(name) = Account(UUID.randomUUID, name, r("password"), r("fullname"), r.opt("email"), DateTime.now, Set(), Set(callerTenant(r).id), Set())
      js(userOf(users(name)))
    case ("POST", "users" :: name :: "verify" :: Nil) =>
      if (account(name).password == r("password")) msg(s"The password of $name is verified") else throw bad(s"wrong password for $name")
    case ("PUT", "users" :: name :: Nil) =>
      val password = r.opt("password").filter(_ => r.opt("changedPassword").contains("true"))
      if (password.exists(!acceptable(_))) throw bad("the password is not acceptable")
      changeUser(name)(a => a.copy(fullname = r("fullname"), email = r.opt("email").orElse(a.email), password = password.getOrElse(a.password)))
    case ("DELETE", "users" :: U(id) :: Nil) =>
      val a = users.values.find(_.id == id).getOrElse(throw notFound(s"user $id"))
      users -= a.username
      msg(s"Deleted user ${a.username}")
    case ("PUT", "users" :: name :: "set-password" :: Nil) =>
      if (!acceptable(r("password"))) throw bad("the password is not acceptable")
      changeUser(name)(_.copy(password = r("password")))
    case ("POST", "users" :: name :: "rules" :: Nil) =>
      covers(r("ipRange"), "0.0.0.0")
      changeUser(name)(a => a.copy(rules = a.rules + r("ipRange")))
    case ("DELETE", "users" :: name :: "rules" :: Nil) =>
      if (!account(name).rules(r("ipRange"))) throw notFound(s"rule ${r("ipRange")}")
      changeUser(name)(a => a.copy(rules = a.rules - r("ipRange")))
    case ("GET", "users" :: name :: "rules" :: ip :: "check" :: Nil) =>
      val a = account(name)
      address(ip)
      js(IpAllowed(ip, name, a.rules.isEmpty || a.rules.exists(covers(_, ip))))
    case ("POST", "users" :: name :: "join" :: Nil) => changeUser(name)(a => a.copy(groups = a.groups ++ r.ids("ids").map(group(_).id)))
    case ("POST", "users" :: name :: "leave" :: Nil) => changeUser(name)(a => a.copy(groups = a.groups -- r.ids("ids")))
    case ("PUT", "users" :: name :: "tenant" :: Nil) =>
      val (t, a) = (tenant(uid(r("tenant"))), account(name))
      val joined = r.opt("roles").map(rs => newGroup(t.id, s"${t.name} $name", roleNames(rs)).id)
      users(name) = a.copy(tenants = a.tenants + t.id, groups = a.groups ++ joined)
      msg(s"$name joined tenant ${t.name}")

    case ("GET", "groups" :: "all" :: Nil) => groupList(r, groups.values)
    case ("GET", "groups" :: "role" :: "metadata" :: Nil) => js(RoleMetadataList(paged(r, roles)))
    case ("GET", "groups" :: "foruser" :: name :: Nil) => groupList(r, account(name).groups.flatMap(groups.get))
    case ("GET", "groups" :: U(id) :: Nil) => js(group(id))
    case ("DELETE", "groups" :: U(id) :: Nil) =>
      groups -= group(id).id
      users.values.toSeq.foreach(a => users(a.username) = a.copy(groups = a.groups - id))
      msg(s"Deleted group $id")
    case ("POST", "groups" :: Nil) => js(newGroup(callerTenant(r).id, r("name"), roleNames(r("roles"))))
    case ("PUT", "groups" :: U(id) :: "rename" :: Nil) => changeGroup(id)(_.copy(name = r("name")))
    case ("PUT", "groups" :: U(id) :: "roles" :: Nil) =>
      changeGroup(id) { g => val rs = g.roles ++ roleNames(r("roles")); g.copy(roles = rs, implied = implied(rs)) }
    case ("DELETE", "groups" :: U(id) :: "roles" :: Nil) =>
      changeGroup(id) { g => val rs = g.roles -- roleNames(r("roles")); g.copy(roles = rs, implied = implied(rs)) }

    case ("GET", "group" :: "requests" :: Nil) => js(paged(r, groupRequests.values.filter(_.approved.isEmpty).toSeq))
    case ("GET", "group" :: "requests" :: "approved" :: Nil) => js(paged(r, groupRequests.values.filter(_.approved.contains(true)).toSeq))
    case ("GET", "group" :: "requests" :: "denied" :: Nil) => js(paged(r, groupRequests.values.filter(_.approved.contains(false)).toSeq))
    case ("POST", "group" :: "requests" :: Nil) =>
      val g = GroupRequest(UUID.randomUUID, group(uid(r("group"))), account(r("username")).username, None, None, DateTime.now)
      groupRequests(g.id) = g
      js(g)
    case ("PUT", "group" :: "requests" :: "approve" :: U(id) :: Nil) => decide(id, approved = true)
    case ("PUT", "group" :: "requests" :: "deny" :: U(id) :: Nil) => decide(id, approved = false)
    case ("DELETE", "group" :: "requests" :: U(id) :: Nil) =>
      groupRequests -= get(groupRequests, id, "group request").id
      msg(s"Deleted group request $id")
  }
}
