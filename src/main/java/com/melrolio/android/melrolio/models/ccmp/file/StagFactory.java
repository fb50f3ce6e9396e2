/*
 * Supplies Gson with the CCMPFile adapter.
 */
package com.melrolio.android.melrolio.models.ccmp.file;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

/**
 * Covers this package's models by exact class match; anything else returns null.
 */
public final class StagFactory implements TypeAdapterFactory {
    @Override
    @SuppressWarnings("unchecked")
    public <T> TypeAdapter<T> create(final Gson gson, final TypeToken<T> aType) {
        TypeAdapter t = null;
        Class<? super T> cls = aType.getRawType();
        if (cls == CCMPFile.class) {
            t = new CCMPFile.TypeAdapter(gson);
        }
        return t;
    }
}
