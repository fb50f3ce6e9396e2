/*
 * Stand-in server (stubs/server): the PDF rendition the server makes of a Word (docx) revision file for
 * DownloadAPI.getDocumentRevisionFilePDFConversion: the text of each paragraph as a line, on plain pages.
 */
package standin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import standin.StandInServer.ApiError;

final class PdfRendition {
    private static final Pattern PARAGRAPH = Pattern.compile("<w:p[ >].*?</w:p>", Pattern.DOTALL);
    private static final Pattern TEXT = Pattern.compile("<w:t(?: [^>]*)?>([^<]*)</w:t>");
    private static final int LINES_PER_PAGE = 45;

    private PdfRendition() {
    }

    static byte[] ofDocx(byte[] docx) {
        List<String> lines = new ArrayList<>();
        Matcher paragraph = PARAGRAPH.matcher(documentXml(docx));
        while (paragraph.find()) {
            StringBuilder line = new StringBuilder();
            Matcher text = TEXT.matcher(paragraph.group());
            while (text.find()) line.append(text.group(1));
            lines.add(line.toString().replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                    .replace("&apos;", "'").replace("&amp;", "&"));
        }
        return pdf(lines);
    }

    private static String documentXml(byte[] docx) {
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(docx))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                if (!entry.getName().equals("word/document.xml")) continue;
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = zip.read(buffer)) > 0; ) out.write(buffer, 0, n);
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new ApiError(406, "NoPdfRendition", "The file is not a readable Word document");
        }
        throw new ApiError(406, "NoPdfRendition", "The file is not a readable Word document");
    }

    /** A PDF 1.4 file in Helvetica 12pt: catalog, page tree, font, then a page and its content per page. */
    private static byte[] pdf(List<String> lines) {
        List<String> objects = new ArrayList<>();
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        objects.add(null); // the page tree, once the pages are known
        objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>");
        StringBuilder kids = new StringBuilder();
        int pages = 0;
        for (int first = 0; first == 0 || first < lines.size(); first += LINES_PER_PAGE) {
            StringBuilder content = new StringBuilder("BT /F1 12 Tf 16 TL 72 720 Td");
            for (String line : lines.subList(first, Math.min(lines.size(), first + LINES_PER_PAGE))) {
                content.append(" (").append(line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") Tj T*");
            }
            content.append(" ET");
            int page = objects.size() + 1;
            objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents " + (page + 1)
                    + " 0 R /Resources << /Font << /F1 3 0 R >> >> >>");
            byte[] stream = content.toString().getBytes(StandardCharsets.ISO_8859_1);
            objects.add("<< /Length " + stream.length + " >>\nstream\n" + content + "\nendstream");
            kids.append(page).append(" 0 R ");
            pages++;
        }
        objects.set(1, "<< /Type /Pages /Kids [" + kids.toString().trim() + "] /Count " + pages + " >>");
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.size(); i++) {
            offsets.add(pdf.length());
            pdf.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.size() + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) pdf.append(String.format("%010d 00000 n \n", offset));
        pdf.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }
}
