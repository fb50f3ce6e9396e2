/*
 * Routes Gson's adapter lookups for fourteen storage provider model classes, each to its own
 * adapter. Every check compares the requested raw class by identity, so only the exact class
 * matches. A hit returns a new adapter built with the calling Gson, and missing all fourteen
 * returns null.
 */
package com.melrolio.android.melrolio.models.storageprovider;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

public final class StagFactory implements TypeAdapterFactory {

  @Override
  public <T> TypeAdapter<T> create(final Gson gson, final TypeToken<T> type) {
    // getRawType drops generic arguments, so a token for any parameterization of a class still
    // resolves to that class here.
    final Class<? super T> rawType = type.getRawType();

    if (rawType == ContentLink.class) {
      // The cast to TypeAdapter<T> holds because the raw class check has just confirmed that T is
      // ContentLink. The same reasoning covers every branch below.
      return (TypeAdapter<T>) new ContentLink.TypeAdapter(gson);
    }

    if (rawType == FileImportStatus.class) {
      return (TypeAdapter<T>) new FileImportStatus.TypeAdapter(gson);
    }

    if (rawType == StorageProviderFileMetadata.class) {
      return (TypeAdapter<T>) new StorageProviderFileMetadata.TypeAdapter(gson);
    }

    if (rawType == StorageProviderSource.class) {
      return (TypeAdapter<T>) new StorageProviderSource.TypeAdapter(gson);
    }

    if (rawType == StorageProviderSearch.class) {
      return (TypeAdapter<T>) new StorageProviderSearch.TypeAdapter(gson);
    }

    // Identity comparison means that similarly named classes tested earlier, such as
    // StorageProviderSearch, never capture a StorageProvider request.
    if (rawType == StorageProvider.class) {
      return (TypeAdapter<T>) new StorageProvider.TypeAdapter(gson);
    }

    if (rawType == StorageProviderLink.class) {
      return (TypeAdapter<T>) new StorageProviderLink.TypeAdapter(gson);
    }

    if (rawType == StorageProviderResponse.class) {
      return (TypeAdapter<T>) new StorageProviderResponse.TypeAdapter(gson);
    }

    if (rawType == ImportTarget.class) {
      return (TypeAdapter<T>) new ImportTarget.TypeAdapter(gson);
    }

    if (rawType == FileImportCount.class) {
      return (TypeAdapter<T>) new FileImportCount.TypeAdapter(gson);
    }

    if (rawType == StorageProviderSearchResult.class) {
      return (TypeAdapter<T>) new StorageProviderSearchResult.TypeAdapter(gson);
    }

    if (rawType == StorageProviderContainer.class) {
      return (TypeAdapter<T>) new StorageProviderContainer.TypeAdapter(gson);
    }

    if (rawType == ImportLinkedObject.class) {
      return (TypeAdapter<T>) new ImportLinkedObject.TypeAdapter(gson);
    }

    if (rawType == StorageProviderFile.class) {
      return (TypeAdapter<T>) new StorageProviderFile.TypeAdapter(gson);
    }

    return null;
  }

}
