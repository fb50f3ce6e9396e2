/*
 * Gson type adapter factory that returns a new instance of the nested adapter of JwtPayload or
 * Query when the requested raw type is exactly that class, and null for any other type, so Gson
 * tries its next factory.
 */
package com.melrolio.android.melrolio.models;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

public final class StagFactory implements TypeAdapterFactory {
    @Override
    public <T> TypeAdapter<T> create(final Gson gson, final TypeToken<T> aType) {
        TypeAdapter t = null;
        Class<? super T> cls = aType.getRawType();
        if (cls == JwtPayload.class) {
            t = new JwtPayload.TypeAdapter(gson);
        } else if (cls == Query.class) {
            t = new Query.TypeAdapter(gson);
        }
        return t;
    }
}
