/*
 * Defines a REST client: each SDK instance holds a token, an AuthRequest configuration, a header
 * builder and a paging setting, and has one nested object per resource whose methods turn
 * arguments into endpoint paths and form fields. Reads go through doGet, which builds the request,
 * adds the paging parameters and, when config.cache is set, sends it through the per-instance
 * cache in dict. send runs a request through a given verb, clears that whole cache on any status
 * below 300 and turns other statuses into a failed future holding an SDKException. The companion
 * object holds the wire types, JSON formats, the form encoder and the AuthRequest factory.
 */
package io.ralnovan.sdk

import java.net.URLEncoder
import java.util.UUID
import java.util.concurrent.TimeUnit

import com.github.benmanes.caffeine.cache.Caffeine
import enumeratum.{PlayJsonEnum, Enum, EnumEntry}
import io.ralnovan.util.rest.RestClient._
import io.ralnovan.util.rest.{ResponseData, RestClient, RestRequest, RestResponse}
import org.joda.time.{DateTime, DateTimeZone, Period}
import org.slf4j.{Logger, LoggerFactory}
import play.api.libs.functional.syntax._
import play.api.libs.json._

import scala.concurrent.{ExecutionContext, Future}
import scala.language.higherKinds

/**
 * Core SDK implementation
 */
case class SDK(
                token: SDK.TokenResponse,
                config: SDK.AuthRequest,
                override val headers: (SDK.AuthRequest, Option[String]) => Seq[(String, String)] =
                  (auth: SDK.AuthRequest, context: Option[String]) => Seq(
                    "Accept" -> "application/json",
                    "Accept-Encoding" -> "gzip,deflate",
                    "X-Realm" -> auth.domain,
                    "X-Version" -> "v1"
                  ) ++ {
                    import auth._
                    import java.util.Base64
                    import java.nio.charset.StandardCharsets.UTF_8

                    /**
                     * Basic credentials join clientId and clientSecret with a colon: clientId "a"
                     * and clientSecret "b" give "a:b", which Base64-encodes to "YTpi" and yields
                     * the header "Basic YTpi".
                     */
                    val crd = clientId + ":" + clientSecret
                    new String(Base64.getEncoder.encode(crd.getBytes(UTF_8))) match {
                      // Credentials are added only when the encoded text is non-blank. Otherwise
                      // only the fixed Accept, encoding, realm and version headers are sent.
                      case encoded if encoded.trim.nonEmpty =>
                        val b = Seq("Authorization" -> s"Basic $encoded")
                        // A context token is sent as a second header next to the Basic credentials
                        // and does not replace them. With no context, only Authorization is added.
                        context.fold(b) { token => b :+ ("Contextual-Authorization" -> token) }
                      case _ => Seq.empty
                    }
                  },
                override val paging: Paging = OffsetPaging(None, None),
                private val id: UUID = UUID.randomUUID()
              )(implicit executionContext: ExecutionContext) extends AppSDK with Memoizer {

  /**
   * Shared by every count() endpoint below, each of which decodes the body as a CountResult.
   */
  private def countResultConv: Converter[CountResult] = r => convertJsonBodyTo[CountResult](r)

  /**
   * copy builds a new instance, and that instance creates its own empty dict, so results cached
   * here are not visible through it. The token, config, headers and id carry over unchanged.
   */
  def withPaging(paging: OffsetPaging) = copy(paging = paging)

  /**
   * Evaluated on first use and then kept, so token is read once per instance.
   */
  lazy val access_token = token.access_token

  /**
   * Per-instance memo of GET results, keyed by request cache key. It holds futures, so concurrent
   * identical reads share one call. An entry expires 24 hours after it was last accessed, and send
   * empties the whole map after any successful call.
   */
  val dict = Caffeine
    .newBuilder()
    .expireAfterAccess(24, TimeUnit.HOURS)
    .build[String, Future[RestResponse[Any]]]()

  /**
   * A converter turns the raw string response into a typed one. The nested objects define one per
   * result type and hand it to doGet.
   */
  type Converter[T] = RestResponse[String] => RestResponse[T]

  /**
   * Resolves to the decoded body, or to None when the converted response has no body. The debug
   * flag is only passed into the request.
   */
  override def doGet[T](endpoint: String,
                        params: Seq[(String, String)],
                        converter: RestResponse[String] => RestResponse[T],
                        debug: Boolean = false): Future[Option[T]] = {
    // Declared with def, so each use rebuilds the request from the endpoint. The caller's params
    // come first and paging.params are appended after them.
    def req: RestRequest = makeRequest(endpoint)
      .setDebug(debug)
      .withQueryParams((params ++ paging.params): _*)

    val f =
      // With caching on, an identical request within the expiry window returns the stored future
      // instead of calling again. With caching off, each call goes straight to makeTheCall.
      if (config.cache) memoize(req, converter)
      else makeTheCall(req, converter)

    f map (_.response.body)
  }

  /**
   * Runs the request through verb. For statuses below 300 it resolves to the converted response
   * data; otherwise it resolves to a failed future. Nothing here retries or caches.
   */
  override def send[T](req: RestRequest,
                       verb: (RestRequest) => Future[RestResponse[String]],
                       failureMsg: String,
                       converter: (RestResponse[String]) => RestResponse[T])
                      (implicit f: Format[T]): Future[ResponseData[T]] = {
    verb(req) flatMap {
      // Any status below 300 counts as success, including 1xx. Every status of 300 or above takes
      // the failure branch.
      case resp if resp.response.status < 300 =>
        // Each successful send drops every cached GET of this instance, not only those for the
        // touched endpoint, so later reads fetch fresh data.
        dict.invalidateAll()
        Future.successful(converter(resp).response)
      case errResp =>
        // The error body is parsed as a MessageResponse so callers can read its reason. The
        // exception message also carries the raw body, or "No response" when there is none;
        // failureMsg "x" with body "y" becomes "x; y".
        val rr: RestResponse[SDK.MessageResponse] = SDK.convertMessageResponse(errResp)
        Future.failed(SDK.SDKException(s"$failureMsg; ${errResp.response.body.getOrElse("No response")}", rr.response))
    }
  }

  /**
   * Drops each pair whose value is None and unwraps the rest, keeping their order: Seq("a" ->
   * Some("1"), "b" -> None) gives Seq("a" -> "1"). This is how optional form fields are sent only
   * when present.
   */
  private def keepNonOptional(items: Seq[(String, Option[String])]): Seq[(String, String)] =
    items.map { case (k, v) => v.map(k -> _) }.flatten

  object Aggregable {
    private def aggConv: Converter[MetadataEntity] = r => convertJsonBodyTo[MetadataEntity](r)
    def listConv: Converter[Seq[MetadataEntity]] = r => convertJsonBodyTo[Seq[MetadataEntity]](r)

    def get(id: UUID): Future[Option[MetadataEntity]] = doGet(s"aggregables/$id", Seq.empty, aggConv)
    /**
     * List methods here and below map a missing body to an empty Seq, so callers never get None
     * for a list.
     */
    def find(search: String): Future[Seq[MetadataEntity]] = doGet(s"aggregables/find", Seq("search" -> search), listConv).map(_.getOrElse(Seq.empty))
    def copyChannel(channel: String, fromType: EntityType, from: UUID, toType: EntityType, to: UUID): Future[ResponseData[SDK.UpdateResponse]] =
      doPut(s"aggregables/copy/$channel/$fromType/$from/$toType/$to", Seq.empty)
  }

  object Aggregation {
    private def aggConv: Converter[Aggregation] = r => convertJsonBodyTo[Aggregation](r)
    def seqAggConv: Converter[Seq[Aggregation]] = r => convertJsonBodyTo[Seq[Aggregation]](r)

    def count(): Future[Option[CountResult]] = doGet("aggregations/count", Seq.empty, countResultConv)
    def get(): Future[Seq[Aggregation]] = doGet(s"aggregations/all", Seq.empty, seqAggConv).map(_.getOrElse(Seq.empty))
    def get(id: UUID): Future[Option[Aggregation]] = doGet(s"aggregations/$id", Seq.empty, aggConv)
    /**
     * The ids go into the path joined by commas, in the Set's iteration order. An empty Set leaves
     * the path ending in "for/".
     */
    def get(ids: Set[UUID]): Future[Seq[Aggregation]] = doGet(s"aggregations/for/${ids.mkString(",")}", Seq.empty, seqAggConv).map(_.getOrElse(Seq.empty))
    def getAllAffectedForAssetAndChannel(entityId: UUID, channelKey: String): Future[Seq[Aggregation]] =
      doGet(s"aggregations/for/asset/$entityId/$channelKey/all", Seq.empty, seqAggConv).map(_.getOrElse(Seq.empty))
    def getAllAffectedForAsset(entityId: UUID): Future[Seq[Aggregation]] =
      doGet(s"aggregations/for/asset/$entityId/all", Seq.empty, seqAggConv).map(_.getOrElse(Seq.empty))
    def getForEntity(entityType: EntityType, entityId: UUID): Future[Seq[Aggregation]] =
      doGet(s"aggregations/for/$entityType/$entityId", Seq.empty, seqAggConv).map(_.getOrElse(Seq.empty))

    /**
     * Unlike get(ids), the label ids are sent as one comma-joined query parameter named ids.
     */
    def getAllForLabelIds(ids: Set[UUID]): Future[Option[CombinedLabelAggregations]] =
    doGet(s"aggregations/for/labels/combined", Seq("ids" -> ids.mkString(",")), resp => convertJsonBodyTo[CombinedLabelAggregations](resp))

    def add(entityType: EntityType,
            entityId: UUID,
            name: String,
            channel: String,
            period: Period,
            unitFamily: String,
            unit: String,
            description: Option[String] = None,
            startDate: Option[DateTime] = None,
            endDate: Option[DateTime] = None,
            timeZone: Option[DateTimeZone] = None,
            customMeasures: Option[List[String]] = None,
            filter: Option[String] = None
           ): Future[ResponseData[Aggregation]] = {

      // Optional fields, converted to strings; keepNonOptional later drops those left as None.
      // customMeasures is sent as one comma-joined value under the key "customMeasures[]".
      val optQuantities: Seq[(String, Option[String])] = Seq(
        "description" -> description,
        "startDate" -> startDate.map(_.toString),
        "endDate" -> endDate.map(_.toString),
        "timeZone" -> timeZone.map(_.getID),
        "customMeasures[]" -> customMeasures.map(_.mkString(",")),
        "filter" -> filter
      )
      // The entity type is lowercased for the path. The five required fields always come before
      // the optional ones in the form.
      doPost(s"aggregations/for/${entityType.toString.toLowerCase}/$entityId",
        Seq(
          "name" -> name,
          "channel" -> channel,
          "period" -> period.toString,
          "unitFamily" -> unitFamily,
          "unit" -> unit
        ) ++ keepNonOptional(optQuantities)
      )
    }

    def updateActivationPeriod(id: UUID, startDate: Option[DateTime], endDate: Option[DateTime]): Future[ResponseData[SDK.UpdateResponse]] = {
      // Unlike the keepNonOptional pattern, both keys are always sent, with a None date becoming
      // an empty string. For example, startDate None and endDate Some(d) send startDate "" and
      // endDate d.toString.
      val vals = Seq(
        "startDate" -> startDate,
        "endDate" -> endDate)
        .map { case (k, v) => k -> v.map(_.toString).getOrElse("") }
      doPut(s"aggregations/$id/activation-period", vals)
    }

    def updateDescription(id: UUID, description: String): Future[ResponseData[SDK.UpdateResponse]] =
      doPut(s"aggregations/$id/description", Seq("description" -> description))

    def delete(id: UUID): Future[ResponseData[String]] = doDelete(s"aggregations/$id")
    def delete(entityType: EntityType, entityId: UUID): Future[ResponseData[String]] =
      doDelete(s"aggregations/for/${entityType.toString.toLowerCase}/$entityId")
  }

  object Asset {
    private def assetConv: Converter[Asset] = r => convertJsonBodyTo[Asset](r)
    def assetListConv: Converter[Seq[Asset]] = r => convertJsonBodyTo[Seq[Asset]](r)
    private def assetWithPropsConv: Converter[AssetWithChannelsAndProps] = r => convertJsonBodyTo[AssetWithChannelsAndProps](r)

    def count() = doGet("assets/count", Seq.empty, countResultConv)
    def get() = doGet("assets/all", Seq.empty, assetListConv).map(_.getOrElse(Seq.empty))
    def get(id: UUID) = doGet(s"assets/$id", Seq.empty, assetConv)
    def getWithChannelsAndProperties(id: UUID) = doGet(s"assets/$id", Seq("expand" -> "true"), assetWithPropsConv)
    /**
     * The withChannel query is written into the endpoint text itself. The params passed to doGet
     * therefore stay empty, and only the paging params are added on top.
     */
    def getForAggregation(id: UUID, channel: Option[String]) = {
      val s = channel match {
        case Some(c) => s"aggregations/$id/assets/all?withChannel=$c"
        case None => s"aggregations/$id/assets/all"
      }
      doGet(s, Seq.empty, assetListConv).map(_.getOrElse(Seq.empty))
    }
    /**
     * The names are joined by commas into one path segment as given, with no URL encoding.
     */
    def getForName(names: Seq[String]) = doGet(s"assets/all/${names.mkString(",")}", Seq.empty, assetListConv).map(_.getOrElse(Seq.empty))
    def find(query: String) = doGet("assets/find", Seq("query" -> query), assetListConv).map(_.getOrElse(Seq.empty))
    def add(name: String, description: Option[String] = None, latitude: Option[Double] = None, longitude: Option[Double] = None, timeZone: Option[DateTimeZone] = None): Future[ResponseData[Asset]] = {
      val optQuantities = Seq(
        "description" -> description,
        "latitude" -> latitude.map(_.toString),
        "longitude" -> longitude.map(_.toString),
        "timeZone" -> timeZone.map(_.getID)
      )

      doPost("assets", Seq("name" -> name) ++ keepNonOptional(optQuantities))
    }
    /**
     * Sends the updates as a JSON body wrapped in AssetCloneForm together with the source id. The
     * result is the second element of the pair that doPutJson returns.
     */
    def clone(id: UUID, updates: Seq[AssetUpdate]): Future[ResponseData[SDK.MessageResponse]] = doPutJson("assets/all", AssetCloneForm(updates, id))._2
    def update(id: UUID, name: String, description: Option[String] = None, latitude: Option[Double] = None, longitude: Option[Double] = None): Future[ResponseData[SDK.UpdateResponse]] = {
      val optQuantities = Seq(
        "description" -> description,
        "latitude" -> latitude.map(_.toString),
        "longitude" -> longitude.map(_.toString)
      )
      // name is always sent; description and the coordinates are sent only when present, so an
      // omitted field is left out of the form.
      doPut(s"assets/$id", Seq("name" -> name) ++ keepNonOptional(optQuantities))
    }

    def move(id: UUID, latitude: Double, longitude: Double): Future[ResponseData[SDK.UpdateResponse]] = {
      // Both coordinates are required and sent as Double.toString text; 51.5 becomes "51.5".
      doPut(s"assets/$id/move", Seq("latitude" -> latitude.toString, "longitude" -> longitude.toString))
    }

    def delete(id: UUID) = doDelete(s"assets/$id")
  }

  object AssetProperty {
    private def propWrapConv: Converter[AssetPropertiesList] = r => convertJsonBodyTo[AssetPropertiesList](r)
    private def propTypeWrapConv: Converter[AssetPropertyTypesList] = r => convertJsonBodyTo[AssetPropertyTypesList](r)

    /**
     * The endpoint wraps properties in a list type. Its data field is unwrapped here, and a
     * missing body gives an empty Seq.
     */
    def get(id: UUID): Future[Seq[AssetProperty]] = doGet(s"assets/$id/property/all", Seq.empty, propWrapConv).map(_.map(_.data).getOrElse(Seq.empty))
    def types(id: UUID): Future[Seq[AssetPropertyTypeResponse]] = doGet(s"assets/$id/property/types", Seq.empty, propTypeWrapConv).map(_.map(_.data).getOrElse(Seq.empty))
    def add(id: UUID, typeKey: String, name: String, value: String, description: Option[String] = None): Future[ResponseData[Asset]] =
      // description is always sent, as an empty string when None, instead of being left out as
      // keepNonOptional would do.
      doPost(s"assets/$id/property", Seq("typeKey" -> typeKey, "name" -> name, "value" -> value, "description" -> description.getOrElse("")))
    def update(id: UUID, name: String, value: String, description: Option[String]): Future[ResponseData[SDK.UpdateResponse]] =
      doPut(s"assets/$id/property/$name", Seq("value" -> value, "description" -> description.getOrElse("")))
    def delete(id: UUID, name: String) = doDelete(s"assets/$id/property/$name")
  }

  object Channel {
    private def chanConv: Converter[Channel] = r => convertJsonBodyTo[Channel](r)
    private def chanWrapConv: Converter[Seq[Channel]] = r => convertJsonBodyTo[Seq[Channel]](r)

    def get(id: UUID): Future[Seq[Channel]] = doGet(s"assets/$id/channel/all", Seq.empty, chanWrapConv).map(_.getOrElse(Seq.empty))
    def get(id: UUID, key: String): Future[Option[Channel]] = doGet(s"assets/$id/channel/$key", Seq.empty, chanConv)
    /**
     * The only doGet call in this class that passes debug = true.
     */
    def getDerived(id: UUID, key: String): Future[Seq[Channel]] = doGet(s"assets/$id/channel/derived/from/$key", Seq.empty, chanWrapConv, true).map(_.getOrElse(Seq.empty))
    def add(id: UUID, key: String, label: String, unitFamily: String, unit: String, interval: Long, description: Option[String] = None, expression: Option[String] = None): Future[ResponseData[Channel]] = {
      doPost(s"assets/$id/channel",
        Seq(
          "key" -> key,
          "label" -> label,
          "unitFamily" -> unitFamily,
          "unit" -> unit,
          "interval" -> interval.toString
        ) ++ keepNonOptional(Seq(
          "description" -> description,
          "expression" -> expression
        )))
    }
    def update(id: UUID, key: String, label: String, description: Option[String]): Future[ResponseData[SDK.UpdateResponse]] =
      // update and delete address the channel as assets/<id>/<key>, without the channel segment
      // used by the reads above.
      doPut(s"assets/$id/$key", Seq("label" -> label) ++ keepNonOptional(Seq("description" -> description)))
    def delete(id: UUID, key: String) = doDelete(s"assets/$id/$key")
  }

  object Entity {
    private def aggConv: Converter[MetadataEntity] = r => convertJsonBodyTo[MetadataEntity](r)
    def listConv: Converter[Seq[MetadataEntity]] = r => convertJsonBodyTo[Seq[MetadataEntity]](r)

    def get(id: UUID): Future[Option[MetadataEntity]] = doGet(s"entities/$id", Seq.empty, aggConv)
    def find(search: String): Future[Seq[MetadataEntity]] = doGet(s"entities/find", Seq("search" -> search), listConv).map(_.getOrElse(Seq.empty))
  }

  object Events {
    private def listConv: Converter[EventsList] = r => convertJsonBodyTo[EventsList](r)

    def add(
             foreignId: String,
             entryDate: DateTime,
             description: Option[String],
             location: Option[UUID],
             assets: Option[Seq[UUID]],
             props: Map[String, String]): Future[ResponseData[Event]] = {
      // Fixed fields come first, then the optional fields that are present, then each props pair
      // as its own form field. Props keys are not checked, so a key named like a fixed field is
      // sent twice.
      val opts = Seq(
        "foreignId" -> foreignId,
        "entryDate" -> entryDate.toString
      ) ++ keepNonOptional(Seq(
        "description" -> description,
        "location" -> location.map(_.toString),
        "assets" -> assets.map(_.mkString(","))
      )) ++ props
      doPost(s"events/add", opts)
    }

    def addEntry(
                  eventId: UUID,
                  stage: Lifecycle,
                  entryDate: DateTime,
                  description: Option[String],
                  location: Option[UUID],
                  assets: Seq[UUID],
                  props: Map[String, String]): Future[ResponseData[Event]] = {
      // Unlike in add, assets is required here and always sent, as an empty string when the Seq is
      // empty. stage is sent by its name.
      val opts = Seq(
        "entryDate" -> entryDate.toString,
        "eventId" -> eventId.toString,
        "assets" -> assets.mkString(","),
        "stage" -> stage.name
      ) ++ keepNonOptional(Seq(
        "description" -> description,
        "location" -> location.map(_.toString)
      )) ++ props
      doPost(s"events/add/$eventId", opts)
    }

    /**
     * The EventsList wrapper is unwrapped to its data; a missing body gives an empty Seq.
     */
    def all: Future[Seq[Event]] = doGet("events/all", Seq.empty, listConv).map(_.map(_.data).getOrElse(Seq.empty))
  }

  object EventIndices {
    private def listConv: Converter[TenantProperties] = r => convertJsonBodyTo[TenantProperties](r)

    /**
     * Returns the dictionary's properties map, or an empty Map when the body is missing.
     */
    def all: Future[Map[String, TenantProperty]] = doGet("events/dictionary/all", Seq.empty, listConv).map(_.map(_.properties).getOrElse(Map.empty))

    def add(index: Int, value: String, dataType: PropertyDataType): Future[ResponseData[TenantProperty]] = {
      val opts = Seq(
        "value" -> value,
        "dataType" -> dataType.name
      )
      // The index is part of the path; only value and the data type's name go in the form.
      doPut(s"events/dictionary/$index", opts)
    }

    def addMany(values: Seq[(String, PropertyDataType)]): Future[ResponseData[Map[String, TenantProperty]]] = {
      // The pairs are sent as two parallel comma-joined lists, linked by position. Seq(("a", t1),
      // ("b", t2)) sends values "a,b" and dataTypes t1.name and t2.name joined the same way.
      val opts = Seq(
        "values" -> values.map(_._1).mkString(","),
        "dataTypes" -> values.map(_._2.name).mkString(",")
      )
      // The response is decoded as TenantProperties, then its body is replaced by the inner
      // properties map; status and the other ResponseData fields are kept.
      doPut[TenantProperties](s"events/dictionary", opts).map(rd => rd.copy(body = rd.body.map(_.properties)))
    }

    def delete(key: Int) = doDelete(s"events/dictionary/$key")
  }

  object GroupRequest {
    private def singleConv: Converter[GroupRequest] = r => convertJsonBodyTo[GroupRequest](r)
    def listConv: Converter[Seq[GroupRequest]] = r => convertJsonBodyTo[Seq[GroupRequest]](r)

    def get(): Future[Seq[GroupRequest]] = doGet(s"group/requests", Seq.empty, listConv).map(_.getOrElse(Seq.empty))
    def approved(): Future[Seq[GroupRequest]] = doGet(s"group/requests/approved", Seq.empty, listConv).map(_.getOrElse(Seq.empty))
    def denied(): Future[Seq[GroupRequest]] = doGet(s"group/requests/denied", Seq.empty, listConv).map(_.getOrElse(Seq.empty))
    def create(username: String, group: UUID): Future[ResponseData[GroupRequest]] = doPost(s"group/requests", Seq("username" -> username, "group" -> group.toString))
    /**
     * The Format for DateTime is passed explicitly as dtFormat instead of being found implicitly;
     * deny does the same.
     */
    def approve(id: UUID): Future[ResponseData[DateTime]] = doPut[DateTime](s"group/requests/approve/$id", Seq.empty)(dtFormat)
    def deny(id: UUID): Future[ResponseData[DateTime]] = doPut[DateTime](s"group/requests/deny/$id", Seq.empty)(dtFormat)
    def delete(id: UUID): Future[ResponseData[String]] = doDelete(s"group/requests/$id")
  }

  object Label {
    private def labelConv: Converter[Label] = r => convertJsonBodyTo[Label](r)
    def labelWrapConv: Converter[LabelList] = r => convertJsonBodyTo[LabelList](r)
    private def labelSubtreeConv: Converter[LabelSubtree] = r => convertJsonBodyTo[LabelSubtree](r)

    def count(): Future[Option[CountResult]] = doGet("labels/count", Seq.empty, countResultConv)
    def get(): Future[Seq[Label]] = doGet("labels/all", Seq.empty, labelWrapConv).map(_.map(_.data).getOrElse(Seq.empty))
    def get(id: UUID): Future[Option[Label]] = doGet(s"labels/$id", Seq.empty, labelConv)
    def getForAsset(id: UUID): Future[Seq[Label]] = doGet(s"assets/$id/labels", Seq.empty, labelWrapConv).map(_.map(_.data).getOrElse(Seq.empty))
    def roots: Future[Seq[Label]] = doGet("labels/roots", Seq.empty, labelWrapConv).map(_.map(_.data).getOrElse(Seq.empty))
    def find(query: String): Future[Seq[Label]] = doGet("labels/find", Seq("query" -> query), labelWrapConv).map(_.map(_.data).getOrElse(Seq.empty))
    def subtree(id: UUID): Future[Option[LabelSubtree]] = doGet(s"labels/$id/subtree", Seq.empty, labelSubtreeConv)
    def children(id: UUID): Future[Seq[Label]] = doGet(s"labels/$id/children", Seq.empty, labelWrapConv).map(_.map(_.data).getOrElse(Seq.empty))
    /**
     * These two reuse Asset.assetListConv and Aggregation.seqAggConv, so their results decode as
     * the same types as the Asset and Aggregation list reads.
     */
    def allAssets(id: UUID): Future[Seq[Asset]] = doGet(s"labels/$id/assets/with/descendants", Seq.empty, Asset.assetListConv).map(_.getOrElse(Seq.empty))
    def assetAggregations(id: UUID): Future[Seq[Aggregation]] = doGet(s"labels/$id/assets/aggregations", Seq.empty, Aggregation.seqAggConv).map(_.getOrElse(Seq.empty))

    /**
     * Only name is required. parent, type, tree and expression are sent only when present, with
     * UUIDs in their string form.
     */
    def add(name: String, description: Option[String], parentId: Option[UUID], typeId: Option[UUID], treeId: Option[UUID], expression: Option[String]): Future[ResponseData[Label]] = {
      doPost(s"labels",
        Seq("name" -> name) ++ keepNonOptional(Seq(
          "description" -> description,
          "parent" -> parentId.map(_.toString),
          "type" -> typeId.map(_.toString),
          "tree" -> treeId.map(_.toString),
          "expression" -> expression)))
    }

    def addChannel(id: UUID, key: String, label: String, description: Option[String], unitFamily: String, unit: String, interval: Long): Future[ResponseData[SDK.UpdateResponse]] = {
      doPut(s"labels/$id/channels", Seq(
        "key" -> key,
        "label" -> label,
        "unitFamily" -> unitFamily,
        "unit" -> unit,
        "interval" -> interval.toString) ++ keepNonOptional(Seq("description" -> description)))
    }

    /**
     * All asset ids travel as one comma-joined field, and an empty Seq sends assetIds as an empty
     * string. The dates are sent only when given.
     */
    def addAssets(id: UUID, assetIds: Seq[UUID], startDate: Option[DateTime], endDate: Option[DateTime]): Future[ResponseData[SDK.UpdateResponse]] = {
      doPut(s"labels/$id/assets", Seq("assetIds" -> assetIds.mkString(",")) ++ keepNonOptional(Seq(
        "startDate" -> startDate.map(_.toString),
        "endDate" -> endDate.map(_.toString))))
    }

    def update(id: UUID, name: String, description: Option[String], labelType: Option[UUID]): Future[ResponseData[SDK.UpdateResponse]] =
      doPut(s"labels/$id", Seq("name" -> name) ++ keepNonOptional(Seq("description" -> description, "type" -> labelType.map(_.toString))))
    def addParent(id: UUID, parent: UUID): Future[ResponseData[SDK.UpdateResponse]] = doPut(s"labels/$id/parent/$parent", Seq.empty)
    def delete(id: UUID): Future[ResponseData[String]] = doDelete(s"labels/$id")
    def removeAsset(id: UUID, assetId: UUID): Future[ResponseData[String]] = doDelete(s"labels/$id/asset/$assetId")
  }

  object LabelGroup {
    private def labelGroupsConv: Converter[LabelGroup] = r => convertJsonBodyTo[LabelGroup](r)
    private def labelGroupsWrapConv: Converter[LabelGroupsList] = r => convertJsonBodyTo[LabelGroupsList](r)

    def count(): Future[Option[CountResult]] = doGet("label/groups/count", Seq.empty, countResultConv)
    def get(): Future[Seq[LabelGroup]] = doGet("label/groups/all", Seq.empty, labelGroupsWrapConv).map(_.map(_.data).getOrElse(Seq.empty))
    /**
     * A UUID is accepted here as an expression: get(id) sends id.toString through byExpression.
     */
    def get(id: UUID) = byExpression(id.toString)
    /**
     * The expression is URL-encoded with form rules before it goes into the path, so a space
     * becomes "+" and "/" becomes "%2F". For example, "a b" gives label/groups/a+b.
     */
    def byExpression(expr: String) = doGet(s"label/groups/${URLEncoder.encode(expr, "UTF-8")}", Seq.empty, labelGroupsConv)
    def assetsFor(idOrExpression: String) = doGet(s"label/groups/${URLEncoder.encode(idOrExpression, "UTF-8")}/assets", Seq.empty, Asset.assetListConv).map(_.getOrElse(Seq.empty))
    def aggregationsFor(idOrExpression: String) = doGet(s"label/groups/${URLEncoder.encode(idOrExpression, "UTF-8")}/asset/aggregations", Seq.empty, Aggregation.seqAggConv).map(_.getOrElse(Seq.empty))
    def delete(id: UUID) = doDelete(s"label/groups/$id")
    def create(expression: String, name: Option[String] = None): Future[ResponseData[LabelGroup]] = doPost(s"label/groups", Seq("expression" -> expression) ++ keepNonOptional(Seq("name" -> name)))

    def addChannel(id: UUID, key: String, label: String, description: Option[String], unitFamily: String, unit: String, interval: Long): Future[ResponseData[SDK.UpdateResponse]] = {
      doPut(s"label/groups/$id/channels", Seq(
        "key" -> key,
        "label" -> label,
        "unitFamily" -> unitFamily,
        "unit" -> unit,
        "interval" -> interval.toString) ++ keepNonOptional(Seq("description" -> description)))
    }
  }

  object LogChannel {
    private def chanConv: Converter[LogChannel] = r => convertJsonBodyTo[LogChannel](r)
    private def chanWrapConv: Converter[Seq[LogChannel]] = r => convertJsonBodyTo[Seq[LogChannel]](r)
    private def patternWrapConv: Converter[Seq[GrokPattern]] = r => convertJsonBodyTo[Seq[GrokPattern]](r)

    def getPatterns: Future[Seq[GrokPattern]] = doGet("logs/patterns", Seq.empty, patternWrapConv).map(_.getOrElse(Seq.empty))
    def get(id: UUID): Future[Seq[LogChannel]] = doGet(s"logs/$id/channel/all", Seq.empty, chanWrapConv).map(_.getOrElse(Seq.empty))
    def get(id: UUID, key: String): Future[Option[LogChannel]] = doGet(s"logs/$id/channel/$key", Seq.empty, chanConv)
    def add(id: UUID, key: String, label: String, description: Option[String] = None, expression: Option[String] = None,
            unit: Option[String] = None, unitFamilyId: Option[Int] = None, timestampFormat: Option[String] = None,
            timeZone: Option[String] = None): Future[ResponseData[LogChannel]] =
      // The expression argument is sent under the key parseExpression. key and label are required;
      // the other fields appear only when present.
      doPost(s"logs/$id/channel",
        Seq(
          "key" -> key,
          "label" -> label
        ) ++ keepNonOptional(Seq(
          "description" -> description,
          "parseExpression" -> expression,
          "unit" -> unit,
          "unitFamilyId" -> unitFamilyId.map(_.toString),
          "timestampFormat" -> timestampFormat,
          "timeZone" -> timeZone)))
    def update(id: UUID, key: String, label: String, description: Option[String], timestampFormat: Option[String] = None): Future[ResponseData[SDK.UpdateResponse]] =
      doPut(s"logs/$id/$key", Seq("label" -> label) ++ keepNonOptional(Seq("description" -> description, "timestampFormat" -> timestampFormat)))
    def delete(id: UUID, key: String) = doDelete(s"logs/$id/$key")
    /**
     * The white list, when given, is sent as one comma-joined field in the Set's iteration order.
     */
    def addDataPipe(id: UUID, key: String, targetAsset: UUID, targetChannel: String, sourceIndex: String, unitWhiteList: Option[Set[String]] = None): Future[ResponseData[SDK.UpdateResponse]] =
      doPut(s"logs/$id/$key/pipes", Seq(
        "targetAsset" -> targetAsset.toString,
        "targetChannel" -> targetChannel,
        "sourceIndex" -> sourceIndex) ++ keepNonOptional(Seq("unitWhiteList" -> unitWhiteList.map(_.mkString(",")))))
    def removeDataPipe(id: UUID, key: String, targetAsset: UUID, targetChannel: String, sourceIndex: String): Future[ResponseData[String]] =
      doDelete(s"logs/$id/$key/pipes/$targetAsset/$targetChannel/$sourceIndex")
  }

  /**
   * Endpoint logic shared by label types whose paths differ only by a segment derived from typ.
   * singleConv decodes one item; multiConv decodes a list wrapper whose data field is unwrapped.
   */
  final protected class LabelTypeLogic[T, U <: LabelTypesList[T]](val typ: LabelTypeType,
                                                                   val singleConv: Converter[T],
                                                                   val multiConv: Converter[U])
                                                                  (implicit f: Format[T]) {

    /**
     * The lowercased type name plus "s": a name such as "Node" gives "nodes" and paths like
     * label/nodes/all. It is lazy, so typ is read on the first request.
     */
    lazy val context = typ.name.toLowerCase + "s"

    def count(): Future[Option[CountResult]] = doGet(s"label/$context/count", Seq.empty, countResultConv)
    def get: Future[Seq[T]] = doGet(s"label/$context/all", Seq.empty, multiConv).map(_.map(_.data).getOrElse(Seq.empty))
    def get(id: UUID): Future[Option[T]] = doGet(s"label/$context/$id", Seq.empty, singleConv)
    def labels(id: UUID): Future[Seq[Label]] = doGet(s"label/$context/$id/labels", Seq.empty, Label.labelWrapConv).map(_.map(_.data).getOrElse(Seq.empty))
    def findLabels(id: UUID, query: String): Future[Seq[Label]] = doGet(s"label/$context/$id/labels/find", Seq("query" -> query), Label.labelWrapConv).map(_.map(_.data).getOrElse(Seq.empty))
    def find(query: String): Future[Seq[T]] = doGet(s"label/$context/find", Seq("query" -> query), multiConv).map(_.map(_.data).getOrElse(Seq.empty))
    def add(name: String, description: Option[String]): Future[ResponseData[T]] =
      doPost(s"label/$context", Seq("name" -> name) ++ keepNonOptional(Seq("description" -> description)))
    def update(id: UUID, name: String, description: Option[String]): Future[ResponseData[SDK.UpdateResponse]] =
      doPut(s"label/$context/$id", Seq("name" -> name) ++ keepNonOptional(Seq("description" -> description)))
    def delete(id: UUID): Future[ResponseData[String]] = doDelete(s"label/$context/$id")
  }

  /**
   * One instance per label type, created on first use. Both use LabelTypeLogic and differ only in
   * type and decoders.
   */
  lazy val LabelNode = new LabelTypeLogic[LabelNode, LabelNodesList](LabelTypeType.Node,
    r => convertJsonBodyTo[LabelNode](r), r => convertJsonBodyTo[LabelNodesList](r))
  lazy val LabelTree = new LabelTypeLogic[LabelTree, LabelTreesList](LabelTypeType.Tree,
    r => convertJsonBodyTo[LabelTree](r), r => convertJsonBodyTo[LabelTreesList](r))

  object Pattern {
    private def patternWrapConv: Converter[PatternsList] = r => convertJsonBodyTo[PatternsList](r)

    def count(): Future[Option[CountResult]] = doGet("patterns/count", Seq.empty, countResultConv)
    def get(): Future[Seq[Pattern]] = doGet("patterns/all", Seq.empty, patternWrapConv).map(_.map(_.data).getOrElse(Seq.empty))
    def get(id: UUID): Future[Option[Pattern]] = doGet(s"patterns/$id", Seq.empty, resp => convertJsonBodyTo[Pattern](resp))
    def getForSource(entityType: EntityType, entityId: UUID) =
      doGet(s"patterns/for/$entityType/$entityId", Seq.empty, patternWrapConv).map(_.map(_.data).getOrElse(Seq.empty))

    def getForSourceWithChannel(entityType: EntityType,
                                entityId: UUID,
                                channelKey: String,
                                requiresAggregation: Option[Boolean] = None) = {

      // The requiresAggregation flag is written into the endpoint as a query string only when
      // given; Some(true) appends ?requiresAggregation=true.
      val t = requiresAggregation match {
        case Some(ra) => s"patterns/for/${entityType.toString.toLowerCase}/$entityId/$channelKey?requiresAggregation=${ra.toString}"
        case None => s"patterns/for/${entityType.toString.toLowerCase}/$entityId/$channelKey"
      }

      doGet(t, Seq.empty, patternWrapConv).map(_.map(_.data).getOrElse(Seq.empty))
    }

    /**
     * The samples are serialized to one JSON string and sent as a single form field next to name.
     */
    def add(name: String, samples: Seq[PatternElement], description: Option[String] = None): Future[ResponseData[Pattern]] = {
      doPost("patterns",
        Seq("name" -> name, "samples" -> Json.stringify(Json.toJson(samples))) ++
          keepNonOptional(Seq("description" -> description)))
    }
    def addSource(
                   id: UUID,
                   channelKey: String,
                   entityType: EntityType,
                   entityId: UUID,
                   enabled: Option[Boolean] = None,
                   algorithm: PatternAlgorithm = PatternAlgorithm.DTW,
                   threshold: Option[BigDecimal] = None,
                   validationThreshold: Option[BigDecimal] = None): Future[ResponseData[SDK.UpdateResponse]] =
      // entityType and algorithm are sent by name, and algorithm falls back to DTW when omitted.
      // enabled and the thresholds are sent only when given, as BigDecimal.toString text such as
      // "0.5".
      doPut(s"patterns/$id/sources",
        Seq(
          "channelKey" -> channelKey,
          "entityType" -> entityType.name,
          "entityId" -> entityId.toString,
          "algorithm" -> algorithm.name
        ) ++ keepNonOptional(Seq(
          "enabled" -> enabled.map(_.toString),
          "threshold" -> threshold.map(_.toString),
          "validationThreshold" -> validationThreshold.map(_.toString)
        )))

    def updateThreshold(id: UUID, channelKey: String, entityType: EntityType, entityId: UUID, threshold: BigDecimal): Future[ResponseData[SDK.UpdateResponse]] =
      // Unlike in addSource, the source is identified in the path, and only the new threshold goes
      // in the form.
      doPut(s"patterns/$id/threshold/for/$entityType/$entityId/$channelKey",
        Seq("threshold" -> threshold.toString))

    def updateValidationThreshold(id: UUID, channelKey: String, entityType: EntityType, entityId: UUID, threshold: BigDecimal): Future[ResponseData[SDK.UpdateResponse]] =
      doPut(s"patterns/$id/validation/for/$entityType/$entityId/$channelKey",
        Seq("threshold" -> threshold.toString))

    /**
     * The path puts from before source: patterns/<from>/sources/<source>.
     */
    def removeSource(source: UUID, from: UUID) = doDelete(s"patterns/$from/sources/$source")
    def delete(id: UUID) = doDelete(s"patterns/$id")
  }

  object UnitFamilies {

    private def unitConversions: Converter[UnitFamilyConversionsList] = r => convertJsonBodyTo[UnitFamilyConversionsList](r)
    private def unitConversion: Converter[UnitFamilyConversions] = r => convertJsonBodyTo[UnitFamilyConversions](r)
    private def unitFamilies: Converter[UnitFamilyList] = r => convertJsonBodyTo[UnitFamilyList](r)
    private def unitFamily: Converter[UnitFamily] = r => convertJsonBodyTo[UnitFamily](r)

    /**
     * The list reads here unwrap their wrapper's data and give an empty Seq when the body is
     * missing. The single lookups return None instead.
     */
    def conversions(): Future[Seq[UnitFamilyConversions]] = doGet("unit/family/conversions", Seq.empty, unitConversions).map(_.map(_.data).getOrElse(Seq.empty))
    def conversionsForFamily(family: String): Future[Option[UnitFamilyConversions]] = doGet(s"unit/family/conversions/$family", Seq.empty, unitConversion)
    def all = doGet("unit/family/all", Seq.empty, unitFamilies).map(_.map(_.data).getOrElse(Seq.empty))
    def forFamily(familyKey: String): Future[Option[UnitFamily]] = doGet(s"unit/family/for/$familyKey", Seq.empty, unitFamily)

  }

}

object SDK {
  final case class AuthenticationException(message: String) extends Exception(message)

  val log: Logger = LoggerFactory.getLogger("io.ralnovan.sdk")

  /*
    --- Authentication and Authorization
   */

  final case class TokenResponse(access_token: String, expires_in: Int, grant_type: String)
  object TokenResponse {
    /**
     * The Play JSON format is derived from the case class fields, so JSON keys match field names
     * such as access_token.
     */
    implicit val oFormat: OFormat[TokenResponse] = Json.format[TokenResponse]
  }

  sealed abstract class Reason(val name: String) extends EnumEntry

  /**
   * Entries are read from and written to JSON by name through PlayJsonEnum.
   */
  object Reason extends Enum[Reason] with PlayJsonEnum[Reason] {
    case object Info extends Reason("Info")
    case object BadUrl extends Reason("BadUrl")
    case object ObjectNotFound extends Reason("ObjectNotFound")
    case object NotReady extends Reason("NotReady")

    /**
     * Option(in) turns a null input into None before the lookup. Any other string must equal an
     * entry's name exactly, so "info" gives None while "Info" gives Some(Info).
     */
    def find(in: String): Option[Reason] = Option(in) flatMap withNameOption
    /**
     * Lists the four entries explicitly. An entry declared above but left out of this list would
     * not be found by name.
     */
    val values = IndexedSeq(Info, BadUrl, ObjectNotFound, NotReady)
  }

  final case class MessageResponse(reason: Reason, message: String)
  object MessageResponse {
    implicit val _json: OFormat[MessageResponse] = Json.format[MessageResponse]
  }

  /**
   * Keeps the original request and timestamp and replaces only the response data with the body
   * parsed as a MessageResponse.
   */
  def convertMessageResponse(resp: RestResponse[String]): RestResponse[MessageResponse] = {
    val data = resp.response
    RestResponse(resp.request, RestClient.parseJson[MessageResponse](data), resp.ts)
  }

  /**
   * With no arguments it means updated = true, with no count and no info.
   */
  final case class UpdateResponse(updated: Boolean = true, count: Option[Int] = None, info: Option[Seq[String]] = None)
  object UpdateResponse {
    implicit val _json: OFormat[UpdateResponse] = Json.format[UpdateResponse]
  }

  /**
   * Carries the parsed error response. Memoizer reads its status to decide whether to drop a
   * cached 404 and retry.
   */
  final case class SDKException(message: String, data: ResponseData[MessageResponse]) extends Exception(message)

  // paging
  final case class PagingResponse(nextUrl: Option[String], start: Option[DateTime], end: Option[DateTime])

  /**
   * ping, scopes and authenticate each delegate to AppSDK with the given request.
   */
  def ping(request: AuthRequest)(implicit ec: ExecutionContext): Boolean = AppSDK.ping(request)

  def scopes(request: AuthRequest)(implicit ec: ExecutionContext): Option[ScopeList] = AppSDK.scopes(request)

  def authenticate(request: AuthRequest, debugMode: Boolean = false)(implicit ec: ExecutionContext): Future[SDK] =
    AppSDK.authenticate(request, debugMode)

  /*
  --- helpers
   */
  final case class Form(params: Seq[(String, String)]) {
    /**
     * Appends at the end without replacing anything, so order is kept and a repeated key is sent
     * more than once.
     */
    def withParam(key: String, value: String): Form = copy(params = params :+ (key -> value))

    def addToRequest(request: RestRequest): RestRequest = {
      def encode(item: String): String = URLEncoder.encode(item, "UTF-8")

      // Each key and value is URL-encoded as UTF-8, and pairs are joined with &: Seq("a b" ->
      // "c&d") gives "a+b=c%26d".
      val body = params.map(t => s"${encode(t._1)}=${encode(t._2)}").mkString("&")
      // The encoded string becomes the request body, and the request is marked as form content.
      request.withBody(body).withFormContent
    }
  }

  object AuthRequest {
    /**
     * Helper method to ensure the target url is normalized
     * @param in url to normalize
     * @return normalized url
     */
    def parseUrl(in: String): Option[String] = {
      // Returns None only for a null input. Any other string is mapped through toUrl and yields
      // Some.
      Option(in) map toUrl
    }

    /**
     * Builds an AuthRequest with a URL normalized by parseUrl. The defaults match those of the
     * case class.
     */
    def construct(
                   targetURL: String,
                   domain: String,
                   clientId: String,
                   clientSecret: String,
                   username: String,
                   password: String,
                   ttl: Int = 300,
                   cache: Boolean = true,
                   scopes: Seq[String] = Seq("asset_admin"),
                   redirectUrl: String = "http://testclient.example"): AuthRequest = {

      parseUrl(targetURL) match {
        // Reached only when targetURL is null, since parseUrl returns Some for every other input.
        case None => throw new IllegalArgumentException("target url is required")
        case Some(url) => AuthRequest(url, domain, clientId, clientSecret, username, password, ttl, cache, scopes, redirectUrl)
      }
    }
  }
  /**
   * The constructor is private, so code outside the companion cannot call new AuthRequest.
   * construct normalizes targetURL before building one.
   */
  final case class AuthRequest private(
                                        // URL of API target
                                        targetURL: String,
                                        // Authentication realm
                                        domain: String,
                                        clientId: String,
                                        clientSecret: String,
                                        username: String,
                                        password: String,
                                        ttl: Int = 300,  // Token time to live
                                        cache: Boolean = true, // Whether to cache any GET requests
                                        scopes: Seq[String] = Seq("asset_admin"),
                                        redirectUrl: String = "http://testclient.example"
                                        ) {

    /**
     * Form for a password grant. Scopes are joined by commas, so the default sends
     * scope=asset_admin, and Form.addToRequest encodes the fields in this order.
     */
    def toForm: Form = Form(Seq(
      "redirect_uri" -> redirectUrl,
      "grant_type" -> "password",
      "client_id" -> clientId,
      "client_secret" -> clientSecret,
      "username" -> username,
      "scope" -> scopes.mkString(","),
      "password" -> password
    ))
  }

}
