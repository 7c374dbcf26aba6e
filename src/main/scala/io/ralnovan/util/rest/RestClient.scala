package io.ralnovan.util.rest

import java.util.concurrent.TimeUnit

import akka.actor.ActorSystem
import akka.stream.ActorMaterializer
import io.ralnovan.util.string._
import org.asynchttpclient.DefaultAsyncHttpClientConfig
import org.joda.time.DateTime
import org.slf4j.LoggerFactory
import play.api.http.{MediaType, Writeable}
import play.api.libs.json._
import play.api.libs.ws._
import play.api.libs.ws.ahc.AhcWSClient
import scala.concurrent.{ExecutionContext, Future}
import scala.concurrent.duration._
import scala.language.implicitConversions
import scala.util.{Failure, Success, Try}

/**
 * Contains all the data relating to a rest call
 *
 * @param url           - String url of the request
 * @param queryParams   - Optional sequence of Tuple2[String,String] of query parameters
 * @param headers       - Optional sequence of Tuple2[String,String] of header key values
 * @param body          - Optional string body (no body if None)
 * @param start         - Date time of request
 * @param mediaType     - MediaType of request (defaults to APPLICATION/JSON)
 * @param debug         - true will log request information
 */
case class RestRequest( url: String,
                        queryParams: Option[Seq[(String,String)]] = None,
                        headers: Option[Seq[(String,String)]] = None,
                        body: Option[String] = None,
                        start: DateTime = DateTime.now(),
                        mediaType: MediaType = new MediaType("application", "json", Seq()),
                        debug: Boolean = false) {

  import RestClient._

  /**
   * When body is None this is "", so put, post, patch and delete still send a body.
   */
  lazy val bodyString: String = body.getOrElse("")

  implicit def tupleToSeq( raw: (String,String)): Seq[(String,String)] = Seq(raw)
  private def convert( exist: Option[Seq[(String,String)]],
                       add: Seq[(String,String)]): Option[Seq[(String,String)]] = exist match {
    case None => Option(add)
    case Some(s) => Option(s ++ add)
  }

  /**
   * Adds the supplied query parameters to the current query parameters
   * @param params - Sequence of Tuple2[String,String] parameters
   * @return RestRequest
   */
  def withQueryParams(params: (String,String)*) = copy(queryParams = convert(queryParams, params))

  /**
   * Adds the supplied headers to the current headers
   * @param headers - Sequence of Tuple2[String,String] header key values
   * @return RestRequest
   */
  def withHeaders(headers: (String,String)*) = copy(headers = convert(this.headers, headers))

  /**
   * Adds a body to the request
   * @param body - Json body of request
   * @return RestRequest
   */
  def withBody(body: JsValue) = copy(body = Option(body.toString))

  /**
   * Adds a string body to the request
   * @param body - String body of the request
   * @return RestRequest
   */
  def withBody(body: String) = copy(body = Option(body))

  /**
   * Sets content type of request to supplied MediaType
   * NOTE: It is up to the caller to convert body data to supplied MediaType
   * @param mediaType - Content type of request
   * @return RestRequest
   */
  def withContentType(mediaType: MediaType) = copy(mediaType = mediaType)

  /**
   * Sets content type to application/json
   * NOTE: It is up to the caller to convert body data to Json
   * @return RestRequest
   */
  def withJsonContent = withContentType(new MediaType("application", "json", Seq()))

  /**
   * Sets content type to application/x-www-form-urlencoded, charset=UTF-8
   * @return RestRequest
   */
  def withFormContent = withContentType(new MediaType("application", "x-www-form-urlencoded", Seq("charset" -> Option("UTF-8"))))

  /**
   * Turns debug logging on / off based on supplied boolean (logs url, query string, headers and the response)
   * @param debug - Boolean for whether logging is turned on
   * @return RestRequest
   */
  def setDebug(debug: Boolean) = copy(debug = debug)

  /**
   * Adds Accept: application/json header to headers
   * @return RestRequest
   */
  def acceptJson = copy(headers = Some(headers.getOrElse(Seq[(String,String)]()) :+ ("Accept" -> "application/json; charset=utf-8")))

  private[rest] def createRequest( client: WSClient ): WSRequest = {
    // Every request gets the same fixed 10 second timeout.
    var req:WSRequest = client.url(url).withRequestTimeout(10 seconds)
    // Each pair is applied in turn to the reassigned req, so parameters and headers go on in the
    // order they were added.
    queryParams.map(seq => seq.map(p => req = req.withQueryString(p)))
    headers.map(seq => seq.map(h => req = req.withHeaders(h)))
    if( debug ) {
      log.info(s"RestRequest - Url -> ${req.url}   Query -> ${req.queryString}   Headers -> ${req.headers}")
    }
    // Content-Type is set after the debug log, so the logged headers never show it, and it always
    // comes from mediaType rather than from withHeaders.
    req.withHeaders("Content-Type" -> mediaType.toString())
  }

  def cacheKey: String = {
    println(s"Cache key ${queryParams} ${url} $qParamString")
    url + qParamString
  }

  /**
   * Keys are sorted so the same parameters added in any order give the same cache key; for example
   * b=2 then a=1 gives "?a=1&b=2". None or an empty sequence gives "".
   */
  private def qParamString: String = if(queryParams.map(_.size > 0).getOrElse(false)) {
    queryParams.map { params =>
      val sorted = params.sortBy(_._1)
      val stringified = sorted.map { case (key, value) => s"$key=$value" }
      stringified.mkString("?", "&", "")
    }.getOrElse("")
  } else {
    ""
  }
}

case class ResponseData[T]( status: Int,
                            time: Duration,
                            body: Option[T] = None,
                            error: Option[Throwable] = None)

case class RestResponse[T]( request: RestRequest,
                            response: ResponseData[T],
                            ts: DateTime = DateTime.now(),
                            headers: Map[String, Seq[String]] = Map.empty ) {

  /**
   * A status of 300 or above alone doesn't make this true; only a set error does.
   */
  def isError: Boolean = response.error.isDefined
}

/**
 *  Simple async RestClient based on AsyncHttpClient and Scala Futures
 *  To submit the call use the get, put, post, patch and delete methods defined below.
 *  The result of all calls is Future[RestResponse[String]].
 *
 *   In order to convert the resulting RestResponse to a response of type T (where T is the type of the object
 *   to be returned), use the convertJsonBodyTo[T] function.
 *
 *   implicit val userReads:Reads[UserClass] = Json.reads[UserClass]
 *   RestClient.get( RestRequest( "http://google.com").acceptJson ).map( RestClient.convertJsonBodyTo[UserClass](_) ).map { resp =>
 *     if (resp.isError) {
 *       handleError(resp.response.error, resp.response.status)
 *     } else {
 *       doSomething(resp.response.body, resp.response.status)
 *     }
 *   }
 */
object RestClient {

  private[rest] val log = LoggerFactory.getLogger("io.ralnovan.rest")

  implicit private val system = ActorSystem()
  implicit private val materializer = ActorMaterializer()
  /**
   * lazy, so the HTTP client is built on the first request, while the actor system and
   * materializer start when RestClient is first used.
   */
  private[rest] lazy val client = new AhcWSClient(new DefaultAsyncHttpClientConfig.Builder().build())(materializer)

  def close() = {
    log.info("RestClient shutting down")
    client.close()
    materializer.shutdown()
    system.terminate()
  }

  /**
   * This adds a DELETE that carries a body, so delete can send request.bodyString like put and
   * post.
   */
  implicit class DeleteWithStringBody(req: WSRequest) {
    def delete(body: String)(implicit wrt: Writeable[String]): Future[WSResponse] =
      req.withMethod("DELETE").withBody(body).execute()
  }

  def get(request: RestRequest)(implicit ec: ExecutionContext):Future[RestResponse[String]] =
    submit(request, r => request.body.fold(r.get())(r.withBody(_).execute("GET")))

  def delete(request: RestRequest)(implicit ec: ExecutionContext):Future[RestResponse[String]] =
      submit( request, _.delete(request.bodyString) )

  def put(request: RestRequest)(implicit ec: ExecutionContext):Future[RestResponse[String]] =
    submit(request, _.put(request.bodyString))

  def post(request: RestRequest)(implicit ec: ExecutionContext):Future[RestResponse[String]] =
    submit(request, _.post(request.bodyString))

  def patch(request: RestRequest)(implicit ec: ExecutionContext):Future[RestResponse[String]] =
    submit(request, _.patch(request.bodyString))

  /**
   * Try catches exceptions thrown by Json.parse on malformed text, while failed Reads come back
   * inside a successful JsResult.
   */
  def readJson[T]( raw: String )(implicit reads: Reads[T]):Try[JsResult[T]] = Try( Json.fromJson[T]( Json.parse(raw) ) )

  /**
   * A missing body gives no body and no error. A parse exception or a JsError becomes the error,
   * with JsError paths joined one per line.
   */
  def parseJson[T]( data: ResponseData[String])(implicit reads: Reads[T]):ResponseData[T] = data.body match {
    case None => ResponseData( data.status, data.time, None, None)
    case Some(body) => readJson[T](body) match {
      case Success(JsSuccess(json, _)) => ResponseData( data.status, data.time, Some(json), None)
      case Success(e:JsError) =>
        val errString = e.errors.map { case (path, errors) => s"$path - $errors"}.mkString("\n")
        ResponseData( data.status, data.time, None, Some( new Exception(errString) ))
      case Failure(ex) => ResponseData( data.status, data.time, None, Some( ex ))
    }
  }

  def convertJsonBodyTo[T](resp: RestResponse[String])(implicit reads: Reads[T], ec: ExecutionContext): RestResponse[T] = {
    val data = resp.response
    resp.response.status match {
      // Only statuses below 300 are parsed as JSON; any other status keeps its error but drops the
      // body.
      case s if s < 300 => RestResponse[T](resp.request, parseJson[T](data), resp.ts, resp.headers)
      case _ => RestResponse[T](resp.request, ResponseData[T]( data.status, data.time, None, data.error), resp.ts, resp.headers)
    }
  }

  private def submit(request: RestRequest, f: (WSRequest) => Future[WSResponse])(implicit ec: ExecutionContext):Future[RestResponse[String]] = {
    val start = java.lang.System.currentTimeMillis()

    f(request.createRequest(client)) map { response =>
      // Timing starts before the WSRequest is built and ends when the response is mapped on ec, so
      // it includes that scheduling delay.
      val duration = FiniteDuration(java.lang.System.currentTimeMillis() - start, TimeUnit.MILLISECONDS)
      val body = response.body.notBlank
      val resp = RestResponse[String](request,
        ResponseData[String](response.status, duration, body = body),
        new DateTime(start),
        response.allHeaders)
      if (request.debug) println(resp)
      resp
    }
  }
}
