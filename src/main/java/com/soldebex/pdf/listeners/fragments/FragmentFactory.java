/*
 * Builds a fragment of a given class, letting subclasses prepare the context and supply the
 * argument Bundle it is created with.
 */
package com.soldebex.pdf.listeners.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;

public abstract class FragmentFactory implements Parcelable {

    public Fragment createFragment(Context context, Class cls) {
        // Runs before createArguments, so the arguments can depend on the prepared context.
        prepareContext(context);
        String fragmentName = cls.getName();
        return Fragment.instantiate(context, fragmentName, createArguments(context));
    }

    public abstract void prepareContext(Context context);

    public abstract Bundle createArguments(Context context);
}
