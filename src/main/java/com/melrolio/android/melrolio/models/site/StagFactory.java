/*
 * Serves Gson adapters for four site model classes (License, SiteMessage, Feature and Site), each
 * matched by exact raw class and built with the calling Gson instance.
 */
package com.melrolio.android.melrolio.models.site;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

public final class StagFactory implements TypeAdapterFactory {

  @Override
  public <T> TypeAdapter<T> create(final Gson gson, final TypeToken<T> type) {
    final Class<? super T> rawType = type.getRawType();

    if (rawType == License.class) {
      return (TypeAdapter<T>) new License.TypeAdapter(gson);
    }

    if (rawType == SiteMessage.class) {
      return (TypeAdapter<T>) new SiteMessage.TypeAdapter(gson);
    }

    if (rawType == Feature.class) {
      return (TypeAdapter<T>) new Feature.TypeAdapter(gson);
    }

    if (rawType == Site.class) {
      return (TypeAdapter<T>) new Site.TypeAdapter(gson);
    }

    // Null here means the type is unhandled, so Gson consults its next factory.
    return null;
  }

}
