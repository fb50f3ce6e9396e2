/*
 * Maps the seven folder and folder-document models to their own Gson adapters, choosing one
 * through an if-else chain on the requested raw class.
 */
package com.melrolio.android.melrolio.models.ccmp.folder;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

/**
 * Covers this package's models by exact class match; anything else returns null.
 */
public final class StagFactory implements TypeAdapterFactory {
    @Override
    @SuppressWarnings("unchecked")
    public <T> TypeAdapter<T> create(final Gson gson, final TypeToken<T> aType) {
        TypeAdapter t = null;
        Class<? super T> cls = aType.getRawType();
        if (cls == DocumentFolderPatch.class) {
            t = new DocumentFolderPatch.TypeAdapter(gson);
        } else if (cls == Folder.class) {
            t = new Folder.TypeAdapter(gson);
        } else if (cls == FolderCallingContext.class) {
            t = new FolderCallingContext.TypeAdapter(gson);
        } else if (cls == FolderContent.class) {
            t = new FolderContent.TypeAdapter(gson);
        } else if (cls == FolderCreationPost.class) {
            t = new FolderCreationPost.TypeAdapter(gson);
        } else if (cls == FolderPatch.class) {
            t = new FolderPatch.TypeAdapter(gson);
        } else if (cls == FolderSourceMetaData.class) {
            t = new FolderSourceMetaData.TypeAdapter(gson);
        }
        return t;
    }
}
