/*
 * Maps six search model classes to their own Gson adapters by exact raw-class comparison, passing
 * each adapter the calling Gson instance.
 */
package com.melrolio.android.melrolio.models.search;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

public final class StagFactory implements TypeAdapterFactory {

  @Override
  public <T> TypeAdapter<T> create(final Gson gson, final TypeToken<T> type) {
    final Class<? super T> rawType = type.getRawType();

    if (rawType == SearchResult.class) {
      return (TypeAdapter<T>) new SearchResult.TypeAdapter(gson);
    }

    if (rawType == SearchCCMPObject.class) {
      return (TypeAdapter<T>) new SearchCCMPObject.TypeAdapter(gson);
    }

    if (rawType == Breadcrumbs.class) {
      return (TypeAdapter<T>) new Breadcrumbs.TypeAdapter(gson);
    }

    if (rawType == SearchResponse.class) {
      return (TypeAdapter<T>) new SearchResponse.TypeAdapter(gson);
    }

    if (rawType == Highlight.class) {
      return (TypeAdapter<T>) new Highlight.TypeAdapter(gson);
    }

    if (rawType == SearchQuery.class) {
      return (TypeAdapter<T>) new SearchQuery.TypeAdapter(gson);
    }

    // Null tells Gson this factory does not handle the type. Subclasses of the listed classes also
    // land here, because the checks use == rather than isAssignableFrom.
    return null;
  }

}
