/*
 * Groups data reading and publishing on two Scala clients built from the same SDK: an IngestSDK
 * for writes and a MeasurementsSDK for reads. The read client gets date paging only when the
 * constructor receives a start or a finish. Reads check ids and keys with required, turn optional
 * time bounds into Options, pass the limit through unchanged and unwrap via Result; publishes
 * return the Status from Result.always.
 */
package io.ralnovan.sdk;

import java.math.BigDecimal;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.joda.time.DateTime;

import scala.Option;

public class DataSDK extends AbstractObjectSDK {

    /**
     * Target of every publish method.
     */
    private final IngestSDK ingestSDK;
    /**
     * Target of every read method; it may carry the date paging set up in the constructor.
     */
    private final MeasurementsSDK readSDK;

    public DataSDK(SDK sdk, DateTime start, DateTime finish) {
        this.ingestSDK = IngestSDK.fromSDK(sdk);
        // With both bounds null the client is used without paging; otherwise each bound is wrapped
        // by Option.apply, so passing only start gives DatePaging(Some(start), None).
        this.readSDK = start == null && finish == null ? MeasurementsSDK.fromSDK(sdk) :
            MeasurementsSDK.fromSDK(sdk).withPaging(DatePaging.apply(Option.apply(start),
                Option.apply(finish)));
    }

    @Nonnull
    public MeasurementsSDK.Measurements readRaw(@Nonnull UUID id, @Nonnull String channel, @Nullable DateTime start, @Nullable DateTime end, int limit) {
        // Start and end may be null and go as None; limit is a primitive int and is not checked.
        return Result.always(readSDK.getRaw(required(id, "assetId"), required(channel, "channelKey"), optional(start), optional(end), limit));
    }

    @Nonnull
    public MeasurementsSDK.Measurements readProcessed(@Nonnull UUID id, @Nonnull String channel, @Nullable DateTime start, @Nullable DateTime end, int limit) {
        return Result.always(readSDK.getProcessed(required(id, "assetId"), required(channel, "channelKey"), optional(start), optional(end), limit));
    }

    @Nullable
    public MeasurementsSDK.Consolidations readAggregated(@Nonnull UUID seriesKey, @Nullable DateTime start, @Nullable DateTime end, int limit) {
        // Unlike the other reads this one uses Result.one, and the data is addressed by seriesKey
        // alone, with no channel.
        return Result.one(readSDK.aggregated(required(seriesKey, "seriesKey"), optional(start), optional(end), limit));
    }

    @Nonnull
    public MeasurementsSDK.PatternMatchList readPatternMatches(@Nonnull UUID assetId, @Nonnull String channelKey, int limit) {
        // The entity kind is the fixed string "Asset", so only assets are queried here.
        return Result.always(readSDK.patternMatches("Asset", required(assetId, "assetId"), required(channelKey, "channelKey"), limit));
    }

    @Nonnull
    public Map<String, Set<MeasurementsSDK.PlotPoint>> readScatterPlot(@Nonnull UUID left, @Nonnull UUID right, @Nullable DateTime start, @Nullable DateTime end, int limit) {
        // Both time bounds go through required here instead of optional, and the Scala map of sets
        // is converted by Result.asJavaMapOfSet.
        return Result.asJavaMapOfSet(Result.always(readSDK.scatterPlot(required(left, "left"), required(right, "right"), required(start, "start"), required(end, "end"), limit)));
    }

    @Nonnull
    public MeasurementsSDK.RawLogEntryList readRawText(@Nonnull UUID id, @Nonnull String channel, @Nullable DateTime start, @Nullable DateTime end, int limit) {
        return Result.always(readSDK.getRawText(required(id, "assetId"), required(channel, "channelKey"), optional(start), optional(end), limit));
    }

    @Nonnull
    public MeasurementsSDK.ProcessedLogEntryList readProcessedText(@Nonnull UUID id, @Nonnull String channel, @Nullable DateTime start, @Nullable DateTime end, int limit) {
        return Result.always(readSDK.getProcessedText(required(id, "assetId"), required(channel, "channelKey"), optional(start), optional(end), limit));
    }

    public MeasurementsSDK.ProcessedLogEntryList searchProcessedText(@Nonnull UUID id, @Nonnull String channel, @Nonnull String query, @Nullable DateTime start, @Nullable DateTime end,
                                                                     int limit) {
        // The query string is required in addition to id and channel; the bounds are optional as
        // in readProcessedText.
        return Result.always(readSDK.searchProcessedText(required(id, "assetId"), required(channel, "channelKey"), required(query, "query"), optional(start), optional(end), limit));
    }

    public Status publishMeasurement(@Nonnull UUID assetId, @Nonnull String channelKey, @Nonnull BigDecimal value, @Nullable Map<String, String> properties) {
        // required runs on value before the scala.math.BigDecimal wrapper is built, and null
        // properties become None while others are converted with Result.asMap.
        return Result.always(ingestSDK.publish("Interval",
            required(assetId, "assetId"),
            required(channelKey, "channelKey"),
            new scala.math.BigDecimal(required(value, "value")), Option.apply(properties == null ? null : Result.asMap(properties))));

    }

    public Status publishMeasurements(@Nonnull UUID assetId, @Nonnull String channelKey, @Nonnull IngestSDK.InboundMeasurements measurements) {
        // Sends a prepared batch for one asset channel; the batch object itself must pass
        // required.
        return Result.always(ingestSDK.publish(required(assetId, "assetId"),
            required(channelKey, "channelKey"),
            required(measurements, "measurements")));
    }

    public Status publishMeasurements(@Nonnull IngestSDK.InboundMeasurementWithChannelsList measurements) {
        return Result.always(ingestSDK.publish(required(measurements, "measurements")));
    }

    public Status publishLogEntry(@Nonnull UUID assetId, @Nonnull String channelKey, @Nonnull String text) {
        // The text is checked under the label "value", and the same fixed "Interval" string as
        // publishMeasurement is passed first.
        return Result.always(ingestSDK.publishLogEntry("Interval",
            required(assetId, "assetId"),
            required(channelKey, "channelKey"),
            required(text, "value")));
    }

    public Status publishLogEntries(@Nonnull UUID assetId, @Nonnull String channelKey, @Nonnull IngestSDK.InboundLogDataList entries) {

        return Result.always(ingestSDK.publishLogEntries(required(assetId, "assetId"),
            required(channelKey, "channelKey"),
            required(entries, "entries")));
    }

    public Status publishLogEntries(@Nonnull IngestSDK.InboundLogDataWithChannelsList entries) {
        return Result.always(ingestSDK.publishLogEntries(required(entries, "entries")));
    }
}
