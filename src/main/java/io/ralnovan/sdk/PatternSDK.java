/*
 * Java wrapper over the pattern operations of a Scala SDK: listing and fetching patterns, creating
 * them from sample elements, and attaching them to asset channels as sources with thresholds.
 * Every source-related call fixes the entity type to the "Asset" entry found with EntityType.find,
 * so only assets can be sources through this class. Java BigDecimal values are converted to Scala
 * BigDecimal and nullable arguments pass through optional before each call, and results are
 * converted with JavaModel.Pattern fromScala.
 */
package io.ralnovan.sdk;

import io.ralnovan.util.rest.ResponseData;

import java.math.BigDecimal;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import scala.Option;

public class PatternSDK extends AbstractObjectSDK {

  public PatternSDK(SDK sdk) {
    this.metadata = sdk.new Pattern$();
  }

  /**
   * Declared after the constructor but assigned there, as a final field must be, and bound to the
   * given SDK.
   */
  private final SDK.Pattern$ metadata;

  public @Nonnull long count() {
    CountResult result = Result.one(metadata.count());
    // A null count result is reported as zero.
    if (result == null) return 0L;
    else return result.count();
  }

  public @Nonnull List<JavaModel.Pattern> get() {
    return JavaModel.Pattern.fromScala(Result.list(metadata.get()));
  }

  public @Nullable JavaModel.Pattern get(@Nonnull UUID id) {
    return JavaModel.Pattern.fromScala(Result.one(metadata.get(required(id, "id"))));
  }

  public @Nonnull List<JavaModel.Pattern> getForAsset(@Nonnull UUID assetId) {
    // The entity type is looked up by name on every call rather than held in a field.
    return JavaModel.Pattern.fromScala(Result.list(metadata.getForSource(EntityType.find("Asset").get(), required(assetId, "assetId"))));
  }

  public @Nonnull List<JavaModel.Pattern> getForAssetAndChannel(@Nonnull UUID assetId, @Nonnull String channelKey) {
    // The last Scala argument is always optional(null), so only the asset and channel narrow the
    // result.
    return JavaModel.Pattern.fromScala(Result.list(
        metadata.getForSourceWithChannel(
            EntityType.find("Asset").get(),
            required(assetId, "assetId"),
            required(channelKey, "channelKey"),
            optional(null)
        )
    ));
  }

  public @Nonnull ResponseData<JavaModel.Pattern> add(
      @Nonnull String name,
      @Nonnull List<PatternElement> sample,
      @Nullable String notes)
  {
    // The sample list is converted to a Scala Seq and is checked by required under the name
    // "samples".
    ResponseData<Pattern> responseData = Result.always(metadata.add(required(name, "name"), Result.asSeq(required(sample, "samples")), optional(notes)));
    return responseData.copy(
        responseData.status(),
        responseData.time(),
        responseData.body().isDefined() ? Option.apply(JavaModel.Pattern.fromScala(responseData.body().get())) : Option.apply(null),
        responseData.error()
    );
  }

  public @Nonnull ResponseData<SDK.UpdateResponse> addSource(@Nonnull UUID id, @Nonnull String channel, @Nonnull UUID assetId, @Nullable Boolean enabled, @Nullable PatternAlgorithm algorithm, @Nullable BigDecimal threshold, @Nullable BigDecimal validationThreshold) {
    // A null algorithm defaults to the "DTW" entry of PatternAlgorithm. Each threshold is
    // converted to Scala only when non-null, so a threshold of 0.5 becomes scala.math.BigDecimal
    // 0.5, while a null threshold reaches optional as null.
    return Result.always(metadata.addSource(
        required(id, "id"),
        required(channel, "channelKey"),
        EntityType.find("Asset").get(),
        required(assetId, "assetId"),
        optional(enabled),
        algorithm == null ? PatternAlgorithm.find("DTW").get() : algorithm,
        optional(threshold == null ? null : scala.math.BigDecimal.javaBigDecimal2bigDecimal(threshold)),
        optional(validationThreshold == null ? null : scala.math.BigDecimal.javaBigDecimal2bigDecimal(validationThreshold))));
  }

  public @Nonnull ResponseData<SDK.UpdateResponse> updateThreshold(@Nonnull UUID id, @Nonnull String channel, @Nonnull UUID assetId, @Nonnull BigDecimal threshold) {
    // Unlike addSource, the threshold is required and converted directly, with no null branch.
    return Result.always(
        metadata.updateThreshold(
            required(id, "id"),
            required(channel, "channelKey"),
            EntityType.find("Asset").get(),
            required(assetId, "assetId"),
            scala.math.BigDecimal.javaBigDecimal2bigDecimal(required(threshold, "threshold"))
        ));
  }

  public @Nonnull ResponseData<SDK.UpdateResponse> updateValidationThreshold(@Nonnull UUID id, @Nonnull String channel, @Nonnull UUID assetId, @Nonnull BigDecimal threshold) {
    // Same path as updateThreshold, sending the value to the validation-threshold call instead.
    return Result.always(
        metadata.updateValidationThreshold(
            required(id, "id"),
            required(channel, "channelKey"),
            EntityType.find("Asset").get(),
            required(assetId, "assetId"),
            scala.math.BigDecimal.javaBigDecimal2bigDecimal(required(threshold, "threshold"))
        ));
  }

  public @Nonnull ResponseData<String> removeSource(@Nonnull UUID sourceId, @Nonnull UUID patternId) {
    // The argument order is source id, then pattern id, and patternId is checked under the name
    // "UUID".
    return Result.always(metadata.removeSource(required(sourceId, "source"), required(patternId, "UUID")));
  }

  public @Nonnull ResponseData<String> delete(@Nonnull UUID id) {
    return Result.always(metadata.delete(required(id, "id")));
  }

}
