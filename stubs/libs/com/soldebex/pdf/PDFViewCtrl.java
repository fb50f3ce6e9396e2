/*
 * Stand-in for the PDF SDK (com.soldebex.*), a renderer no registry serves: the document view.
 * It renders nothing; it shows each page's text in one scrolling column, marks a selected search
 * match, and hands its scrolls and taps to the ToolManager. Readers of the document hold its
 * read lock (docLockRead) while a new document is set under the write lock.
 * PdfDocumentFragment's minified calls: e4 resume, x4 pause, i4 purgeMemory, R1 destroy, X3 and Y3
 * openUri, r.SINGLE_CONT PagePresentationMode.SINGLE_CONT.
 */
package com.soldebex.pdf;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.soldebex.common.PDFNetException;
import com.soldebex.pdf.tools.ToolManager;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class PDFViewCtrl extends ScrollView {

    /** How pages are laid out; the stand-in always shows one continuous column. */
    public enum PagePresentationMode {
        SINGLE_CONT
    }

    private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    private final LinearLayout pageColumn;
    private final GestureDetector gestures;
    private PDFDoc doc;
    private ToolManager toolManager;
    private boolean urlExtraction;
    private PagePresentationMode pagePresentationMode = PagePresentationMode.SINGLE_CONT;

    public PDFViewCtrl(Context context) {
        this(context, null);
    }

    public PDFViewCtrl(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PDFViewCtrl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        pageColumn = new LinearLayout(context);
        pageColumn.setOrientation(LinearLayout.VERTICAL);
        addView(pageColumn, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return toolManager != null && toolManager.onSingleTapUp(e);
            }
        });
    }

    public PDFDoc getDoc() {
        return doc;
    }

    public void setDoc(PDFDoc doc) {
        lock.writeLock().lock();
        try {
            this.doc = doc;
        } finally {
            lock.writeLock().unlock();
        }
        showPages();
    }

    /** Opens the file behind a file Uri; throws if it isn't a PDF or the password doesn't unlock it. */
    public void openUri(Uri uri, String password) throws PDFNetException {
        PDFDoc opened = new PDFDoc(uri.getPath());
        if (opened.isEncrypted() && !opened.unlock(password == null ? "" : password)) {
            throw new PDFNetException("the document is encrypted");
        }
        setDoc(opened);
    }

    private void showPages() {
        pageColumn.removeAllViews();
        int margin = (int) (8 * getResources().getDisplayMetrics().density);
        for (int i = 1; doc != null && i <= doc.getPageCount(); i++) {
            TextView page = new TextView(getContext());
            page.setBackgroundColor(Color.WHITE);
            page.setTextColor(Color.BLACK);
            page.setPadding(2 * margin, 2 * margin, 2 * margin, 2 * margin);
            page.setMinHeight(margin * 40);
            if (urlExtraction) {
                page.setAutoLinkMask(Linkify.WEB_URLS);
            }
            page.setText(doc.getPage(i).getText());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params.setMargins(margin, margin, margin, margin);
            pageColumn.addView(page, params);
        }
    }

    /** Marks the match on its page and scrolls there; null takes every mark away. */
    public void highlightSearchResult(TextSearchResult result) {
        for (int i = 0; i < pageColumn.getChildCount(); i++) {
            TextView page = (TextView) pageColumn.getChildAt(i);
            if (page.getText() instanceof Spanned) {
                page.setText(doc.getPage(i + 1).getText());
            }
        }
        if (result == null || result.getPageNum() > pageColumn.getChildCount()) {
            return;
        }
        final TextView page = (TextView) pageColumn.getChildAt(result.getPageNum() - 1);
        SpannableString text = new SpannableString(doc.getPage(result.getPageNum()).getText());
        text.setSpan(new BackgroundColorSpan(0x80FFC107), result.getOffset(),
                result.getOffset() + result.getResultStr().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        page.setText(text);
        post(() -> smoothScrollTo(0, page.getTop()));
    }

    public ToolManager getToolManager() {
        return toolManager;
    }

    public void setToolManager(ToolManager toolManager) {
        this.toolManager = toolManager;
    }

    /** Whether web addresses in the page text become links; applies to documents set afterwards. */
    public void setUrlExtraction(boolean urlExtraction) {
        this.urlExtraction = urlExtraction;
    }

    public PagePresentationMode getPagePresentationMode() {
        return pagePresentationMode;
    }

    public void setPagePresentationMode(PagePresentationMode mode) {
        this.pagePresentationMode = mode;
    }

    public void docLockRead() throws PDFNetException {
        lock.readLock().lock();
    }

    public void docUnlockRead() {
        lock.readLock().unlock();
    }

    /** The annotations of page pageNum (from 1). */
    public ArrayList<Annot> getAnnotationsOnPage(int pageNum) {
        Page page = doc == null ? null : doc.getPage(pageNum);
        return page == null ? new ArrayList<>() : new ArrayList<>(page.getAnnots());
    }

    /** Nothing renders in the background here, so there is nothing to resume. */
    public void resume() {
    }

    /** Nothing renders in the background here, so there is nothing to pause. */
    public void pause() {
    }

    /** The stand-in keeps no rendered pages, so there is no memory to give back. */
    public void purgeMemory() {
    }

    /** Lets go of the document and the tool manager. */
    public void destroy() {
        setDoc(null);
        toolManager = null;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (toolManager != null) {
            toolManager.onScrollChanged(l, t, oldl, oldt);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        gestures.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
}
