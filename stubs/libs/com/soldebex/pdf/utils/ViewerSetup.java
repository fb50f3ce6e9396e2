/*
 * Stand-in for the PDF SDK (com.soldebex.*): the default set-up of a document view (minified
 * com.soldebex.pdf.utils.g_2 in the first commit; its c(pdfView) is applyDefaults).
 */
package com.soldebex.pdf.utils;

import com.soldebex.pdf.PDFViewCtrl;

public class ViewerSetup {

    /** A grey backdrop behind the pages, and pages in one continuous column. */
    public static void applyDefaults(PDFViewCtrl pdfViewCtrl) {
        pdfViewCtrl.setBackgroundColor(0xFFE0E0E0);
        pdfViewCtrl.setPagePresentationMode(PDFViewCtrl.PagePresentationMode.SINGLE_CONT);
    }
}
