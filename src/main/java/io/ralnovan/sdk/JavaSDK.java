package io.ralnovan.sdk;

import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.joda.time.DateTime;

import scala.Option;
import scala.collection.JavaConversions;
import scala.concurrent.ExecutionContext;

/** Top-level access point for the Java API. Acquire instances of this class through
  * the `authenticate` method. */
@SuppressWarnings({"deprecation","WeakerAccess"})
public class JavaSDK {

  // The Scala client every sub-API below is built on. It is never replaced; the with* methods
  // return new JavaSDK objects instead.
  private final SDK scalaSDK;

  // Builds an instance whose Data operations have no date range.
  private JavaSDK(SDK scalaSDK) {
    this(scalaSDK, null, null);
  }

  // All sub-APIs share this one Scala client, so paging set on it applies to each of them. Only
  // Data also receives the start and stop dates.
  private JavaSDK(SDK scalaSDK, DateTime start, DateTime stop) {
    this.scalaSDK = scalaSDK;
    this.Aggregable = new AggregablesSDK(scalaSDK);
    this.Aggregation = new AggregationSDK(scalaSDK);
    this.Asset = new AssetSDK(scalaSDK);
    this.AssetProperty = new AssetPropertySDK(scalaSDK);
    this.Channel = new ChannelSDK(scalaSDK);
    this.Entity = new EntitySDK(scalaSDK);
    this.Events = new EventsSDK(scalaSDK);
    this.Label = new LabelSDK(scalaSDK);
    this.LabelNode = new LabelNodeSDK(scalaSDK);
    this.LabelTree = new LabelTreeSDK(scalaSDK);
    this.LabelGroup = new LabelGroupSDK(scalaSDK);
    this.LogChannel = new LogChannelSDK(scalaSDK);
    this.Pattern = new PatternSDK(scalaSDK);
    this.UnitFamily = new UnitFamilySDK(scalaSDK);
    this.Data = new DataSDK(scalaSDK, start, stop);
  }

  /** Operations on time series channels. */
  public final ChannelSDK Channel;

  /** Operations on assets. */
  public final AssetSDK Asset;

  /** Operations on aggregations. */
  public final AggregationSDK Aggregation;

  /** Operations on aggregables. */
  public final AggregablesSDK Aggregable;

  /** Generic operations on Asset and Aggregations. */
  public final EntitySDK Entity;

  /** Hierarchical label operations. */
  public final LabelSDK Label;

  /** Operations for label trees */
  public final LabelTreeSDK LabelTree;

  /** Operations for label nodes */
  public final LabelNodeSDK LabelNode;

  /** Operations for managing label groups. */
  public final LabelGroupSDK LabelGroup;

  /** Operations on events. */
  public final EventsSDK Events;

  /** Top-level access point for manipulating log channels. */
  public final LogChannelSDK LogChannel;

  /** Top-level access point for manipulating asset properties. */
  public final AssetPropertySDK AssetProperty;

  /** Top-level access point for manipulating and retrieving unit families. */
  public final UnitFamilySDK UnitFamily;

  /** Top-level access point for manipulating patterns. */
  public final PatternSDK Pattern;

  /** Top-level access point for querying data. */
  public final DataSDK Data;

  // Role types are sent by enum constant name, and the set removes duplicates. The endpoint is
  // always https on the given host. A null roles set or clientId throws NullPointerException
  // before any request is made. Requests run on Scala's global execution context.
  public static JavaSDK authenticate(String host, UUID clientId, String secret, String user, String password,
      Set<JavaModel.RoleType> roles, String redirectUrl) {
    Set<String> roleNames = roles.stream().map(type -> type.name()).collect(Collectors.toSet());
    scala.collection.Set<String> scalaRoles = JavaConversions.asScalaSet(roleNames);
    return new JavaSDK(
        Result.always(
            SDK.authenticate(
                SDK.AuthRequest$.MODULE$.construct(
                    "https://" + host,
                    host,
                    clientId.toString(),
                    secret,
                    user,
                    password,
                    300,
                    false,
                    scalaRoles.toSeq(),
                    redirectUrl),
                false,
                ExecutionContext.Implicits$.MODULE$.global())));
  }

  public static JavaSDK constructSDK(SDK.TokenResponse response, SDK.AuthRequest request) {
    return new JavaSDK(SDK.fromToken(response, request, false, ExecutionContext.Implicits$.MODULE$.global()));
  }

  // The returned instance has no date range. Call withDatePaging after this one when both kinds of
  // paging are wanted.
  public JavaSDK withOffsetPaging(int start, int length) {
    return new JavaSDK(
      scalaSDK.withPaging(
        new OffsetPaging(
          Option.apply(start),
          Option.apply(length))));
  }

  // Keeps the current Scala client, including any offset paging, and only sets the dates that Data
  // uses.
  public JavaSDK withDatePaging(DateTime start, DateTime stop) {
    return new JavaSDK(scalaSDK, start, stop);
  }

  public String getToken() {
    return scalaSDK.access_token();
  }

  // The message is kept in its own field and returned by getMessage. The superclass message is
  // never set.
  public static class MissingParameterException extends RuntimeException {

    private String message;

    public MissingParameterException(String message) {
      this.message = message;
    }

    @Override
    public String getMessage() {
      return message;
    }

    /**
     * Returns the argument unchanged, so the check can be written inline around a call.
     */
    public static <T> T require(T param, String name) {
      if (param == null) {
        throw new MissingParameterException("Parameter " + name + " is required.");
      } else {
        return param;
      }
    }

  }

}
