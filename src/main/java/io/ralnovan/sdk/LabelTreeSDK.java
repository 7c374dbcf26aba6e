/*
 * Exposes the label-tree operations of a Scala SDK to Java and mirrors the label-node wrapper
 * method for method, both backed by an SDK.LabelTypeLogic. Non-null arguments pass through
 * required and nullable ones through optional, and results are converted with JavaModel.LabelTree
 * or JavaModel.Label fromScala.
 */
package io.ralnovan.sdk;

import io.ralnovan.util.rest.ResponseData;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import scala.Option;

/** Operations on label trees. */
public class LabelTreeSDK extends AbstractObjectSDK {

  /**
   * Taken from sdk.LabelTree(). Its type parameters fix the Scala tree and tree-list types
   * returned by the calls below.
   */
  private final SDK.LabelTypeLogic<LabelTree, LabelTreesList> metadata;

  public LabelTreeSDK(SDK sdk) {
    metadata = sdk.LabelTree();
  }

  public @Nonnull long count() {
    CountResult result = Result.one(metadata.count());
    // A null count result is reported as zero.
    if (result == null) return 0L;
    else return result.count();
  }

  public @Nonnull List<JavaModel.LabelTree> get() {
    return JavaModel.LabelTree.fromScala(Result.list(metadata.get()));
  }

  public @Nullable JavaModel.LabelTree get(@Nonnull UUID id) {
    return JavaModel.LabelTree.fromScala(Result.one(metadata.get(required(id, "id"))));
  }

  public @Nonnull List<JavaModel.Label> labels(@Nonnull UUID id) {
    return JavaModel.Label.fromScala(Result.list(metadata.labels(required(id, "id"))));
  }

  /**
   * Both the tree id and the query string are required, and matches come back as Java label
   * models.
   */
  public @Nonnull List<JavaModel.Label> findLabels(@Nonnull UUID id, @Nonnull String query) {
    return JavaModel.Label.fromScala(Result.list(metadata.findLabels(required(id, "id"), required(query, "query"))));
  }

  public @Nonnull List<JavaModel.LabelTree> find(@Nonnull String query) {
    return JavaModel.LabelTree.fromScala(Result.list(metadata.find(required(query, "query"))));
  }

  public @Nonnull ResponseData<JavaModel.LabelTree> add(@Nonnull String name, @Nullable String description) {
    ResponseData<LabelTree> responseData = Result.always(metadata.add(required(name, "name"), optional(description)));
    // Copies status, time and error and converts only the body. An absent body stays None through
    // Option.apply(null).
    return responseData.copy(
        responseData.status(),
        responseData.time(),
        responseData.body().isDefined() ? Option.apply(JavaModel.LabelTree.fromScala(responseData.body().get())) : Option.apply(null),
        responseData.error()
    );
  }

  public @Nonnull ResponseData<SDK.UpdateResponse> update(@Nonnull UUID id, @Nonnull String name, @Nullable String description) {
    return Result.always(metadata.update(required(id, "id"), required(name, "name"), optional(description)));
  }

  public @Nonnull ResponseData<String> delete(@Nonnull UUID id) {
    return Result.always(metadata.delete(required(id, "id")));
  }

}
