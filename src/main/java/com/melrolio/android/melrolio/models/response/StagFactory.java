/*
 * Picks Gson adapters for the two response wrapper types and ResponseError by exact raw class, and
 * returns null for anything else. The two generic wrappers are built with the type of their
 * contents, taken from the requested type's first type argument.
 */
package com.melrolio.android.melrolio.models.response;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public final class StagFactory implements TypeAdapterFactory {

  @Override
  public <T> TypeAdapter<T> create(final Gson gson, final TypeToken<T> type) {
    final Class<? super T> rawType = type.getRawType();

    if (rawType == ResponseListWrapper.class) {
      final Type boundType = type.getType();
      // A token such as ResponseListWrapper<Foo> carries Foo as typeArgs[0]. A raw
      // ResponseListWrapper has no arguments, so Object is used instead.
      if (boundType instanceof ParameterizedType) {
        final Type[] typeArgs = ((ParameterizedType) boundType).getActualTypeArguments();

        return (TypeAdapter<T>) new ResponseListWrapper.TypeAdapter(gson, typeArgs[0]);
      } else {
        TypeToken<Object> objectTypeToken = TypeToken.get(Object.class);

        return (TypeAdapter<T>) new ResponseListWrapper.TypeAdapter(gson, objectTypeToken.getType());
      }
    }

    // This makes the same choice as above: the first type argument when the type is parameterized,
    // otherwise Object.
    if (rawType == ResponseWrapper.class) {
      final Type boundType = type.getType();
      if (boundType instanceof ParameterizedType) {
        final Type[] typeArgs = ((ParameterizedType) boundType).getActualTypeArguments();

        return (TypeAdapter<T>) new ResponseWrapper.TypeAdapter(gson, typeArgs[0]);
      } else {
        TypeToken<Object> objectTypeToken = TypeToken.get(Object.class);

        return (TypeAdapter<T>) new ResponseWrapper.TypeAdapter(gson, objectTypeToken.getType());
      }
    }

    if (rawType == ResponseError.class) {
      return (TypeAdapter<T>) new ResponseError.TypeAdapter(gson);
    }

    return null;
  }

}
