/*
 * Stand-in for the PDF viewer library (com.github.barteksc.pdfviewer), which no registry serves
 * in a form that runs on this machine: reads a PDF file's document information, page order and
 * outline in plain Java, for what Android's PdfRenderer does not expose. Only objects written
 * out in the file and objects packed in object streams (uncompressed or Flate-compressed without
 * a predictor) are seen; when the parts needed are found nowhere, the information or outline
 * comes back empty.
 */
package com.github.barteksc.pdfviewer;

import com.shockwave.pdfium.PdfDocument;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

final class PdfStructure {

    private static final Pattern OBJ = Pattern.compile("(\\d+)\\s+(\\d+)\\s+obj\\b");
    private static final Pattern ROOT = Pattern.compile("/Root\\s+(\\d+)\\s+(\\d+)\\s+R");
    private static final Pattern INFO = Pattern.compile("/Info\\s+(\\d+)\\s+(\\d+)\\s+R");
    private static final Pattern STREAM = Pattern.compile("\\s*stream\\r?\\n");
    private static final int MAX_OUTLINE_ITEMS = 10000;

    final PdfDocument.Meta meta;
    final List<PdfDocument.Bookmark> bookmarks;
    /** Object numbers of the pages, in page order. */
    final List<Integer> pages;
    /** Height over width of each page's media box, in page order (0 when it has none). */
    final List<Float> pageRatios;

    private final String text;
    private final Map<Integer, Integer> objectOffsets = new HashMap<>();
    /** Where an object is read from when it is not in the file text: a decoded object stream. */
    private final Map<Integer, String> objectSources = new HashMap<>();
    private final Map<Integer, Object> objectCache = new HashMap<>();
    private int outlineItems;

    static PdfStructure read(File file) throws IOException {
        return new PdfStructure(Files.readAllBytes(file.toPath()));
    }

    private PdfStructure(byte[] data) {
        text = new String(data, StandardCharsets.ISO_8859_1);
        Matcher m = OBJ.matcher(text);
        while (m.find()) {
            // A later definition (an incremental update) replaces an earlier one.
            objectOffsets.put(Integer.parseInt(m.group(1)), m.end());
        }
        unpackObjectStreams();
        Map<String, Object> info = asDict(resolve(lastRef(INFO)));
        meta = new PdfDocument.Meta(string(info, "Title"), string(info, "Author"), string(info, "Subject"),
                string(info, "Keywords"), string(info, "Creator"), string(info, "Producer"),
                string(info, "CreationDate"), string(info, "ModDate"));
        Map<String, Object> root = asDict(resolve(lastRef(ROOT)));
        pages = new ArrayList<>();
        pageRatios = new ArrayList<>();
        Object pagesRoot = root == null ? null : root.get("Pages");
        if (pagesRoot instanceof Ref) {
            collectPages((Ref) pagesRoot, null, new HashSet<Integer>());
        }
        bookmarks = new ArrayList<>();
        Map<String, Object> outlines = root == null ? null : asDict(resolve(root.get("Outlines")));
        if (outlines != null) {
            readOutline(outlines.get("First"), root, bookmarks, new HashSet<Integer>());
        }
    }

    /** Registers the objects packed in object streams, unless also written out directly. */
    private void unpackObjectStreams() {
        for (Map.Entry<Integer, Integer> entry : new ArrayList<>(objectOffsets.entrySet())) {
            try {
                Parser parser = new Parser(text, entry.getValue());
                Map<String, Object> dict = asDict(parser.parse());
                if (dict == null || !new Name("ObjStm").equals(dict.get("Type"))) {
                    continue;
                }
                byte[] data = streamData(dict, parser.position());
                if (data == null) {
                    continue;
                }
                String decoded = new String(data, StandardCharsets.ISO_8859_1);
                Object n = dict.get("N");
                Object first = dict.get("First");
                if (!(n instanceof Number) || !(first instanceof Number)) {
                    continue;
                }
                Parser header = new Parser(decoded, 0);
                for (int i = 0; i < ((Number) n).intValue(); i++) {
                    Object num = header.parse();
                    Object offset = header.parse();
                    if (!(num instanceof Number) || !(offset instanceof Number)) {
                        break;
                    }
                    int objectNumber = ((Number) num).intValue();
                    if (!objectOffsets.containsKey(objectNumber)) {
                        objectSources.put(objectNumber, decoded);
                        objectOffsets.put(objectNumber, ((Number) first).intValue() + ((Number) offset).intValue());
                    }
                }
            } catch (RuntimeException e) {
                // A damaged object stream is skipped.
            }
        }
    }

    /** The bytes of the stream that follows a dictionary ending at dictEnd, decoded, or null. */
    private byte[] streamData(Map<String, Object> dict, int dictEnd) {
        Matcher m = STREAM.matcher(text);
        m.region(dictEnd, text.length());
        if (!m.lookingAt()) {
            return null;
        }
        Object length = resolve(dict.get("Length"));
        if (!(length instanceof Number)) {
            return null;
        }
        int start = m.end();
        int end = Math.min(text.length(), start + ((Number) length).intValue());
        byte[] raw = text.substring(start, end).getBytes(StandardCharsets.ISO_8859_1);
        Object filter = resolve(dict.get("Filter"));
        if (filter instanceof List && ((List<?>) filter).size() == 1) {
            filter = ((List<?>) filter).get(0);
        }
        if (filter == null) {
            return raw;
        }
        if (!new Name("FlateDecode").equals(filter) || dict.get("DecodeParms") != null) {
            return null;
        }
        Inflater inflater = new Inflater();
        inflater.setInput(raw);
        ByteArrayOutputStream out = new ByteArrayOutputStream(raw.length * 4);
        byte[] buffer = new byte[8192];
        try {
            while (!inflater.finished()) {
                int n = inflater.inflate(buffer);
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    break;
                }
                out.write(buffer, 0, n);
            }
        } catch (DataFormatException e) {
            return null;
        } finally {
            inflater.end();
        }
        return out.toByteArray();
    }

    private Ref lastRef(Pattern pattern) {
        Matcher m = pattern.matcher(text);
        Ref ref = null;
        while (m.find()) {
            ref = new Ref(Integer.parseInt(m.group(1)));
        }
        return ref;
    }

    /** Walks the page tree in order; a page without a MediaBox takes its parent's. */
    private void collectPages(Ref node, Object inheritedMediaBox, Set<Integer> seen) {
        if (!seen.add(node.num)) {
            return;
        }
        Map<String, Object> dict = asDict(resolve(node));
        if (dict == null) {
            return;
        }
        Object mediaBox = dict.containsKey("MediaBox") ? resolve(dict.get("MediaBox")) : inheritedMediaBox;
        Object kids = resolve(dict.get("Kids"));
        if (kids instanceof List) {
            for (Object kid : (List<?>) kids) {
                if (kid instanceof Ref) {
                    collectPages((Ref) kid, mediaBox, seen);
                }
            }
        } else {
            pages.add(node.num);
            pageRatios.add(ratio(mediaBox, dict.get("Rotate")));
        }
    }

    private float ratio(Object mediaBox, Object rotate) {
        if (!(mediaBox instanceof List) || ((List<?>) mediaBox).size() != 4) {
            return 0f;
        }
        double[] box = new double[4];
        for (int i = 0; i < 4; i++) {
            Object v = resolve(((List<?>) mediaBox).get(i));
            if (!(v instanceof Number)) {
                return 0f;
            }
            box[i] = ((Number) v).doubleValue();
        }
        double width = Math.abs(box[2] - box[0]);
        double height = Math.abs(box[3] - box[1]);
        Object turn = resolve(rotate);
        if (turn instanceof Number && Math.abs(((Number) turn).intValue() / 90) % 2 == 1) {
            double t = width;
            width = height;
            height = t;
        }
        return width > 0 ? (float) (height / width) : 0f;
    }

    private void readOutline(Object first, Map<String, Object> root, List<PdfDocument.Bookmark> out, Set<Integer> seen) {
        Object item = first;
        while (item instanceof Ref && seen.add(((Ref) item).num) && outlineItems++ < MAX_OUTLINE_ITEMS) {
            Map<String, Object> dict = asDict(resolve(item));
            if (dict == null) {
                return;
            }
            List<PdfDocument.Bookmark> children = new ArrayList<>();
            readOutline(dict.get("First"), root, children, seen);
            String title = string(dict, "Title");
            out.add(new PdfDocument.Bookmark(title == null ? "" : title, pageOf(dict, root), children));
            item = dict.get("Next");
        }
    }

    /** The 0-based page an outline item points at, or 0 when it cannot be told. */
    private long pageOf(Map<String, Object> item, Map<String, Object> root) {
        Object dest = resolve(item.get("Dest"));
        if (dest == null) {
            Map<String, Object> action = asDict(resolve(item.get("A")));
            if (action != null && "GoTo".equals(action.get("S"))) {
                dest = resolve(action.get("D"));
            }
        }
        if (dest instanceof byte[] || dest instanceof Name) {
            dest = namedDestination(dest instanceof Name ? ((Name) dest).value : decode((byte[]) dest), root);
        }
        Map<String, Object> destDict = asDict(dest);
        if (destDict != null) {
            dest = resolve(destDict.get("D"));
        }
        if (dest instanceof List && !((List<?>) dest).isEmpty()) {
            Object target = ((List<?>) dest).get(0);
            if (target instanceof Ref) {
                int index = pages.indexOf(((Ref) target).num);
                return Math.max(index, 0);
            }
            if (target instanceof Number) {
                return ((Number) target).longValue();
            }
        }
        return 0;
    }

    private Object namedDestination(String name, Map<String, Object> root) {
        Map<String, Object> dests = asDict(resolve(root.get("Dests")));
        if (dests != null && dests.containsKey(name)) {
            return resolve(dests.get(name));
        }
        Map<String, Object> names = asDict(resolve(root.get("Names")));
        if (names == null) {
            return null;
        }
        return lookupNameTree(asDict(resolve(names.get("Dests"))), name, new HashSet<Map<String, Object>>());
    }

    private Object lookupNameTree(Map<String, Object> node, String name, Set<Map<String, Object>> seen) {
        if (node == null || !seen.add(node)) {
            return null;
        }
        Object entries = resolve(node.get("Names"));
        if (entries instanceof List) {
            List<?> list = (List<?>) entries;
            for (int i = 0; i + 1 < list.size(); i += 2) {
                Object key = resolve(list.get(i));
                if (key instanceof byte[] && name.equals(decode((byte[]) key))) {
                    return resolve(list.get(i + 1));
                }
            }
        }
        Object kids = resolve(node.get("Kids"));
        if (kids instanceof List) {
            for (Object kid : (List<?>) kids) {
                Object found = lookupNameTree(asDict(resolve(kid)), name, seen);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private Object resolve(Object value) {
        int depth = 0;
        while (value instanceof Ref && depth++ < 32) {
            int num = ((Ref) value).num;
            if (objectCache.containsKey(num)) {
                value = objectCache.get(num);
                continue;
            }
            Integer offset = objectOffsets.get(num);
            Object parsed = null;
            if (offset != null) {
                try {
                    String source = objectSources.containsKey(num) ? objectSources.get(num) : text;
                    parsed = new Parser(source, offset).parse();
                } catch (RuntimeException e) {
                    parsed = null;
                }
            }
            objectCache.put(num, parsed);
            value = parsed;
        }
        return value;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> asDict(Object value) {
        return value instanceof Map ? (Map<String, Object>) value : null;
    }

    private String string(Map<String, Object> dict, String key) {
        if (dict == null) {
            return null;
        }
        Object value = resolve(dict.get(key));
        return value instanceof byte[] ? decode((byte[]) value) : null;
    }

    /** A PDF text string: UTF-16BE after its byte-order mark, otherwise one byte per character. */
    static String decode(byte[] bytes) {
        if (bytes.length >= 2 && (bytes[0] & 0xFF) == 0xFE && (bytes[1] & 0xFF) == 0xFF) {
            return new String(bytes, 2, bytes.length - 2, StandardCharsets.UTF_16BE);
        }
        if (bytes.length >= 3 && (bytes[0] & 0xFF) == 0xEF && (bytes[1] & 0xFF) == 0xBB && (bytes[2] & 0xFF) == 0xBF) {
            return new String(bytes, 3, bytes.length - 3, StandardCharsets.UTF_8);
        }
        return new String(bytes, StandardCharsets.ISO_8859_1);
    }

    /** An indirect reference "n g R". */
    static final class Ref {
        final int num;

        Ref(int num) {
            this.num = num;
        }
    }

    /** A name object, "/Name". */
    static final class Name {
        final String value;

        Name(String value) {
            this.value = value;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Name && ((Name) o).value.equals(value);
        }

        @Override
        public int hashCode() {
            return value.hashCode();
        }
    }

    /**
     * Parses one PDF object: dictionaries become maps keyed by name, arrays lists, strings byte
     * arrays, names Name (dictionary keys and the /S of actions compare as plain strings), numbers
     * Long or Double, references Ref. Anything else (a keyword such as "stream") ends parsing.
     */
    static final class Parser {
        private static final Object END = new Object();
        private final String s;
        private int pos;

        Parser(String s, int pos) {
            this.s = s;
            this.pos = pos;
        }

        Object parse() {
            Object value = next();
            return value == END ? null : value;
        }

        int position() {
            return pos;
        }

        private Object next() {
            skipSpace();
            if (pos >= s.length()) {
                return END;
            }
            char c = s.charAt(pos);
            if (c == '<' && peek(1) == '<') {
                pos += 2;
                Map<String, Object> dict = new LinkedHashMap<>();
                while (true) {
                    skipSpace();
                    if (pos >= s.length()) {
                        return dict;
                    }
                    if (s.charAt(pos) == '>' && peek(1) == '>') {
                        pos += 2;
                        return dict;
                    }
                    Object key = next();
                    if (!(key instanceof Name)) {
                        return dict;
                    }
                    Object value = next();
                    if (value == END) {
                        return dict;
                    }
                    dict.put(((Name) key).value, value instanceof Name && "S".equals(((Name) key).value)
                            ? ((Name) value).value : value);
                }
            }
            if (c == '<') {
                return hexString();
            }
            if (c == '(') {
                return literalString();
            }
            if (c == '[') {
                pos++;
                List<Object> list = new ArrayList<>();
                while (true) {
                    skipSpace();
                    if (pos >= s.length()) {
                        return list;
                    }
                    if (s.charAt(pos) == ']') {
                        pos++;
                        return list;
                    }
                    Object value = next();
                    if (value == END) {
                        return list;
                    }
                    list.add(value);
                }
            }
            if (c == '/') {
                pos++;
                return new Name(nameToken());
            }
            if (c == '+' || c == '-' || c == '.' || Character.isDigit(c)) {
                return numberOrRef();
            }
            String word = regularToken();
            switch (word) {
                case "true":
                    return Boolean.TRUE;
                case "false":
                    return Boolean.FALSE;
                case "null":
                    return null;
                default:
                    return END;
            }
        }

        private Object numberOrRef() {
            String first = regularToken();
            if (first.indexOf('.') < 0 && first.matches("\\d+")) {
                int save = pos;
                skipSpace();
                String second = regularToken();
                if (second.matches("\\d+")) {
                    skipSpace();
                    if (pos < s.length() && s.charAt(pos) == 'R' && isDelimiterOrSpace(peek(1))) {
                        pos++;
                        return new Ref(Integer.parseInt(first));
                    }
                }
                pos = save;
                try {
                    return Long.parseLong(first);
                } catch (NumberFormatException e) {
                    return 0L;
                }
            }
            try {
                return Double.parseDouble(first);
            } catch (NumberFormatException e) {
                return 0d;
            }
        }

        private byte[] hexString() {
            pos++;
            StringBuilder hex = new StringBuilder();
            while (pos < s.length() && s.charAt(pos) != '>') {
                char c = s.charAt(pos++);
                if (Character.digit(c, 16) >= 0) {
                    hex.append(c);
                }
            }
            pos++;
            if (hex.length() % 2 == 1) {
                hex.append('0');
            }
            byte[] out = new byte[hex.length() / 2];
            for (int i = 0; i < out.length; i++) {
                out[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            }
            return out;
        }

        private byte[] literalString() {
            pos++;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int depth = 1;
            while (pos < s.length()) {
                char c = s.charAt(pos++);
                if (c == '\\' && pos < s.length()) {
                    char e = s.charAt(pos++);
                    switch (e) {
                        case 'n': out.write('\n'); break;
                        case 'r': out.write('\r'); break;
                        case 't': out.write('\t'); break;
                        case 'b': out.write('\b'); break;
                        case 'f': out.write('\f'); break;
                        case '\r':
                            if (pos < s.length() && s.charAt(pos) == '\n') {
                                pos++;
                            }
                            break;
                        case '\n':
                            break;
                        default:
                            if (e >= '0' && e <= '7') {
                                int v = e - '0';
                                for (int i = 0; i < 2 && pos < s.length() && s.charAt(pos) >= '0' && s.charAt(pos) <= '7'; i++) {
                                    v = v * 8 + (s.charAt(pos++) - '0');
                                }
                                out.write(v & 0xFF);
                            } else {
                                out.write(e);
                            }
                    }
                } else if (c == '(') {
                    depth++;
                    out.write(c);
                } else if (c == ')') {
                    if (--depth == 0) {
                        break;
                    }
                    out.write(c);
                } else {
                    out.write(c);
                }
            }
            return out.toByteArray();
        }

        private String nameToken() {
            String raw = regularToken();
            if (raw.indexOf('#') < 0) {
                return raw;
            }
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < raw.length(); i++) {
                char c = raw.charAt(i);
                if (c == '#' && i + 2 < raw.length()) {
                    try {
                        sb.append((char) Integer.parseInt(raw.substring(i + 1, i + 3), 16));
                        i += 2;
                        continue;
                    } catch (NumberFormatException ignored) {
                        // Not an escape; keep the '#'.
                    }
                }
                sb.append(c);
            }
            return sb.toString();
        }

        private String regularToken() {
            int start = pos;
            while (pos < s.length() && !isDelimiterOrSpace(s.charAt(pos))) {
                pos++;
            }
            if (pos == start && pos < s.length()) {
                pos++;
            }
            return s.substring(start, pos);
        }

        private void skipSpace() {
            while (pos < s.length()) {
                char c = s.charAt(pos);
                if (c == '%') {
                    while (pos < s.length() && s.charAt(pos) != '\n' && s.charAt(pos) != '\r') {
                        pos++;
                    }
                } else if (isSpace(c)) {
                    pos++;
                } else {
                    return;
                }
            }
        }

        private char peek(int ahead) {
            return pos + ahead < s.length() ? s.charAt(pos + ahead) : ' ';
        }

        private static boolean isSpace(char c) {
            return c == ' ' || c == '\n' || c == '\r' || c == '\t' || c == '\f' || c == 0;
        }

        private static boolean isDelimiterOrSpace(char c) {
            return isSpace(c) || "()<>[]{}/%".indexOf(c) >= 0;
        }
    }
}
