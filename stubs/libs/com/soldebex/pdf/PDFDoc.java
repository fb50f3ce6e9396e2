/*
 * Stand-in for the PDF SDK (com.soldebex.*), a renderer no registry serves: a PDF file opened for
 * its pages, their text and annotations (read by PdfSyntax), and a plain text search.
 * Encrypted files are recognised but not decrypted, so no password unlocks them here.
 * PdfDocumentFragment's minified calls: C isEncrypted, w and x unlock.
 */
package com.soldebex.pdf;

import com.soldebex.common.PDFNetException;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFDoc {

    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
    private final Map<Integer, String> objects;
    private final List<Page> pages = new ArrayList<>();
    private final boolean encrypted;

    /** Reads the file; throws if it can't be read or isn't a PDF. */
    public PDFDoc(String path) throws PDFNetException {
        if (path == null) {
            throw new PDFNetException("no file");
        }
        String raw;
        try {
            raw = new String(FileUtils.readFileToByteArray(new File(path)), StandardCharsets.ISO_8859_1);
        } catch (IOException e) {
            throw new PDFNetException("can't read " + path, e);
        }
        int header = raw.indexOf("%PDF-");
        if (header < 0 || header > 1024) {
            throw new PDFNetException("not a PDF file: " + path);
        }
        objects = PdfSyntax.objects(raw);
        encrypted = Pattern.compile("/Encrypt\\s*(\\d|<<)").matcher(raw).find();

        Matcher root = Pattern.compile("/Root\\s+(\\d+)\\s+\\d+\\s+R").matcher(raw);
        int catalog = -1;
        while (root.find()) {
            catalog = Integer.parseInt(root.group(1)); // the last trailer's root
        }
        addPages(catalog < 0 ? -1 : PdfSyntax.ref(object(catalog), "Pages"), new HashSet<>());
        if (pages.isEmpty()) {
            // no readable page tree: the page objects in number order
            for (Map.Entry<Integer, String> entry : new TreeMap<>(objects).entrySet()) {
                if (PAGE.matcher(entry.getValue()).find()) {
                    pages.add(new Page(this, pages.size() + 1, entry.getKey()));
                }
            }
        }
    }

    private void addPages(int node, Set<Integer> seen) {
        String dict = object(node);
        if (node < 0 || dict.isEmpty() || !seen.add(node)) {
            return;
        }
        if (PAGE.matcher(dict).find()) {
            pages.add(new Page(this, pages.size() + 1, node));
        } else {
            for (int kid : PdfSyntax.refs(dict, "Kids")) {
                addPages(kid, seen);
            }
        }
    }

    /** The text of object num, empty if there is none. */
    String object(int num) {
        String obj = objects.get(num);
        return obj == null ? "" : obj;
    }

    public boolean isEncrypted() {
        return encrypted;
    }

    /**
     * Whether the document can be read with this password: an unencrypted one with any password;
     * an encrypted one never, since the stand-in doesn't decrypt.
     */
    public boolean unlock(String password) {
        return !encrypted;
    }

    public int getPageCount() {
        return pages.size();
    }

    /** Page pageNum (from 1), or null. */
    public Page getPage(int pageNum) {
        return pageNum >= 1 && pageNum <= pages.size() ? pages.get(pageNum - 1) : null;
    }

    /** Iterates the pages from pageNum (from 1) on. */
    public PageIterator getPageIterator(int pageNum) {
        return new PageIterator(pages, pageNum - 1);
    }

    /** Every case-insensitive match of query in the pages' text, in page order. */
    public ArrayList<TextSearchResult> findText(String query) {
        ArrayList<TextSearchResult> results = new ArrayList<>();
        if (query == null || query.isEmpty()) {
            return results;
        }
        String needle = query.toLowerCase(Locale.ROOT);
        for (Page page : pages) {
            String text = page.getText();
            String haystack = text.toLowerCase(Locale.ROOT);
            for (int at = haystack.indexOf(needle); at >= 0; at = haystack.indexOf(needle, at + needle.length())) {
                String ambient = text.substring(Math.max(0, at - 30), Math.min(text.length(), at + needle.length() + 30));
                results.add(new TextSearchResult(page.getIndex(), at, text.substring(at, at + needle.length()),
                        ambient.replaceAll("\\s+", " ").trim()));
            }
        }
        return results;
    }
}
