/*
 * Java-facing wrapper over the label operations of a Scala SDK: lookups, hierarchy navigation
 * (roots, children, subtree, parents), asset membership and channel definitions. Each method
 * validates non-null arguments through required, passes nullable ones through optional, calls the
 * Scala Label$ object and converts the result with the matching JavaModel fromScala. Queries
 * return Java models or lists, while changes return ResponseData so callers can inspect status and
 * error.
 */
package io.ralnovan.sdk;

import io.ralnovan.util.rest.ResponseData;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.joda.time.DateTime;

import scala.Option;

/** Operations on individual labels. */
public class LabelSDK extends AbstractObjectSDK {

  /**
   * An inner-class instance created from the SDK given to the constructor, so all calls go through
   * that SDK instance.
   */
  private final SDK.Label$ metadata;

  public LabelSDK(SDK sdk) {
    this.metadata = sdk.new Label$();
  }

  public @Nonnull long count() {
    CountResult result = Result.one(metadata.count());
    // A null count result becomes zero.
    if (result == null) return 0L;
    else return result.count();
  }

  public @Nonnull List<JavaModel.Label> get() {
    return JavaModel.Label.fromScala(Result.list(metadata.get()));
  }

  public @Nullable JavaModel.Label get(@Nonnull UUID id) {
    return JavaModel.Label.fromScala(Result.one(metadata.get(required(id, "id"))));
  }

  public @Nonnull List<JavaModel.Label> getForAsset(@Nonnull UUID assetId) {
    return JavaModel.Label.fromScala(Result.list(metadata.getForAsset(required(assetId, "assetId"))));
  }

  public @Nonnull List<JavaModel.Label> roots() {
    return JavaModel.Label.fromScala(Result.list(metadata.roots()));
  }

  public @Nonnull List<JavaModel.Label> find(@Nonnull String query) {
    return JavaModel.Label.fromScala(Result.list(metadata.find(required(query, "query"))));
  }

  public @Nullable JavaModel.LabelSubtree subtree(@Nonnull UUID id) {
    return JavaModel.LabelSubtree.fromScala(Result.one(metadata.subtree(required(id, "id"))));
  }

  public @Nonnull List<JavaModel.Label> children(@Nonnull UUID id) {
    return JavaModel.Label.fromScala(Result.list(metadata.children(required(id, "id"))));
  }

  public @Nonnull List<JavaModel.Asset> allAssets(@Nonnull UUID id) {
    return JavaModel.Asset.fromScala(Result.list(metadata.allAssets(required(id, "id"))));
  }

  public @Nonnull List<JavaModel.Aggregation> assetAggregations(@Nonnull UUID id) {
    return JavaModel.Aggregation.fromScala(Result.list(metadata.assetAggregations(required(id, "id"))));
  }

  /**
   * Only name is required. Description, parentId, labelTypeId and labelTreeId may each be null.
   */
  public @Nonnull ResponseData<JavaModel.Label> add(
      @Nonnull String name,
      @Nullable String description,
      @Nullable UUID parentId,
      @Nullable UUID labelTypeId,
      @Nullable UUID labelTreeId) {
    // The sixth Scala argument is always optional(null), so callers cannot set it through this
    // method.
    ResponseData<Label> responseData =
        Result.always(metadata.add(
            required(name, "name"),
            optional(description),
            optional(parentId),
            optional(labelTypeId),
            optional(labelTreeId),
            optional(null)
        ));
    // Only the body is converted to a Java model. Status, time and error are copied, and an absent
    // body becomes None via Option.apply(null).
    return responseData.copy(
        responseData.status(),
        responseData.time(),
        responseData.body().isDefined() ? Option.apply(JavaModel.Label.fromScala(responseData.body().get())) : Option.apply(null),
        responseData.error());
  }

  public @Nonnull ResponseData<SDK.UpdateResponse> addChannel(
      @Nonnull UUID id,
      @Nonnull String key,
      @Nonnull String label,
      @Nullable String description,
      @Nonnull String unitFamily,
      @Nonnull String unit,
      long deltaUpdateThreshold) {
    // deltaUpdateThreshold is a primitive long, so it gets no null check and is forwarded as is.
    return Result.always(metadata.addChannel(
        required(id, "id"),
        required(key, "key"),
        required(label, "label"),
        optional(description),
        required(unitFamily, "unitFamily"),
        required(unit, "unit"),
        deltaUpdateThreshold));
  }

  public @Nonnull ResponseData<SDK.UpdateResponse> addAssets(
      @Nonnull UUID id,
      @Nonnull List<UUID> assetIds,
      @Nullable DateTime start,
      @Nullable DateTime stop) {
    // The Java list is converted to a Scala Seq with Result.asSeq. start and stop may be null and
    // go through optional.
    return Result.always(metadata.addAssets(
        required(id, "id"),
        Result.asSeq(required(assetIds, "assetIds")),
        optional(start),
        optional(stop)));
  }

  /**
   * Name is required even when only the description or label type changes. labelType may be null.
   */
  public @Nonnull ResponseData<SDK.UpdateResponse> update(
      @Nonnull UUID id,
      @Nonnull String name,
      @Nullable String description,
      @Nullable UUID labelType) {
    // labelType is passed through optional, in the same way as description.
    return Result.always(metadata.update(
        required(id, "id"),
        required(name, "name"),
        optional(description),
        optional(labelType)
    ));
  }

  public @Nonnull ResponseData<SDK.UpdateResponse> addParent(@Nonnull UUID id, @Nonnull UUID parentId) {
    // The parent id is checked by required under the name "parent" rather than "parentId".
    return Result.always(metadata.addParent(required(id, "id"), required(parentId, "parent")));
  }

  public @Nonnull ResponseData<String> delete(@Nonnull UUID id) {
    return Result.always(metadata.delete(required(id, "id")));
  }

  public @Nonnull ResponseData<String> removeAsset(@Nonnull UUID id, @Nonnull UUID assetId) {
    // Both the label id and the asset id go through required before the Scala call.
    return Result.always(metadata.removeAsset(required(id, "id"), required(assetId, "assetId")));
  }

}
