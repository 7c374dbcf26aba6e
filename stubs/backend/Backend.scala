/*
 * Stand-in for the REST back end that the SDK calls. The real back end is not part of this
 * project and cannot be had: this one serves https://localhost:PORT/api/... from memory, signs in
 * the one client and user it is started with (and users added through it), and answers each
 * endpoint in the JSON shape the SDK reads, written with the SDK's own model formats.
 * Start: Backend PORT CLIENT_ID CLIENT_SECRET USER PASSWORD
 */
package backend

import java.net.{InetSocketAddress, URLDecoder}
import java.security.KeyStore
import java.util.UUID
import java.util.concurrent.Executors
import javax.net.ssl.{KeyManagerFactory, SSLContext}

import com.sun.net.httpserver._
import io.ralnovan.role.RoleType
import io.ralnovan.sdk._
import io.ralnovan.sdk.SDK.{MessageResponse, Reason, TokenResponse, UpdateResponse}
import org.joda.time.{DateTime, DateTimeZone}
import play.api.libs.json._

import scala.io.Source
import scala.util.Try

/** A call that fails: answered with its status and a MessageResponse. */
final case class Fail(status: Int, reason: Reason, message: String) extends Exception(message)

/** One call as the routes see it: decoded path segments, query and form parameters, body, caller. */
final case class Req(method: String, path: List[String], params: Seq[(String, String)], body: String,
                     headers: Headers, user: String) {
  import Backend._
  def opt(k: String): Option[String] = params.reverse.collectFirst { case (`k`, v) => v }
  def all(k: String): Seq[String] = params.collect { case (`k`, v) => v }
  def apply(k: String): String = opt(k).getOrElse(throw bad(s"missing parameter $k"))
  def number(k: String): Option[BigDecimal] = opt(k).map(v => Try(BigDecimal(v)).getOrElse(throw bad(s"$k is not a number")))
  def date(k: String): Option[DateTime] = opt(k).filter(_.nonEmpty).map(parseDate)
  def zone(k: String): Option[DateTimeZone] = opt(k).map(z => Try(DateTimeZone.forID(z)).getOrElse(throw bad(s"unknown time zone $z")))
  def ids(k: String): Seq[UUID] = opt(k).toSeq.flatMap(_.split(",")).filter(_.nonEmpty).map(uid)
  def json[T: Reads]: T = Try(Json.parse(body).as[T]).getOrElse(throw bad("unreadable JSON body"))
}

object Backend {
  type Route = PartialFunction[(String, List[String]), JsValue]

  def bad(message: String) = Fail(400, Reason.BadUrl, message)
  def notFound(what: String) = Fail(404, Reason.ObjectNotFound, s"$what not found")

  /** Matches a path segment that is a UUID. */
  object U { def unapply(s: String): Option[UUID] = Try(UUID.fromString(s)).toOption }

  def uid(s: String): UUID = U.unapply(s).getOrElse(throw bad(s"$s is not an id"))
  def entityType(s: String): EntityType = EntityType.find(s).getOrElse(throw bad(s"unknown entity type $s"))
  def parseDate(s: String): DateTime = dtFormat.reads(JsString(s)).getOrElse(throw bad(s"$s is not a date"))
  def js[T: Writes](t: T): JsValue = Json.toJson(t)
  /** Whether a name holds the query, ignoring case. */
  def named(query: String)(name: String): Boolean = name.toLowerCase.contains(query.toLowerCase)
  def msg(message: String): JsValue = js(MessageResponse(Reason.Info, message))
  val updated: JsValue = js(UpdateResponse())

  /** OffsetPaging: skip page * limit, take limit. */
  def paged[T](r: Req, xs: Seq[T]): Seq[T] = r.number("limit").map(_.toInt).fold(xs) { limit =>
    val page = r.number("page").fold(0)(_.toInt)
    xs.slice(page * limit, page * limit + limit)
  }

  /** A time series bounded by every since and until given. */
  def bounded[T](r: Req, xs: Seq[T])(at: T => DateTime): Seq[T] = {
    val (since, until) = (r.all("since").map(parseDate), r.all("until").map(parseDate))
    xs.filter(x => since.forall(!at(x).isBefore(_)) && until.forall(!at(x).isAfter(_)))
  }

  /** A time series bounded by since and until, then capped by limit. */
  def window[T](r: Req, xs: Seq[T])(at: T => DateTime): Seq[T] = paged(r, bounded(r, xs)(at))

  def decode(raw: String): Seq[(String, String)] = Option(raw).toSeq.flatMap(_.split("&")).filter(_.nonEmpty).map { p =>
    val (k, v) = p.span(_ != '=')
    URLDecoder.decode(k, "UTF-8") -> URLDecoder.decode(v.drop(1), "UTF-8")
  }

  def start(port: Int, clientId: String, clientSecret: String, user: String, password: String): Backend = {
    val backend = new Backend(port, clientId, clientSecret, user, password)
    backend.server.start()
    backend
  }

  def main(args: Array[String]): Unit = args match {
    case Array(port, clientId, clientSecret, user, password) =>
      val backend = start(port.toInt, clientId, clientSecret, user, password)
      println(s"Back-end stand-in serving ${backend.url}/api for client $clientId and user $user")
    case _ =>
      System.err.println("usage: Backend PORT CLIENT_ID CLIENT_SECRET USER PASSWORD")
      sys.exit(2)
  }
}

class Backend(port: Int, clientId: String, clientSecret: String, user: String, password: String)
  extends Store(user, password) with AssetRoutes with ChannelRoutes with LabelRoutes with DataRoutes with SecurityRoutes {
  import Backend._

  private val server = HttpsServer.create(new InetSocketAddress("localhost", port), 0)
  private val tls = SSLContext.getInstance("TLS")
  private val keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm)
  private val keyStore = KeyStore.getInstance("PKCS12")
  keyStore.load(getClass.getResourceAsStream("/localhost.p12"), "changeit".toCharArray)
  keys.init(keyStore, "changeit".toCharArray)
  tls.init(keys.getKeyManagers, null, null)
  server.setHttpsConfigurator(new HttpsConfigurator(tls))
  server.setExecutor(Executors.newCachedThreadPool())
  server.createContext("/", new HttpHandler {
    def handle(exchange: HttpExchange): Unit = answer(exchange)
  })

  def url: String = s"https://localhost:${server.getAddress.getPort}"
  def stop(): Unit = server.stop(0)

  private def routes(r: Req): Route =
    assetRoutes(r) orElse channelRoutes(r) orElse labelRoutes(r) orElse dataRoutes(r) orElse securityRoutes(r)

  private def clientKnown(params: Seq[(String, String)]) =
    params.contains("client_id" -> clientId) && params.contains("client_secret" -> clientSecret)

  private def respond(exchange: HttpExchange, status: Int, body: Option[JsValue]): Unit = {
    val bytes = body.map(_.toString.getBytes("UTF-8"))
    exchange.getResponseHeaders.add("Content-Type", "application/json; charset=utf-8")
    exchange.sendResponseHeaders(status, bytes.fold(-1L)(_.length.toLong))
    bytes.foreach(exchange.getResponseBody.write)
    exchange.close()
  }

  private def answer(exchange: HttpExchange): Unit = {
    val headers = exchange.getRequestHeaders
    val body = Source.fromInputStream(exchange.getRequestBody, "UTF-8").mkString
    val form = if (Option(headers.getFirst("Content-Type")).exists(_.contains("form-urlencoded"))) decode(body) else Nil
    val params = decode(exchange.getRequestURI.getRawQuery) ++ form
    val path = exchange.getRequestURI.getRawPath.split("/").toList.filter(_.nonEmpty).map(URLDecoder.decode(_, "UTF-8"))
    val token = Option(headers.getFirst("Authorization")).filter(_.startsWith("Bearer ")).map(_.drop(7))
      .orElse(Option(headers.getFirst("Contextual-Authorization")))
    try path match {
      case Nil =>
        exchange.getResponseHeaders.add("Location", "/api")
        respond(exchange, 301, None)
      case "api" :: "auth" :: "token" :: Nil if exchange.getRequestMethod == "POST" =>
        val signedIn = clientKnown(params) && synchronized {
          users.get(params.toMap.getOrElse("username", "")).exists(u => params.contains("password" -> u.password))
        }
        if (!signedIn) throw Fail(401, Reason.BadUrl, "unknown client or user credentials")
        val issued = TokenResponse(UUID.randomUUID.toString, 3600, "password")
        synchronized(tokens(issued.access_token) = params.toMap.apply("username"))
        respond(exchange, 202, Some(js(issued)))
      case "api" :: "auth" :: "ping" :: Nil =>
        if (clientKnown(params)) respond(exchange, 202, Some(msg("pong")))
        else throw Fail(401, Reason.BadUrl, "unknown client credentials")
      case "api" :: "auth" :: "scopes" :: Nil =>
        respond(exchange, 200, Some(js(ScopeList(RoleType.values.map(_.name).toSet))))
      case "api" :: rest =>
        val caller = synchronized(token.flatMap(tokens.get)).getOrElse(throw Fail(401, Reason.BadUrl, "no valid token"))
        val r = Req(exchange.getRequestMethod, rest, params, body, headers, caller)
        val key = (r.method, rest)
        val out = synchronized(routes(r).applyOrElse(key, (_: (String, List[String])) => throw notFound(rest.mkString("/"))))
        respond(exchange, 200, Some(out))
      case _ => throw notFound(path.mkString("/"))
    } catch {
      case f: Fail => respond(exchange, f.status, Some(js(MessageResponse(f.reason, f.message))))
      case e: Exception => respond(exchange, 500, Some(js(MessageResponse(Reason.NotReady, e.toString))))
    }
  }
}
