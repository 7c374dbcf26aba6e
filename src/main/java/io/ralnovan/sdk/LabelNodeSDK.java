/*
 * Exposes the label-node operations of a Scala SDK to Java, in the same shape as the label-tree
 * wrapper, since both hold an SDK.LabelTypeLogic. Arguments pass through required or optional
 * before the Scala call, and results are converted with JavaModel.LabelNode or JavaModel.Label
 * fromScala.
 */
package io.ralnovan.sdk;

import io.ralnovan.util.rest.ResponseData;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import scala.Option;

/** Operations on label nodes. */
public class LabelNodeSDK extends AbstractObjectSDK {

  /**
   * Obtained from sdk.LabelNode() rather than an inner-class constructor. Its type parameters fix
   * the Scala node and node-list types returned by the calls below.
   */
  private final SDK.LabelTypeLogic<LabelNode, LabelNodesList> metadata;

  public LabelNodeSDK(SDK sdk) {
    this.metadata = sdk.LabelNode();
  }

  public @Nonnull long count() {
    CountResult result = Result.one(metadata.count());
    // A null count result is reported as zero.
    if (result == null) return 0L;
    else return result.count();
  }

  public @Nonnull List<JavaModel.LabelNode> get() {
    return JavaModel.LabelNode.fromScala(Result.list(metadata.get()));
  }

  public @Nullable JavaModel.LabelNode get(@Nonnull UUID id) {
    return JavaModel.LabelNode.fromScala(Result.one(metadata.get(required(id, "id"))));
  }

  public @Nonnull List<JavaModel.Label> labels(@Nonnull UUID id) {
    return JavaModel.Label.fromScala(Result.list(metadata.labels(required(id, "id"))));
  }

  /**
   * Both the node id and the query string are required, and matches come back as Java label
   * models.
   */
  public @Nonnull List<JavaModel.Label> findLabels(@Nonnull UUID id, @Nonnull String query) {
    return JavaModel.Label.fromScala(Result.list(metadata.findLabels(required(id, "id"), required(query, "query"))));
  }

  public @Nonnull List<JavaModel.LabelNode> find(@Nonnull String query) {
    return JavaModel.LabelNode.fromScala(Result.list(metadata.find(required(query, "query"))));
  }

  public @Nonnull ResponseData<JavaModel.LabelNode> add(@Nonnull String name, @Nullable String description) {
    ResponseData<LabelNode> responseData = Result.always(metadata.add(required(name, "name"), optional(description)));
    // Keeps status, time and error and swaps the Scala body for its Java model. A missing body
    // stays empty as None.
    return responseData.copy(
        responseData.status(),
        responseData.time(),
        responseData.body().isDefined() ? Option.apply(JavaModel.LabelNode.fromScala(responseData.body().get())) : Option.apply(null),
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
