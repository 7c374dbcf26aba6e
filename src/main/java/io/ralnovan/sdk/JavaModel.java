/*
 * Converts the Scala SDK model types into plain Java value classes, so Java callers can read final
 * public fields instead of Scala Options, Seqs, Lists, Sets and Maps. Each nested enum maps to and
 * from its Scala counterpart by constant name. Each nested class has a single-object fromScala
 * that returns null for null input and otherwise builds a new instance field by field. Options
 * become null or a default, Scala collections become Java lists, sets or maps, and nested models
 * are rebuilt by calling the nested type's own fromScala, which is how channels, subtrees, events
 * and patterns are converted in depth. The private helpers at the end turn absent optional
 * collections into empty Java ones.
 */
package io.ralnovan.sdk;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Period;

import play.libs.Scala;

import scala.Option;
import scala.Tuple2;
import scala.collection.JavaConversions;
import scala.collection.Seq;

/**
 * Wraps the Scala models and enums so they retain their values when translated to Java.
 */
@SuppressWarnings("unused,unchecked,WeakerAccess")
public class JavaModel {

    // ========= Scala Enumerations projected as Java Enums =========

    public enum AssetPropertyDataType {
        /**
         * Conversion in both directions goes only by name, so each constant must equal the
         * upper-cased name of a Scala value; renaming a constant breaks that value's mapping,
         * while the order of the constants does not matter.
         */
        STRING, BOOLEAN, NUMBER, CLASS;

        /**
         * Upper-cases the Scala value's name and resolves it with valueOf, so a Scala value named
         * "number" maps to NUMBER; a name with no matching constant throws
         * IllegalArgumentException, and a null argument throws NullPointerException at name().
         */
        public static AssetPropertyDataType fromScala(io.ralnovan.sdk.AssetPropertyDataType type) {
            return AssetPropertyDataType.valueOf(type.name().toUpperCase());
        }

        /**
         * Passes this constant's upper-case name to the Scala find and unwraps the result with
         * get(), so the lookup must succeed for that spelling or the call throws; whether find
         * ignores case is decided on the Scala side.
         */
        public io.ralnovan.sdk.AssetPropertyDataType toScala() {
            return io.ralnovan.sdk.AssetPropertyDataType.find(this.name()).get();
        }
    }

    public enum EntityType {
        ASSET, LABEL, LABELGROUP, LABELTYPE, LABELTREE;

        /**
         * Same upper-cased name lookup as above; Aggregation, MetadataEntity and PatternSource all
         * route their entity-type fields through here, so an unmatched or null entity type makes
         * their whole conversion fail.
         */
        public static EntityType fromScala(io.ralnovan.sdk.EntityType type) {
            return EntityType.valueOf(type.name().toUpperCase());
        }

        /**
         * The upper-case name, for example "LABELTREE", is what find receives, so it must be able
         * to match that exact spelling.
         */
        public io.ralnovan.sdk.EntityType toScala() {
            return io.ralnovan.sdk.EntityType.find(this.name()).get();
        }
    }

    public enum Lifecycle {
        INITIAL, UPDATE, CAUSE, FINAL;

        /**
         * EventEntry.fromScala sends each entry's stage through here; an unknown lifecycle name
         * throws and the whole entry fails to convert.
         */
        public static Lifecycle fromScala(io.ralnovan.sdk.Lifecycle lifecycle) {
            return Lifecycle.valueOf(lifecycle.name().toUpperCase());
        }

        public io.ralnovan.sdk.Lifecycle toScala() {
            return io.ralnovan.sdk.Lifecycle.find(this.name()).get();
        }
    }

    public enum MeasurementType {
        INTERVAL, REGISTER;

        /**
         * Channel.fromScala calls this without an Option check, so a channel must always carry a
         * measurement type.
         */
        public static MeasurementType fromScala(io.ralnovan.sdk.MeasurementType type) {
            return MeasurementType.valueOf(type.name().toUpperCase());
        }

        public io.ralnovan.sdk.MeasurementType toScala() {
            return io.ralnovan.sdk.MeasurementType.find(this.name()).get();
        }
    }

    public enum PatternAlgorithm {
        DTW, DTWD;

        /**
         * PatternSource.fromScala converts its algorithm through here, and that field is also
         * treated as required there.
         */
        public static PatternAlgorithm fromScala(io.ralnovan.sdk.PatternAlgorithm algorithm) {
            return PatternAlgorithm.valueOf(algorithm.name().toUpperCase());
        }

        public io.ralnovan.sdk.PatternAlgorithm toScala() {
            return io.ralnovan.sdk.PatternAlgorithm.find(this.name()).get();
        }
    }

    public enum PropertyDataType {
        NUMERIC, TEXT, DATETIME, ENUMERATION;

        /**
         * TenantProperty.fromScala uses this for the data type of every property, including each
         * value of the map overload.
         */
        public static PropertyDataType fromScala(io.ralnovan.sdk.PropertyDataType type) {
            return PropertyDataType.valueOf(type.name().toUpperCase());
        }

        public io.ralnovan.sdk.PropertyDataType toScala() {
            return io.ralnovan.sdk.PropertyDataType.find(this.name()).get();
        }
    }

    /**
     * Unlike the other enums, this one mirrors io.ralnovan.role.RoleType rather than a type in
     * io.ralnovan.sdk.
     */
    public enum RoleType {
        VIEWER, WRITER, USERADMIN, ASSETADMIN, TENANTADMIN, SYSADMIN;

        /**
         * Because the name is upper-cased first, a Scala role named "tenantAdmin" becomes
         * "TENANTADMIN" and resolves to TENANTADMIN; no type in this class refers to RoleType.
         */
        public static RoleType fromScala(io.ralnovan.role.RoleType type) {
            return RoleType.valueOf(type.name().toUpperCase());
        }

        public io.ralnovan.role.RoleType toScala() {
            return io.ralnovan.role.RoleType.find(this.name()).get();
        }
    }

    // ========= Scala Case Classes projected as Java types =========

    public static final class Aggregation {
        public final UUID id;
        /**
         * Null when the Scala name is absent; channelName, description, startDate, endDate and
         * filter are unwrapped the same way, while the other fields are copied as they are.
         */
        public final String name;
        public final EntityType entity;
        public final UUID entityId;
        public final String entityName;
        public final String channelKey;
        public final String channelName;
        public final Period period;
        public final String status;
        public final String description;
        public final DateTime startDate;
        public final DateTime endDate;
        public final MeasurementUnit unit;
        public final DateTimeZone timeZone;
        /**
         * Obtained with setAsJavaSet from the Scala schemes set rather than built as a new
         * HashSet.
         */
        public final Set<String> schemes;
        public final String filter;

        /**
         * Stores each argument as given, with no null checks or copying; fromScala is the path
         * that applies the Option and enum conversions.
         */
        public Aggregation(UUID id, String name, EntityType entity, UUID entityId, String entityName, String channelKey, String channelName, Period period, String status, String description, DateTime startDate, DateTime endDate, MeasurementUnit unit, DateTimeZone timeZone, Set<String> schemes, String filter) {
            this.id = id;
            this.name = name;
            this.entity = entity;
            this.entityId = entityId;
            this.entityName = entityName;
            this.channelKey = channelKey;
            this.channelName = channelName;
            this.period = period;
            this.status = status;
            this.description = description;
            this.startDate = startDate;
            this.endDate = endDate;
            this.unit = unit;
            this.timeZone = timeZone;
            this.schemes = schemes;
            this.filter = filter;
        }

        public static Aggregation fromScala(io.ralnovan.sdk.Aggregation aggregation) {

            // Optional fields go through Scala.orNull, so a None description becomes null; entity
            // goes through EntityType.fromScala, which throws on null, while unit goes through
            // MeasurementUnit.fromScala, which simply yields null for a null unit.
            return aggregation == null ? null : new Aggregation(
                    aggregation.id(),
                    Scala.orNull(aggregation.name()),
                    EntityType.fromScala(aggregation.entity()),
                    aggregation.entityId(),
                    aggregation.entityName(),
                    aggregation.channelKey(),
                    Scala.orNull(aggregation.channelName()),
                    aggregation.period(),
                    aggregation.status(),
                    Scala.orNull(aggregation.description()),
                    Scala.orNull(aggregation.startDate()),
                    Scala.orNull(aggregation.endDate()),
                    MeasurementUnit.fromScala(aggregation.unit()),
                    aggregation.timeZone(),
                    JavaConversions.setAsJavaSet(aggregation.schemes()),
                    Scala.orNull(aggregation.filter())
            );
        }

        /**
         * Streams the list and converts each element with the single-object overload, which the
         * method reference selects from the stream's element type; a null element stays a null
         * entry, so [a, null] gives [A, null], and a null list throws NullPointerException.
         */
        public static List<Aggregation> fromScala(List<io.ralnovan.sdk.Aggregation> list) {
            return list.stream().map(Aggregation::fromScala).collect(Collectors.toList());
        }
    }

    public static final class AlgorithmConfig {
        /**
         * Null when the Scala threshold is absent, as is validationThreshold.
         */
        public final BigDecimal threshold;
        public final BigDecimal validationThreshold;

        public AlgorithmConfig(BigDecimal threshold, BigDecimal validationThreshold) {
            this.threshold = threshold;
            this.validationThreshold = validationThreshold;
        }

        public static AlgorithmConfig fromScala(io.ralnovan.sdk.AlgorithmConfig config) {
            // Each optional threshold is tested with isDefined before get(), then unwrapped with
            // bigDecimal() into java.math.BigDecimal, so a defined threshold of 0.8 comes out as
            // BigDecimal 0.8 and an absent one as null.
            return config == null ? null : new AlgorithmConfig(
                    config.threshold().isDefined() ? config.threshold().get().bigDecimal() : null,
                    config.validationThreshold().isDefined() ? config.validationThreshold().get().bigDecimal() : null
            );
        }

        /**
         * Same element-wise mapping as the other list overloads; null elements remain null.
         */
        public static List<AlgorithmConfig> fromScala(List<io.ralnovan.sdk.AlgorithmConfig> list) {
            return list.stream().map(AlgorithmConfig::fromScala).collect(Collectors.toList());
        }
    }

    public static final class Asset {

        public final UUID id;
        public final String name;
        public final String description;
        /**
         * Null when the Scala asset has no time zone, like description, location, startDate and
         * endDate.
         */
        public final DateTimeZone timeZone;
        public final Location location;
        public final DateTime startDate;
        public final DateTime endDate;

        public Asset(UUID id, String name, String description,
                     DateTimeZone timeZone, Location location,
                     DateTime startDate, DateTime endDate) {
            this.id = id;
            this.name = name;
            this.description = description;
            this.timeZone = timeZone;
            this.location = location;
            this.startDate = startDate;
            this.endDate = endDate;
        }

        public static Asset fromScala(io.ralnovan.sdk.Asset asset) {
            // The location Option is first unwrapped to null or a value and then given to
            // Location.fromScala, so an absent location yields a null field instead of a Location
            // with two null coordinates.
            return asset == null ? null : new Asset(
                    asset.id(),
                    asset.name(),
                    Scala.orNull(asset.description()),
                    Scala.orNull(asset.timeZone()),
                    Location.fromScala(Scala.orNull(asset.location())),
                    Scala.orNull(asset.startDate()),
                    Scala.orNull(asset.endDate())
            );
        }

        /**
         * Also used indirectly: Event and LabelSubtree convert their asset lists element by
         * element through the single-object Asset.fromScala.
         */
        public static List<Asset> fromScala(List<io.ralnovan.sdk.Asset> list) {
            return list.stream().map(Asset::fromScala).collect(Collectors.toList());
        }
    }

    public static final class AssetProperty {

        public final String type;
        public final String name;
        public final String urlSafeName;
        public final String label;
        public final String description;
        public final AssetPropertyValueAndType value;

        public AssetProperty(String type, String name, String urlSafeName, String label, String description, AssetPropertyValueAndType value) {
            this.type = type;
            this.name = name;
            this.urlSafeName = urlSafeName;
            this.label = label;
            this.description = description;
            this.value = value;
        }

        public static AssetProperty fromScala(io.ralnovan.sdk.AssetProperty property) {
            // Only description is optional; the value pair is converted through
            // AssetPropertyValueAndType.fromScala, so a null pair gives a null value field.
            return property == null ? null : new AssetProperty(
                    property.type(),
                    property.name(),
                    property.urlSafeName(),
                    property.label(),
                    Scala.orNull(property.description()),
                    AssetPropertyValueAndType.fromScala(property.value())
            );
        }

        public static List<AssetProperty> fromScala(List<io.ralnovan.sdk.AssetProperty> list) {
            return list.stream().map(AssetProperty::fromScala).collect(Collectors.toList());
        }
    }

    public static final class AssetPropertyTypeResponse {
        public final String key;
        public final String name;
        public final Boolean unique;
        public final String description;

        public AssetPropertyTypeResponse(String key, String name, Boolean unique, String description) {
            this.key = key;
            this.name = name;
            this.unique = unique;
            this.description = description;
        }

        /**
         * Only description is treated as optional here; key, name and unique are copied directly
         * from the Scala response.
         */
        public static AssetPropertyTypeResponse fromScala(io.ralnovan.sdk.AssetPropertyTypeResponse response) {
            return response == null ? null : new AssetPropertyTypeResponse(
                    response.key(),
                    response.name(),
                    response.unique(),
                    Scala.orNull(response.description())
            );
        }

        public static List<AssetPropertyTypeResponse> fromScala(List<io.ralnovan.sdk.AssetPropertyTypeResponse> list) {
            return list.stream().map(AssetPropertyTypeResponse::fromScala).collect(Collectors.toList());
        }
    }

    public static final class AssetPropertyValueAndType {
        /**
         * Holds the same object the Scala model held, with no conversion, so its runtime class
         * must be checked, guided by type, before casting.
         */
        public final Object value;
        public final AssetPropertyDataType type;

        public AssetPropertyValueAndType(Object value, AssetPropertyDataType type) {
            this.value = value;
            this.type = type;
        }

        /**
         * The parameter named type is the whole value-and-type pair; only its type() component is
         * converted, through AssetPropertyDataType.fromScala, which throws if that component is
         * null.
         */
        public static AssetPropertyValueAndType fromScala(io.ralnovan.sdk.AssetPropertyValueAndType type) {
            return type == null ? null : new AssetPropertyValueAndType(
                    type.value(),
                    JavaModel.AssetPropertyDataType.fromScala(type.type())
            );
        }

        public static List<AssetPropertyValueAndType> fromScala(List<io.ralnovan.sdk.AssetPropertyValueAndType> list) {
            return list.stream().map(AssetPropertyValueAndType::fromScala).collect(Collectors.toList());
        }
    }

    public static final class AssetWithChannelsAndProps {
        public final UUID id;
        public final String name;
        public final String description;
        public final DateTimeZone timeZone;
        public final Location location;
        /**
         * Never null after fromScala: an absent Scala list becomes an empty list, and properties
         * and logs follow the same rule.
         */
        public final List<Channel> channels;
        public final List<AssetProperty> properties;
        public final List<LogChannel> logs;

        public AssetWithChannelsAndProps(UUID id, String name, String description, DateTimeZone timeZone, Location location, List<Channel> channels, List<AssetProperty> properties, List<LogChannel> logs) {
            this.id = id;
            this.name = name;
            this.description = description;
            this.timeZone = timeZone;
            this.location = location;
            this.channels = channels;
            this.properties = properties;
            this.logs = logs;
        }

        public static AssetWithChannelsAndProps fromScala(io.ralnovan.sdk.AssetWithChannelsAndProps props) {
            // Each of the three optional lists goes through optionalScalaListToList, so None gives
            // an empty list, and each element is then converted with its own type's fromScala into
            // a newly collected list.
            return props == null ? null : new AssetWithChannelsAndProps(
                    props.id(),
                    props.name(),
                    Scala.orNull(props.description()),
                    Scala.orNull(props.timeZone()),
                    Location.fromScala(Scala.orNull(props.location())),
                    optionalScalaListToList(props.channels()).stream().map(Channel::fromScala).collect(Collectors.toList()),
                    optionalScalaListToList(props.properties()).stream().map(AssetProperty::fromScala).collect(Collectors.toList()),
                    optionalScalaListToList(props.logs()).stream().map(LogChannel::fromScala).collect(Collectors.toList())
            );
        }

        public static List<AssetWithChannelsAndProps> fromScala(List<io.ralnovan.sdk.AssetWithChannelsAndProps> list) {
            return list.stream().map(AssetWithChannelsAndProps::fromScala).collect(Collectors.toList());
        }
    }

    public static final class Channel {
        public final UUID assetId;
        public final String key;
        public final MeasurementUnit unit;
        /**
         * Taken from the Scala channel without change, so its unit and meaning are whatever the
         * Scala model uses.
         */
        public final Long interval;
        public final String keyStrategy;
        public final String label;
        public final String description;
        public final String expression;
        /**
         * Holds converted source channels; fromScala never leaves it null.
         */
        public final Set<Channel> sources;
        public final MeasurementType measurementType;

        public Channel(UUID assetId, String key, MeasurementUnit unit, Long interval, String keyStrategy, String label, String description, String expression, Set<Channel> sources, MeasurementType measurementType) {
            this.assetId = assetId;
            this.key = key;
            this.unit = unit;
            this.interval = interval;
            this.keyStrategy = keyStrategy;
            this.label = label;
            this.description = description;
            this.expression = expression;
            this.sources = sources;
            this.measurementType = measurementType;
        }

        /**
         * The interval is taken from the Scala channel as it is. Sources are converted
         * recursively through asChannel(), so each source's own sources are converted too. Absent
         * sources give an empty set, not null.
         */
        public static Channel fromScala(io.ralnovan.sdk.Channel channel) {
            // Unit is checked with isDefined before conversion, so an absent unit gives null,
            // while measurementType is required; since Channel declares no equals or hashCode, the
            // toSet collector keeps sources by identity, so distinct non-null sources never merge,
            // and the recursion stops at sources whose own sources are absent or empty.
            return channel == null ? null : new Channel(
                    channel.assetId(),
                    channel.key(),
                    channel.unit().isDefined() ? MeasurementUnit.fromScala(channel.unit().get()) : null,
                    channel.interval(),
                    channel.keyStrategy(),
                    Scala.orNull(channel.label()),
                    Scala.orNull(channel.description()),
                    Scala.orNull(channel.expression()),
                    JavaModel.optionalScalaSetToSet(channel.sources()).stream().map(sources -> Channel.fromScala(sources.asChannel())).collect(Collectors.toSet()),
                    MeasurementType.fromScala(channel.measurementType())
            );
        }

        /**
         * Converts each channel independently, so a source shared by two channels in the list is
         * rebuilt as separate Java objects.
         */
        public static List<Channel> fromScala(List<io.ralnovan.sdk.Channel> list) {
            return list.stream().map(Channel::fromScala).collect(Collectors.toList());
        }
    }

    public static final class CombinedLabelAggregations {
        public final Set<MetadataEntity> aggregables;
        public final Set<Aggregation> assetAggregations;
        public final Set<Aggregation> entityAggregations;

        public CombinedLabelAggregations(Set<MetadataEntity> aggregables, Set<Aggregation> assetAggregations, Set<Aggregation> entityAggregations) {
            this.aggregables = aggregables;
            this.assetAggregations = assetAggregations;
            this.entityAggregations = entityAggregations;
        }

        public static CombinedLabelAggregations fromScala(io.ralnovan.sdk.CombinedLabelAggregations aggregations) {
            // All three Scala sets are required, and each is mapped element by element into a new
            // Java set; MetadataEntity and Aggregation declare no equals, so the sizes match the
            // Scala sets unless several elements convert to null, which collapse into one null
            // entry.
            return aggregations == null ? null : new CombinedLabelAggregations(
                    JavaConversions.setAsJavaSet(aggregations.aggregables()).stream().map(MetadataEntity::fromScala).collect(Collectors.toSet()),
                    JavaConversions.setAsJavaSet(aggregations.assetAggregations()).stream().map(Aggregation::fromScala).collect(Collectors.toSet()),
                    JavaConversions.setAsJavaSet(aggregations.entityAggregations()).stream().map(Aggregation::fromScala).collect(Collectors.toSet())
            );
        }
    }

    public static final class GrokPattern {
        public final String name;
        public final String regex;
        public final String indexType;

        public GrokPattern(String name, String regex, String indexType) {
            this.name = name;
            this.regex = regex;
            this.indexType = indexType;
        }

        /**
         * All three fields are copied directly; none is treated as optional.
         */
        public static GrokPattern fromScala(io.ralnovan.sdk.GrokPattern pattern) {
            return pattern == null ? null : new GrokPattern(
                    pattern.name(),
                    pattern.regex(),
                    pattern.indexType()
            );
        }

        public static List<GrokPattern> fromScala(List<io.ralnovan.sdk.GrokPattern> list) {
            return list.stream().map(GrokPattern::fromScala).collect(Collectors.toList());
        }
    }

    public static final class EventEntry {
        public final UUID eventId;
        /**
         * A list of ids, empty when the Scala location is absent; assets follows the same rule.
         */
        public final List<UUID> location;
        public final Lifecycle stage;
        public final DateTime entryDate;
        public final String description;
        public final List<UUID> assets;
        /**
         * Built by the map overload of TenantProperty.fromScala, as a new HashMap.
         */
        public final Map<String, TenantProperty> properties;
        public final String reporter;

        public EventEntry(UUID eventId, List<UUID> location, Lifecycle stage, DateTime entryDate, String description, List<UUID> assets, Map<String, TenantProperty> properties, String reporter) {
            this.eventId = eventId;
            this.location = location;
            this.stage = stage;
            this.entryDate = entryDate;
            this.description = description;
            this.assets = assets;
            this.properties = properties;
            this.reporter = reporter;
        }

        public static EventEntry fromScala(io.ralnovan.sdk.EventEntry entry) {
            // location and assets go through optionalSeqToList, and properties is converted by the
            // Map overload, chosen because entry.properties() is a scala.collection.Map; that map
            // is required, since the overload calls toSeq on it.
            return entry == null ? null : new EventEntry(
                    entry.eventId(),
                    JavaModel.optionalSeqToList(entry.location()),
                    Lifecycle.fromScala(entry.stage()),
                    entry.entryDate(),
                    entry.description(),
                    JavaModel.optionalSeqToList(entry.assets()),
                    TenantProperty.fromScala(entry.properties()),
                    entry.reporter()
            );
        }

        public static List<EventEntry> fromScala(List<io.ralnovan.sdk.EventEntry> list) {
            return list.stream().map(EventEntry::fromScala).collect(Collectors.toList());
        }
    }

    public static final class Event {
        public final UUID id;
        public final String foreignId;
        /**
         * Unlike EventEntry.location, which holds bare ids, each element here is a full converted
         * Label.
         */
        public final List<Label> locations;
        public final DateTime entryDate;
        public final List<Asset> equipment;
        public final List<EventEntry> entries;
        public final Period duration;
        public final String createdBy;

        public Event(UUID id, String foreignId, List<Label> locations, DateTime entryDate, List<Asset> equipment, List<EventEntry> entries, Period duration, String createdBy) {
            this.id = id;
            this.foreignId = foreignId;
            this.locations = locations;
            this.entryDate = entryDate;
            this.equipment = equipment;
            this.entries = entries;
            this.duration = duration;
            this.createdBy = createdBy;
        }

        public static Event fromScala(io.ralnovan.sdk.Event event) {
            // locations, equipment and entries are plain Seqs converted with Scala.asJava and then
            // mapped through Label, Asset and EventEntry conversion, so each must be present;
            // duration and entryDate are copied unchanged.
            return event == null ? null : new Event(
                    event.id(),
                    event.foreignId(),
                    Scala.asJava(event.locations()).stream().map(Label::fromScala).collect(Collectors.toList()),
                    event.entryDate(),
                    Scala.asJava(event.equipment()).stream().map(Asset::fromScala).collect(Collectors.toList()),
                    Scala.asJava(event.entries()).stream().map(EventEntry::fromScala).collect(Collectors.toList()),
                    event.duration(),
                    event.createdBy()
            );
        }

        public static List<Event> fromScala(List<io.ralnovan.sdk.Event> list) {
            return list.stream().map(Event::fromScala).collect(Collectors.toList());
        }
    }

    public static final class Label {
        public final UUID id;
        public final String name;
        public final String description;
        public final String expression;
        public final UUID parentId;
        public final UUID labelTypeId;
        public final String labelType;
        public final UUID labelTreeId;
        public final String labelTree;
        /**
         * Zero when the Scala depth is absent.
         */
        public final int depth;

        public Label(UUID id, String name, String description, String expression, UUID parentId, UUID labelTypeId, String labelType, UUID labelTreeId, String labelTree, int depth) {
            this.id = id;
            this.name = name;
            this.description = description;
            this.expression = expression;
            this.parentId = parentId;
            this.labelTypeId = labelTypeId;
            this.labelType = labelType;
            this.labelTreeId = labelTreeId;
            this.labelTree = labelTree;
            this.depth = depth;
        }

        public static Label fromScala(io.ralnovan.sdk.Label label) {
            // depth is read with Scala.orElse(depth, 0), turned into a string and parsed with
            // Integer.valueOf, so a depth of 3 goes "3" to 3 and an absent depth goes 0 to "0" to
            // 0; the value's string form must be a plain integer or parsing throws
            // NumberFormatException.
            return label == null ? null : new Label(
                    label.id(),
                    label.name(),
                    Scala.orNull(label.description()),
                    Scala.orNull(label.expression()),
                    Scala.orNull(label.parentId()),
                    Scala.orNull(label.labelTypeId()),
                    Scala.orNull(label.labelType()),
                    Scala.orNull(label.labelTreeId()),
                    Scala.orNull(label.labelTree()),
                    Integer.valueOf(Scala.orElse(label.depth(), 0).toString())
            );
        }

        public static List<Label> fromScala(List<io.ralnovan.sdk.Label> list) {
            return list.stream().map(Label::fromScala).collect(Collectors.toList());
        }
    }

    public static final class LabelGroup {
        public final UUID id;
        public final String name;
        public final String machineExpression;
        public final String readableExpression;

        public LabelGroup(UUID id, String name, String machineExpression, String readableExpression) {
            this.id = id;
            this.name = name;
            this.machineExpression = machineExpression;
            this.readableExpression = readableExpression;
        }

        /**
         * All four fields, including both expressions, are copied directly; none is treated as
         * optional.
         */
        public static LabelGroup fromScala(io.ralnovan.sdk.LabelGroup group) {
            return group == null ? null : new LabelGroup(
                    group.id(),
                    group.name(),
                    group.machineExpression(),
                    group.readableExpression()
            );
        }

        public static List<LabelGroup> fromScala(List<io.ralnovan.sdk.LabelGroup> list) {
            return list.stream().map(LabelGroup::fromScala).collect(Collectors.toList());
        }
    }

    public static final class LabelNode {
        public final UUID id;
        public final String name;
        public final String description;

        public LabelNode(UUID id, String name, String description) {
            this.id = id;
            this.name = name;
            this.description = description;
        }

        public static LabelNode fromScala(io.ralnovan.sdk.LabelNode node) {
            // Only description is optional and becomes null when absent.
            return node == null ? null : new LabelNode(
                    node.id(),
                    node.name(),
                    Scala.orNull(node.description())
            );
        }

        public static List<LabelNode> fromScala(List<io.ralnovan.sdk.LabelNode> list) {
            return list.stream().map(LabelNode::fromScala).collect(Collectors.toList());
        }
    }

    public static final class LabelSubtree {
        public final Label node;
        public final List<LabelSubtree> children;
        public final List<Asset> assets;

        public LabelSubtree(Label node, List<LabelSubtree> children, List<Asset> assets) {
            this.node = node;
            this.children = children;
            this.assets = assets;
        }

        public static LabelSubtree fromScala(io.ralnovan.sdk.LabelSubtree subtree) {
            // Children are converted by calling this same method on each child, so the whole
            // subtree is rebuilt depth first, ending at nodes with no children; the node itself is
            // required only in the sense that a null node gives a null Label field.
            return subtree == null ? null : new LabelSubtree(
                    Label.fromScala(subtree.node()),
                    Scala.asJava(subtree.children()).stream().map(LabelSubtree::fromScala).collect(Collectors.toList()),
                    Scala.asJava(subtree.assets()).stream().map(Asset::fromScala).collect(Collectors.toList())
            );
        }

        public static List<LabelSubtree> fromScala(List<io.ralnovan.sdk.LabelSubtree> list) {
            return list.stream().map(LabelSubtree::fromScala).collect(Collectors.toList());
        }
    }

    public static final class LabelTree {
        public final UUID id;
        public final String name;
        public final String description;

        public LabelTree(UUID id, String name, String description) {
            this.id = id;
            this.name = name;
            this.description = description;
        }

        public static LabelTree fromScala(io.ralnovan.sdk.LabelTree tree) {
            // Only description is optional; id and name are copied directly.
            return tree == null ? null : new LabelTree(
                    tree.id(),
                    tree.name(),
                    Scala.orNull(tree.description())
            );
        }

        public static List<LabelTree> fromScala(List<io.ralnovan.sdk.LabelTree> list) {
            return list.stream().map(LabelTree::fromScala).collect(Collectors.toList());
        }
    }

    public static final class Location {
        public final Double latitude;
        public final Double longitude;

        public Location(Double latitude, Double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }

        public static Location fromScala(io.ralnovan.sdk.Location location) {
            // The early return is what lets Asset and AssetWithChannelsAndProps pass an unwrapped,
            // possibly null, location straight in.
            if (location == null) return null;

            // Each coordinate is tested with isDefined, turned into a string and parsed with
            // Double.valueOf, so a latitude of 51.5 goes "51.5" to 51.5; the two are handled
            // separately, so one can be null while the other is set.
            Double latitude = location.latitude().isDefined() ? Double.valueOf(location.latitude().get().toString()) : null;
            Double longitude = location.longitude().isDefined() ? Double.valueOf(location.longitude().get().toString()) : null;

            return new Location(latitude, longitude);
        }

        public static List<Location> fromScala(List<io.ralnovan.sdk.Location> list) {
            return list.stream().map(Location::fromScala).collect(Collectors.toList());
        }
    }

    public static final class LogChannel {
        public final UUID assetId;
        public final String key;
        public final String label;
        public final String description;
        public final String parseExpression;

        public LogChannel(UUID assetId, String key, String label, String description, String parseExpression) {
            this.assetId = assetId;
            this.key = key;
            this.label = label;
            this.description = description;
            this.parseExpression = parseExpression;
        }

        public static LogChannel fromScala(io.ralnovan.sdk.LogChannel channel) {
            // label, description and parseExpression are optional and become null when absent;
            // assetId and key are copied directly.
            return channel == null ? null : new LogChannel(
                    channel.assetId(),
                    channel.key(),
                    Scala.orNull(channel.label()),
                    Scala.orNull(channel.description()),
                    Scala.orNull(channel.parseExpression())
            );
        }

        public static List<LogChannel> fromScala(List<io.ralnovan.sdk.LogChannel> list) {
            return list.stream().map(LogChannel::fromScala).collect(Collectors.toList());
        }
    }

    public static final class MeasurementUnit {
        public final String key;
        public final String family;
        public final String fullyQualifiedKey;
        public final String label;
        public final String symbol;

        public MeasurementUnit(String key, String family, String fullyQualifiedKey, String label, String symbol) {
            this.key = key;
            this.family = family;
            this.fullyQualifiedKey = fullyQualifiedKey;
            this.label = label;
            this.symbol = symbol;
        }

        /**
         * All five fields are copied directly; there is no list overload, and UnitFamily converts
         * its units one at a time through this method.
         */
        public static MeasurementUnit fromScala(io.ralnovan.sdk.MeasurementUnit unit) {
            return unit == null ? null : new MeasurementUnit(
                    unit.key(),
                    unit.family(),
                    unit.fullyQualifiedKey(),
                    unit.label(),
                    unit.symbol()
            );
        }
    }

    public static final class MetadataEntity {
        public final UUID id;
        public final EntityType entityType;
        public final String name;
        public final String description;

        public MetadataEntity(UUID id, EntityType entityType, String name, String description) {
            this.id = id;
            this.entityType = entityType;
            this.name = name;
            this.description = description;
        }

        public static MetadataEntity fromScala(io.ralnovan.sdk.MetadataEntity entity) {
            // The entity type goes through EntityType.fromScala and must therefore be present with
            // a known name; only description is optional.
            return entity == null ? null : new MetadataEntity(
                    entity.id(),
                    EntityType.fromScala(entity.entityType()),
                    entity.name(),
                    Scala.orNull(entity.description())
            );
        }

        public static List<MetadataEntity> fromScala(List<io.ralnovan.sdk.MetadataEntity> list) {
            return list.stream().map(MetadataEntity::fromScala).collect(Collectors.toList());
        }
    }

    public static final class Pattern {
        public final UUID id;
        public final String name;
        public final String description;
        public final List<PatternElement> samples;
        public final List<PatternSource> sources;

        public Pattern(UUID id, String name, String description, List<PatternElement> samples, List<PatternSource> sources) {
            this.id = id;
            this.name = name;
            this.description = description;
            this.samples = samples;
            this.sources = sources;
        }

        public static Pattern fromScala(io.ralnovan.sdk.Pattern pattern) {
            // samples and sources are required Seqs, converted with Scala.asJava and then mapped
            // through PatternElement and PatternSource conversion into new lists.
            return pattern == null ? null : new Pattern(
                    pattern.id(),
                    pattern.name(),
                    Scala.orNull(pattern.description()),
                    Scala.asJava(pattern.samples()).stream().map(PatternElement::fromScala).collect(Collectors.toList()),
                    Scala.asJava(pattern.sources()).stream().map(PatternSource::fromScala).collect(Collectors.toList())
            );
        }

        public static List<Pattern> fromScala(List<io.ralnovan.sdk.Pattern> list) {
            return list.stream().map(Pattern::fromScala).collect(Collectors.toList());
        }
    }

    public static final class PatternElement {
        public final DateTime t;
        /**
         * Boxed from the Scala value, so it is never null for a converted element.
         */
        public final Double v;

        public PatternElement(DateTime t, Double v) {
            this.t = t;
            this.v = v;
        }

        public static PatternElement fromScala(io.ralnovan.sdk.PatternElement element) {
            // t is copied unchanged and v is boxed with Double.valueOf.
            return element == null ? null : new PatternElement(
                    element.t(),
                    Double.valueOf(element.v())
            );
        }

        public static List<PatternElement> fromScala(List<io.ralnovan.sdk.PatternElement> list) {
            return list.stream().map(PatternElement::fromScala).collect(Collectors.toList());
        }
    }

    public static final class PatternSource {
        public final UUID id;
        public final String channelKey;
        public final EntityType entityType;
        public final UUID entityId;
        /**
         * Copied unchanged from the Scala source, as is resolution.
         */
        public final Long originalResMillis;
        public final Long resolution;
        public final Boolean enabled;
        public final PatternAlgorithm algorithm;
        public final AlgorithmConfig criteria;

        public PatternSource(UUID id, String channelKey, EntityType entityType, UUID entityId, Long originalResMillis, Long resolution, Boolean enabled, PatternAlgorithm algorithm, AlgorithmConfig criteria) {
            this.id = id;
            this.channelKey = channelKey;
            this.entityType = entityType;
            this.entityId = entityId;
            this.originalResMillis = originalResMillis;
            this.resolution = resolution;
            this.enabled = enabled;
            this.algorithm = algorithm;
            this.criteria = criteria;
        }

        public static PatternSource fromScala(io.ralnovan.sdk.PatternSource source) {
            // criteria is checked with isDefined before AlgorithmConfig.fromScala is called, so an
            // absent criteria gives null; entityType and algorithm go through their enums and must
            // be present.
            return source == null ? null : new PatternSource(
                    source.id(),
                    source.channelKey(),
                    EntityType.fromScala(source.entityType()),
                    source.entityId(),
                    source.originalResMillis(),
                    source.resolution(),
                    source.enabled(),
                    PatternAlgorithm.fromScala(source.algorithm()),
                    source.criteria().isDefined() ? AlgorithmConfig.fromScala(source.criteria().get()) : null
            );
        }

        public static List<PatternSource> fromScala(List<io.ralnovan.sdk.PatternSource> list) {
            return list.stream().map(PatternSource::fromScala).collect(Collectors.toList());
        }
    }

    public static final class TenantProperty {
        public final String key;
        /**
         * Null when the Scala value is absent.
         */
        public final String value;
        public final PropertyDataType dataType;

        public TenantProperty(String key, String value, PropertyDataType dataType) {
            this.key = key;
            this.value = value;
            this.dataType = dataType;
        }

        public static TenantProperty fromScala(io.ralnovan.sdk.TenantProperty property) {
            // value is unwrapped with Scala.orNull, and dataType goes through
            // PropertyDataType.fromScala, which throws on a null or unknown type.
            return property == null ? null : new TenantProperty(
                    property.key(),
                    Scala.orNull(property.value()),
                    PropertyDataType.fromScala(property.dataType())
            );
        }

        public static List<TenantProperty> fromScala(List<io.ralnovan.sdk.TenantProperty> list) {
            return list.stream().map(TenantProperty::fromScala).collect(Collectors.toList());
        }

        /**
         * Turns the Scala map into a Java list of key-value tuples and puts each key with its
         * converted property into a new HashMap; since Scala map keys are unique no put overwrites
         * another, so {"site" -> p} gives {"site" -> converted p}, but the HashMap does not keep
         * the Scala order and a null map throws.
         */
        public static Map<String, TenantProperty> fromScala(scala.collection.Map<String, io.ralnovan.sdk.TenantProperty> map) {
            Map<String, TenantProperty> result = new HashMap<>();
            List<Tuple2<String, io.ralnovan.sdk.TenantProperty>> entries = Scala.asJava(map.toSeq());
            entries.forEach(entry -> {
                result.put(entry._1(), TenantProperty.fromScala(entry._2()));
            });
            return result;
        }
    }

    public static final class UnitConversion {
        public final String expression;
        public final String to;
        public final String from;

        public UnitConversion(String expression, String to, String from) {
            this.expression = expression;
            this.to = to;
            this.from = from;
        }

        public static UnitConversion fromScala(io.ralnovan.sdk.UnitConversion conversion) {
            // All three fields are copied directly; none is treated as optional.
            return conversion == null ? null : new UnitConversion(
                    conversion.expression(),
                    conversion.to(),
                    conversion.from()
            );
        }

        public static List<UnitConversion> fromScala(List<io.ralnovan.sdk.UnitConversion> list) {
            return list.stream().map(UnitConversion::fromScala).collect(Collectors.toList());
        }
    }

    public static final class UnitFamily {
        public final String key;
        public final String label;
        public final String defaultUnitKey;
        public final List<MeasurementUnit> units;

        public UnitFamily(String key, String label, String defaultUnitKey, List<MeasurementUnit> units) {
            this.key = key;
            this.label = label;
            this.defaultUnitKey = defaultUnitKey;
            this.units = units;
        }

        public static UnitFamily fromScala(io.ralnovan.sdk.UnitFamily family) {
            // units is a required Seq, converted with Scala.asJava and mapped one by one through
            // MeasurementUnit.fromScala.
            return family == null ? null : new UnitFamily(
                    family.key(),
                    family.label(),
                    family.defaultUnitKey(),
                    Scala.asJava(family.units()).stream().map(MeasurementUnit::fromScala).collect(Collectors.toList())
            );
        }

        public static List<UnitFamily> fromScala(List<io.ralnovan.sdk.UnitFamily> list) {
            return list.stream().map(UnitFamily::fromScala).collect(Collectors.toList());
        }
    }

    public static final class UnitFamilyConversions {
        public final String family;
        public final String key;
        public final List<UnitConversion> conversions;

        public UnitFamilyConversions(String family, String key, List<UnitConversion> conversions) {
            this.family = family;
            this.key = key;
            this.conversions = conversions;
        }

        public static UnitFamilyConversions fromScala(io.ralnovan.sdk.UnitFamilyConversions conversions) {
            // conversions is a required Seq, mapped one by one through UnitConversion.fromScala
            // into a new list.
            return conversions == null ? null : new UnitFamilyConversions(
                    conversions.family(),
                    conversions.key(),
                    Scala.asJava(conversions.conversions()).stream().map(UnitConversion::fromScala).collect(Collectors.toList())
            );
        }

        public static List<UnitFamilyConversions> fromScala(List<io.ralnovan.sdk.UnitFamilyConversions> list) {
            return list.stream().map(UnitFamilyConversions::fromScala).collect(Collectors.toList());
        }
    }

    // ========= Helpers =========

    private static <T> Set<T> optionalScalaSetToSet(Option<scala.collection.immutable.Set<T>> option) {
        // Returns the setAsJavaSet result of the inner set when defined and a new empty HashSet
        // otherwise; Channel.fromScala relies on this to stream sources without a null check.
        return option.isDefined() ? JavaConversions.setAsJavaSet(option.get()) : new HashSet<>();
    }

    private static <T> List<T> optionalSeqToList(Option<Seq<T>> option) {
        // Used by EventEntry.fromScala so absent location and assets lists become empty lists;
        // only the None branch creates a new ArrayList.
        return option.isDefined() ? Scala.asJava(option.get()) : new ArrayList<>();
    }

    private static <T> List<T> optionalScalaListToList(Option<scala.collection.immutable.List<T>> option) {
        // Kept apart from optionalSeqToList because Java generics are invariant, so an Option of
        // an immutable List can't be passed where an Option of Seq is expected;
        // AssetWithChannelsAndProps uses it for channels, properties and logs.
        return option.isDefined() ? Scala.asJava(option.get()) : new ArrayList<>();
    }
}
