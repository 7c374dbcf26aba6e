/*
 * Wraps the SDK's Aggregation$ client for Java callers; the constructor builds the client from the
 * SDK instance. Methods check their arguments with required, turn Java lists and nullable values
 * into Scala Seq, Set, List and Option, call the client, and unwrap the reply through Result.
 * Lookups convert results into JavaModel.Aggregation objects, while writes return the ResponseData
 * from Result.always. An aggregation is addressed either by its own id or by the entity type and
 * id it is attached to.
 */
package io.ralnovan.sdk;

import io.ralnovan.util.rest.ResponseData;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Period;

public class AggregationSDK extends AbstractObjectSDK {

    private final SDK.Aggregation$ metadata;

    public AggregationSDK(SDK sdk) {
        this.metadata = sdk.new Aggregation$();
    }

    @Nonnull
    public long count() {
        CountResult countResult = Result.one(metadata.count());
        // When Result.one yields null the count falls back to 0 rather than dereferencing null.
        return countResult == null ? 0L : countResult.count();
    }

    @Nonnull
    public List<JavaModel.Aggregation> get() {
        return JavaModel.Aggregation.fromScala(Result.list(metadata.get()));
    }

    @Nullable
    public JavaModel.Aggregation get(@Nonnull UUID id) {
        return JavaModel.Aggregation.fromScala(Result.one(metadata.get(required(id, "id"))));
    }

    @Nonnull
    public List<JavaModel.Aggregation> get(@Nonnull List<UUID> ids) {
        // The ids pass through Seq and then toSet, so duplicates collapse: ids [a, a, b] are sent
        // as the set {a, b}, and list order is not kept.
        return JavaModel.Aggregation.fromScala(Result.list(metadata.get(Result.asSeq(required(ids, "ids")).toSet())));
    }

    @Nonnull
    public List<JavaModel.Aggregation> getAllAffectedForAssetAndChannel(@Nonnull UUID assetId, @Nonnull String channelKey) {
        // The asset id is checked under the label "entityId", as in getAllAffectedForAsset.
        return JavaModel.Aggregation.fromScala(Result.list(metadata.getAllAffectedForAssetAndChannel(required(assetId, "entityId"), required(channelKey, "channelKey"))));
    }

    @Nonnull
    public List<JavaModel.Aggregation> getAllAffectedForAsset(@Nonnull UUID assetId) {
        return JavaModel.Aggregation.fromScala(Result.list(metadata.getAllAffectedForAsset(required(assetId, "entityId"))));
    }

    /**
     * Unlike the other entity-based calls, the EntityType here is handed to the client as is, with
     * no toScala conversion.
     */
    public List<JavaModel.Aggregation> getForEntity(@Nonnull EntityType entityType, @Nonnull UUID entityId) {
        return JavaModel.Aggregation.fromScala(Result.list(metadata.getForEntity(required(entityType, "entityType"), required(entityId, "entityId"))));
    }

    @Nullable
    public JavaModel.CombinedLabelAggregations getAllForLabelIds(@Nonnull List<UUID> labelIds) {
        // Label ids become a Scala Set as in get(List), so duplicates collapse, and the single
        // combined result is converted by CombinedLabelAggregations.fromScala.
        return JavaModel.CombinedLabelAggregations.fromScala(Result.one(metadata.getAllForLabelIds(Result.asSeq(required(labelIds, "labelIds")).toSet())));
    }

    /**
     * Seven fields are required and six are nullable, each nullable one going as None when null;
     * channelKey is checked under the label "channel". customMeasures is null-checked before
     * Result.asSeq touches it, then turned into an immutable Scala List.
     */
    @Nonnull
    public ResponseData<Aggregation> add(@Nonnull JavaModel.EntityType entityType,
                                         @Nonnull UUID entityId,
                                         @Nonnull String name,
                                         @Nonnull String channelKey,
                                         @Nonnull Period period,
                                         @Nonnull String unitFamily,
                                         @Nonnull String unit,
                                         @Nullable String description,
                                         @Nullable DateTime activationStart,
                                         @Nullable DateTime activationEnd,
                                         @Nullable DateTimeZone timeZone,
                                         @Nullable List<String> customMeasures,
                                         @Nullable String filter) {

        // required checks entityType before toScala is called on it, so the null check runs before
        // the conversion.
        return Result.always(metadata.add(required(entityType, "entityType").toScala(),
            required(entityId, "entityId"),
            required(name, "name"),
            required(channelKey, "channel"),
            required(period, "period"),
            required(unitFamily, "unitFamily"),
            required(unit, "unit"),
            optional(description),
            optional(activationStart),
            optional(activationEnd),
            optional(timeZone),
            optional(customMeasures == null ? null : Result.asSeq(customMeasures).toList()),
            optional(filter)));
    }

    @Nonnull
    public ResponseData<SDK.UpdateResponse> updateActivationPeriod(@Nonnull UUID id,
                                                                    @Nullable DateTime activationStart,
                                                                    @Nullable DateTime activationEnd) {
        // Either end of the activation period may be null and is then sent as None.
        return Result.always(metadata.updateActivationPeriod(required(id, "id"),
            optional(activationStart),
            optional(activationEnd)));
    }

    @Nonnull
    public ResponseData<SDK.UpdateResponse> updateDescription(@Nonnull UUID id,
                                                              @Nonnull String description) {
        return Result.always(metadata.updateDescription(required(id, "id"),
            required(description, "description")));
    }

    @Nonnull
    public ResponseData<String> delete(@Nonnull UUID id) {
        // Deletes by aggregation id; the overload below deletes by the owning entity type and id.
        return Result.always(metadata.delete(required(id, "id")));
    }

    @Nonnull
    public ResponseData<String> delete(@Nonnull JavaModel.EntityType entityType,
                                       @Nonnull UUID entityId) {
        return Result.always(metadata.delete(required(entityType, "entityType").toScala(),
            required(entityId, "entityId")));
    }
}
