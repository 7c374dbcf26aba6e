/*
 * Round-trips Tenant, Group and User values through Play JSON. Each test writes a value with
 * Json.toJson, reads it back with Json.fromJson and expects a defined result equal to the
 * original, so the reads and writes for each type must agree.
 */
package io.ralnovan.util.rest

import java.util.UUID

import org.joda.time.DateTime
import org.scalatest.FunSuite
import org.scalatest.Matchers._
import play.api.libs.json.Json
import io.ralnovan.sdk.{User, Group, Tenant}

class SecurityModelTest extends FunSuite {

  test("Tenant marshalling") {
    val t = new Tenant(UUID.randomUUID(), "tenant", Some("descritpion"), Some("Secret"), Some(Set("domain1")), None)
    val json = Json.toJson(t)
    val t2 = Json.fromJson[Tenant](json).asOpt
    t2.isDefined should be(true)
    // Comparing the whole value fails if the JSON drops or alters any field, including the Some
    // and None options.
    t2.get should be(t)
  }

  test("Group marshalling") {
    val g = new Group(UUID.randomUUID(), UUID.randomUUID(), "name", Set("role"), Set("role"))
    val json = Json.toJson(g)
    val t2 = Json.fromJson[Group](json).asOpt
    t2.isDefined should be(true)
    t2.get should be(g)
  }

  test("User marshalling") {
    val ut = new Tenant(UUID.randomUUID(), "userTenant", Some("description"), None, Some(Set("domain1")), None)
    val ug = new Group(UUID.randomUUID(), UUID.randomUUID(), "userGroup", Set("roles"), Set("implied"))
    // The User nests Group and Tenant sets and a timestamp, so equality after reading also needs
    // those nested values and the DateTime to come back unchanged.
    val u = new User(UUID.randomUUID(), "username", "fullname", Some("email"), DateTime.now(), Some(Set(ug)), Some(Set(ut)))
    val json = Json.toJson(u)
    val t2 = Json.fromJson[User](json).asOpt
    t2.isDefined should be(true)
    t2.get should be(u)
  }
}
