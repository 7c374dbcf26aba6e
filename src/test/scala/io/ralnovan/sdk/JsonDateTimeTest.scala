/*
 * Tests the dtFormat reader for Joda DateTime. ISO 8601 timestamps, date-only strings and whole
 * epoch numbers, given either bare or quoted, must parse. Fractional epochs and malformed dates
 * must be rejected.
 */
package io.ralnovan.sdk

import org.scalatest.FunSuite
import play.api.libs.json._

class JsonDateTimeTest extends FunSuite {

  /**
   * dtFormat is passed explicitly as the Reads, so the result is a JsResult that the two helpers
   * below match on.
   */
  def parseDate(dtStr: String) = Json.fromJson[org.joda.time.DateTime](Json.parse(dtStr))(dtFormat)

  def shouldFail(dtStr: String): Unit = {
    parseDate(dtStr) match {
      case s: JsSuccess[_] => fail("should not get date from bad format str:" + s.toString())
      case _ => // good to go!
    }
  }

  def shouldSucceed(dtStr: String): Unit = {
    parseDate(dtStr) match {
      case e: JsError => fail(e.toString)
      case _ => // good to go!
    }
  }

  test("formatted 8601") {
    shouldSucceed(""""2016-05-24T10:01:23.012Z"""")
  }

  test("date only") {
    shouldSucceed(""""2016-05-24"""")
  }

  test("epoch number str") {
    shouldSucceed(""""10010101"""")
  }

  test("error on fractional epoch number") {
    // This is an unquoted JSON number, so fractional rejection is checked for numbers as well as
    // for strings.
    shouldFail("""1000000000.5""")
  }

  test("error on bad 8601 string") {
    shouldFail(""""2016-A5-24T10:01:23.012Z"""")
  }

  test("epoch number") {
    shouldSucceed("""10010101""")
  }

  test("error on fractional epoch number str") {
    shouldFail(""""10010101.3"""")
  }

}
