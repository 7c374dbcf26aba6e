/*
 * Wraps the SDK's Entity$ client for two reads: one metadata entity by id, or the entities
 * matching a name query, both converted to JavaModel.MetadataEntity.
 */
package io.ralnovan.sdk;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class EntitySDK extends AbstractObjectSDK {

    private final SDK.Entity$ metadata;

    public EntitySDK(SDK sdk) {
        this.metadata = sdk.new Entity$();
    }

    @Nullable
    public JavaModel.MetadataEntity get(@Nonnull UUID id) {
        return JavaModel.MetadataEntity.fromScala(Result.one(metadata.get(required(id, "id"))));
    }

    @Nonnull
    public List<JavaModel.MetadataEntity> find(@Nonnull String metadataName) {
        // The name is checked under the label "query".
        return JavaModel.MetadataEntity.fromScala(Result.list(metadata.find(required(metadataName, "query"))));
    }
}
