/*
 * Gives Java callers read-only lookups of unit families and their conversions by delegating to one
 * metadata accessor and converting its results with fromScala, lists through Result.list and
 * single entries through Result.one.
 */
package io.ralnovan.sdk;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Read-only lookups of unit families and their conversions.
 */
public class UnitFamilySDK extends AbstractObjectSDK {

    private final SDK.UnitFamilies$ metadata;

    public UnitFamilySDK(SDK sdk) {
        // Inner-class creation binds the accessor to this sdk instance, so every lookup here goes
        // through that sdk.
        this.metadata = sdk.new UnitFamilies$();
    }

    @Nonnull
    public List<JavaModel.UnitFamilyConversions> conversions() {
        return JavaModel.UnitFamilyConversions.fromScala(Result.list(metadata.conversions()));
    }

    @Nullable
    public JavaModel.UnitFamilyConversions conversionsForFamily(@Nonnull String family) {
        // The return is annotated nullable, so callers must allow a null result.
        return JavaModel.UnitFamilyConversions.fromScala(Result.one(metadata.conversionsForFamily(required(family, "family"))));
    }

    @Nonnull
    public List<JavaModel.UnitFamily> all() {
        return JavaModel.UnitFamily.fromScala(Result.list(metadata.all()));
    }

    @Nullable
    public JavaModel.UnitFamily forFamily(@Nonnull String familyKey) {
        return JavaModel.UnitFamily.fromScala(Result.one(metadata.forFamily(required(familyKey, "familyKey"))));
    }
}
