/*
 * Ingest, measurement and log reads, aggregation, event and event index endpoints of the
 * back-end stand-in (see Backend.scala). What the real back end computes is computed here from
 * what was published: processed series, consolidations, intersections, pattern matches, parsed
 * log entries and data pipes.
 */
package backend

import java.util.UUID
import java.util.regex.{Pattern => Regex}

import io.ralnovan.sdk._
import io.ralnovan.sdk.IngestSDK._
import io.ralnovan.sdk.MeasurementsSDK.{Unit => _, _}
import org.joda.time.{DateTime, DateTimeZone, Period}

import scala.util.Try

trait DataRoutes { self: Store with ChannelRoutes with LabelRoutes =>
  import Backend._

  private val measures = Seq("sum", "min", "max", "mean", "count")
  private val eventFields = Set("foreignId", "entryDate", "description", "location", "assets", "eventId", "stage")

  private def aggregation(id: UUID) = get(aggregations, id, "aggregation")

  /** Raw measurements in time order, one per timestamp (the last published wins). */
  private def processed(asset: UUID, key: String): Seq[Measurement] =
    measurements((asset, key)).groupBy(_.timestamp.getMillis).values.map(_.last).toSeq.sortBy(_.timestamp.getMillis)

  /** A log entry parsed by the log channel's expression: its named groups, or the raw text under "message". */
  private def parsed(l: LogChannel, e: RawLogEntry): ProcessedLogEntry = {
    val names = l.parseExpression.toSeq.flatMap("\\(\\?<([a-zA-Z][a-zA-Z0-9]*)>".r.findAllMatchIn(_).map(_.group(1)))
    val m = l.parseExpression.filter(_ => names.nonEmpty).map(Regex.compile(_).matcher(e.value)).filter(_.find())
    ProcessedLogEntry(e.timestamp, m.fold(Map("message" -> e.value))(m => names.flatMap(n => Option(m.group(n)).map(n -> _)).toMap))
  }

  def assetsOfEntity(typ: EntityType, id: UUID): Seq[Asset] = typ match {
    case EntityType.Asset => assets.get(id).toSeq
    case EntityType.Label => allAssetsOf(id)
    case EntityType.LabelGroup => labelGroups.get(id).toSeq.flatMap(groupAssets)
    case _ => Nil
  }

  /** The entity's measurements in time order, converted to the given unit from each channel's own. */
  private def series(typ: EntityType, id: UUID, key: String, to: Option[MeasurementUnit] = None): Seq[Measurement] =
    assetsOfEntity(typ, id).flatMap { a =>
      val from = channels.get((a.id, key)).flatMap(_.unit)
      processed(a.id, key).map(m => to.fold(m)(u => m.copy(value = converted(m.value, from, u))))
    }.sortBy(_.timestamp.getMillis)

  private def converted(value: BigDecimal, from: Option[MeasurementUnit], to: MeasurementUnit): BigDecimal = from match {
    case Some(f) if f.key != to.key => conversions.find(_.family == to.family).map(_.convert(value, f.key, to.key))
      .flatMap(_.toOption).getOrElse(throw bad(s"no conversion from ${f.key} to ${to.key}"))
    case _ => value
  }

  /** Start of the aggregation period that holds t, at its local start in the aggregation's time zone; periods of
   * months or years count from the start of the year. */
  private def bucket(a: Aggregation, t: DateTime): DateTime = {
    val (p, zone, local) = (a.period, a.timeZone, t.withZone(a.timeZone))
    if (p.getYears > 0) local.withDayOfYear(1).withYear(local.getYear - Math.floorMod(local.getYear, p.getYears)).withTimeAtStartOfDay
    else if (p.getMonths > 0) local.withDayOfMonth(1).withMonthOfYear((local.getMonthOfYear - 1) / p.getMonths * p.getMonths + 1).withTimeAtStartOfDay
    else {
      val step = p.toStandardDuration.getMillis
      new DateTime(zone.convertLocalToUTC(Math.floorDiv(zone.convertUTCToLocal(t.getMillis), step) * step, false), zone)
    }
  }

  private def consolidations(r: Req, a: Aggregation): Seq[Consolidation] = paged(r,
    bounded(r, series(a.entity, a.entityId, a.channelKey, Some(a.unit)))(_.timestamp).groupBy(m => bucket(a, m.timestamp).getMillis)
      .toSeq.sortBy(_._1).map { case (start, ms) =>
        val values = ms.map(_.value)
        Consolidation(new DateTime(start, a.timeZone), Map("sum" -> values.sum, "min" -> values.min, "max" -> values.max,
          "mean" -> values.sum / values.size, "count" -> BigDecimal(values.size)))
      })

  private def publish(items: Seq[(UUID, String, Measurement)]): Unit = {
    items.foreach { case (a, key, _) => channel(asset(a).id, key) }
    items.foreach { case (a, key, m) => measurements((a, key)) :+= m }
  }

  /** Stores log entries, and copies the value at each data pipe's source index into its target channel. */
  private def publishLogs(items: Seq[(UUID, String, RawLogEntry)]): Unit = {
    items.foreach { case (a, key, _) => logChannel(asset(a).id, key) }
    for ((a, key, e) <- items) {
      logEntries((a, key)) :+= e
      val values = parsed(logChannel(a, key), e).value
      for (((_, _, target, targetKey, index), units) <- pipes.filterKeys(p => p._1 == a && p._2 == key);
           value <- values.get(index).flatMap(v => Try(BigDecimal(v.trim)).toOption);
           c <- channels.get((target, targetKey)) if units.forall(u => c.unit.exists(unit => u(unit.key))))
        measurements((target, targetKey)) :+= Measurement(e.timestamp, value, None)
    }
  }

  private def affected(asset: UUID) = aggregations.values.filter(a => assetsOfEntity(a.entity, a.entityId).exists(_.id == asset)).toSeq

  private def entry(r: Req, eventId: UUID, stage: Lifecycle): EventEntry = {
    val properties = r.params.filterNot(p => eventFields(p._1)).map { case (k, v) =>
      k -> TenantProperty(k, Some(v), eventIndices.values.find(_.value.contains(k)).fold[PropertyDataType](PropertyDataType.Text)(_.dataType))
    }.toMap
    EventEntry(eventId, Some(r.ids("location").map(label(_).id)), stage, r.date("entryDate").getOrElse(throw bad("missing entryDate")),
      r.opt("description").getOrElse(""), Some(r.ids("assets").map(asset(_).id)), properties, r.user)
  }

  private def withEntries(e: Event, entries: Seq[EventEntry]): Event = {
    val dates = entries.map(_.entryDate).sortBy(_.getMillis)
    e.copy(locations = entries.flatMap(_.location.getOrElse(Nil)).distinct.map(id => full(label(id))),
      equipment = entries.flatMap(_.assets.getOrElse(Nil)).distinct.map(asset), entries = entries,
      duration = new Period(dates.head, dates.last))
  }

  private def dataType(name: String) = PropertyDataType.find(name).getOrElse(throw bad(s"unknown data type $name"))
  private def indices = TenantProperties("EventIndex", eventIndices.toMap)

  def dataRoutes(r: Req): Route = {
    case ("PUT", "measurements" :: "all" :: Nil) =>
      val in = r.json[InboundMeasurementWithChannelsList].data
      publish(in.map(m => (m.assetId, m.channelKey, Measurement(m.timestamp, m.value, m.context))))
      msg(s"Published ${in.size} measurements")
    case ("PUT", "measurements" :: U(a) :: key :: Nil) =>
      val in = r.json[InboundMeasurements].data
      publish(in.map(m => (a, key, Measurement(m.timestamp, m.value, m.context))))
      msg(s"Published ${in.size} measurements")
    case ("POST", "logentries" :: "all" :: Nil) =>
      val in = r.json[InboundLogDataWithChannelsList].data
      publishLogs(in.map(l => (l.assetId, l.channelKey, RawLogEntry(l.timestamp, l.value))))
      msg(s"Published ${in.size} log entries")
    case ("POST", "logentries" :: U(a) :: key :: Nil) =>
      val in = r.json[InboundLogDataList].data
      publishLogs(in.map(l => (a, key, RawLogEntry(l.timestamp, l.value))))
      msg(s"Published ${in.size} log entries")

    case ("GET", "measurements" :: "raw" :: U(a) :: key :: Nil) =>
      channel(a, key)
      js(Measurements(window(r, measurements((a, key)))(_.timestamp)))
    case ("GET", "measurements" :: "processed" :: U(a) :: key :: Nil) =>
      js(Measurements(window(r, processed(channel(a, key).assetId, key))(_.timestamp)))
    case ("GET", "measurements" :: "aggregated" :: "intersect" :: U(left) :: U(right) :: Nil) =>
      val (l, rt) = (consolidations(r, aggregation(left)), consolidations(r, aggregation(right)).map(c => c.timestamp.getMillis -> c).toMap)
      val pairs = for (c <- l; other <- rt.get(c.timestamp.getMillis).toSeq; (m, v) <- c.measures; w <- other.measures.get(m)) yield m -> PlotPoint(v, w)
      js(ScatterPlot(pairs.groupBy(_._1).mapValues(_.map(_._2).toSet)))
    case ("GET", "measurements" :: "aggregated" :: U(id) :: Nil) =>
      val a = aggregation(id)
      val (u, cs) = (a.unit, consolidations(r, a))
      js(Consolidations(a.id, MeasurementsSDK.Unit(u.key, u.family, u.fullyQualifiedKey, u.label, u.symbol), a.timeZone.getID,
        cs.headOption.map(_.timestamp), cs.lastOption.map(_.timestamp), cs))
    case ("GET", "pattern" :: "matches" :: "for" :: t :: U(id) :: key :: Nil) =>
      val (typ, values) = (entityType(t), series(entityType(t), id, key))
      val found = for (p <- patterns.values.toSeq if p.samples.nonEmpty;
                       s <- p.sources if s.enabled && s.entityType == typ && s.entityId == id && s.channelKey == key;
                       threshold = s.criteria.flatMap(_.threshold).getOrElse(BigDecimal(0));
                       w <- values.sliding(p.samples.size).toSeq if w.size == p.samples.size;
                       distance = w.zip(p.samples).map { case (m, e) => (m.value - e.v).abs }.sum / w.size if distance <= threshold)
        yield PatternMatch(p.id, w.head.timestamp, w.last.timestamp, w.last.timestamp, distance, false, DateTimeZone.UTC,
          s.algorithm.name, threshold, s.criteria.flatMap(_.validationThreshold).getOrElse(threshold))
      js(PatternMatchList(paged(r, found).toList))
    case ("GET", "logentries" :: "raw" :: U(a) :: key :: Nil) =>
      js(RawLogEntryList(window(r, logEntries((logChannel(a, key).assetId, key)))(_.timestamp)))
    case ("GET", "logentries" :: "processed" :: U(a) :: key :: Nil) =>
      val l = logChannel(a, key)
      js(ProcessedLogEntryList(window(r, logEntries((a, key)).map(parsed(l, _)))(_.timestamp)))
    case ("GET", "logentries" :: "processed" :: U(a) :: key :: "search" :: Nil) =>
      val (l, query) = (logChannel(a, key), r("query").toLowerCase)
      js(ProcessedLogEntryList(window(r, logEntries((a, key)).map(parsed(l, _)).filter(_.value.values.exists(_.toLowerCase.contains(query))))(_.timestamp)))

    case ("GET", "aggregations" :: "count" :: Nil) => js(CountResult(aggregations.size, "Aggregation"))
    case ("GET", "aggregations" :: "all" :: Nil) => js(paged(r, aggregations.values.toSeq))
    case ("GET", "aggregations" :: "for" :: "labels" :: "combined" :: Nil) =>
      val ids = r.ids("ids").map(label(_).id)
      val as = allAssetsOf(ids: _*)
      js(CombinedLabelAggregations(as.map(a => entity(a.id)).toSet, aggregationsOf(as).toSet,
        aggregations.values.filter(a => a.entity == EntityType.Label && ids.contains(a.entityId)).toSet))
    case ("GET", "aggregations" :: "for" :: "asset" :: U(a) :: "all" :: Nil) => js(paged(r, affected(asset(a).id)))
    case ("GET", "aggregations" :: "for" :: "asset" :: U(a) :: key :: "all" :: Nil) =>
      js(paged(r, affected(asset(a).id).filter(_.channelKey == key)))
    case ("GET", "aggregations" :: "for" :: t :: U(id) :: Nil) =>
      js(paged(r, aggregations.values.filter(a => a.entity == entityType(t) && a.entityId == id).toSeq))
    case ("GET", "aggregations" :: "for" :: ids) if ids.size <= 1 =>
      val wanted = ids.flatMap(_.split(",")).map(uid).toSet
      js(paged(r, aggregations.values.filter(a => wanted(a.id)).toSeq))
    case ("GET", "aggregations" :: U(id) :: Nil) => js(aggregation(id))
    case ("GET", "aggregations" :: U(id) :: "assets" :: "all" :: Nil) =>
      val a = aggregation(id)
      js(paged(r, assetsOfEntity(a.entity, a.entityId).filter(as => r.opt("withChannel").forall(k => channels.contains((as.id, k))))))
    case ("POST", "aggregations" :: "for" :: t :: U(id) :: Nil) =>
      val (e, key) = (entity(id), r("channel"))
      val period = Try(Period.parse(r("period"))).getOrElse(throw bad(s"bad period ${r("period")}"))
      val custom = r.opt("customMeasures[]").toSeq.flatMap(_.split(",")).filter(_.nonEmpty)
      val a = Aggregation(UUID.randomUUID, Some(r("name")), entityType(t), id, e.name, key, channel(id, key).label, period, "Active",
        r.opt("description"), r.date("startDate"), r.date("endDate"), unit(r("unitFamily"), r("unit")),
        r.zone("timeZone").getOrElse(DateTimeZone.UTC), (measures ++ custom).toSet, r.opt("filter"))
      aggregations(a.id) = a
      js(a)
    case ("PUT", "aggregations" :: U(id) :: "activation-period" :: Nil) =>
      aggregations(id) = aggregation(id).copy(startDate = r.date("startDate"), endDate = r.date("endDate"))
      updated
    case ("PUT", "aggregations" :: U(id) :: "description" :: Nil) =>
      aggregations(id) = aggregation(id).copy(description = Some(r("description")))
      updated
    case ("DELETE", "aggregations" :: "for" :: t :: U(id) :: Nil) =>
      val gone = aggregations.values.filter(a => a.entity == entityType(t) && a.entityId == id).map(_.id).toSeq
      aggregations --= gone
      msg(s"Deleted ${gone.size} aggregations")
    case ("DELETE", "aggregations" :: U(id) :: Nil) =>
      aggregations -= aggregation(id).id
      msg(s"Deleted aggregation $id")

    case ("POST", "events" :: "add" :: Nil) =>
      val id = UUID.randomUUID
      val e = Event(id, r("foreignId"), Nil, r.date("entryDate").getOrElse(throw bad("missing entryDate")), Nil, Nil, Period.ZERO, r.user)
      events(id) = withEntries(e, Seq(entry(r, id, Lifecycle.Initial)))
      js(events(id))
    case ("POST", "events" :: "add" :: U(id) :: Nil) =>
      val (e, stage) = (get(events, id, "event"), Lifecycle.find(r("stage")).getOrElse(throw bad(s"unknown stage ${r("stage")}")))
      events(id) = withEntries(e, e.entries :+ entry(r, id, stage))
      js(events(id))
    case ("GET", "events" :: "all" :: Nil) => js(EventsList(paged(r, events.values.toSeq)))
    case ("GET", "events" :: "dictionary" :: "all" :: Nil) => js(indices)
    case ("PUT", "events" :: "dictionary" :: index :: Nil) =>
      if (Try(index.toInt).isFailure) throw bad(s"$index is not an index")
      eventIndices(index) = TenantProperty(index, Some(r("value")), dataType(r("dataType")))
      js(eventIndices(index))
    case ("PUT", "events" :: "dictionary" :: Nil) =>
      val (values, types) = (r("values").split(",").toSeq, r("dataTypes").split(",").toSeq.map(dataType))
      if (values.size != types.size) throw bad("values and dataTypes differ in length")
      val next = (eventIndices.keys.map(_.toInt) ++ Seq(-1)).max + 1
      val added = values.zip(types).zipWithIndex.map { case ((v, t), i) => (next + i).toString -> TenantProperty((next + i).toString, Some(v), t) }
      eventIndices ++= added
      js(TenantProperties("EventIndex", added.toMap))
    case ("DELETE", "events" :: "dictionary" :: key :: Nil) =>
      eventIndices.remove(key).getOrElse(throw notFound(s"event index $key"))
      msg(s"Deleted event index $key")
  }
}
