/*
 * Lets Java callers read and change log channels on assets, list grok patterns, and link a log
 * channel to an asset channel through data pipes. Every method calls the Scala LogChannel$ object,
 * turning Java arguments into Scala Options and sets on the way in and Scala models into JavaModel
 * types on the way out. Channels are addressed by asset id plus key.
 */
package io.ralnovan.sdk;

import io.ralnovan.util.rest.ResponseData;

import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import scala.Option;
import scala.Some;
import scala.collection.JavaConversions;

/** Operations on log channels. */
public class LogChannelSDK extends AbstractObjectSDK {

  /**
   * Inner-class instance bound to the SDK passed to the constructor.
   */
  private final SDK.LogChannel$ metadata;

  public LogChannelSDK(SDK sdk) {
    this.metadata = sdk.new LogChannel$();
  }

  public List<JavaModel.GrokPattern> getPatterns() {
    return JavaModel.GrokPattern.fromScala(Result.list(metadata.getPatterns()));
  }

  public @Nonnull List<JavaModel.LogChannel> get(@Nonnull UUID assetId) {
    // The asset id is checked under the name "id", as it is in every method here.
    return JavaModel.LogChannel.fromScala(Result.list(metadata.get(required(assetId, "id"))));
  }

  public JavaModel.LogChannel get(@Nonnull UUID assetId, @Nonnull String key) {
    return JavaModel.LogChannel.fromScala(Result.one(metadata.get(required(assetId, "id"), required(key, "key"))));
  }

  public @Nonnull ResponseData<JavaModel.LogChannel> add(
      @Nonnull UUID assetId,
      @Nonnull String key,
      @Nonnull String label,
      @Nonnull String grokPattern,
      @Nonnull String unit,
      @Nonnull int unitFamilyId,
      @Nullable String timestampFormat,
      @Nonnull String timeZone) {
    // The fourth Scala argument is always Option.empty(). grokPattern, unit, unitFamilyId and
    // timeZone are wrapped in Some, with the int autoboxed, while timestampFormat goes through
    // optional because it may be null.
    ResponseData<LogChannel> responseData = Result.always(metadata.add(required(assetId, "id"), required(key, "key"), required(label, "label"), Option.empty(),
        Some.apply(required(grokPattern, "grokPattern")), Some.apply(required(unit, "unit")), Some.apply(unitFamilyId), optional(timestampFormat), Some.apply(required(timeZone, "timeZone"))));
    // Keeps status, time and error and converts the body to a Java model, leaving None when there
    // is no body.
    return responseData.copy(
        responseData.status(),
        responseData.time(),
        responseData.body().isDefined() ? Option.apply(JavaModel.LogChannel.fromScala(responseData.body().get())) : Option.apply(null),
        responseData.error());
  }

  public @Nonnull ResponseData<SDK.UpdateResponse> update(@Nonnull UUID assetId, @Nonnull String key, @Nonnull String label, @Nullable String timestampFormat) {
    // As in add, the fourth Scala argument is always Option.empty(), so that parameter is never
    // set from Java.
    return Result.always(metadata.update(required(assetId, "id"), required(key, "key"), required(label, "label"), Option.empty(), optional(timestampFormat)));
  }

  public @Nonnull ResponseData<String> delete(@Nonnull UUID assetId, @Nonnull String key) {
    return Result.always(metadata.delete(required(assetId, "id"), required(key, "key")));
  }

  public @Nonnull ResponseData<SDK.UpdateResponse> addDataPipe(
      @Nonnull UUID assetId,
      @Nonnull String key,
      @Nonnull UUID targetAsset,
      @Nonnull String targetChannel,
      @Nonnull String sourceIndex,
      @Nullable Set<String> unitWhiteList) {
    // A null set becomes None. Otherwise the Java set is viewed as a Scala set and copied into an
    // immutable one, because the Scala call takes an immutable Set.
    Option<scala.collection.immutable.Set<String>> whiteList = unitWhiteList != null
        ? Some.apply(JavaConversions.asScalaSet(unitWhiteList).toSet())
        : Option.apply(null);
    return Result.always(
          metadata.addDataPipe(
              required(assetId, "id"),
              required(key, "key"),
              required(targetAsset, "targetAsset"),
              required(targetChannel, "targetChannel"),
              required(sourceIndex, "sourceIndex"),
              whiteList
          )
    );
  }

  public @Nonnull ResponseData<String> removeDataPipe(
      @Nonnull UUID assetId,
      @Nonnull String key,
      @Nonnull UUID targetAsset,
      @Nonnull String targetChannel,
      @Nonnull String sourceIndex) {
    // Takes the same identifying arguments as addDataPipe, without the unit white list.
    return Result.always(
              metadata.removeDataPipe(
                  required(assetId, "id"),
                  required(key, "key"),
                  required(targetAsset, "targetAsset"),
                  required(targetChannel, "targetChannel"),
                  required(sourceIndex, "sourceIndex")));
  }

}
