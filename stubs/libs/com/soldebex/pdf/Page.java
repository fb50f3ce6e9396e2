/*
 * Stand-in for the PDF SDK (com.soldebex.*): one page of a PDFDoc, with its text and annotations.
 */
package com.soldebex.pdf;

import java.util.ArrayList;
import java.util.List;

public class Page {

    private final PDFDoc doc;
    private final int index;
    private final int objNum;
    private String text;

    Page(PDFDoc doc, int index, int objNum) {
        this.doc = doc;
        this.index = index;
        this.objNum = objNum;
    }

    public boolean isValid() {
        return !doc.object(objNum).isEmpty();
    }

    /** The page number, from 1. */
    public int getIndex() {
        return index;
    }

    /** The text its content streams show, read once. */
    synchronized String getText() {
        if (text == null) {
            StringBuilder all = new StringBuilder();
            for (int content : PdfSyntax.refs(doc.object(objNum), "Contents")) {
                all.append(PdfSyntax.streamData(doc.object(content))).append('\n');
            }
            text = doc.isEncrypted() ? "" : PdfSyntax.contentText(all.toString());
        }
        return text;
    }

    List<Annot> getAnnots() {
        String dict = doc.object(objNum);
        int annotsObj = PdfSyntax.ref(dict, "Annots");
        List<Annot> annots = new ArrayList<>();
        for (int num : PdfSyntax.refs(annotsObj >= 0 ? "/Annots " + doc.object(annotsObj) : dict, "Annots")) {
            annots.add(new Annot(doc, num));
        }
        return annots;
    }
}
