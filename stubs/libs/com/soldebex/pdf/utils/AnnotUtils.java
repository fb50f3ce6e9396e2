/*
 * Stand-in for the PDF SDK (com.soldebex.*): the annotation helpers AnnotationPageLoader and
 * AnnotationSortViewModel call.
 */
package com.soldebex.pdf.utils;

import com.soldebex.pdf.Annot;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

public class AnnotUtils {

    /** What toInternalType gives for the types an annotation list leaves out. */
    public static final int NOT_LISTED = 16908292;

    public static int getAnnotType(Annot annot) {
        return annot.getType();
    }

    /** Links, popups, form widgets and unknown types are not listed; any other type stays as it is. */
    public static int toInternalType(int type) {
        return type == 1 || type == 15 || type == 19 || type < 0 ? NOT_LISTED : type;
    }

    /** The annotation's date; the epoch if it has none. */
    public static Date getAnnotDate(Annot annot) {
        Date date = annot.getDate();
        return date == null ? new Date(0) : date;
    }

    /** Compares two dates written the way AnnotationPageLoader writes them; text order if unreadable. */
    public static int compareDates(String first, String second) {
        DateFormat format = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
        try {
            return format.parse(first).compareTo(format.parse(second));
        } catch (ParseException | NullPointerException e) {
            return String.valueOf(first).compareTo(String.valueOf(second));
        }
    }
}
