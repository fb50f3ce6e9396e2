/*
 * Provides Gson adapters for the standards models.
 */
package com.melrolio.android.melrolio.models.ccmp.standards;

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
        if (cls == Standard.class) {
            t = new Standard$TypeAdapter(gson);
        } else if (cls == StandardsInstance.class) {
            t = new StandardsInstance$TypeAdapter(gson);
        } else if (cls == StandardsNode.class) {
            t = new StandardsNode$TypeAdapter(gson);
        }
        return t;
    }
}
