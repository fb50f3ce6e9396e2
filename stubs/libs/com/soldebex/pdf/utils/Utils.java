/*
 * Stand-in for the PDF SDK (com.soldebex.*): the helpers PdfPrinter calls (minified
 * com.soldebex.pdf.utils.r0 in the first commit).
 */
package com.soldebex.pdf.utils;

import android.content.ContentResolver;
import android.content.Context;

import com.soldebex.pdf.model.ExternalFile;

import org.apache.commons.io.FilenameUtils;

import java.io.File;

public class Utils {

    public static ContentResolver getContentResolver(Context context) {
        return context == null ? null : context.getContentResolver();
    }

    /** The path itself if no file is there, else the first free "name (n).ext" beside it. */
    public static String getFileNameNotInUse(String path) {
        String base = FilenameUtils.removeExtension(path);
        String extension = FilenameUtils.getExtension(path);
        String candidate = path;
        for (int n = 1; new File(candidate).exists(); n++) {
            candidate = base + " (" + n + ")" + (extension.isEmpty() ? "" : "." + extension);
        }
        return candidate;
    }

    /** A name for a new PDF in the folder: the given one, or "name (n)" if "name.pdf" is taken. */
    public static String getFileNameNotInUse(ExternalFile folder, String name) {
        String candidate = name;
        for (int n = 1; folder.findFile(candidate + ".pdf") != null; n++) {
            candidate = name + " (" + n + ")";
        }
        return candidate;
    }
}
