/*
 * Supplies Gson adapters for the seven classes of this package. It matches the requested raw class
 * by identity and, on a hit, builds a new adapter with the calling Gson.
 */
package com.melrolio.android.melrolio.models.storageprovider.body;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

public final class StagFactory implements TypeAdapterFactory {

  @Override
  public <T> TypeAdapter<T> create(final Gson gson, final TypeToken<T> type) {
    // Only the raw class is examined here. None of these branches reads type arguments, unlike the
    // generic wrappers handled in the response package.
    final Class<? super T> rawType = type.getRawType();

    if (rawType == CreateFileLinkBody.class) {
      return (TypeAdapter<T>) new CreateFileLinkBody.TypeAdapter(gson);
    }

    if (rawType == CreateLinkBody.class) {
      return (TypeAdapter<T>) new CreateLinkBody.TypeAdapter(gson);
    }

    if (rawType == PatchProviderBody.class) {
      return (TypeAdapter<T>) new PatchProviderBody.TypeAdapter(gson);
    }

    if (rawType == CreateFileLinkFolders.class) {
      return (TypeAdapter<T>) new CreateFileLinkFolders.TypeAdapter(gson);
    }

    if (rawType == DeleteFileLinkBody.class) {
      return (TypeAdapter<T>) new DeleteFileLinkBody.TypeAdapter(gson);
    }

    if (rawType == CreateFileLinkMetadata.class) {
      return (TypeAdapter<T>) new CreateFileLinkMetadata.TypeAdapter(gson);
    }

    if (rawType == CreateFileLinkSource.class) {
      return (TypeAdapter<T>) new CreateFileLinkSource.TypeAdapter(gson);
    }

    // Null lets Gson fall through to its next factory.
    return null;
  }

}
