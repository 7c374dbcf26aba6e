/*
 * Checks sign-in through SDK.authenticate, SDK.ping and SDK.scopes with TestBackend.request,
 * overriding one credential at a time to make a call fail.
 */
package io.ralnovan.sdk

import org.scalatest.FunSuite
import org.scalatest.Matchers._

class SignInTest extends FunSuite with BackendSuite {
  import TestBackend.request

  test("authenticate gives an SDK whose token the back end accepts") {
    sdk.access_token should not be empty
    await(sdk.Asset.count()) shouldBe defined
  }

  test("a wrong password fails with AuthenticationException") {
    an[SDK.AuthenticationException] should be thrownBy await(SDK.authenticate(request(password = "wrong")))
  }

  test("ping answers for known client credentials only") {
    SDK.ping(request()) shouldBe true
    SDK.ping(request(secret = "wrong")) shouldBe false
  }

  test("scopes lists the role types") {
    SDK.scopes(request()).map(_.scopes) shouldBe Some(io.ralnovan.role.RoleType.values.map(_.name).toSet)
  }

  test("an SDK made in debug mode still calls the back end") {
    // debugMode gives a Debugger, which must answer the same as the plain sdk.
    val debug = await(SDK.authenticate(request(), debugMode = true))
    debug shouldBe a[Debugger]
    await(debug.Asset.get()) shouldBe await(sdk.Asset.get())
  }
}
