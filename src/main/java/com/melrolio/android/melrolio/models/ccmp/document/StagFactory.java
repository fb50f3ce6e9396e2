/*
 * Gson adapter factory for the document models. It compares the requested raw type with eleven
 * classes using ==. On an exact match it returns a new instance of that class's nested
 * TypeAdapter, bound to the given Gson; otherwise it returns null. A new adapter is made on every
 * call that matches, and subclasses of these models fall through to null.
 */
package com.melrolio.android.melrolio.models.ccmp.document;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

public final class StagFactory implements TypeAdapterFactory {
    @Override
    public <T> TypeAdapter<T> create(final Gson gson, final TypeToken<T> aType) {
        TypeAdapter t = null;
        Class<? super T> cls = aType.getRawType();
        if (cls == DocumentPatch.class) {
            t = new DocumentPatch.TypeAdapter(gson);
        } else if (cls == FileViewSession.class) {
            t = new FileViewSession.TypeAdapter(gson);
        } else if (cls == Document.class) {
            t = new Document.TypeAdapter(gson);
        } else if (cls == DocumentCallingContext.class) {
            t = new DocumentCallingContext.TypeAdapter(gson);
        } else if (cls == FileViewResponse.class) {
            t = new FileViewResponse.TypeAdapter(gson);
        } else if (cls == TagPost.class) {
            t = new TagPost.TypeAdapter(gson);
        } else if (cls == BreadcrumbTrail.class) {
            t = new BreadcrumbTrail.TypeAdapter(gson);
        } else if (cls == SignatureRequirements.class) {
            t = new SignatureRequirements.TypeAdapter(gson);
        } else if (cls == DocumentSignature.class) {
            t = new DocumentSignature.TypeAdapter(gson);
        } else if (cls == com.melrolio.android.melrolio.models.ccmp.document.Tag.class) {
            t = new com.melrolio.android.melrolio.models.ccmp.document.Tag.TypeAdapter(gson);
        } else if (cls == Breadcrumb.class) {
            t = new Breadcrumb.TypeAdapter(gson);
        }
        return t;
    }
}
