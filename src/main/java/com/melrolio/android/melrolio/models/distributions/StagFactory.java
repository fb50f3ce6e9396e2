/*
 * Supplies Gson adapters for two model classes, SecurityDistribution and
 * SecurityDistributionFilter. For either one it builds that class's nested TypeAdapter from the
 * given Gson instance; for any other type it returns null, so Gson asks its other factories.
 */
package com.melrolio.android.melrolio.models.distributions;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

@SuppressWarnings("rawtypes")
public final class StagFactory implements TypeAdapterFactory  {
    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> tt) {
        final Class<? super T> clazz = tt.getRawType();
        //noinspection unchecked
        TypeAdapter<T> adapter;
        // The raw class is compared by identity, so a subclass of either model also gets null.
        if (clazz == SecurityDistribution.class) {
            adapter = (TypeAdapter<T>) new SecurityDistribution.TypeAdapter(gson);
        } else if (clazz == SecurityDistributionFilter.class) {
            adapter = (TypeAdapter<T>) new SecurityDistributionFilter.TypeAdapter(gson);
        } else {
            adapter = null;
        }

        return adapter;
    }
}
