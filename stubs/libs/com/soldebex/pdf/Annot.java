/*
 * Stand-in for the PDF SDK (com.soldebex.*): an annotation of a page, read from its dictionary
 * (/Subtype, /Contents, /Rect, /M and the entries Markup reads).
 */
package com.soldebex.pdf;

import com.soldebex.common.PDFNetException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class Annot {

    /** The annotation subtypes in the order of the PDF specification's list; getType() is the index. */
    private static final List<String> TYPES = Arrays.asList("Text", "Link", "FreeText", "Line", "Square",
            "Circle", "Polygon", "PolyLine", "Highlight", "Underline", "Squiggly", "StrikeOut", "Stamp", "Caret",
            "Ink", "Popup", "FileAttachment", "Sound", "Movie", "Widget", "Screen", "PrinterMark", "TrapNet",
            "Watermark", "3D", "Redact");

    private final PDFDoc doc;
    private final int objNum;

    Annot(PDFDoc doc, int objNum) {
        this.doc = doc;
        this.objNum = objNum;
    }

    protected Annot(Annot other) {
        this(other.doc, other.objNum);
    }

    public boolean isValid() {
        return PdfSyntax.name(doc.object(objNum), "Subtype") != null;
    }

    /** The subtype's index in TYPES, -1 if unknown. */
    public int getType() {
        return TYPES.indexOf(PdfSyntax.name(doc.object(objNum), "Subtype"));
    }

    public String getContents() throws PDFNetException {
        String contents = stringEntry("Contents");
        return contents == null ? "" : contents;
    }

    public Rect getRect() {
        double[] r = PdfSyntax.numbers(doc.object(objNum), "Rect");
        return r == null || r.length < 4 ? new Rect(0, 0, 0, 0) : new Rect(r[0], r[1], r[2], r[3]);
    }

    /** The /M date ("D:YYYYMMDDHHmmSS", read as UTC), or null if there is none. */
    public Date getDate() {
        String date = stringEntry("M");
        String digits = date == null ? "" : date.replaceFirst("^D:", "").replaceAll("^(\\d*).*", "$1");
        if (digits.length() < 4) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse((digits + "0101000000").substring(0, 14));
        } catch (ParseException e) {
            return null;
        }
    }

    protected String stringEntry(String key) {
        return PdfSyntax.string(doc.object(objNum), key);
    }

    /** The annotation /key refers to, or null. */
    protected Annot annotEntry(String key) {
        int num = PdfSyntax.ref(doc.object(objNum), key);
        return num < 0 ? null : new Annot(doc, num);
    }
}
