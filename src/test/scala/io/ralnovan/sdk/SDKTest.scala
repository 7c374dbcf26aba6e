/*
 * Tests two SDK helpers. AuthRequest.parseUrl must reduce a URL or bare host to an https origin,
 * keeping any explicit port and dropping the path. AssetPropertyType.find must look up a property
 * type by name regardless of case and expose that type's minimum data type.
 */
package io.ralnovan.sdk

import org.scalatest.FunSuite
import org.scalatest.Matchers._
import io.ralnovan.sdk.SDK._
import play.api.libs.json.Json

class SDKTest extends FunSuite {

  test("URL full parsing, external") {
    val expected = "https://foo.com"
    // The path is dropped and http becomes https, so all three forms yield the same origin.
    AuthRequest.parseUrl("http://foo.com/uri").get should be(expected)
    AuthRequest.parseUrl("https://foo.com/uri").get should be(expected)
    AuthRequest.parseUrl("foo.com/uri").get should be(expected)
    AuthRequest.parseUrl("https://foo.com:1234/").get should be(s"$expected:1234")
    AuthRequest.parseUrl("https://1.2.3.4:1234/").get should be("https://1.2.3.4:1234")
    AuthRequest.parseUrl("http://10.0.11.61:8080").get should be("https://10.0.11.61:8080")
    AuthRequest.parseUrl("10.0.11.61").get should be("https://10.0.11.61")
  }

  test("AssetPropertyType") {

    // propType is a var so the later equidistantiator lookup can reuse it.
    var propType = AssetPropertyType.find("estimate.missing.measurements")
    propType should be(Some(AssetPropertyType.Estimate))
    propType.map(_.minType).get should be(AssetPropertyDataType.Boolean)
    AssetPropertyType.find("boolean") should be(Some(AssetPropertyType.Boolean))
    // The mixed-case NumbeR still matches Number, so the lookup ignores case. An unknown name
    // gives None rather than an exception.
    AssetPropertyType.find("NumbeR") should be(Some(AssetPropertyType.Number))
    AssetPropertyType.find("nada") should be(None)
    propType = AssetPropertyType.find("measurement.equidistantiator")
    propType should be(Some(AssetPropertyType.Equidistantiator))
    propType.map(_.minType).get should be(AssetPropertyDataType.Class)
    // A data type reads back what it writes.
    Json.toJson(AssetPropertyDataType.Number).as[AssetPropertyDataType] should be(AssetPropertyDataType.Number)
  }

}
