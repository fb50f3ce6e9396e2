/*
 * Gson adapter factory that recognizes only LoginUserInfo: it returns a new nested adapter for
 * exactly that class and null for every other type.
 */
package com.melrolio.android.melrolio.models.ccmp;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

public final class StagFactory implements TypeAdapterFactory {
    @Override
    public <T> TypeAdapter<T> create(final Gson gson, final TypeToken<T> aType) {
        if (aType.getRawType() == LoginUserInfo.class) {
            return (TypeAdapter<T>) new LoginUserInfo.TypeAdapter(gson);
        }
        return null;
    }
}
