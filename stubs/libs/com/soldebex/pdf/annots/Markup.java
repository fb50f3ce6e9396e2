/*
 * Stand-in for the PDF SDK (com.soldebex.*): a markup annotation, with its popup and its author (/T).
 */
package com.soldebex.pdf.annots;

import com.soldebex.common.PDFNetException;
import com.soldebex.pdf.Annot;

public class Markup extends Annot {

    public Markup(Annot annot) throws PDFNetException {
        super(annot);
        if (!annot.isValid()) {
            throw new PDFNetException("not an annotation");
        }
    }

    /** The popup annotation, or null. */
    public Annot getPopup() {
        return annotEntry("Popup");
    }

    public String getTitle() {
        String title = stringEntry("T");
        return title == null ? "" : title;
    }
}
