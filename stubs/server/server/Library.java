// Stand-in for the app's own server, which can't be had: each user's library. Purchases and
// purchase checks, reading records, collection folders, browsing history, follows, private
// messages, the message centre, reading notes and feedback.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.common.ApiUrls;

import static server.Shop.ids;
import static server.Shop.userRoute;
import static server.StandInServer.fail;
import static server.StandInServer.ok;
import static server.StandInServer.route;
import static server.Store.str;

final class Library {
    private Library() {
    }

    static void register() {
        userRoute(ApiUrls.PURCHASED_BOOKS, (r, u) -> ok(Store.page(bought(u, r.num("type", 0)), r)));
        userRoute(ApiUrls.boughtBooksUrl, (r, u) -> ok(Store.array(bought(u, 0))));
        userRoute(ApiUrls.SEARCH_BOOKS, Library::searchBought);
        userRoute(ApiUrls.RESOURCE_URL, Library::resource);
        userRoute(ApiUrls.BUY_RECORD, (r, u) -> ok(Store.page(bought(u, r.num("type", 0)), r)));
        userRoute(ApiUrls.audioListUrl, (r, u) -> {
            List<JsonObject> withAudio = new ArrayList<>();
            for (JsonObject o : bought(u, 0)) if (o.has("audioList")) withAudio.add(o);
            return ok(Store.array(withAudio));
        });
        userRoute(ApiUrls.OPERATE_GOODS_URL, Library::operateBought);
        userRoute(ApiUrls.GET_DELETED_RECORDS_URL, (r, u) -> ok(Store.array(items(Store.list(u, "hidden")))));
        userRoute(ApiUrls.CHECK_JOURNAL_URL, (r, u) -> ok(Store.contains(Store.list(u, "bought"), r.str("id", r.str("journalId", "")))));
        userRoute(ApiUrls.LAST_READ_PAPER_ID, (r, u) -> {
            JsonObject last = new JsonObject();
            last.addProperty("paperId", str(u, "lastPaper"));
            last.addProperty("time", u.has("lastPaperTime") ? u.get("lastPaperTime").getAsInt() : 0);
            return ok(last.toString());
        });
        userRoute(ApiUrls.SEND_RECENTLY_READ, (r, u) -> record(u, "reads", r));
        userRoute(ApiUrls.UPDATE_PERCENT, (r, u) -> record(u, "reads", r));
        userRoute(ApiUrls.FAVORITE_RECORD, (r, u) -> ok(Store.page(favourites(u, r.str("favoriteId", null)), r)));
        userRoute(ApiUrls.FOLLOW_RECORD, (r, u) -> ok(Store.page(items(Store.list(u, "follows")), r)));
        userRoute(ApiUrls.COLLECTION_LIST, Library::folders);
        userRoute(ApiUrls.CREATE_FOLDER, Library::createFolder);
        userRoute(ApiUrls.deleteFolderUrl, (r, u) -> Store.remove(Store.list(u, "folders"), "id", r.str("id", ""))
                ? ok(Store.list(u, "folders").size()) : fail(404, "收藏夹不存在"));
        userRoute(ApiUrls.renameFolderUrl, Library::renameFolder);
        userRoute(ApiUrls.ADD_COLLECTION, Library::collect);
        userRoute(ApiUrls.CANCEL_COLLECTION, Library::uncollect);
        userRoute(ApiUrls.CANCEL_FAVORITE, Library::uncollect);
        userRoute(ApiUrls.COLLECTION_TYPE_NAME, (r, u) -> ok(Store.site.get("collectionTypes")));
        userRoute(ApiUrls.BROWSE_HISTORY_LIST, Library::history);
        userRoute(ApiUrls.ADD_SCAN_HISTORY, (r, u) -> record(u, "history", r));
        userRoute(ApiUrls.DELETE_SCAN_HISTORY, (r, u) -> {
            JsonArray history = Store.list(u, "history");
            if ("true".equals(r.str("flag"))) {
                u.add("history", new JsonArray());
                return ok(history.size() > 0);
            }
            boolean any = false;
            for (String id : ids(r, "ids", "id")) any |= Store.remove(history, "resId", id);
            return ok(any);
        });
        userRoute(ApiUrls.ATTENTION_LIST, (r, u) -> ok(Store.page(items(Store.list(u, "follows")), r)));
        userRoute(ApiUrls.FOLLOW, (r, u) -> follow(u, r, true));
        userRoute(ApiUrls.UNFOLLOW, (r, u) -> follow(u, r, false));
        userRoute(ApiUrls.friendList, Library::friends);
        userRoute(ApiUrls.deleteFriend, (r, u) -> ok(Store.remove(Store.list(u, "friends"), "friendId", r.str("friendId", r.str("id", "")))));
        userRoute(ApiUrls.MESSAGE_LIST, Library::messages);
        userRoute(ApiUrls.SEND_MESSAGE, Library::send);
        userRoute(ApiUrls.DELETE_MESSAGE, Library::deleteMessage);
        route(ApiUrls.MESSAGE_COUNT_URL, r -> {
            int n = 0;
            if (r.user() != null) for (JsonElement f : Store.list(r.user(), "friends")) n += f.getAsJsonObject().get("num").getAsInt();
            return ok(n);
        });
        route(ApiUrls.UNREAD_MESSAGES, r -> ok(r.user() == null ? 0 : unread(r.user())));
        userRoute(ApiUrls.JPUSH_MESSAGE_LIST, (r, u) -> ok(Store.page(Shop.list(notices(u)), r)));
        userRoute(ApiUrls.HANDLE_MESSAGE, (r, u) -> {
            JsonObject n = Store.find(notices(u), "id", r.str("msgId", r.str("id", "")));
            if (n == null) return fail(404, "消息不存在");
            n.addProperty("flag", 1);
            return ok(true);
        });
        userRoute(ApiUrls.HANDLE_ALL_MESSAGES, (r, u) -> {
            for (JsonElement n : notices(u)) n.getAsJsonObject().addProperty("flag", 1);
            return ok(true);
        });
        route(ApiUrls.SEND_FEEDBACK_PHONE_URL, Library::feedback);
        route(ApiUrls.SEND_FEEDBACK_EMAIL_URL, Library::feedback);
        userRoute(ApiUrls.addBookLabelUrl, (r, u) -> note(u, r, "label"));
        userRoute(ApiUrls.UPLOAD_BOOK_NOTE, (r, u) -> note(u, r, "note"));
        userRoute(ApiUrls.UPDATE_NOTE_URL, (r, u) -> {
            JsonObject n = Store.find(Store.list(u, "notes"), "id", r.str("id", ""));
            if (n == null) return fail(404, "笔记不存在");
            n.addProperty("content", r.str("content", ""));
            return ok(true);
        });
        userRoute(ApiUrls.DELETE_BOOKMARK, (r, u) -> ok(Store.remove(Store.list(u, "notes"), "id", r.str("id", ""))));
        userRoute(ApiUrls.DELETE_UNDERLINE, (r, u) -> ok(Store.remove(Store.list(u, "notes"), "id", r.str("id", ""))));
        userRoute(ApiUrls.HASBUY_TYPE_TREE, Library::boughtCategories);
    }

    static String now() {
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
    }

    /** Catalogue items for a list of ids (or of objects with an id/resId), unknown ids left out. */
    static List<JsonObject> items(JsonArray list) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : list) {
            if (e.isJsonObject() && !e.getAsJsonObject().has("resId")) {
                out.add(e.getAsJsonObject());
                continue;
            }
            String id = e.isJsonObject() ? str(e.getAsJsonObject(), "resId") : e.getAsString();
            JsonObject item = Store.items.get(id);
            if (item != null) out.add(item);
        }
        return out;
    }

    /** What the user bought (type 0: all), hidden ones left out; each marked as accessible. */
    static List<JsonObject> bought(JsonObject u, int type) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : items(Store.list(u, "bought"))) {
            if ((type == 0 || Store.type(o) == type) && !Store.contains(Store.list(u, "hidden"), str(o, "id"))) {
                JsonObject b = Store.expand(o).getAsJsonObject();
                b.addProperty("isAccess", "1");
                b.addProperty("faceImageUrl", str(o, "imgUrl"));
                if (Store.type(o) == 3) b.addProperty("resCount", Catalogue.lessons(str(o, "id")).size());
                Site.giveFile(b, u);
                out.add(b);
            }
        }
        return out;
    }

    /** The library's list: bought goods of a type (0 all), narrowed by keyword and filter ids. */
    private static Object searchBought(StandInServer.Req r, JsonObject u) {
        String k = Catalogue.keyword(r);
        List<JsonObject> out = new ArrayList<>();
        List<String> filter = ids(r, "filterId", "categoryId");
        for (JsonObject o : bought(u, r.num("type", 0))) {
            if ((k == null || Store.matches(o, k)) && (filter.isEmpty() || filter.contains(str(o, "categoryId")))) out.add(o);
        }
        return ok(Store.page(out, r));
    }

    /** Where a bought (or free) item's file is fetched from, and its size. */
    private static Object resource(StandInServer.Req r, JsonObject u) {
        String id = r.str("id", "");
        JsonObject item = Store.item(id);
        if (item == null) return fail(404, "资源不存在");
        if (Store.money(item, "price") > 0 && !Store.contains(Store.list(u, "bought"), id)) return fail(907, "请先购买");
        Site.giveFile(item, u);
        if (!item.has("epubUrl")) return fail(404, "暂无文件");
        JsonObject info = new JsonObject();
        info.addProperty("url", str(item, "epubUrl"));
        info.addProperty("size", Site.size(str(item, "file")));
        return ok(info);
    }

    /** Removes (deleteFlag 1) or restores (0) bought goods in the library list; they stay bought. */
    private static Object operateBought(StandInServer.Req r, JsonObject u) {
        JsonArray hidden = Store.list(u, "hidden");
        String id = r.str("goodsId", r.str("id", ""));
        if (!Store.contains(Store.list(u, "bought"), id)) return fail(404, "未购买该商品");
        Store.remove(hidden, "", id);
        if (r.num("deleteFlag", 1) == 1) hidden.add(id);
        return ok(true);
    }

    /** A reading or browsing record: the latest one per resource first, with its progress. */
    static Object record(JsonObject u, String list, StandInServer.Req r) {
        String id = r.str("resId", r.str("bookId", r.str("goodsId", r.str("id"))));
        if (id == null || Store.items.get(id) == null) return fail(404, "资源不存在");
        JsonArray a = Store.list(u, list);
        Store.remove(a, "resId", id);
        JsonObject rec = new JsonObject();
        rec.addProperty("resId", id);
        rec.addProperty("percent", r.str("percent", ""));
        rec.addProperty("date", now().substring(0, 8));
        a.add(rec);
        if (Store.type(Store.items.get(id)) == 10) {
            u.addProperty("lastPaper", id);
            u.addProperty("lastPaperTime", (int) (System.currentTimeMillis() / 1000));
        }
        return ok(true);
    }

    /** Browsing history grouped by day, newest first. */
    private static Object history(StandInServer.Req r, JsonObject u) {
        JsonArray days = new JsonArray();
        JsonArray a = Store.list(u, "history");
        for (int i = a.size() - 1; i >= 0; i--) {
            JsonObject rec = a.get(i).getAsJsonObject();
            JsonObject item = Store.item(str(rec, "resId"));
            if (item == null) continue;
            item.addProperty("browseId", str(rec, "resId"));
            JsonObject day = Store.find(days, "date", str(rec, "date"));
            if (day == null) {
                day = new JsonObject();
                day.addProperty("date", str(rec, "date"));
                day.add("browseList", new JsonArray());
                days.add(day);
            }
            day.getAsJsonArray("browseList").add(item);
        }
        return ok(days);
    }

    private static Object folders(StandInServer.Req r, JsonObject u) {
        JsonArray out = new JsonArray();
        String resId = r.str("resId");
        for (JsonElement e : Store.list(u, "folders")) {
            JsonObject f = e.getAsJsonObject().deepCopy();
            JsonArray in = f.getAsJsonArray("items");
            f.addProperty("count", in.size());
            f.addProperty("checked", resId != null && Store.find(in, "resId", resId) != null);
            f.add("resList", Store.array(items(in)));
            f.remove("items");
            out.add(f);
        }
        return ok(out);
    }

    private static Object createFolder(StandInServer.Req r, JsonObject u) {
        String name = r.str("name");
        if (name == null || name.trim().isEmpty()) return fail(901, "请输入收藏夹名称");
        if (Store.find(Store.list(u, "folders"), "name", name.trim()) != null) return fail(912, "收藏夹已存在");
        JsonObject f = new JsonObject();
        f.addProperty("id", Store.newId());
        f.addProperty("name", name.trim());
        f.add("items", new JsonArray());
        Store.list(u, "folders").add(f);
        return ok(str(f, "id"));
    }

    private static Object renameFolder(StandInServer.Req r, JsonObject u) {
        JsonObject f = Store.find(Store.list(u, "folders"), "id", r.str("id", ""));
        if (f == null) return fail(404, "收藏夹不存在");
        if (r.str("name") == null || r.str("name").trim().isEmpty()) return fail(901, "请输入收藏夹名称");
        f.addProperty("name", r.str("name").trim());
        return ok(true);
    }

    /** Puts a resource into the chosen folders (the first folder when none is chosen, made on first use). */
    private static Object collect(StandInServer.Req r, JsonObject u) {
        String id = r.str("resId", r.str("id"));
        if (id == null || Store.items.get(id) == null) return fail(404, "资源不存在");
        List<String> folderIds = ids(r, "favoriteIds", "favoriteId");
        JsonArray folders = Store.list(u, "folders");
        if (folderIds.isEmpty()) {
            if (folders.size() == 0) {
                StandInServer.Req make = new StandInServer.Req();
                make.params.addProperty("name", "默认收藏夹");
                createFolder(make, u);
            }
            folderIds.add(str(folders.get(0).getAsJsonObject(), "id"));
        }
        for (String fid : folderIds) {
            JsonObject f = Store.find(folders, "id", fid);
            if (f == null) return fail(404, "收藏夹不存在");
            if (Store.find(f.getAsJsonArray("items"), "resId", id) == null) {
                JsonObject entry = new JsonObject();
                entry.addProperty("resId", id);
                entry.addProperty("type", r.num("type", Store.type(Store.items.get(id))));
                entry.addProperty("addTime", now());
                f.getAsJsonArray("items").add(entry);
            }
        }
        return ok(true);
    }

    private static Object uncollect(StandInServer.Req r, JsonObject u) {
        boolean any = false;
        for (String id : ids(r, "resIdList", "resId")) {
            for (JsonElement f : Store.list(u, "folders")) any |= Store.remove(f.getAsJsonObject().getAsJsonArray("items"), "resId", id);
        }
        return ok(any);
    }

    static boolean collected(JsonObject u, String id) {
        for (JsonElement f : Store.list(u, "folders")) {
            if (Store.find(f.getAsJsonObject().getAsJsonArray("items"), "resId", id) != null) return true;
        }
        return false;
    }

    /** The items of one folder, or of all folders (each once) when no folder is given. */
    private static List<JsonObject> favourites(JsonObject u, String folderId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement f : Store.list(u, "folders")) {
            if (folderId != null && !folderId.equals(str(f.getAsJsonObject(), "id"))) continue;
            for (JsonElement e : f.getAsJsonObject().getAsJsonArray("items")) {
                JsonObject o = Store.items.get(str(e.getAsJsonObject(), "resId"));
                if (o == null || out.stream().anyMatch(x -> str(x, "id").equals(str(o, "id")))) continue;
                JsonObject c = o.deepCopy();
                c.addProperty("addTime", str(e.getAsJsonObject(), "addTime")); // when it was collected
                out.add(c);
            }
        }
        return out;
    }

    /** Follows an author or lawyer (or stops). */
    private static Object follow(JsonObject u, StandInServer.Req r, boolean on) {
        String id = r.str("resId", r.str("id", r.str("authorId")));
        JsonObject who = id == null ? null : Store.items.get(id);
        if (who == null || (Store.type(who) != 13 && Store.type(who) != 14)) return fail(404, "作者不存在");
        JsonArray follows = Store.list(u, "follows");
        Store.remove(follows, "", id);
        if (on) follows.add(id);
        return ok(true);
    }

    private static Object friends(StandInServer.Req r, JsonObject u) {
        JsonArray list = new JsonArray();
        for (JsonElement e : Store.list(u, "friends")) {
            JsonObject f = e.getAsJsonObject().deepCopy();
            f.remove("messages");
            list.add(f);
        }
        JsonObject data = new JsonObject();
        data.add("list", Store.page(Shop.list(list), r));
        data.addProperty("total", list.size());
        return ok(data);
    }

    /** The conversation with a friend (a lawyer), oldest first, one page. */
    private static Object messages(StandInServer.Req r, JsonObject u) {
        JsonObject f = friend(u, r.str("friendId"), false);
        if (f == null) return ok(new JsonArray());
        f.addProperty("num", 0);
        return ok(Store.page(Shop.list(f.getAsJsonArray("messages")), r));
    }

    private static JsonObject friend(JsonObject u, String friendId, boolean create) {
        JsonObject f = Store.find(Store.list(u, "friends"), "friendId", friendId);
        JsonObject lawyer = friendId == null ? null : Store.items.get(friendId);
        if (f == null && create && lawyer != null) {
            f = new JsonObject();
            f.addProperty("id", Store.newId());
            f.addProperty("friendId", friendId);
            f.addProperty("name", str(lawyer, "name"));
            f.addProperty("img", str(lawyer, "imgUrl"));
            f.addProperty("num", 0);
            f.add("messages", new JsonArray());
            Store.list(u, "friends").add(f);
        }
        return f;
    }

    private static Object send(StandInServer.Req r, JsonObject u) {
        String content = r.str("content");
        if (content == null || content.trim().isEmpty()) return fail(901, "请输入内容");
        JsonObject f = friend(u, r.str("friendId"), true);
        if (f == null) return fail(404, "联系人不存在");
        JsonObject m = new JsonObject();
        m.addProperty("id", Store.newId());
        m.addProperty("sendId", str(u, "id"));
        m.addProperty("recvId", r.str("friendId"));
        m.addProperty("sendTime", now());
        m.addProperty("content", content);
        f.getAsJsonArray("messages").add(m);
        f.addProperty("content", content);
        f.addProperty("date", now());
        return ok(m);
    }

    /** Deletes one of the user's messages by its id, in whichever conversation holds it. */
    private static Object deleteMessage(StandInServer.Req r, JsonObject u) {
        for (JsonElement f : Store.list(u, "friends")) {
            if (Store.remove(f.getAsJsonObject().getAsJsonArray("messages"), "id", r.str("id", ""))) return ok(true);
        }
        return ok(false);
    }

    /** The site's notices, each user keeping its own read flags. */
    static JsonArray notices(JsonObject u) {
        if (!u.has("notices")) u.add("notices", Store.site.get("notices").deepCopy());
        return u.getAsJsonArray("notices");
    }

    static int unread(JsonObject u) {
        int n = 0;
        for (JsonElement e : notices(u)) if (e.getAsJsonObject().get("flag").getAsInt() == 0) n++;
        return n;
    }

    /** Feedback needs content and a contact; it is written to the log. */
    private static Object feedback(StandInServer.Req r) {
        String content = r.str("content", r.str("feedback"));
        String contact = r.str("phone", r.str("email", r.str("contact")));
        if (content == null || content.trim().isEmpty()) return fail(901, "请输入反馈内容");
        if (contact == null || contact.trim().isEmpty()) return fail(901, "请输入联系方式");
        StandInServer.log("feedback from " + contact + ": " + content);
        return ok(true);
    }

    private static Object note(JsonObject u, StandInServer.Req r, String kind) {
        JsonObject n = r.params.deepCopy();
        n.addProperty("id", Store.newId());
        n.addProperty("kind", kind);
        n.addProperty("date", now());
        Store.list(u, "notes").add(n);
        return ok(n);
    }

    /**
     * The 已购 tab's classify popup: the categories of what the user bought of the type (from the
     * type's filter tree: 9 templates, 117 articles, else the category tree), each with its count.
     */
    private static Object boughtCategories(StandInServer.Req r, JsonObject u) {
        int type = r.num("type", 0);
        JsonArray out = new JsonArray();
        for (JsonElement e : Store.site.getAsJsonObject("trees").getAsJsonArray(type == 9 ? "9" : type == 8 ? "117" : "category")) {
            JsonObject category = e.getAsJsonObject().deepCopy();
            int count = 0;
            for (JsonObject o : bought(u, type)) if (str(o, "categoryId").equals(str(category, "id"))) count++;
            category.addProperty("count", count);
            if (count > 0) out.add(category);
        }
        return ok(out);
    }
}
