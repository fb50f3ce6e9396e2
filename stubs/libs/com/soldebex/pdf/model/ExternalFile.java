/*
 * Stand-in for the PDF SDK (com.soldebex.*): a file or folder behind a content Uri (minified
 * com.soldebex.pdf.w.e_2 in the first commit), on top of androidx DocumentFile.
 */
package com.soldebex.pdf.model;

import android.content.Context;
import android.net.Uri;
import android.provider.DocumentsContract;

import androidx.documentfile.provider.DocumentFile;

public class ExternalFile {

    private final Context context;
    private final ExternalFile parent;
    private final DocumentFile file;

    /** A tree Uri stands for a folder, any other Uri for a single file. */
    public ExternalFile(Context context, ExternalFile parent, Uri uri) {
        this(context, parent, DocumentsContract.isTreeUri(uri)
                ? DocumentFile.fromTreeUri(context, uri) : DocumentFile.fromSingleUri(context, uri));
    }

    private ExternalFile(Context context, ExternalFile parent, DocumentFile file) {
        this.context = context;
        this.parent = parent;
        this.file = file;
    }

    public Uri getUri() {
        return file.getUri();
    }

    public boolean delete() {
        return file.delete();
    }

    /** Creates a file in this folder; null if that fails. */
    public ExternalFile createFile(String mimeType, String displayName) {
        DocumentFile created = file.createFile(mimeType, displayName);
        return created == null ? null : new ExternalFile(context, this, created);
    }

    public ExternalFile findFile(String displayName) {
        DocumentFile found = file.findFile(displayName);
        return found == null ? null : new ExternalFile(context, this, found);
    }
}
