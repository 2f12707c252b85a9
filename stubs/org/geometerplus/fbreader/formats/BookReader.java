// Stand-in for the FBReader e-book engine (BookReader): reads a book file that is not encrypted, an EPUB (its spine in order, its NCX or nav table of contents) or a plain text file, into paragraphs and a table of contents; an encrypted or unreadable file is not opened.
package org.geometerplus.fbreader.formats;

import android.util.Xml;

import org.geometerplus.fbreader.bookmodel.BookModel;
import org.geometerplus.fbreader.bookmodel.TOCTree;
import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class BookReader {
    private static final Pattern BLOCK_END = Pattern.compile(
            "(?i)</(p|div|h[1-6]|li|tr|blockquote|section|title)>|<br\\s*/?>");
    private static final Pattern HEADING = Pattern.compile("(?is)<h([1-3])[^>]*>(.*?)</h\\1>");
    private static final Pattern TAG = Pattern.compile("(?s)<[^>]*>");
    private static final Pattern CHAPTER_LINE = Pattern.compile("^\\s*(第[0-9一二三四五六七八九十百千零〇]+[章节篇部编卷]|Chapter\\s+\\d+).*");

    private static boolean isEpub(String path) {
        return path.toLowerCase().endsWith(".epub");
    }

    /** True when the file is a book this reader can open. */
    public static boolean canOpen(String path) {
        File file = path == null ? null : new File(path);
        if (file == null || !file.isFile()) {
            return false;
        }
        if (!isEpub(path)) {
            return path.toLowerCase().endsWith(".txt");
        }
        try (ZipFile zip = new ZipFile(file)) {
            return zip.getEntry("META-INF/encryption.xml") == null && zip.getEntry("META-INF/container.xml") != null;
        } catch (IOException e) {
            return false;
        }
    }

    public static String readTitle(String path) {
        String name = new File(path).getName();
        String fallback = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
        if (!isEpub(path)) {
            return fallback;
        }
        try (ZipFile zip = new ZipFile(path)) {
            Package opf = readPackage(zip);
            return opf.title != null ? opf.title : fallback;
        } catch (Exception e) {
            return fallback;
        }
    }

    public static BookModel read(String path, String title) throws IOException {
        if (!canOpen(path)) {
            throw new IOException("not a readable book: " + path);
        }
        return isEpub(path) ? readEpub(path, title) : readText(path, title);
    }

    private static BookModel readText(String path, String title) throws IOException {
        // The whole file is decoded as UTF-8, unlike FBReader, which detects the encoding of a
        // plain text file.
        String text = new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        List<String> paragraphs = new ArrayList<>();
        TOCTree root = new TOCTree();
        for (String line : text.split("\\r?\\n")) {
            String paragraph = line.trim();
            if (paragraph.isEmpty()) {
                continue;
            }
            if (CHAPTER_LINE.matcher(paragraph).matches()) {
                addEntry(root, paragraph, paragraphs.size());
            }
            paragraphs.add(paragraph);
        }
        if (!root.hasChildren()) {
            addEntry(root, title, 0);
        }
        return new BookModel(paragraphs, root);
    }

    private static void addEntry(TOCTree parent, String text, int paragraphIndex) {
        TOCTree entry = new TOCTree(parent);
        entry.setText(text);
        entry.setReference(paragraphIndex);
    }

    private static class Package {
        String title;
        String base = "";
        String ncx;
        String nav;
        final List<String> spine = new ArrayList<>();
    }

    private static Package readPackage(ZipFile zip) throws Exception {
        String opfPath = null;
        XmlPullParser container = parser(zip, "META-INF/container.xml");
        while (container.next() != XmlPullParser.END_DOCUMENT) {
            if (container.getEventType() == XmlPullParser.START_TAG && "rootfile".equals(container.getName())) {
                opfPath = container.getAttributeValue(null, "full-path");
                break;
            }
        }
        if (opfPath == null) {
            throw new IOException("no package in container.xml");
        }
        Package opf = new Package();
        opf.base = opfPath.contains("/") ? opfPath.substring(0, opfPath.lastIndexOf('/') + 1) : "";
        Map<String, String> hrefs = new HashMap<>();
        List<String> idrefs = new ArrayList<>();
        String tocId = null;
        XmlPullParser p = parser(zip, opfPath);
        while (p.next() != XmlPullParser.END_DOCUMENT) {
            if (p.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = p.getName();
            if ("title".equals(name) && opf.title == null) {
                opf.title = p.nextText().trim();
            } else if ("item".equals(name)) {
                String id = p.getAttributeValue(null, "id");
                String href = p.getAttributeValue(null, "href");
                hrefs.put(id, href);
                String properties = p.getAttributeValue(null, "properties");
                if (properties != null && properties.contains("nav")) {
                    opf.nav = opf.base + href;
                }
                if ("application/x-dtbncx+xml".equals(p.getAttributeValue(null, "media-type"))) {
                    opf.ncx = opf.base + href;
                }
            } else if ("spine".equals(name)) {
                tocId = p.getAttributeValue(null, "toc");
            } else if ("itemref".equals(name)) {
                idrefs.add(p.getAttributeValue(null, "idref"));
            }
        }
        if (tocId != null && hrefs.containsKey(tocId)) {
            opf.ncx = opf.base + hrefs.get(tocId);
        }
        for (String idref : idrefs) {
            if (hrefs.containsKey(idref)) {
                opf.spine.add(opf.base + hrefs.get(idref));
            }
        }
        return opf;
    }

    private static BookModel readEpub(String path, String title) throws IOException {
        try (ZipFile zip = new ZipFile(path)) {
            Package opf = readPackage(zip);
            List<String> paragraphs = new ArrayList<>();
            Map<String, Integer> fileStarts = new HashMap<>();
            TOCTree headings = new TOCTree();
            for (String file : opf.spine) {
                fileStarts.put(file, paragraphs.size());
                String html = read(zip, file);
                if (html == null) {
                    continue;
                }
                Matcher body = Pattern.compile("(?is)<body[^>]*>(.*)</body>").matcher(html);
                if (body.find()) {
                    html = body.group(1);
                }
                Matcher heading = HEADING.matcher(html);
                if (heading.find()) {
                    addEntry(headings, plain(heading.group(2)), paragraphs.size());
                }
                // Each block becomes one plain-text paragraph, so images, styles and inline markup
                // are dropped, unlike FBReader, which keeps them in its text model.
                for (String block : BLOCK_END.split(html)) {
                    String paragraph = plain(block);
                    if (!paragraph.isEmpty()) {
                        paragraphs.add(paragraph);
                    }
                }
            }
            TOCTree root = new TOCTree();
            if (opf.ncx != null) {
                readNcx(zip, opf.ncx, fileStarts, paragraphs.size(), root);
            } else if (opf.nav != null) {
                readNav(zip, opf.nav, fileStarts, paragraphs.size(), root);
            }
            if (!root.hasChildren()) {
                root = headings.hasChildren() ? headings : root;
                if (!root.hasChildren()) {
                    addEntry(root, opf.title != null ? opf.title : title, 0);
                }
            }
            return new BookModel(paragraphs, root);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    /** Where an entry starts; one whose file the book does not hold (a try-read file's locked part) starts after the text. */
    private static int start(Map<String, Integer> fileStarts, int end, String tocFile, String src) {
        if (src == null) {
            return 0;
        }
        String file = src.contains("#") ? src.substring(0, src.indexOf('#')) : src;
        String dir = tocFile.contains("/") ? tocFile.substring(0, tocFile.lastIndexOf('/') + 1) : "";
        try {
            file = URLDecoder.decode(file, "UTF-8");
        } catch (Exception ignored) {
        }
        Integer at = fileStarts.get(normalize(dir + file));
        return at == null ? end : at;
    }

    private static String normalize(String path) {
        List<String> parts = new ArrayList<>();
        for (String part : path.split("/")) {
            if ("..".equals(part) && !parts.isEmpty()) {
                parts.remove(parts.size() - 1);
            } else if (!part.isEmpty() && !".".equals(part)) {
                parts.add(part);
            }
        }
        return String.join("/", parts);
    }

    private static void readNcx(ZipFile zip, String ncx, Map<String, Integer> fileStarts, int end, TOCTree root) throws Exception {
        XmlPullParser p = parser(zip, ncx);
        TOCTree current = root;
        String label = null;
        while (p.next() != XmlPullParser.END_DOCUMENT) {
            if (p.getEventType() == XmlPullParser.START_TAG) {
                if ("navPoint".equals(p.getName())) {
                    current = new TOCTree(current);
                } else if ("text".equals(p.getName()) && current != root && current.getText() == null) {
                    label = p.nextText().trim();
                    current.setText(label);
                } else if ("content".equals(p.getName()) && current != root && current.getReference() == null) {
                    current.setReference(start(fileStarts, end, ncx, p.getAttributeValue(null, "src")));
                }
            } else if (p.getEventType() == XmlPullParser.END_TAG && "navPoint".equals(p.getName())) {
                if (current.getReference() == null) {
                    current.setReference(0);
                }
                current = current.Parent;
            }
        }
    }

    private static void readNav(ZipFile zip, String nav, Map<String, Integer> fileStarts, int end, TOCTree root) throws IOException {
        String html = read(zip, nav);
        Matcher link = Pattern.compile("(?is)<a[^>]*href=\"([^\"]*)\"[^>]*>(.*?)</a>").matcher(html == null ? "" : html);
        while (link.find()) {
            addEntry(root, plain(link.group(2)), start(fileStarts, end, nav, link.group(1)));
        }
    }

    private static XmlPullParser parser(ZipFile zip, String name) throws Exception {
        String xml = read(zip, name);
        if (xml == null) {
            throw new IOException("missing " + name);
        }
        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        parser.setInput(new java.io.StringReader(xml.replaceFirst("^\\uFEFF", "")));
        return parser;
    }

    private static String read(ZipFile zip, String name) throws IOException {
        ZipEntry entry = zip.getEntry(name);
        if (entry == null) {
            return null;
        }
        try (InputStream in = zip.getInputStream(entry)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /** Tags removed, entities decoded, white space joined. */
    private static String plain(String html) {
        String text = TAG.matcher(html).replaceAll("");
        text = text.replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">")
                .replace("&quot;", "\"").replace("&apos;", "'");
        Matcher entity = Pattern.compile("&#(x?)([0-9a-fA-F]+);").matcher(text);
        StringBuffer decoded = new StringBuffer();
        while (entity.find()) {
            int code = Integer.parseInt(entity.group(2), entity.group(1).isEmpty() ? 10 : 16);
            entity.appendReplacement(decoded, Matcher.quoteReplacement(new String(Character.toChars(code))));
        }
        entity.appendTail(decoded);
        return decoded.toString().replace("&amp;", "&").replaceAll("\\s+", " ").trim();
    }
}
