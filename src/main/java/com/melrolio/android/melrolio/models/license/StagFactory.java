/*
 * Gives Gson its own adapter for ApplicationLicenses or ApplicationLicense, chosen by exact raw
 * class. For any other type, create returns null so Gson asks its next registered factory.
 */
package com.melrolio.android.melrolio.models.license;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

public final class StagFactory implements TypeAdapterFactory {

  @Override
  public <T> TypeAdapter<T> create(final Gson gson, final TypeToken<T> type) {
    final Class<? super T> rawType = type.getRawType();

    if (rawType == ApplicationLicenses.class) {
      return (TypeAdapter<T>) new ApplicationLicenses.TypeAdapter(gson);
    }

    if (rawType == ApplicationLicense.class) {
      return (TypeAdapter<T>) new ApplicationLicense.TypeAdapter(gson);
    }

    return null;
  }

}
