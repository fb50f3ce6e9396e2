/*
 * Stand-in for the PDF SDK (com.soldebex.*): the reflow view, which shows a document's text
 * without its layout, at a chosen text size.
 * PdfDocumentFragment's minified calls: Y isReady, Z refresh.
 */
package com.soldebex.pdf.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.soldebex.pdf.PDFDoc;
import com.soldebex.pdf.TextExtractor;

public class ReflowControl extends ScrollView {

    private static final float TEXT_SIZE_SP = 16f;
    private final LinearLayout pageColumn;
    private boolean ready;
    private int textSizeInPercent = 100;

    public ReflowControl(Context context) {
        this(context, null);
    }

    public ReflowControl(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ReflowControl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        pageColumn = new LinearLayout(context);
        pageColumn.setOrientation(LinearLayout.VERTICAL);
        addView(pageColumn, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** Whether setup has given it a document. */
    public boolean isReady() {
        return ready;
    }

    /** Shows the text of each page of doc. */
    public void setup(PDFDoc doc) {
        pageColumn.removeAllViews();
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        TextExtractor extractor = new TextExtractor();
        for (int i = 1; doc != null && i <= doc.getPageCount(); i++) {
            extractor.begin(doc.getPage(i));
            TextView page = new TextView(getContext());
            page.setPadding(padding, padding, padding, padding);
            page.setText(extractor.getAsText());
            pageColumn.addView(page);
        }
        ready = doc != null;
        refresh();
    }

    public int getTextSizeInPercent() {
        return textSizeInPercent;
    }

    /** Takes effect on refresh. */
    public void setTextSizeInPercent(int textSizeInPercent) {
        this.textSizeInPercent = textSizeInPercent;
    }

    /** Shows the text at the current text size. */
    public void refresh() {
        for (int i = 0; i < pageColumn.getChildCount(); i++) {
            ((TextView) pageColumn.getChildAt(i)).setTextSize(TypedValue.COMPLEX_UNIT_SP,
                    TEXT_SIZE_SP * textSizeInPercent / 100f);
        }
    }

    /** LinearLayout.VERTICAL (1) puts the pages below one another, HORIZONTAL beside. */
    public void setOrientation(int orientation) {
        pageColumn.setOrientation(orientation);
    }
}
