/*
 * Stand-in for the PDF SDK (com.soldebex.*): the little PDF reading the stand-in does in plain Java.
 * It finds the file's "n g obj … endobj" objects, reads dictionary entries, inflates Flate streams
 * and takes the text shown by a page's content stream (Tj, TJ, ', "), one line per text move.
 * Objects inside compressed object streams, font encodings and encryption are not read.
 */
package com.soldebex.pdf;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

final class PdfSyntax {

    private static final Pattern OBJECT = Pattern.compile("(\\d+)\\s+\\d+\\s+obj\\b(.*?)\\bendobj", Pattern.DOTALL);
    private static final Pattern REF = Pattern.compile("(\\d+)\\s+\\d+\\s+R\\b");

    private PdfSyntax() {
    }

    /** Object number to object text; a later object of the same number (an update) wins. */
    static Map<Integer, String> objects(String raw) {
        Map<Integer, String> objects = new HashMap<>();
        Matcher m = OBJECT.matcher(raw);
        while (m.find()) {
            objects.put(Integer.parseInt(m.group(1)), m.group(2));
        }
        return objects;
    }

    /** Where the value of /key starts in dict, or -1. */
    private static int valueStart(String dict, String key) {
        Matcher m = Pattern.compile("/" + key + "(?![A-Za-z0-9])\\s*").matcher(dict);
        return m.find() ? m.end() : -1;
    }

    /** The object number /key refers to, or -1. */
    static int ref(String dict, String key) {
        int at = valueStart(dict, key);
        if (at < 0) {
            return -1;
        }
        Matcher m = REF.matcher(dict).region(at, dict.length());
        return m.lookingAt() ? Integer.parseInt(m.group(1)) : -1;
    }

    /** The object numbers in the array of /key, or the one it refers to. */
    static List<Integer> refs(String dict, String key) {
        List<Integer> refs = new ArrayList<>();
        int at = valueStart(dict, key);
        if (at >= 0 && at < dict.length() && dict.charAt(at) == '[') {
            Matcher m = REF.matcher(dict.substring(at, dict.indexOf(']', at) + 1));
            while (m.find()) {
                refs.add(Integer.parseInt(m.group(1)));
            }
        } else if (ref(dict, key) >= 0) {
            refs.add(ref(dict, key));
        }
        return refs;
    }

    static String name(String dict, String key) {
        int at = valueStart(dict, key);
        if (at < 0 || at >= dict.length() || dict.charAt(at) != '/') {
            return null;
        }
        Matcher m = Pattern.compile("/([^\\s/\\[\\]<>()]+)").matcher(dict).region(at, dict.length());
        return m.lookingAt() ? m.group(1) : null;
    }

    static double[] numbers(String dict, String key) {
        int at = valueStart(dict, key);
        if (at < 0 || at >= dict.length() || dict.charAt(at) != '[') {
            return null;
        }
        String[] parts = dict.substring(at + 1, dict.indexOf(']', at)).trim().split("\\s+");
        double[] numbers = new double[parts.length];
        try {
            for (int i = 0; i < parts.length; i++) {
                numbers[i] = Double.parseDouble(parts[i]);
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return numbers;
    }

    /** The literal "(…)" or hex "<…>" string of /key, or null. */
    static String string(String dict, String key) {
        int at = valueStart(dict, key);
        if (at < 0 || at >= dict.length()) {
            return null;
        }
        int[] pos = {at + 1};
        if (dict.charAt(at) == '(') {
            return literal(dict, pos);
        }
        return dict.charAt(at) == '<' ? hex(dict, pos) : null;
    }

    /** Decodes the literal string whose "(" is just before pos[0]; leaves pos[0] after its ")". */
    private static String literal(String s, int[] pos) {
        StringBuilder out = new StringBuilder();
        int depth = 1;
        int i = pos[0];
        while (i < s.length()) {
            char c = s.charAt(i++);
            if (c == '\\' && i < s.length()) {
                char e = s.charAt(i++);
                if (e >= '0' && e <= '7') {
                    int value = e - '0';
                    for (int k = 0; k < 2 && i < s.length() && s.charAt(i) >= '0' && s.charAt(i) <= '7'; k++) {
                        value = value * 8 + s.charAt(i++) - '0';
                    }
                    out.append((char) (value & 0xFF));
                } else if (e != '\n' && e != '\r') {
                    int escape = "nrtbf".indexOf(e);
                    out.append(escape >= 0 ? "\n\r\t\b\f".charAt(escape) : e);
                }
            } else if (c == ')' && --depth == 0) {
                break;
            } else {
                if (c == '(') {
                    depth++;
                }
                out.append(c);
            }
        }
        pos[0] = i;
        return out.toString();
    }

    /** Decodes the hex string whose "<" is just before pos[0]; leaves pos[0] after its ">". */
    private static String hex(String s, int[] pos) {
        int end = s.indexOf('>', pos[0]);
        if (end < 0) {
            end = s.length();
        }
        String digits = s.substring(pos[0], end).replaceAll("\\s", "");
        if (digits.length() % 2 == 1) {
            digits += "0";
        }
        StringBuilder out = new StringBuilder();
        for (int i = 0; i + 1 < digits.length(); i += 2) {
            out.append((char) Integer.parseInt(digits.substring(i, i + 2), 16));
        }
        pos[0] = end + 1;
        return out.toString();
    }

    /** The data of the stream object obj, inflated if it is Flate-encoded; empty if none. */
    static String streamData(String obj) {
        Matcher m = Pattern.compile("stream\\r?\\n").matcher(obj);
        int end = obj.lastIndexOf("endstream");
        if (!m.find() || end < m.end()) {
            return "";
        }
        String data = obj.substring(m.end(), end);
        if (!obj.substring(0, m.start()).contains("/FlateDecode")) {
            return data;
        }
        Inflater inflater = new Inflater();
        inflater.setInput(data.getBytes(StandardCharsets.ISO_8859_1));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        try {
            while (!inflater.finished() && !inflater.needsInput()) {
                out.write(buffer, 0, inflater.inflate(buffer));
            }
        } catch (DataFormatException e) {
            // keeps what was inflated before the damage
        } finally {
            inflater.end();
        }
        return new String(out.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    /** The text a content stream shows: each text move to a new line starts a new line. */
    static String contentText(String content) {
        StringBuilder text = new StringBuilder();
        StringBuilder shown = new StringBuilder();
        double last = 0;
        boolean inArray = false;
        int i = 0;
        int n = content.length();
        while (i < n) {
            char c = content.charAt(i);
            int[] pos = {i + 1};
            if (c == '(') {
                shown.append(literal(content, pos));
                i = pos[0];
            } else if (c == '<') {
                if (i + 1 < n && content.charAt(i + 1) == '<') {
                    i += 2; // a dictionary operand
                } else {
                    shown.append(hex(content, pos));
                    i = pos[0];
                }
            } else if (c == '%') {
                while (i < n && content.charAt(i) != '\n' && content.charAt(i) != '\r') {
                    i++;
                }
            } else if (c == '/') {
                i++;
                while (i < n && "()<>[]{}/% \t\r\n".indexOf(content.charAt(i)) < 0) {
                    i++;
                }
            } else if (c == '[' || c == ']') {
                inArray = c == '[';
                i++;
            } else if (c == '-' || c == '+' || c == '.' || Character.isDigit(c)) {
                int start = i++;
                while (i < n && (content.charAt(i) == '.' || Character.isDigit(content.charAt(i)))) {
                    i++;
                }
                try {
                    last = Double.parseDouble(content.substring(start, i));
                } catch (NumberFormatException e) {
                    last = 0;
                }
                if (inArray && last < -250) {
                    shown.append(' '); // a wide gap between glyphs in a TJ array
                }
            } else if (Character.isLetter(c) || c == '\'' || c == '"' || c == '*') {
                int start = i;
                while (i < n && (Character.isLetter(content.charAt(i)) || "*'\"".indexOf(content.charAt(i)) >= 0)) {
                    i++;
                }
                String operator = content.substring(start, i);
                if (operator.equals("'") || operator.equals("\"") || operator.equals("T*")
                        || operator.equals("ET") || ((operator.equals("Td") || operator.equals("TD")) && last != 0)) {
                    newLine(text);
                } else if (operator.equals("Td") || operator.equals("TD")) {
                    text.append(' ');
                }
                if (operator.equals("Tj") || operator.equals("TJ") || operator.equals("'") || operator.equals("\"")) {
                    text.append(shown);
                }
                shown.setLength(0);
            } else {
                i++;
            }
        }
        return text.toString().trim();
    }

    private static void newLine(StringBuilder text) {
        if (text.length() > 0 && text.charAt(text.length() - 1) != '\n') {
            text.append('\n');
        }
    }
}
