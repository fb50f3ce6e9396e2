/*
 * Supplies Gson with adapters for tests, test previews and their calling context.
 */
package com.melrolio.android.melrolio.models.ccmp.test.test;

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
        if (cls == CallingContext.class) {
            t = new CallingContext.TypeAdapter(gson);
        } else if (cls == Test.class) {
            t = new Test.TypeAdapter(gson);
        } else if (cls == TestPreview.class) {
            t = new TestPreview.TypeAdapter(gson);
        }
        return t;
    }
}
