/*
 * Gson adapter factory for the authentication models. When the requested raw type is exactly one
 * of six classes (AuthDevice, AuthProviderInfo, AuthError, AuthProvider, AuthCredentials,
 * AuthToken), it returns a new instance of that class's nested TypeAdapter built with the given
 * Gson, and otherwise null. Matching uses ==, so subclasses are not covered.
 */
package com.melrolio.android.melrolio.models.authentication;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

public final class StagFactory implements TypeAdapterFactory {
    @Override
    public <T> TypeAdapter<T> create(final Gson gson, final TypeToken<T> aType) {
        TypeAdapter t = null;
        Class<? super T> cls = aType.getRawType();
        if (cls == AuthDevice.class) {
            t = new AuthDevice.TypeAdapter(gson);
        } else if (cls == AuthProviderInfo.class) {
            t = new AuthProviderInfo.TypeAdapter(gson);
        } else if (cls == AuthError.class) {
            t = new AuthError.TypeAdapter(gson);
        } else if (cls == AuthProvider.class) {
            t = new AuthProvider.TypeAdapter(gson);
        } else if (cls == AuthCredentials.class) {
            t = new AuthCredentials.TypeAdapter(gson);
        } else if (cls == AuthToken.class) {
            t = new AuthToken.TypeAdapter(gson);
        }
        return t;
    }
}
