/*
 * Supplies Gson with the DatedAppLockout adapter only when the requested raw class is exactly
 * DatedAppLockout. Otherwise it returns null, so Gson falls through to its other factories.
 */
package com.melrolio.android.melrolio.models.lockout;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

public final class StagFactory implements TypeAdapterFactory {

  @Override
  public <T> TypeAdapter<T> create(final Gson gson, final TypeToken<T> type) {
    final Class<? super T> rawType = type.getRawType();

    if (rawType == DatedAppLockout.class) {
      return (TypeAdapter<T>) new DatedAppLockout.TypeAdapter(gson);
    }

    return null;
  }

}
