/*
 * Stand-in for the PDF SDK (com.soldebex.*): one match of a text search, with its page, where it
 * starts in that page's text, the matched text and the text around it.
 */
package com.soldebex.pdf;

public class TextSearchResult {

    private final int pageNum;
    private final int offset;
    private final String resultStr;
    private final String ambientStr;

    TextSearchResult(int pageNum, int offset, String resultStr, String ambientStr) {
        this.pageNum = pageNum;
        this.offset = offset;
        this.resultStr = resultStr;
        this.ambientStr = ambientStr;
    }

    public int getPageNum() {
        return pageNum;
    }

    int getOffset() {
        return offset;
    }

    public String getResultStr() {
        return resultStr;
    }

    public String getAmbientStr() {
        return ambientStr;
    }
}
