/*
 * State of the back-end stand-in (see Backend.scala): in memory, one map per kind of object, and
 * the reference data (unit families, conversions, grok patterns, role metadata) read from
 * reference.json beside it.
 */
package backend

import java.util.UUID

import io.ralnovan.sdk._
import io.ralnovan.sdk.MeasurementsSDK.{Measurement, RawLogEntry}
import org.joda.time.DateTime
import play.api.libs.json._

import scala.collection.mutable

/** A signed-up user with what the User answer leaves out: password and firewall rules. */
final case class Account(id: UUID, username: String, password: String, fullname: String, email: Option[String],
                         createdOn: DateTime, groups: Set[UUID], tenants: Set[UUID], rules: Set[String])

/** A label node or label tree. */
final case class LabelKind(scope: LabelTypeType, id: UUID, name: String, description: Option[String])

class Store(user: String, password: String) {
  import Backend._

  private val reference = Json.parse(getClass.getResourceAsStream("/reference.json"))
  val unitFamilies: Seq[UnitFamily] = (reference \ "unitFamilies").as[Seq[UnitFamily]]
  val conversions: Seq[UnitFamilyConversions] = (reference \ "conversions").as[Seq[UnitFamilyConversions]]
  val grokPatterns: Seq[GrokPattern] = (reference \ "grokPatterns").as[Seq[GrokPattern]]
  val roles: Seq[RoleMetadata] = (reference \ "roles").as[Seq[RoleMetadata]]

  val tokens = mutable.Map[String, String]()
  val assets = mutable.LinkedHashMap[UUID, Asset]()
  /** Channels of assets, labels and label groups, by entity id and key. */
  val channels = mutable.LinkedHashMap[(UUID, String), Channel]()
  val properties = mutable.LinkedHashMap[(UUID, String), AssetProperty]()
  val logChannels = mutable.LinkedHashMap[(UUID, String), LogChannel]()
  /** Data pipes by source asset, log channel, target asset, target channel and source index, with their unit white list. */
  val pipes = mutable.LinkedHashMap[(UUID, String, UUID, String, String), Option[Set[String]]]()
  val measurements = mutable.Map[(UUID, String), Vector[Measurement]]().withDefaultValue(Vector())
  val logEntries = mutable.Map[(UUID, String), Vector[RawLogEntry]]().withDefaultValue(Vector())
  val labels = mutable.LinkedHashMap[UUID, Label]()
  /** Assets of each label, with the start and end dates of their membership. */
  val labelAssets = mutable.Map[UUID, mutable.LinkedHashMap[UUID, (Option[DateTime], Option[DateTime])]]()
  /** Label nodes and label trees. */
  val labelTypes = mutable.LinkedHashMap[UUID, LabelKind]()
  val labelGroups = mutable.LinkedHashMap[UUID, LabelGroup]()
  val patterns = mutable.LinkedHashMap[UUID, Pattern]()
  val aggregations = mutable.LinkedHashMap[UUID, Aggregation]()
  val events = mutable.LinkedHashMap[UUID, Event]()
  val eventIndices = mutable.LinkedHashMap[String, TenantProperty]()
  val tenants = mutable.LinkedHashMap[UUID, Tenant]()
  val users = mutable.LinkedHashMap[String, Account]()
  val groups = mutable.LinkedHashMap[UUID, Group]()
  val groupRequests = mutable.LinkedHashMap[UUID, GroupRequest]()

  val defaultTenant = Tenant(UUID.randomUUID, "default", Some("Tenant of the start-up user"), None, Some(Set()), Some(Set()))
  tenants(defaultTenant.id) = defaultTenant
  users(user) = Account(UUID.randomUUID, user, password, user, None, DateTime.now, Set(), Set(defaultTenant.id), Set())

  def get[K, V](map: collection.Map[K, V], key: K, what: String): V = map.getOrElse(key, throw notFound(s"$what $key"))
  /** The values of one entity in a map keyed by entity id and key. */
  def of[T](map: collection.Map[(UUID, String), T], entity: UUID): Seq[T] = map.collect { case ((id, _), v) if id == entity => v }.toSeq

  def asset(id: UUID): Asset = get(assets, id, "asset")
  def channel(entity: UUID, key: String): Channel = get(channels, (entity, key), "channel")

  def unit(family: String, key: String): MeasurementUnit =
    unitFamilies.find(_.key == family).flatMap(_.units.find(_.key == key)).getOrElse(throw bad(s"unknown unit $family/$key"))

  /** Assets, labels and label groups, as the entities and aggregables endpoints list them. */
  def entities: Seq[MetadataEntity] =
    assets.values.map(a => MetadataEntity(a.id, EntityType.Asset, a.name, a.description)).toSeq ++
      labels.values.map(l => MetadataEntity(l.id, EntityType.Label, l.name, l.description)) ++
      labelGroups.values.map(g => MetadataEntity(g.id, EntityType.LabelGroup, g.name, None))

  def entity(id: UUID): MetadataEntity = entities.find(_.id == id).getOrElse(throw notFound(s"entity $id"))
}
