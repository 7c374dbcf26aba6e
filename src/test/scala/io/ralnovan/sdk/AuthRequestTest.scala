/*
 * Checks that AuthRequest.construct always produces an https target URL, whether it is given a
 * bare host, an http URL or an https URL.
 */
package io.ralnovan.sdk

import java.util.UUID
import org.scalatest.FunSuite
import org.scalatest.Matchers._
import io.ralnovan.sdk.SDK._

class AuthRequestTest extends FunSuite {

  test("test construct on public SDK always creates with https") {
    var ar = AuthRequest.construct("noproto", "abc", UUID.randomUUID.toString,
      "secret", "username", "password")
    ar.targetURL should be("https://noproto")
    // An explicit http scheme is replaced rather than kept, and the same var ar is reused for each
    // case.
    ar = AuthRequest.construct("http://proto.com", "abc", UUID.randomUUID.toString,
      "secret", "username", "password")
    ar.targetURL should be("https://proto.com")
    ar = AuthRequest.construct("https://proto.com", "abc", UUID.randomUUID.toString,
      "secret", "username", "password")
    ar.targetURL should be("https://proto.com")
  }

}
