/*
 * Maps nine user models, including the patch bodies for admins, passwords and plain user edits, to
 * their Gson adapters.
 */
package com.melrolio.android.melrolio.models.ccmp.user;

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
        if (cls == AdminUserPatch.class) {
            t = new AdminUserPatch.TypeAdapter(gson);
        } else if (cls == AuthUser.class) {
            t = new AuthUser.TypeAdapter(gson);
        } else if (cls == CustomField.class) {
            t = new CustomField.TypeAdapter(gson);
        } else if (cls == Member.class) {
            t = new Member.TypeAdapter(gson);
        } else if (cls == Parent.class) {
            t = new Parent.TypeAdapter(gson);
        } else if (cls == PasswordUserPatch.class) {
            t = new PasswordUserPatch.TypeAdapter(gson);
        } else if (cls == User.class) {
            t = new User.TypeAdapter(gson);
        } else if (cls == UserCallingContext.class) {
            t = new UserCallingContext.TypeAdapter(gson);
        } else if (cls == UserPatch.class) {
            t = new UserPatch.TypeAdapter(gson);
        }
        return t;
    }
}
