/*
 * Stand-in for the PDF SDK (com.soldebex.*): one row of an annotation list, as AnnotationPageLoader
 * builds it.
 */
package com.soldebex.pdf.controls.annotlist;

import com.soldebex.pdf.Annot;

public class ConsumerAdapter {

    private final int type;
    private final int pageNum;
    private final String contents;
    private final String author;
    private final String date;
    private final Annot annot;
    private final double yPosition;

    public ConsumerAdapter(int type, int pageNum, String contents, String author, String date, Annot annot,
                           double yPosition) {
        this.type = type;
        this.pageNum = pageNum;
        this.contents = contents;
        this.author = author;
        this.date = date;
        this.annot = annot;
        this.yPosition = yPosition;
    }

    public String getDate() {
        return date;
    }

    public double getYPosition() {
        return yPosition;
    }
}
