/*
 * Wraps the SDK's AssetProperty$ client, which reads, adds, updates and deletes properties
 * attached to an asset id. Arguments are checked with required or turned into Options, the client
 * reply is unwrapped through Result, and list results are converted to JavaModel types. The add
 * method also rebuilds its ResponseData so the body holds a JavaModel.Asset.
 */
package io.ralnovan.sdk;

import io.ralnovan.util.rest.ResponseData;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import scala.Option;

public class AssetPropertySDK extends AbstractObjectSDK {

    private final SDK.AssetProperty$ metadata;

    public AssetPropertySDK(final SDK sdk) {
        this.metadata = sdk.new AssetProperty$();
    }

    @Nonnull
    public List<JavaModel.AssetProperty> get(@Nonnull UUID assetId) {
        return JavaModel.AssetProperty.fromScala(Result.list(metadata.get(required(assetId, "id"))));
    }

    @Nonnull
    public List<JavaModel.AssetPropertyTypeResponse> types(@Nonnull UUID id) {
        return JavaModel.AssetPropertyTypeResponse.fromScala(Result.list(metadata.types(required(id, "id"))));
    }

    @Nonnull
    public ResponseData<JavaModel.Asset> add(@Nonnull UUID assetId,
                                             @Nonnull String typeKey,
                                             @Nonnull String name,
                                             @Nonnull String value,
                                             @Nullable String description) {
        ResponseData<Asset> assets = Result.always(metadata.add(required(assetId, "id"),
            required(typeKey, "typeKey"),
            required(name, "name"),
            required(value, "value"),
            optional(description)));

        // The response is copied with status, time and error kept and only the body swapped: a
        // present Scala Asset becomes a JavaModel.Asset, and an absent body stays None through
        // Option.apply(null).
        return assets.copy(assets.status(), assets.time(), assets.body().isDefined() ? Option.apply(JavaModel.Asset.fromScala(assets.body().get())) : Option
            .apply(null), assets.error());
    }

    @Nonnull
    public ResponseData<SDK.UpdateResponse> update(@Nonnull UUID assetId,
                                                   @Nonnull String name,
                                                   @Nonnull String value,
                                                   @Nullable String description) {
        // description is the only optional field; a null one is sent as None while name and value are
        // checked.
        return Result.always(metadata.update(required(assetId, "id"),
            required(name, "name"),
            required(value, "value"),
            optional(description)));
    }

    @Nonnull
    public ResponseData<String> delete(@Nonnull UUID id, @Nonnull String name) {
        // A property is addressed by asset id plus property name, so both must pass required.
        return Result.always(metadata.delete(required(id, "id"), required(name, "name")));
    }
}
