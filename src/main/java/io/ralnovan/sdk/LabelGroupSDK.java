/*
 * Wraps the label-group operations of a Scala SDK instance for Java callers. Each method checks
 * its non-null arguments with required, passes nullable ones through optional, calls the Scala
 * metadata object, and converts results with JavaModel.LabelGroup, JavaModel.Asset or
 * JavaModel.Aggregation fromScala. Reads return Java models or lists, while writes return
 * ResponseData.
 */
package io.ralnovan.sdk;

import io.ralnovan.util.rest.ResponseData;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import scala.Option;

/** Operations on label groups. */
public class LabelGroupSDK extends AbstractObjectSDK {

  /**
   * Built from the SDK given to the constructor, so every call here goes through that SDK
   * instance. JavaSDK passes its own scalaSDK, so a JavaSDK made by withOffsetPaging gets a
   * wrapper over its new SDK.
   */
  private final SDK.LabelGroup$ metadata;

  public LabelGroupSDK(SDK sdk) {
    metadata = sdk.new LabelGroup$();
  }

  public @Nonnull long count() {
    CountResult result = Result.one(metadata.count());
    // A null from Result.one is reported as a count of zero rather than passed on.
    if (result == null) return 0L;
    else return result.count();
  }

  public @Nonnull List<JavaModel.LabelGroup> get() {
    return JavaModel.LabelGroup.fromScala(Result.list(metadata.get()));
  }

  public @Nullable JavaModel.LabelGroup get(@Nonnull UUID id) {
    return JavaModel.LabelGroup.fromScala(Result.one(metadata.get(required(id, "id"))));
  }

  public @Nullable JavaModel.LabelGroup byExpression(@Nonnull String expression) {
    return JavaModel.LabelGroup.fromScala(Result.one(metadata.byExpression(required(expression, "expression"))));
  }

  /**
   * idOrExpression carries either form in one string and is forwarded unchanged.
   */
  public @Nonnull List<JavaModel.Asset> assetsFor(@Nonnull String idOrExpression) {
    return JavaModel.Asset.fromScala(Result.list(metadata.assetsFor(required(idOrExpression, "idOrExpression"))));
  }

  public @Nonnull List<JavaModel.Aggregation> aggregationsFor(@Nonnull String idOrExpression) {
    return JavaModel.Aggregation.fromScala(Result.list(metadata.aggregationsFor(required(idOrExpression, "idOrExpression"))));
  }

  public @Nonnull ResponseData<JavaModel.LabelGroup> create(@Nonnull String expression, @Nullable String name) {
    ResponseData<LabelGroup> responseData = Result.always(metadata.create(
        required(expression, "expression"),
        optional(name)
    ));
    // Rebuilds the response with the same status, time and error but a Java model body. An empty
    // body becomes Option.apply(null), which is None.
    return responseData.copy(
        responseData.status(),
        responseData.time(),
        responseData.body().isDefined() ? Option.apply(JavaModel.LabelGroup.fromScala(responseData.body().get())) : Option.apply(null),
        responseData.error()
    );
  }

  public @Nonnull ResponseData<SDK.UpdateResponse> addChannel(
      @Nonnull UUID id,
      @Nonnull String key,
      @Nonnull String label,
      @Nullable String description,
      @Nonnull String unitFamily,
      @Nonnull String unit,
      long deltaUpdateThreshold
  ) {
    return Result.always(metadata.addChannel(
        required(id, "id"),
        required(key, "key"),
        required(label, "label"),
        optional(description),
        required(unitFamily, "unitFamily"),
        required(unit, "unit"),
        deltaUpdateThreshold
    ));
  }

  public @Nonnull ResponseData<String> delete(@Nonnull UUID id) {
    return Result.always(metadata.delete(required(id, "id")));
  }

}
