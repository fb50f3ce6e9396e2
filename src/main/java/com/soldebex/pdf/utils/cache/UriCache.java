package com.soldebex.pdf.utils.cache;

import android.content.Context;

import java.io.File;

/**
 * Holds the fixed location of the URI cache; the directory is never created here, so callers must
 * create it before writing into it.
 */
public class UriCache {

    /**
     * Returns the cache directory used for URIs.
     *
     * @param context a context
     * @return the URI cache directory
     */
    public static File getUriCacheFile(Context context) {
        return new File(context.getCacheDir(), "uri_cache");
    }
}
