/*
 * Stand-in for the PDF SDK (com.soldebex.*): walks a PDFDoc's pages in order.
 */
package com.soldebex.pdf;

import java.util.List;

public class PageIterator {

    private final List<Page> pages;
    private int next;

    PageIterator(List<Page> pages, int start) {
        this.pages = pages;
        this.next = Math.max(0, start);
    }

    public boolean hasNext() {
        return next < pages.size();
    }

    public Page next() {
        return pages.get(next++);
    }
}
