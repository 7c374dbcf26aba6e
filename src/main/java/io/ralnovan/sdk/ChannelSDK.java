/*
 * Wraps the SDK's Channel$ client, where a channel is addressed by an asset id and a channel key.
 * Methods check arguments with required, wrap nullable ones in Option, call the client and unwrap
 * the reply through Result, converting channels to JavaModel.Channel. The add method also rebuilds
 * its ResponseData so the body holds a Java channel.
 */
package io.ralnovan.sdk;

import io.ralnovan.util.rest.ResponseData;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import scala.Option;

public class ChannelSDK extends AbstractObjectSDK {

    private final SDK.Channel$ metadata;

    public ChannelSDK(SDK sdk) {
        this.metadata = sdk.new Channel$();
    }

    @Nonnull
    public List<JavaModel.Channel> get(@Nonnull UUID assetId) {
        // Lists the asset's channels; the overload below selects one by key.
        return JavaModel.Channel.fromScala(Result.list(metadata.get(required(assetId, "id"))));
    }

    public JavaModel.Channel get(@Nonnull UUID assetId, @Nonnull String channelKey) {
        // Both the asset id and the channel key must pass required, and the single Result.one
        // value is converted to a Java channel.
        return JavaModel.Channel.fromScala(Result.one(metadata.get(required(assetId, "id"), required(channelKey, "key"))));
    }

    @Nonnull
    public List<JavaModel.Channel> getDerived(@Nonnull UUID assetId, @Nonnull String derivedFrom) {
        // derivedFrom is checked under the label "key", the same label used for channel keys
        // elsewhere in this class.
        return JavaModel.Channel.fromScala(Result.list(metadata.getDerived(required(assetId, "id"), required(derivedFrom, "key"))));
    }

    @Nonnull
    public ResponseData<JavaModel.Channel> add(@Nonnull UUID assetId,
                                               @Nonnull String key,
                                               @Nonnull String label,
                                               @Nonnull String unitFamily,
                                               @Nonnull String unit,
                                               @Nonnull int interval,
                                               @Nullable String description,
                                               @Nullable String expression) {
        // interval is a primitive int, so it cannot be null and skips the required check.
        ResponseData<Channel> channels = Result.always(metadata.add(required(assetId, "id"),
            required(key, "key"),
            required(label, "label"),
            required(unitFamily, "unitFamily"),
            required(unit, "unit"),
            interval,
            optional(description),
            optional(expression)));

        // Only the body changes in the copy: a present Scala Channel becomes JavaModel.Channel, an
        // absent one stays None, and status, time and error carry over.
        return channels.copy(channels.status(), channels.time(), channels.body().isDefined() ? Option.apply(JavaModel.Channel.fromScala(channels.body().get())) : Option
            .apply(null), channels.error());
    }

    @Nonnull
    public ResponseData<SDK.UpdateResponse> update(@Nonnull UUID assetId,
                                                   @Nonnull String key,
                                                   @Nonnull String label,
                                                   @Nullable String description) {
        // Key and label are required here, and description alone may be null.
        return Result.always(metadata.update(required(assetId, "id"),
            required(key, "key"),
            required(label, "label"),
            optional(description)));
    }

    @Nonnull
    public ResponseData<String> delete(@Nonnull UUID id, @Nonnull String channel) {
        return Result.always(metadata.delete(required(id, "id"), required(channel, "key")));
    }
}
