/*
 * Hands Gson the SuggestionResponse adapter, built with the calling Gson, when asked for exactly
 * that class. It returns null for every other type, so Gson consults later factories.
 */
package com.melrolio.android.melrolio.models.suggestion;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

public final class StagFactory implements TypeAdapterFactory {

  @Override
  public <T> TypeAdapter<T> create(final Gson gson, final TypeToken<T> type) {
    final Class<? super T> rawType = type.getRawType();

    if (rawType == SuggestionResponse.class) {
      return (TypeAdapter<T>) new SuggestionResponse.TypeAdapter(gson);
    }

    return null;
  }

}
