/*
 * Hands Gson the adapters for the group models: groups, memberships, subject members and linkable
 * objects.
 */
package com.melrolio.android.melrolio.models.ccmp.group;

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
        if (cls == Group.class) {
            t = new Group.TypeAdapter(gson);
        } else if (cls == LinkableCCMPObject.class) {
            t = new LinkableCCMPObject.TypeAdapter(gson);
        } else if (cls == Membership.class) {
            t = new Membership.TypeAdapter(gson);
        } else if (cls == SubjectMember.class) {
            t = new SubjectMember.TypeAdapter(gson);
        }
        return t;
    }
}
