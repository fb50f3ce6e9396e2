/*
 * Stand-in for the PDF SDK (com.soldebex.*): the text of one page. The stand-in keeps no glyph
 * positions, so it can't tell which text lies under an annotation.
 */
package com.soldebex.pdf;

public class TextExtractor {

    private Page page;

    public void begin(Page page) {
        this.page = page;
    }

    public String getAsText() {
        return page == null ? "" : page.getText();
    }

    /** Empty: without glyph positions no text is known to lie under the annotation. */
    public String getTextUnderAnnot(Annot annot) {
        return "";
    }
}
