/*
 * Gives Gson the hand-written adapters for the document revision models, so these types skip
 * reflective binding when the factory is registered with a Gson builder.
 */
package com.melrolio.android.melrolio.models.ccmp.document.revision;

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
        if (cls == DocumentRevision.class) {
            t = new DocumentRevision.TypeAdapter(gson);
        } else if (cls == DocumentRevisionCallingContext.class) {
            t = new DocumentRevisionCallingContext.TypeAdapter(gson);
        } else if (cls == DocumentRevisionPatch.class) {
            t = new DocumentRevisionPatch.TypeAdapter(gson);
        }
        return t;
    }
}
