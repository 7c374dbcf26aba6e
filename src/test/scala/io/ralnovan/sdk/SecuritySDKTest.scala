/*
 * Tests user, tenant, group and group-request management through SecuritySDK and sdk.GroupRequest,
 * all run as the suite's signed-in user. Each test makes its own tenant, users or groups, changes
 * them, and checks the returned or re-read records. Password changes are proven by signing in
 * again through SDK.authenticate with TestBackend.request and getting a token. One test builds a
 * User in memory to check allRoles without calling the back end.
 */
package io.ralnovan.sdk

import java.util.UUID

import io.ralnovan.role.RoleType
import org.joda.time.DateTime
import org.scalatest.FunSuite
import org.scalatest.Matchers._

class SecuritySDKTest extends FunSuite with BackendSuite {

  /**
   * Lazy, so the suite signs in only when a test first uses it.
   */
  lazy val security = new SecuritySDK(sdk)
  /**
   * Every user gets the same password, an email built from the name and the full name "Full
   * <name>"; tests that sign in as the user rely on that password.
   */
  def newUser(name: String): User = await(security.Users.add(name, "secret-pass1", s"$name@example.com", s"Full $name"))

  test("tenants are added, read, updated and their domains and redirect URLs changed") {
    val t = await(security.Tenants.add("acme", Some("Acme"), "s3cret", Set("acme.example"), Some(Set("https://acme.example/cb"))))
    await(security.Tenants.get(t.id)) shouldBe Some(t)
    await(security.Tenants.all()) should contain(t)
    // update returns the changed tenant, so the new name is checked on the result.
    await(security.Tenants.update(t.id, "acme-2", None, "other")).name shouldBe "acme-2"
    // addDomain adds to the set and removeDomain takes one out, each returning the tenant with its
    // new domains.
    await(security.Tenants.addDomain(t.id, "acme.test")).domains shouldBe Some(Set("acme.example", "acme.test"))
    await(security.Tenants.removeDomain(t.id, "acme.example")).domains shouldBe Some(Set("acme.test"))
    await(security.Tenants.addRedirectUrl(t.id, "https://acme.test/cb")).redirectUris.get should have size 2
    await(security.Tenants.removeRedirectUrl(t.id, "https://acme.example/cb")).redirectUris shouldBe Some(Set("https://acme.test/cb"))
  }

  test("users are added, sign in, are updated, change password, join and leave groups and tenants, and are deleted") {
    // Rejection shows in the reason: BadUrl for the short password, Info for the accepted one.
    await(security.Users.acceptablePassword("short1")).reason shouldBe SDK.Reason.BadUrl
    await(security.Users.acceptablePassword("long-enough-1")).reason shouldBe SDK.Reason.Info
    val ann = newUser("ann")
    await(security.Users.get("ann")).map(_.email) shouldBe Some(Some("ann@example.com"))
    await(security.Users.all()).map(_.username) should contain("ann")
    // A newly added user can sign in at once.
    await(SDK.authenticate(TestBackend.request("ann", "secret-pass1"))).access_token should not be empty
    await(security.Users.verifyPassword("ann", "secret-pass1")).reason shouldBe SDK.Reason.Info

    // A None password leaves the old one in place; the verifyPassword call that follows would
    // throw if it had changed.
    await(security.Users.update("ann", None, "ann@example.org", "Ann A")).fullname shouldBe "Ann A"
    await(security.Users.verifyPassword("ann", "secret-pass1"))
    // Some password changes it, and changePassword then changes it again; only the newest one is
    // used to sign in.
    await(security.Users.update("ann", Some("newer-pass2"), "ann@example.org", "Ann A"))
    await(security.Users.changePassword("ann", "newest-pass3"))
    await(SDK.authenticate(TestBackend.request("ann", "newest-pass3"))).access_token should not be empty

    val g = await(security.Groups.add("ann-group", Set(RoleType.VIEWER)))
    await(security.Users.join("ann", Seq(g.id))).groups.get.map(_.id) shouldBe Set(g.id)
    // Leaving the only group leaves an empty set, not None.
    await(security.Users.leave("ann", Seq(g.id))).groups shouldBe Some(Set())
    val t = await(security.Tenants.add("ann-tenant", None, "s", Set()))
    await(security.Users.joinTenant("ann", t.id, Some(Set(RoleType.WRITER)))) shouldBe defined
    // allRoles for the tenant gives exactly the roles passed to joinTenant.
    await(security.Users.get("ann")).get.allRoles(t.id) shouldBe Set(RoleType.WRITER)

    await(security.Users.delete(ann.id))
    // Once the user is deleted, get fails with an SDKException instead of returning None.
    await(security.Users.get("ann").failed) shouldBe an[SDK.SDKException]
  }

  test("a wrong password fails verifyPassword") {
    newUser("bob")
    an[SDK.SDKException] should be thrownBy await(security.Users.verifyPassword("bob", "wrong-pass1"))
  }

  test("a removed firewall rule no longer allows its range") {
    newUser("cid")
    // With no rules, any address is accessible.
    await(security.Users.checkAddress("cid", "192.168.1.9")).accessible shouldBe true
    await(security.Users.addFirewallRule("cid", "10.1.0.0/16"))
    await(security.Users.addFirewallRule("cid", "192.168.1.0/24"))
    await(security.Users.checkAddress("cid", "10.1.200.3")).accessible shouldBe true
    await(security.Users.checkAddress("cid", "10.2.0.1")).accessible shouldBe false
    await(security.Users.removeFirewallRule("cid", "10.1.0.0/16"))
    // Removing the /16 rule shuts out its range while the /24 rule still admits 192.168.1.9.
    await(security.Users.checkAddress("cid", "10.1.200.3")).accessible shouldBe false
    await(security.Users.checkAddress("cid", "192.168.1.9")).accessible shouldBe true
  }

  test("User.allRoles keeps only the given tenant's roles") {
    val (here, there) = (UUID.randomUUID, UUID.randomUUID)
    val user = User(UUID.randomUUID, "dee", "Dee", None, DateTime.now, Some(Set(
      Group(UUID.randomUUID, here, "a", Set(), Set("VIEWER", "unknown")),
      Group(UUID.randomUUID, here, "b", Set(), Set("viewer", "asset_admin")),
      Group(UUID.randomUUID, there, "c", Set(), Set("SYSADMIN")))), None)
    // Role names match regardless of case and of the underscore in "asset_admin". The unknown name
    // is dropped, the two VIEWER entries collapse into one, and SYSADMIN belongs to the other
    // tenant.
    user.allRoles(here) shouldBe Set(RoleType.VIEWER, RoleType.ASSETADMIN)
    // A user with no groups has no roles in any tenant.
    user.copy(groups = None).allRoles(here) shouldBe empty
  }

  test("groups are added with implied roles, renamed, given and stripped of roles, listed by tenant and user, and deleted") {
    val tenant = await(security.Tenants.add("group-tenant", None, "s", Set("groups.example")))
    // Signing in with the tenant's domain gives an SDK that acts in that tenant, so the group
    // added through it gets the tenant's id.
    val inTenant = new SecuritySDK(await(SDK.authenticate(TestBackend.request(domain = "groups.example"))))
    // Only WRITER is stored as a role; VIEWER comes back in implied.
    val g = await(inTenant.Groups.add("writers", Set(RoleType.WRITER)))
    (g.tenantId, g.roles, g.implied) shouldBe ((tenant.id, Set("WRITER"), Set("VIEWER")))
    await(inTenant.Groups.rename(g.id, "authors")).name shouldBe "authors"
    await(inTenant.Groups.addRoles(g.id, Set(RoleType.ASSETADMIN))).roles shouldBe Set("WRITER", "ASSETADMIN")
    await(inTenant.Groups.removeRoles(g.id, Set(RoleType.WRITER))).roles shouldBe Set("ASSETADMIN")
    await(inTenant.Groups.get(g.id)).map(_.name) shouldBe Some("authors")
    // tenantOnly keeps the list to this tenant, where the new group is the only one.
    await(inTenant.Groups.all(tenantOnly = true)).map(_.id) shouldBe Seq(g.id)
    await(security.Groups.all()).map(_.id) should contain(g.id)
    await(security.Users.join(TestBackend.user, Seq(g.id)))
    await(security.Groups.forUser(TestBackend.user)).map(_.id) should contain(g.id)
    // rolesMetadata names every role type.
    await(security.Groups.rolesMetadata).map(_.name).toSet shouldBe RoleType.values.map(_.name).toSet
    await(security.Groups.delete(g.id))
    await(security.Groups.forUser(TestBackend.user)).map(_.id) should not contain g.id
  }

  test("group requests are created, approved or denied, and deleted") {
    newUser("eve")
    val g = await(security.Groups.add("requested", Set(RoleType.VIEWER)))
    // Two requests for the same user and group are both accepted, so one can be approved and the
    // other denied.
    val (first, second) = (await(sdk.GroupRequest.create("eve", g.id)).body.get, await(sdk.GroupRequest.create("eve", g.id)).body.get)
    await(sdk.GroupRequest.get()).map(_.id) should contain allOf(first.id, second.id)
    // Approving puts the user in the group, as the next read shows.
    await(sdk.GroupRequest.approve(first.id)).body shouldBe defined
    await(security.Users.get("eve")).get.groups.get.map(_.id) shouldBe Set(g.id)
    await(sdk.GroupRequest.deny(second.id))
    // An approved request carries approved as Some(true).
    await(sdk.GroupRequest.approved()).map(r => (r.id, r.approved)) should contain((first.id, Some(true)))
    await(sdk.GroupRequest.denied()).map(_.id) should contain(second.id)
    await(sdk.GroupRequest.delete(second.id))
    await(sdk.GroupRequest.denied()).map(_.id) should not contain second.id
  }
}
