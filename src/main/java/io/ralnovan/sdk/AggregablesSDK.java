/*
 * Java-facing wrapper over the SDK's Aggregable$ client, which the constructor builds from the SDK
 * instance. Each method checks its arguments with required, calls the Scala client, and unwraps
 * the reply with Result.one, Result.list or Result.always before any conversion to JavaModel
 * types.
 */
package io.ralnovan.sdk;

import io.ralnovan.util.rest.ResponseData;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class AggregablesSDK extends AbstractObjectSDK {

    private final SDK.Aggregable$ metadata;

    public AggregablesSDK(SDK sdk) {
        this.metadata = sdk.new Aggregable$();
    }

    @Nullable
    public JavaModel.MetadataEntity get(@Nonnull UUID id) {
        return JavaModel.MetadataEntity.fromScala(Result.one(metadata.get(required(id, "id"))));
    }

    @Nonnull
    public List<JavaModel.MetadataEntity> find(@Nonnull String metadataName) {
        // The name is checked under the label "query", not under its parameter name.
        return JavaModel.MetadataEntity.fromScala(Result.list(metadata.find(required(metadataName, "query"))));
    }

    @Nonnull
    public ResponseData<SDK.UpdateResponse> copyChannel(@Nonnull String channelKey,
                                                        @Nonnull JavaModel.EntityType fromType,
                                                        @Nonnull UUID from,
                                                        @Nonnull JavaModel.EntityType toType,
                                                        @Nonnull UUID to) {
        // Both entity types go through required before toScala converts them to the Scala model,
        // and the ResponseData is returned without body conversion.
        return Result.always(metadata.copyChannel(required(channelKey, "channel"),
            required(fromType, "fromType").toScala(),
            required(from, "from"),
            required(toType, "toType").toScala(),
            required(to, "to")));
    }
}
