/*
 * Wraps the SDK's Asset$ client for Java callers: counting, lookups by id, aggregation, name or
 * query, and creating, cloning, updating, moving and deleting assets. Arguments are checked with
 * required or wrapped as Options, the client reply is unwrapped through Result, and Scala model
 * objects are converted to JavaModel types. Writes return the client's ResponseData, with add
 * rebuilding its body as a Java asset.
 */
package io.ralnovan.sdk;

import io.ralnovan.util.rest.ResponseData;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.joda.time.DateTimeZone;

import scala.Option;

public class AssetSDK extends AbstractObjectSDK {

    private final SDK.Asset$ metadata;

    public AssetSDK(SDK sdk) {
        this.metadata = sdk.new Asset$();
    }

    @Nonnull
    public long count() {
        CountResult countResult = Result.one(metadata.count());
        // Falls back to 0 when Result.one yields null rather than dereferencing it.
        return countResult == null ? 0L : countResult.count();
    }

    @Nonnull
    public List<JavaModel.Asset> get() {
        return JavaModel.Asset.fromScala(Result.list(metadata.get()));
    }

    @Nullable
    public JavaModel.Asset get(@Nonnull UUID assetId) {
        return JavaModel.Asset.fromScala(Result.one(metadata.get(required(assetId, "id"))));
    }

    @Nullable
    public JavaModel.AssetWithChannelsAndProps getWithChannelsAndProperties(@Nonnull UUID assetId) {
        // Fetches one asset with its channels and properties through a single client call,
        // converted as a whole by AssetWithChannelsAndProps.fromScala.
        return JavaModel.AssetWithChannelsAndProps.fromScala(Result.one(metadata.getWithChannelsAndProperties(required(assetId, "id"))));
    }

    @Nonnull
    public List<JavaModel.Asset> getForAggregation(@Nonnull UUID aggregationId, @Nullable String channel) {
        // A null channel is sent as None instead of failing a required check.
        return JavaModel.Asset.fromScala(Result.list(metadata.getForAggregation(required(aggregationId, "aggregationId"), optional(channel))));
    }

    @Nonnull
    public List<JavaModel.Asset> getForName(@Nonnull List<String> names) {
        // The names list must pass required before Result.asSeq turns it into a Scala Seq.
        return JavaModel.Asset.fromScala(Result.list(metadata.getForName(Result.asSeq(required(names, "names")))));
    }

    @Nonnull
    public List<JavaModel.Asset> find(@Nonnull String metadataName) {
        return JavaModel.Asset.fromScala(Result.list(metadata.find(required(metadataName, "query"))));
    }

    @Nonnull
    public ResponseData<JavaModel.Asset> add(@Nonnull String name,
                                             @Nullable String description,
                                             @Nullable Double latitude,
                                             @Nullable Double longitude,
                                             @Nullable DateTimeZone timeZone) {

        ResponseData<Asset> assets = Result.always(metadata.add(required(name, "name"), optional(description), optional(latitude), optional(longitude), optional(timeZone)));
        // Only the body is swapped: a present Scala Asset becomes JavaModel.Asset, an absent one
        // stays None, and status, time and error are copied unchanged.
        return assets.copy(assets.status(), assets.time(), assets.body().isDefined() ? Option.apply(JavaModel.Asset.fromScala(assets.body().get())) : Option
            .apply(null), assets.error());
    }

    @Nonnull
    public ResponseData<SDK.MessageResponse> clone(@Nonnull UUID sourceAssetId, @Nonnull List<AssetUpdate> assetUpdates) {
        // The update list is checked before it is converted to a Seq, and the source asset id is
        // checked under the name "id".
        return Result.always(metadata.clone(required(sourceAssetId, "id"), Result.asSeq(required(assetUpdates, "updates"))));
    }

    @Nonnull
    public ResponseData<SDK.UpdateResponse> update(@Nonnull UUID id,
                                                   @Nonnull String name,
                                                   @Nullable String description,
                                                   @Nullable Double latitude,
                                                   @Nullable Double longitude) {
        // Name is required on update, while description and both coordinates may be null and go as
        // None.
        return Result.always(metadata.update(required(id, "id"),
            required(name, "name"),
            optional(description),
            optional(latitude),
            optional(longitude)));
    }

    @Nonnull
    public ResponseData<SDK.UpdateResponse> move(@Nonnull UUID id,
                                                 @Nonnull Double latitude,
                                                 @Nonnull Double longitude) {
        // required runs on each boxed Double before doubleValue unboxes it, so a null coordinate
        // reaches the required check first.
        return Result.always(metadata.move(required(id, "id"),
            required(latitude, "latitude").doubleValue(),
            required(longitude, "longitude").doubleValue()));
    }

    @Nonnull
    public ResponseData<String> delete(@Nonnull UUID id) {
        return Result.always(metadata.delete(required(id, "id")));
    }
}
