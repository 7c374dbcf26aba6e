/*
 * Exercises the shared RestClient against a test backend and checks its JSON body conversion. Two
 * tests send GET requests to the TestBackend server and check status, timing, error and body
 * presence. Two build a RestResponse by hand and pass it to convertJsonBodyTo. All tests share an
 * implicit execution context on a ten-thread pool.
 */
package io.ralnovan.util.rest

import java.util.concurrent.Executors.newFixedThreadPool

import org.junit.runner.RunWith
import org.scalatest.Matchers._
import org.scalatest.junit.{AssertionsForJUnit, JUnitRunner}
import org.scalatest.{BeforeAndAfterAll, FunSuite}

import io.ralnovan.sdk.TestBackend
import play.api.libs.json.Json

import scala.concurrent.ExecutionContext.fromExecutor
import scala.concurrent.{Await, ExecutionContextExecutor}
import scala.concurrent.duration._

@RunWith(classOf[JUnitRunner])
class RestClientTest extends FunSuite with BeforeAndAfterAll with AssertionsForJUnit {

  private val pool = newFixedThreadPool(10)
  implicit val ec: ExecutionContextExecutor = fromExecutor(pool)

  case class Baz(a: String, b: Int)

  case class Foo(bar: String, baz: Baz)

  object Foo {
    /**
     * The Baz format must be in scope for Json.format[Foo] to derive the nested baz field.
     */
    implicit val _bFormat = Json.format[Baz]
    implicit val _fFormat = Json.format[Foo]
  }

  override def beforeAll {}

  override def afterAll {
    // Closes the shared client and the suite's pool once, after every test has finished.
    RestClient.close()
    pool.shutdown()
  }

  test("testUrlToUnknownHost") {

    val req = RestRequest(s"${TestBackend.server.url}/nothing/here")
      .withQueryParams("key1" → "value1", "key2" → "value2")
      .withQueryParams("key3" → "value3")
      .withHeaders("header1" → "headerValue1")

    // Await throws if the future is not done within ten seconds, which fails the test.
    val res = Await.result(RestClient.get(req), 10 seconds)
    res.response.status should be(404)
    res.response.time.toMillis should be > 0L
    res.response.error.isDefined should be(false)
    // A 404 still carries a body and no error.
    res.response.body.isDefined should be(true)
  }

  test("UrlToKnownHost") {

    val req = RestRequest(s"${TestBackend.server.url}/")

    val response = Await.result(RestClient.get(req), 5 seconds)
    response.response.status should be(301)
    response.response.time.toMillis should be > 0L
    response.response.error.isDefined should be(false)
    // A 301 here comes back with no body.
    response.response.body.isDefined should be(false)
  }

  test("ConvertToJson") {

    val data = Foo("bar", Baz("A", 123))
    val json = Json.toJson(data).toString()
    // Building the response directly avoids any network call, so status 200 and time 1 second
    // should pass through conversion unchanged.
    val resp = RestResponse[String](RestRequest("url"), ResponseData(200, 1 second, Some(json)))
    val respT = RestClient.convertJsonBodyTo[Foo](resp)
    respT.response.status should be(200)
    respT.response.time should be(1 second)
    respT.response.body should be(Some(data))
  }

  test("ConvertToJsonFailure") {

    // "{}" lacks bar and baz, so conversion to Foo fails: body becomes None and error is set.
    val resp = RestResponse[String](RestRequest("url"), ResponseData(200, 1 second, Some("{}")))
    val respT = RestClient.convertJsonBodyTo[Foo](resp)
    respT.response.status should be(200)
    respT.response.time should be(1 second)
    respT.response.body should be(None)
    respT.response.error.isDefined should be(true)
  }
}
