/*
 * Wraps two Scala clients built from the same SDK: Events$ for events and their entries, and
 * EventIndices$ for tenant property indices addressed by an int seq. Methods check arguments with
 * required, convert Java lists and maps to Scala with Result.asSeq and Result.asMap, call the
 * client, and convert Scala results back to JavaModel types. Writes rebuild the ResponseData with
 * the same status, time and error and a converted body.
 */
package io.ralnovan.sdk;

import io.ralnovan.util.rest.ResponseData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.joda.time.DateTime;

import scala.Option;
import scala.Tuple2;

public class EventsSDK extends AbstractObjectSDK {

    private final SDK.Events$ events;
    private final SDK.EventIndices$ indices;

    public EventsSDK(SDK sdk) {
        events = sdk.new Events$();
        indices = sdk.new EventIndices$();
    }

    @Nonnull
    public List<JavaModel.Event> get() {
        return JavaModel.Event.fromScala(Result.list(events.all()));
    }

    @Nonnull
    public Map<String, JavaModel.TenantProperty> allIndices() {
        // Uses Result.always on the full index listing and converts the Scala map into a Java map
        // of JavaModel.TenantProperty.
        return JavaModel.TenantProperty.fromScala(Result.always(indices.all()));
    }

    @Nonnull
    public ResponseData<JavaModel.TenantProperty> addIndex(int seq, @Nonnull String name, PropertyDataType dataType) {

        // seq is a primitive and goes unchecked, while name is checked under the label "value".
        ResponseData<TenantProperty> responseData = Result.always(indices.add(seq, required(name, "value"), required(dataType, "dataType")));
        // A present body becomes JavaModel.TenantProperty; an absent one stays None.
        Option<JavaModel.TenantProperty> body = responseData.body().isDefined() ?
            Option.apply(JavaModel.TenantProperty.fromScala(responseData.body().get()))
            : Option.apply(null);

        return responseData.copy(responseData.status(), responseData.time(), body, responseData.error());
    }

    @Nonnull
    public ResponseData<Map<String, JavaModel.TenantProperty>> addManyIndices(List<Tuple2<String, PropertyDataType>> metadata) {
        // Each tuple pairs an index name with its data type; the list is not passed through
        // required before Result.asSeq.
        ResponseData<scala.collection.immutable.Map<String, TenantProperty>> responseData =
            Result.always(indices.addMany(Result.asSeq(metadata)));
        // Unlike the other writes, an absent body is replaced by an empty HashMap rather than
        // None, so the returned body always holds a map.
        Option<Map<String, JavaModel.TenantProperty>> body =
            responseData.body().isDefined() ? Option.apply(JavaModel.TenantProperty.fromScala(responseData.body().get())) :
                Option.apply(new HashMap<String, JavaModel.TenantProperty>());

        return responseData.copy(responseData.status(), responseData.time(), body, responseData.error());
    }

    @Nonnull
    public ResponseData<String> deleteIndex(int seq) {
        // Deletes an index by its seq number alone.
        return Result.always(indices.delete(seq));
    }

    @Nonnull
    public ResponseData<JavaModel.Event> addEvent(@Nonnull String foreignId,
                                                  @Nonnull DateTime entryDate,
                                                  @Nullable String description,
                                                  @Nullable UUID assetId,
                                                  @Nullable List<UUID> assetIds,
                                                  @Nonnull Map<String, String> properties) {

        // assetIds may be null and then goes as None, otherwise as a Scala Seq; properties must
        // pass required under "props" and is converted with Result.asMap.
        ResponseData<Event> responseData = Result.always(events.add(required(foreignId, "foreignId"),
            required(entryDate, "entryDate"),
            optional(description),
            optional(assetId),
            optional(assetIds == null ? null : Result.asSeq(assetIds)),
            Result.asMap(required(properties, "props"))));

        // A present Event body is converted to JavaModel.Event; an absent one stays None.
        Option<JavaModel.Event> eventOption = responseData.body().isDefined() ? Option.apply(JavaModel.Event.fromScala(responseData.body().get())) :
            Option.apply(null);
        return responseData.copy(responseData.status(), responseData.time(), eventOption, responseData.error());
    }

    @Nonnull
    public ResponseData<JavaModel.Event> addEventEntry(@Nonnull UUID eventId,
                                                       @Nonnull Lifecycle lifecycle,
                                                       @Nonnull DateTime entryDate,
                                                       @Nullable String description,
                                                       @Nullable UUID assetId,
                                                       @Nonnull List<UUID> assetIds,
                                                       @Nonnull Map<String, String> properties) {
        // Unlike addEvent, assetIds must pass required (label "assets") and is always sent as a
        // Seq; lifecycle is checked under the label "stage".
        ResponseData<Event> response = Result.always(events.addEntry(required(eventId, "eventId"),
            required(lifecycle, "stage"),
            required(entryDate, "entryDate"),
            optional(description),
            optional(assetId),
            Result.asSeq(required(assetIds, "assets")),
            Result.asMap(required(properties, "props"))));

        Option<JavaModel.Event> eventOption = response.body().isDefined() ? Option.apply(JavaModel.Event.fromScala(response.body().get())) :
            Option.apply(null);
        return response.copy(response.status(), response.time(), eventOption, response.error());
    }
}
