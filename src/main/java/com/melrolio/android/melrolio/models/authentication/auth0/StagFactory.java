/*
 * Gson adapter factory for this package's request and response bodies. A raw type equal to
 * RevokeRefreshBody, AuthorizeResponse, AuthorizeBody, RefreshBody or RefreshResponse gets a fresh
 * instance of its nested TypeAdapter. Any other type, subclasses included, gets null, so Gson
 * tries its next factory.
 */
package com.melrolio.android.melrolio.models.authentication.auth0;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

public final class StagFactory implements TypeAdapterFactory {
    @Override
    public <T> TypeAdapter<T> create(final Gson gson, final TypeToken<T> aType) {
        TypeAdapter t = null;
        Class<? super T> cls = aType.getRawType();
        if (cls == RevokeRefreshBody.class) {
            t = new RevokeRefreshBody.TypeAdapter(gson);
        } else if (cls == AuthorizeResponse.class) {
            t = new AuthorizeResponse.TypeAdapter(gson);
        } else if (cls == AuthorizeBody.class) {
            t = new AuthorizeBody.TypeAdapter(gson);
        } else if (cls == RefreshBody.class) {
            t = new RefreshBody.TypeAdapter(gson);
        } else if (cls == RefreshResponse.class) {
            t = new RefreshResponse.TypeAdapter(gson);
        }
        return t;
    }
}
