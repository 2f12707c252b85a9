// Stand-in for the app's own server, which can't be had: the site. The splash ad and activity
// notices, the version check, common settings, the web pages (agreements, H5 details, share
// pages) and the files it serves: book files from the data folder, audio made as a WAV tone,
// the video file of the data folder, and uploaded pictures.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.common.ApiUrls;

import static server.StandInServer.fail;
import static server.StandInServer.ok;
import static server.StandInServer.route;
import static server.Store.str;

final class Site {
    /** Pictures uploaded by users, by file name. */
    static final Map<String, byte[]> uploads = new ConcurrentHashMap<>();

    private Site() {
    }

    static void register() {
        route(ApiUrls.ACTIVITY_INFO, r -> {
            JsonElement a = Store.site.getAsJsonObject("activities").get(r.rest.isEmpty() ? r.str("id", "") : r.rest);
            return a == null ? fail(404, "暂无活动") : ok(Store.expand(a));
        });
        route(ApiUrls.VERSION_UPDATE, Site::version);
        route(ApiUrls.VERSION_UPDATE_TEST, Site::version);
        route(ApiUrls.VERSION_TIPS, r -> ok(compare(str(Store.site.getAsJsonObject("version"), "versionName"), r.str("version", "0")) > 0));
        route(ApiUrls.APK_INFO, r -> ok(Store.site.get("version")));
        route(ApiUrls.PAGE_TIP_URL, Site::tip);
        route(ApiUrls.payTipUrl2, Site::tip);
        route(ApiUrls.COMMON_INFO, r -> ok(Store.site.get("common")));
        route(ApiUrls.PAGE_GET_SETINFO, r -> ok(Store.site.get("common")));
        route(ApiUrls.DESCRIBE_URL, r -> {
            // the item as its detail answers it, under data.material; 903: no such item
            JsonObject detail = (JsonObject) Catalogue.detail(r);
            if (detail.get("state").getAsInt() != 100) return fail(903, "资源已下架");
            JsonObject data = new JsonObject();
            data.add("material", detail.get("data"));
            return ok(data);
        });
        route(ApiUrls.SHARE_CONFIG_URL, r -> ok(Store.site.get("share").toString()));
        route(ApiUrls.SHARE_A_DETAIL_URL, Site::shareDetail);
        route(ApiUrls.TM_LINK + "/", Site::shop);
        route(ApiUrls.BASE_URL + "files/", Site::file);
        route(ApiUrls.VIDEO_PLAY_URL, Site::video);
        route(ApiUrls.ACTIVITY_URL, Site::activityPage);
    }

    /** A page's tip text (or address) by the request's type or id. */
    private static Object tip(StandInServer.Req r) {
        JsonObject tips = Store.site.getAsJsonObject("pageTips");
        String key = r.str("type", r.str("id", ""));
        return tips.has(key) ? ok(tips.get(key)) : fail(404, "暂无提示");
    }

    /** The site's latest version; "box" (show the update dialog) when it is newer than the request's. */
    private static Object version(StandInServer.Req r) {
        JsonObject v = Store.site.getAsJsonObject("version").deepCopy();
        v.addProperty("box", compare(str(v, "versionName"), r.str("version", "0")) > 0);
        return ok(v);
    }

    static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parse(x[i]) : 0, q = i < y.length ? parse(y[i]) : 0;
            if (p != q) return Integer.compare(p, q);
        }
        return 0;
    }

    private static int parse(String s) {
        try {
            return Integer.parseInt(s.replaceAll("\\D", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** "type/id": the share title, text and link of an item. */
    private static Object shareDetail(StandInServer.Req r) {
        String[] parts = r.rest.split("/");
        JsonObject item = Store.item(parts[parts.length - 1]);
        if (item == null) return fail(404, "资源不存在");
        JsonObject s = new JsonObject();
        s.addProperty("title", str(item, "titleCn"));
        s.addProperty("content", str(item, "brief"));
        s.addProperty("imgUrl", str(item, "imgUrl"));
        s.addProperty("url", ApiUrls.SHARE_BOOK_URL.replace(ApiUrls.BASE_URL, "{base}") + str(item, "id"));
        return ok(s);
    }

    /** "type/id": where the printed edition of a book is sold (data is the JSON text the app parses). */
    private static Object shop(StandInServer.Req r) {
        String[] parts = r.rest.split("/");
        JsonObject item = Store.items.get(parts[parts.length - 1]);
        if (item == null || !item.has("shopUrl")) return fail(404, "暂无纸质书销售");
        JsonObject tm = new JsonObject();
        tm.addProperty("bookId", str(item, "id"));
        tm.addProperty("shopId", str(item, "shopId"));
        tm.addProperty("url", str(item, "shopUrl"));
        return ok(tm.toString());
    }

    /**
     * For a user who may read the item (bought or free): the book file's address and unlocked
     * audio, each address carrying the user's token.
     */
    static void giveFile(JsonObject item, JsonObject user) {
        String token = "?token=" + str(user, "token");
        // the address ends in the file's name, which tells the app the file's type
        if (item.has("file")) item.addProperty("epubUrl", "{base}files/" + str(item, "file") + token + "&name=" + str(item, "file"));
        if (!item.has("audioList")) return;
        for (JsonElement a : item.getAsJsonArray("audioList")) {
            JsonObject audio = a.getAsJsonObject();
            audio.addProperty("lock", false);
            audio.addProperty("fileUrl", str(audio, "fileUrl") + token);
            audio.addProperty("url", str(audio, "fileUrl") + "&name=" + str(audio, "fileUrl").replaceAll(".*/|\\?.*", ""));
        }
    }

    /**
     * True when the file is no item's book file nor a locked audio, or the request's user may read
     * one of the items it belongs to.
     */
    private static boolean mayRead(String name, StandInServer.Req r) {
        boolean isBook = false;
        JsonObject u = r.user();
        for (JsonObject o : Store.catalogue) {
            boolean lockedAudio = false;
            if (o.has("audioList")) {
                for (JsonElement a : o.getAsJsonArray("audioList")) {
                    lockedAudio |= str(a.getAsJsonObject(), "fileUrl").endsWith("/" + name) && a.getAsJsonObject().get("lock").getAsBoolean();
                }
            }
            if (!name.equals(str(o, "file")) && !lockedAudio) continue;
            isBook = true;
            if (u != null && (Store.money(o, "price") == 0 || Store.contains(Store.list(u, "bought"), str(o, "id")))) return true;
        }
        return !isBook;
    }

    /**
     * files/NAME: an uploaded picture, a data file, an EPUB made from a .txt book, or a WAV tone.
     * A book file or locked audio goes only to a user who bought its item (or when it is free);
     * with trial=1, an item's try-read chapters (trialStart to trialEnd) go to anyone.
     */
    private static Object file(StandInServer.Req r) throws IOException {
        String name = r.rest.replace("..", "");
        JsonObject trial = "1".equals(r.str("trial")) ? trialOf(name) : null;
        if (trial == null && !mayRead(name, r)) return fail(403, "请先购买");
        if (uploads.containsKey(name)) return new StandInServer.Reply("image/jpeg", uploads.get(name));
        File f = new File(new File(Store.dir, "files"), name);
        if (f.isFile()) return new StandInServer.Reply(type(name), Files.readAllBytes(f.toPath()));
        String stem = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
        File text = new File(new File(Store.dir, "files"), stem + ".txt");
        if (name.endsWith(".epub") && text.isFile()) return new StandInServer.Reply("application/epub+zip", trial == null ? epub(stem, text)
                : epub(stem, text, Integer.parseInt(str(trial, "trialStart")), Integer.parseInt(str(trial, "trialEnd"))));
        if (name.endsWith(".wav") || name.endsWith(".mp3")) return new StandInServer.Reply("audio/wav", tone(2));
        return new StandInServer.Reply("text/plain", new byte[0]);
    }

    /** VIDEO_PLAY_URL + vid: that video's file, files/VID.mp4. */
    private static Object video(StandInServer.Req r) throws IOException {
        r.rest += ".mp4";
        return file(r);
    }

    /** The size in MB of a data file, or of the book made from its text (the app reads it with MyUtil.mbToBytes). */
    static float size(String name) {
        try {
            File f = new File(new File(Store.dir, "files"), name);
            File text = new File(new File(Store.dir, "files"), name.replaceAll("\\.[a-z]+$", ".txt"));
            return (f.isFile() ? f.length() : text.isFile() ? epub(name, text).length : 0) / 1024f / 1024f;
        } catch (IOException e) {
            return 0;
        }
    }

    private static String type(String name) {
        if (name.endsWith(".txt")) return "text/plain; charset=utf-8";
        if (name.endsWith(".mp4")) return "video/mp4";
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".jpg")) return "image/jpeg";
        return "application/octet-stream";
    }

    /** A plain (not encrypted) EPUB whose chapters are the "# " sections of the text file. */
    static byte[] epub(String id, File text) throws IOException {
        return epub(id, text, 1, Integer.MAX_VALUE);
    }

    /**
     * The EPUB of the text's chapters first to last (counted from 1): its table of contents lists
     * every chapter, those outside the range pointing at files the book does not hold.
     */
    static byte[] epub(String id, File text, int first, int last) throws IOException {
        String[] lines = new String(Files.readAllBytes(text.toPath()), StandardCharsets.UTF_8).split("\n");
        String title = lines[0].replaceFirst("^#\\s*", "");
        StringBuilder manifest = new StringBuilder(), spine = new StringBuilder(), nav = new StringBuilder();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            byte[] mime = "application/epub+zip".getBytes(StandardCharsets.US_ASCII);
            ZipEntry m = new ZipEntry("mimetype");
            m.setMethod(ZipEntry.STORED);
            m.setSize(mime.length);
            CRC32 crc = new CRC32();
            crc.update(mime);
            m.setCrc(crc.getValue());
            zip.putNextEntry(m);
            zip.write(mime);
            put(zip, "META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
                    + "<rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>");
            int n = 0;
            StringBuilder chapter = null;
            String heading = null;
            for (int i = 1; i <= lines.length; i++) {
                String line = i < lines.length ? lines[i] : "# ";
                if (line.startsWith("# ") || line.startsWith("## ")) {
                    if (chapter != null && ++n >= first && n <= last) {
                        put(zip, "OEBPS/c" + n + ".xhtml", "<?xml version=\"1.0\" encoding=\"utf-8\"?><html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>"
                                + heading + "</title></head><body><h2>" + heading + "</h2>" + chapter + "</body></html>");
                        manifest.append("<item id=\"c").append(n).append("\" href=\"c").append(n).append(".xhtml\" media-type=\"application/xhtml+xml\"/>");
                        spine.append("<itemref idref=\"c").append(n).append("\"/>");
                    }
                    if (chapter != null) {
                        nav.append("<navPoint id=\"n").append(n).append("\" playOrder=\"").append(n).append("\"><navLabel><text>").append(heading)
                                .append("</text></navLabel><content src=\"c").append(n).append(".xhtml\"/></navPoint>");
                    }
                    heading = line.replaceFirst("^#+\\s*", "");
                    chapter = new StringBuilder();
                } else if (chapter != null && !line.trim().isEmpty()) {
                    chapter.append("<p>").append(line.trim()).append("</p>");
                }
            }
            put(zip, "OEBPS/content.opf", "<?xml version=\"1.0\" encoding=\"utf-8\"?><package xmlns=\"http://www.idpf.org/2007/opf\" unique-identifier=\"id\" version=\"2.0\">"
                    + "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>" + title + "</dc:title><dc:identifier id=\"id\">" + id
                    + "</dc:identifier><dc:language>zh</dc:language></metadata><manifest><item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>"
                    + manifest + "</manifest><spine toc=\"ncx\">" + spine + "</spine></package>");
            put(zip, "OEBPS/toc.ncx", "<?xml version=\"1.0\" encoding=\"utf-8\"?><ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\"><head/><docTitle><text>"
                    + title + "</text></docTitle><navMap>" + nav + "</navMap></ncx>");
        }
        return bytes.toByteArray();
    }

    private static void put(ZipOutputStream zip, String name, String text) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
    }

    /** A mono 8 kHz 16-bit WAV: a 440 Hz tone of the given seconds. */
    static byte[] tone(int seconds) {
        int rate = 8000, samples = rate * seconds;
        ByteBuffer b = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples * 2).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
        b.putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples * 2);
        for (int i = 0; i < samples; i++) b.putShort((short) (Math.sin(2 * Math.PI * 440 * i / rate) * 8000));
        return b.array();
    }

    /** Any other path: a web page for h5/ and share/ addresses, else the app's "not found" answer. */
    static Object fallback(StandInServer.Req r) {
        if (r.path.startsWith("api/")) return fail(404, "接口不存在");
        String key = r.path.startsWith("h5/") || r.path.startsWith("share/") ? r.path.substring(r.path.indexOf('/') + 1) : r.path;
        JsonObject pages = Store.site.getAsJsonObject("pages");
        if (pages.has(key)) return StandInServer.page(str(pages.getAsJsonObject(key), "title"), str(pages.getAsJsonObject(key), "body"));
        // an item's page: its id last in the path (MyUtil.buildUrl appends "&uid=...&token=..." to it)
        String id = key.substring(key.lastIndexOf('/') + 1).split("&")[0];
        JsonObject item = Store.items.get(id);
        if (item != null) {
            return StandInServer.page(str(item, "titleCn"), "<p>" + str(item, "brief") + "</p><div>" + str(item, "content") + "</div>");
        }
        return StandInServer.page("页面", "<p>" + key + "</p>");
    }

    /** h5/activity?id=ID: the page of the activity or campaign whose notice has that id. */
    private static Object activityPage(StandInServer.Req r) {
        for (String group : new String[]{"activities", "campaigns"}) {
            for (Map.Entry<String, JsonElement> e : Store.site.getAsJsonObject(group).entrySet()) {
                JsonObject notice = e.getValue().getAsJsonObject().getAsJsonObject("notice");
                if (r.str("id", "").equals(str(notice, "id"))) return StandInServer.page(str(notice, "name"), "<p>" + str(notice, "content") + "</p>");
            }
        }
        return null;
    }

    /** The main screen's activity place (2) shows the campaign of that key instead of its notice. */
    static void launch(String campaign) {
        Store.site.getAsJsonObject("activities").add("2", Store.site.getAsJsonObject("campaigns").get(campaign));
    }

    /** The release of that version name becomes the site's latest version. */
    static void release(String versionName) {
        for (JsonElement v : Store.site.getAsJsonArray("releases")) {
            if (versionName.equals(str(v.getAsJsonObject(), "versionName"))) Store.site.add("version", v);
        }
    }

    /** For an item that offers a try-read: the address of its try-read file, which needs no purchase. */
    static void giveTrial(JsonObject item) {
        if (item.has("file")) item.addProperty("epubUrl", "{base}files/" + str(item, "file") + "?trial=1&name=" + str(item, "file"));
    }

    /** The item offering a try-read whose book file has this name, or null. */
    private static JsonObject trialOf(String name) {
        for (JsonObject o : Store.catalogue) {
            if (name.equals(str(o, "file")) && o.has("trialFlag") && o.get("trialFlag").getAsInt() == 1) return o;
        }
        return null;
    }
}
