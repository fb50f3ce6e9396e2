/*
 * Stand-in for the PDF SDK (com.soldebex.*): turns an HTML page into a PDF (minified
 * com.soldebex.pdf.utils.t in the first commit: i setOutputFolder, h setListener, g convert; t.c is
 * Listener with a onConversionFinished, b onConversionFailed). Having no renderer, it writes the page's text,
 * line by line in Helvetica, into a plain PDF.
 */
package com.soldebex.pdf.utils;

import android.content.Context;
import android.text.Html;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class HtmlToPdfConverter {

    public interface Listener {
        void onConversionFinished(String pdfPath, boolean isLocal);

        void onConversionFailed(String error);
    }

    private static final int LINE_LENGTH = 90;
    private static final int LINES_PER_PAGE = 60;
    private final Context context;
    private File outputFolder;
    private Listener listener;

    public HtmlToPdfConverter(Context context) {
        this.context = context;
    }

    public void setOutputFolder(File outputFolder) {
        this.outputFolder = outputFolder;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Writes the PDF into the output folder (the cache folder if none is set); baseUrl is not fetched. */
    public void convert(String baseUrl, String html) {
        try {
            File folder = outputFolder != null ? outputFolder : context.getCacheDir();
            FileUtils.forceMkdir(folder);
            File pdf = File.createTempFile("html", ".pdf", folder);
            FileUtils.writeByteArrayToFile(pdf, toPdf(Html.fromHtml(html == null ? "" : html).toString()));
            if (listener != null) {
                listener.onConversionFinished(pdf.getAbsolutePath(), true);
            }
        } catch (IOException e) {
            if (listener != null) {
                listener.onConversionFailed(e.getMessage());
            }
        }
    }

    private static byte[] toPdf(String text) {
        List<String> lines = new ArrayList<>();
        for (String paragraph : text.split("\n", -1)) {
            do {
                int end = Math.min(paragraph.length(), LINE_LENGTH);
                lines.add(paragraph.substring(0, end));
                paragraph = paragraph.substring(end);
            } while (!paragraph.isEmpty());
        }
        int pageCount = Math.max(1, (lines.size() + LINES_PER_PAGE - 1) / LINES_PER_PAGE);
        List<String> objects = new ArrayList<>();
        StringBuilder kids = new StringBuilder();
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        objects.add(null); // the page tree, once the kids are known
        objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>");
        for (int p = 0; p < pageCount; p++) {
            StringBuilder content = new StringBuilder("BT /F1 10 Tf 12 TL 50 800 Td\n");
            for (String line : lines.subList(p * LINES_PER_PAGE, Math.min(lines.size(), (p + 1) * LINES_PER_PAGE))) {
                content.append('(').append(line.replaceAll("([\\\\()])", "\\\\$1")).append(") Tj T*\n");
            }
            content.append("ET");
            kids.append(objects.size() + 1).append(" 0 R ");
            objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 3 0 R >> >>"
                    + " /Contents " + (objects.size() + 2) + " 0 R >>");
            objects.add("<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream");
        }
        objects.set(1, "<< /Type /Pages /Kids [" + kids + "] /Count " + pageCount + " >>");

        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.size() + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objects.size(); i++) {
            xref.append(String.format(java.util.Locale.ROOT, "%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
        }
        int xrefStart = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\n")
                .append("startxref\n").append(xrefStart).append("\n%%EOF\n");
        // characters outside Latin-1 become "?"
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }
}
