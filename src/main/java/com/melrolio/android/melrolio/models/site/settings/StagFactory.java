/*
 * Chooses a Gson adapter for six site settings classes by comparing the requested raw class
 * against each in turn. The first match returns a new adapter built with the calling Gson.
 */
package com.melrolio.android.melrolio.models.site.settings;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

public final class StagFactory implements TypeAdapterFactory {

  @Override
  public <T> TypeAdapter<T> create(final Gson gson, final TypeToken<T> type) {
    final Class<? super T> rawType = type.getRawType();

    if (rawType == SiteUserSettings.class) {
      return (TypeAdapter<T>) new SiteUserSettings.TypeAdapter(gson);
    }

    if (rawType == SiteMobileSettings.class) {
      return (TypeAdapter<T>) new SiteMobileSettings.TypeAdapter(gson);
    }

    if (rawType == SiteAgreementSettings.class) {
      return (TypeAdapter<T>) new SiteAgreementSettings.TypeAdapter(gson);
    }

    if (rawType == SiteCultureSettings.class) {
      return (TypeAdapter<T>) new SiteCultureSettings.TypeAdapter(gson);
    }

    // The order of these checks has no effect on the result, since each one compares for identity
    // with a single distinct class.
    if (rawType == SiteSettings.class) {
      return (TypeAdapter<T>) new SiteSettings.TypeAdapter(gson);
    }

    if (rawType == SitePasswordSettings.class) {
      return (TypeAdapter<T>) new SitePasswordSettings.TypeAdapter(gson);
    }

    // Any other type, including a subclass of these classes, yields null.
    return null;
  }

}
