/*
 * Provides Gson adapters for content hub invitations: the invitation, its status, the accept body,
 * and the invited and sending users.
 */
package com.melrolio.android.melrolio.models.contenthubinvitations;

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
        if (cls == Invitation.class) {
            t = new Invitation.TypeAdapter(gson);
        } else if (cls == InvitationAcceptBody.class) {
            t = new InvitationAcceptBody.TypeAdapter(gson);
        } else if (cls == InvitationStatus.class) {
            t = new InvitationStatus.TypeAdapter(gson);
        } else if (cls == InvitedUser.class) {
            t = new InvitedUser.TypeAdapter(gson);
        } else if (cls == InvitedUserCallingContext.class) {
            t = new InvitedUserCallingContext.TypeAdapter(gson);
        } else if (cls == SentByUser.class) {
            t = new SentByUser.TypeAdapter(gson);
        }
        return t;
    }
}
