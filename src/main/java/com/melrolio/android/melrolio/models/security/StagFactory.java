/*
 * Returns the Security adapter to Gson only when the requested raw class is exactly Security.
 * Every other type gets null, leaving it to Gson's remaining factories.
 */
package com.melrolio.android.melrolio.models.security;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

public final class StagFactory implements TypeAdapterFactory {

  @Override
  public <T> TypeAdapter<T> create(final Gson gson, final TypeToken<T> type) {
    final Class<? super T> rawType = type.getRawType();

    if (rawType == Security.class) {
      return (TypeAdapter<T>) new Security.TypeAdapter(gson);
    }

    return null;
  }

}
