/*
 * Supplies the base class for REST-backed SDK clients and helpers for Java callers. Every request
 * goes under the target's /api path and carries headers from a replaceable header function plus
 * the bearer token. Responses with status below 300 become successful futures; other statuses
 * become failed futures holding an SDKException. The companion object calls the auth endpoints
 * (ping, scopes, token) without a token and builds an SDK, which may mix in Debugger. Result waits
 * up to ten seconds on futures and converts between Scala and Java collections.
 */
package io.ralnovan.sdk

import org.joda.time.DateTime
import org.slf4j.LoggerFactory
import play.api.libs.json._
import play.libs.Scala
import play.mvc.Http.HeaderNames
import io.ralnovan.util.rest._
import io.ralnovan.sdk.SDK.{ Form, AuthRequest, SDKException, TokenResponse }

import scala.collection.JavaConversions
import scala.collection.JavaConverters._
import scala.concurrent.duration._
import scala.concurrent.{ Await, ExecutionContext, Future }

/**
 * Query parameters that select a page of results
 */
sealed trait Paging {
  /**
   * Only options that are set produce a pair, so a paging with nothing set adds no query
   * parameters.
   */
  def params: Seq[(String, String)]
}

final case class OffsetPaging(page: Option[Int], limit: Option[Int]) extends Paging {
  /**
   * For example, OffsetPaging(Some(2), None) yields Seq("page" -> "2"), and OffsetPaging(None,
   * None) yields an empty Seq.
   */
  def params: Seq[(String, String)] = Seq(page.map(p => "page" -> p.toString), limit.map(l => "limit" -> l.toString)).flatten
}

final case class DatePaging(since: Option[DateTime], until: Option[DateTime]) extends Paging {
  /**
   * Each bound is written with Joda's DateTime.toString, which gives an ISO 8601 timestamp that
   * includes the zone offset.
   */
  def params: Seq[(String, String)] = Seq(since.map(s => "since" -> s.toString), until.map(u => "until" -> u.toString)).flatten
}

/**
 * Base for SDK classes: makes the http calls required to perform a request and converts
 * the response into the expected result
 */
abstract class AppSDK(implicit val executionContext: ExecutionContext) {
  import SDK._

  def config: AuthRequest
  def access_token: String
  /**
   * Every request built by makeRequest uses this function, so overriding it changes the headers
   * sent on every call.
   */
  def headers: (AuthRequest, Option[String]) => Seq[(String, String)] = AppSDK.getHeaders
  /**
   * The default sets neither page nor limit, so doGet appends nothing unless a subclass overrides
   * this.
   */
  def paging: Paging = OffsetPaging(None, None)

  // the endpoint gets a leading slash if it has none and is placed under /api of the target url
  protected def generateUrl(endpoint: String) = {
    // A target URL T and an endpoint "users" or "/users" both give T/api/users.
    val ep = if (endpoint.startsWith("/")) endpoint else "/" + endpoint
    config.targetURL + "/api" + ep
  }
  protected def makeRequest(
    endpoint:   String,
    body:       Option[JsValue] = None) = {
    val request = body match {
      case Some(body) => RestRequest(generateUrl(endpoint)) withBody body
      case None       => RestRequest(generateUrl(endpoint))
    }
    // Option turns a null token into None, so getHeaders then leaves out the Authorization header.
    request withHeaders (headers(config, Option(access_token)): _*)
  }

  /**
   * The string body is attached after headers are set; doModifyingRequest uses this to send JSON
   * it has already serialized.
   */
  def bodyReq(endpoint: String, body: String) = makeRequest(endpoint) withBody body

  protected def send[T](
    req:        RestRequest,
    verb:       (RestRequest) => Future[RestResponse[String]],
    failureMsg: String,
    converter:  (RestResponse[String]) => RestResponse[T])(implicit f: Format[T]): Future[ResponseData[T]] = {
    // The response is examined only after the verb's future completes; if the call itself fails,
    // that failure passes through flatMap unchanged.
    val response = verb(req)
    response flatMap {
      // Any status below 300 counts as success, including 1xx and 2xx codes; only these responses
      // reach the caller's converter.
      case restResponse @ RestResponse(_, r, _, _) if r.status < 300 => Future successful converter(restResponse).response
      case failure @ RestResponse(_, r, _, _) =>
        // The error body is parsed as a MessageResponse so the SDKException carries structured
        // data as well as the text message.
        val rr = convertMessageResponse(failure)
        Future failed new SDKException(s"$failureMsg; ${r.body getOrElse "No response"}", rr.response)
    }
  }

  /**
   * Always issues a GET; unlike send, it returns the whole converted RestResponse rather than just
   * its response data.
   */
  protected def makeTheCall[T](
    req:       RestRequest,
    converter: (RestResponse[String]) => RestResponse[T]): Future[RestResponse[T]] = {
    val call = RestClient.get(req)
    // On failure the error is logged before the future fails, and because map on a failed future
    // does nothing, converter runs only on success.
    call flatMap { response =>
      val f = response match {
        case success @ RestResponse(_, r, _, _) if r.status < 300 => Future successful success
        case failure @ RestResponse(_, resp, _, _) =>
          val rr = convertMessageResponse(failure)
          log error s"SDK Error (${resp.status}) - ${resp.body.getOrElse("")}  Request -> ${req.url}"
          Future failed new SDKException(s"Unable to get from ${req.url}; ${resp.body getOrElse "No response"}", rr.response)
      }
      f map converter
    }
  }

  protected def doPutJson[T](endpoint: String, formItems: T)(implicit f: Format[T]) = {
    // Returns a pair: the request that was built and the future of the server's MessageResponse.
    doModifyingRequest(endpoint, formItems, (request) => RestClient.put(request), "update")
  }

  def doPut[T](endpoint: String, formItems: Seq[(String, String)])(implicit f: Format[T]) = {
    // The pairs are added to the request through Form; the response body is parsed as JSON into T.
    val form = Form(formItems)
    val req = form addToRequest makeRequest(endpoint)
    send[T](req, RestClient.put, s"Unable to update $endpoint with $form", (resp) => RestClient.convertJsonBodyTo[T](resp))
  }
  protected def doPostJson[T](endpoint: String, formItems: T)(implicit f: Format[T]) = {
    doModifyingRequest(endpoint, formItems, (request) => RestClient.post(request), "add")
  }
  def doPost[T](endpoint: String, formItems: Seq[(String, String)])(implicit f: Format[T]) = {
    val form = Form(formItems)
    val req = form addToRequest makeRequest(endpoint)
    send[T](req, RestClient.post, s"Unable to post $form to $endpoint", (resp) => RestClient.convertJsonBodyTo[T](resp))
  }
  def doDelete(endpoint: String) = {
    val req = makeRequest(endpoint)
    // identity keeps the response body as a raw string, so no JSON parsing happens.
    send[String](req, RestClient.delete, s"Unable to delete on $endpoint", identity)
  }
  def doDelete[T](endpoint: String, formItems: Seq[(String, String)])(implicit f: Format[T]) = {
    val form = Form(formItems)
    // withFormContent is needed here, unlike doPut and doPost, so the form pairs are sent as form
    // content on the DELETE.
    val req = (form addToRequest makeRequest(endpoint)).withFormContent
    send[T](req, RestClient.delete, s"Unable to delete on $endpoint", (resp) => RestClient.convertJsonBodyTo[T](resp))
  }

  def doModifyingRequest[T](endpoint: String, formItems: T, method: (RestRequest) => Future[RestResponse[String]],
    methodName: String)(implicit f: Format[T]) = {
    // The value is serialized with its Format, but the reply is always parsed as MessageResponse,
    // whatever T is.
    val envelope = Json.toJson(formItems).toString()
    val req = bodyReq(endpoint, envelope)
    (req, send[MessageResponse](req, method, s"Unable to call endpoint $endpoint with $formItems",
      (resp) => RestClient.convertJsonBodyTo[MessageResponse](resp)))
  }

  def doGet[T](endpoint: String, params: Seq[(String, String)], converter: (RestResponse[String]) => RestResponse[T],
    debug: Boolean = false): Future[Option[T]] = {
    // Caller parameters come first and paging parameters follow, so both go on the query string.
    val req = makeRequest(endpoint).setDebug(debug) withQueryParams (params ++ paging.params: _*)
    val resp = makeTheCall(req, converter)
    // The future holds None when the converter produced no body.
    resp map (x => x.response.body)
  }
}

object AppSDK {
  val log = LoggerFactory.getLogger("io.ralnovan.sdk")
  def getHeaders(request: AuthRequest, bearer: Option[String]): Seq[(String, String)] = {
    // The version, domain, Accept and Origin headers are always sent; the Authorization header is
    // added only when a token is given.
    val headers = Seq("X-Ralnovan-Version" -> "3",
      "X-Ralnovan-Domain" -> request.domain,
      HeaderNames.ACCEPT -> "application/json; charset=utf-8",
      HeaderNames.ORIGIN -> request.redirectUrl)
    bearer match {
      case Some(token) => headers :+ (HeaderNames.AUTHORIZATION -> s"Bearer $token")
      case None        => headers
    }
  }

  def ping(request: AuthRequest, headers: (AuthRequest, Option[String]) => Seq[(String, String)] = getHeaders)(implicit
    ec: ExecutionContext): Boolean = {
    // The auth request's form fields go on the ping request with no bearer token; the status alone
    // decides the result.
    val req = (request.toForm addToRequest RestRequest(s"${request.targetURL}/api/auth/ping")) withHeaders (headers(request, None): _*)
    val f = RestClient get req map (_.response) map { r =>
      r.status match {
        case 202 => true
        case status =>
          log warn s"Given request did not ping - $status $request"
          false
      }
    }
    // Blocks the calling thread for up to ten seconds; a timeout or failed call throws instead of
    // returning false.
    Await.result(f, 10.seconds)
  }

  def scopes(request: AuthRequest, headers: (AuthRequest, Option[String]) => Seq[(String, String)] = getHeaders)(implicit
    ec: ExecutionContext): Option[ScopeList] = {
    val req = RestRequest(s"${request.targetURL}/api/auth/scopes") withHeaders (headers(request, None): _*)
    // Only status 200 is parsed into a ScopeList; any other status is logged and gives None.
    val f = RestClient get req map { resp =>
      resp.response.status match {
        case 200 =>
          val response = RestClient.convertJsonBodyTo[ScopeList](resp)
          response.response.body
        case _ =>
          log warn s"Given request did not return successfully -  $request"
          None
      }
    }
    Await.result(f, 10.seconds)
  }

  def authenticate(request: AuthRequest, debugMode: Boolean, headers: (AuthRequest, Option[String]) => Seq[(String, String)] =
    getHeaders)(implicit ec: ExecutionContext): Future[SDK] = {
    val req = (request.toForm addToRequest RestRequest(s"${request.targetURL}/api/auth/token")) withHeaders (headers(request, None): _*)
    // The body is converted to a TokenResponse before the status is checked, and only status 202
    // counts as success.
    val f: Future[SDK] = RestClient post req map { r =>
      RestClient.convertJsonBodyTo[TokenResponse](r)
    } map (_.response) flatMap { r =>
      r.status match {
        case 202 =>
          // r.body.get throws if conversion gave no body; because this runs inside flatMap, the
          // exception becomes a failed future.
          Future successful constructSDK(r.body.get, request, debugMode, headers)
        case status =>
          log warn s"Given request did not authenticate -  $request"
          Future failed new SDK.AuthenticationException(s"Unable to authenticate - status is $status (${r.error.map(_.getMessage)})")
      }
    }
    f
  }

  def constructSDK(token: TokenResponse, config: AuthRequest, debugMode: Boolean,
    headers: (AuthRequest, Option[String]) => Seq[(String, String)] = getHeaders)(implicit
    ec: ExecutionContext): SDK = {
    // A local class is needed so that the Debugger trait can be mixed into an SDK built with the
    // same token, config and headers.
    class DebugSDK extends SDK(token, config, headers) with Debugger
    if (debugMode) new DebugSDK else new SDK(token, config, headers)
  }

  /**
   * Uses the default getHeaders, so the SDK gets the standard header set.
   */
  def fromToken(token: TokenResponse, config: AuthRequest, debugMode: Boolean)(implicit ec: ExecutionContext): SDK =
    constructSDK(token, config, debugMode)
}

object Result {

  /**
   * Waits up to ten seconds and rethrows the future's failure or a timeout to the caller.
   */
  def always[T <: AnyRef](f: Future[T]): T = Await.result(f, 10.seconds)

  /**
   * Allows call sites from Java to get an single optional result.  Will return "null" if no result.
   */
  def one[T <: AnyRef](f: Future[Option[T]]): T = Scala.orNull(Await.result(f, 10.seconds))

  /**
   * Allows call sites from Java to get an list of results.  Will return an empty list if no result.
   */
  def list[T](f: Future[Seq[T]]): java.util.List[T] = Await.result(f, 10.seconds).asJava

  /**
   * syntactic sugar
   */
  def asSeq[T](list: java.util.List[T]): Seq[T] = list.asScala.toSeq

  /**
   * syntactic sugar
   */
  def asMap[T, V](map: java.util.Map[T, V]): Map[T, V] = JavaConversions.mapAsScalaMap(map).toMap

  /**
   * When keys repeat, Map keeps the last pair, so ("a",1),("a",2) gives a -> 2.
   */
  def asMap[T, V](map: java.util.List[(T, V)]): Map[T, V] = Map(asSeq(map): _*)

  /**
   * Builds a new Java HashMap whose values are Java Set views of the Scala sets.
   */
  def asJavaMapOfSet[T, V](map: Map[T, Set[V]]): java.util.Map[T, java.util.Set[V]] = {
    val result = new java.util.HashMap[T, java.util.Set[V]]()
    map foreach { case (k, v) => result.put(k, JavaConversions.setAsJavaSet(v)) }
    result
  }

  /**
   * Copies the entries into a new mutable HashMap, so later changes to it do not touch the Scala
   * map.
   */
  def asJavaMap[T, V](map: Map[T, V]): java.util.Map[T, V] = {
    val result = new java.util.HashMap[T, V]()
    map foreach { case (k, v) => result.put(k, v) }
    result
  }

  /**
   * None is treated as an empty map, so the result is Some of an empty HashMap, because Option of
   * a new object is never None.
   */
  def asOptionalJavaMap[T, V](map: Option[Map[T, V]]): Option[java.util.Map[T, V]] = {
    val result = new java.util.HashMap[T, V]()
    map getOrElse Map() foreach { case (k, v) => result.put(k, v) }
    Option(result)

  }

}
