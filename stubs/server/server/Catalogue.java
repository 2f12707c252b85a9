// Stand-in for the app's own server, which can't be had: the catalogue. Home parts, lists by type
// with paging, filter trees, details with related items, keyword search, and the law and case
// search, all computed from catalogue.json and site.json.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import app.common.ApiUrls;

import static server.StandInServer.fail;
import static server.StandInServer.ok;
import static server.StandInServer.route;
import static server.Store.str;

final class Catalogue {
    /** Item types: 1 case, 2 law, 3 course, 4 viewpoint, 5 journal, 6 series, 7 book, 8 article,
     * 9 template, 10 journal issue, 13 author, 14 lawyer, 17 template source. */
    private Catalogue() {
    }

    static void register() {
        route(ApiUrls.HOME_PART_ONE, r -> ok(Store.expand(Store.site.getAsJsonObject("home").get("1"))));
        route(ApiUrls.HOME_PART_TWO, r -> ok(Store.expand(Store.site.getAsJsonObject("home").get("2"))));
        route(ApiUrls.HOME_PART_THREE, r -> ok(Store.expand(Store.site.getAsJsonObject("home").get("3"))));
        route(ApiUrls.MODULE_BOOK_LIST, Catalogue::module);
        route(ApiUrls.TYPE_BOOK_LIST, r -> list(r, r.num("type", 7)));
        route(ApiUrls.LIST_URL_TYPE_5, r -> list(r, 5));
        route(ApiUrls.LIST_URL_TYPE_6, r -> list(r, 6));
        route(ApiUrls.LIST_URL_TYPE_7, r -> list(r, 7));
        route(ApiUrls.LIST_URL_TYPE_117, r -> list(r, 8));
        route(ApiUrls.LIST_URL_TYPE_217, r -> list(r, 9));
        route(ApiUrls.SERIES_LIST, r -> list(r, 6));
        route(ApiUrls.BOOK_LIST, r -> list(r, 5, 6));
        route(ApiUrls.COLUMN_LIST, r -> list(r, 3));
        route(ApiUrls.INFO_LIST, r -> list(r, 4));
        route(ApiUrls.LAWYER_LIST, r -> list(r, 14));
        route(ApiUrls.ALL_INFO_URL, Catalogue::allInfo);
        route(ApiUrls.JOURNAL_ARTICLE_LIST, r -> ok(articlesOf(r.str("id", r.str("journalId")))));
        for (String tree : new String[]{ApiUrls.CATEGORY_TREE_URL, ApiUrls.AREA_TREE_URL, ApiUrls.TYPE_TREE_URL, ApiUrls.TREE_9_URL,
                ApiUrls.TREE_117_URL, ApiUrls.HASBUY_TYPE_TREE}) {
            String name = StandInServer.path(tree);
            route(tree, r -> ok(Store.site.getAsJsonObject("trees").get(name.substring(name.lastIndexOf('/') + 1))));
        }
        route(ApiUrls.CATALOG_URL, Catalogue::catalog);
        for (String detail : new String[]{ApiUrls.BOOK_DETAIL_V1, ApiUrls.ARTICLE_DETAIL_V1, ApiUrls.JOURNAL_DETAIL_V1,
                ApiUrls.MASTERPLATE_DETAIL, ApiUrls.MASTERPLATE_SOURCE_DETAIL, ApiUrls.journalDetailPath, ApiUrls.seriesDetailPath,
                ApiUrls.COLUMN_DETAIL, ApiUrls.AUTHOR_DETAIL_URL, ApiUrls.LAWYER_DETAIL, ApiUrls.URL_F0, ApiUrls.URL_Q}) {
            route(detail, Catalogue::detail);
        }
        route(ApiUrls.URL_I0, r -> ok(related(r.str("id"))));
        route(ApiUrls.URL_G0, Catalogue::like);
        route(ApiUrls.SEARCH, Catalogue::search);
        route(ApiUrls.SEARCH_BOOKS, Catalogue::search);
        route(ApiUrls.SEARCH_BOOKS_V2_URL, Catalogue::search);
        route(ApiUrls.SEARCH_RELATED, Catalogue::relatedWords);
        route(ApiUrls.GET_HISTORY, Catalogue::hotWords);
        route(ApiUrls.GET_HISTORY_WITH_TOKEN, Catalogue::hotWords);
        route(ApiUrls.SEARCH_HOME, r -> lawHome());
        route(ApiUrls.SEARCH_CASE, r -> lawSearch(r, 1));
        route(ApiUrls.LAW_SEARCH, r -> lawSearch(r, 2));
        route(ApiUrls.CASE_SEARCH_URL, r -> lawSearch(r, 1));
        route(ApiUrls.LAW_SEARCH_URL, r -> lawSearch(r, 2));
        route(ApiUrls.SEARCH_CASE_URL, r -> lawSearch(r, 1));
        route(ApiUrls.SEARCH_LAW_URL, r -> lawOptions());
    }

    private static Object list(StandInServer.Req r, int... types) {
        List<JsonObject> all = filter(Store.ofType(types), r);
        return ok(Store.page(all, r));
    }

    /** Narrows a list by the request's category ids, author id and keyword, and sorts it by price when asked. */
    static List<JsonObject> filter(List<JsonObject> all, StandInServer.Req r) {
        List<JsonObject> out = new ArrayList<>();
        String categories = r.str("categoryList");
        String author = r.str("authorId");
        String keyword = keyword(r);
        for (JsonObject o : all) {
            if (categories != null && categories.startsWith("[") && JsonParser.parseString(categories).getAsJsonArray().size() > 0
                    && !JsonParser.parseString(categories).getAsJsonArray().toString().contains(str(o, "categoryId"))) continue;
            if (author != null && !str(o, "authorList").contains("@" + author)) continue;
            if (keyword != null && !Store.matches(o, keyword)) continue;
            out.add(o);
        }
        int order = r.num("orderType", 0);
        if (order == 1 || order == 2) {
            out.sort(Comparator.comparingDouble(o -> Store.money(o, "price")));
            if (order == 2) java.util.Collections.reverse(out);
        }
        return out;
    }

    private static Object module(StandInServer.Req r) {
        JsonElement m = Store.site.getAsJsonObject("modules").get(r.str("moudleId", r.str("moduleId", "")));
        return ok(m == null ? new JsonArray() : Store.expand(m));
    }

    /** The viewpoints page: articles with their audio and video, and the courses. */
    private static Object allInfo(StandInServer.Req r) {
        JsonObject data = new JsonObject();
        data.add("materialList", Store.page(filter(Store.ofType(4), r), r));
        data.add("columnsList", Store.array(Store.ofType(3)));
        data.add("bannerPart", Store.array(Store.ofType(4).subList(0, Math.min(2, Store.ofType(4).size()))));
        return ok(data);
    }

    private static JsonArray articlesOf(String journalId) {
        JsonObject journal = Store.item(journalId);
        JsonArray out = new JsonArray();
        if (journal != null && journal.has("articleList")) out = journal.getAsJsonArray("articleList");
        return out;
    }

    /** A book's table of contents and the journal it belongs to. */
    private static Object catalog(StandInServer.Req r) {
        JsonObject book = Store.item(r.str("id", r.str("bookId")));
        if (book == null) return fail(404, "资源不存在");
        JsonObject data = new JsonObject();
        data.add("catalog", book.has("catalogList") ? book.get("catalogList") : new JsonArray());
        data.add("collected", book.has("journal") ? book.get("journal") : new JsonObject());
        data.add("articleList", book.has("articleList") ? book.get("articleList") : new JsonArray());
        return ok(data);
    }

    /** An item by id with its related items; purchase and follow state for the caller. */
    private static Object detail(StandInServer.Req r) {
        String id = r.str("id", r.str("bookId", r.str("resId", r.str("materialId", r.str("authorId", r.rest)))));
        JsonObject item = Store.item(id);
        if (item == null) return fail(404, "资源不存在");
        JsonObject user = r.user();
        if (user == null && r.str("userId") != null) user = null;
        boolean bought = user != null && Store.contains(Store.list(user, "bought"), id);
        item.addProperty("isAccess", bought ? "1" : "0");
        item.addProperty("hasBuy", bought);
        item.addProperty("follow", user != null && Store.contains(Store.list(user, "follows"), id));
        item.addProperty("collect", user != null && Library.collected(user, id));
        if (!item.has("relatedBookList")) item.add("relatedBookList", related(id));
        return ok(item);
    }

    /** Items of the same type or sharing a keyword, the item itself left out. */
    static JsonArray related(String id) {
        JsonObject item = Store.items.get(id == null ? "" : id);
        JsonArray out = new JsonArray();
        if (item == null) return out;
        for (JsonObject o : Store.catalogue) {
            if (o == item || out.size() >= 4) continue;
            if (Store.type(o) == Store.type(item) || (!str(item, "keywords").isEmpty() && Store.matches(o, str(item, "keywords").split(" ")[0]))) {
                out.add(Store.expand(o));
            }
        }
        return out;
    }

    private static Object like(StandInServer.Req r) {
        JsonObject item = Store.items.get(r.str("id", ""));
        if (item == null) return fail(404, "资源不存在");
        item.addProperty("likeCount", item.has("likeCount") ? item.get("likeCount").getAsInt() + 1 : 1);
        return ok(true);
    }

    /** The words of keyword, keywords, key, word or keywordList (a JSON array), or null when there are none. */
    static String keyword(StandInServer.Req r) {
        String k = r.str("keyword", r.str("keywords", r.str("key", r.str("word"))));
        String list = r.str("keywordList");
        if (k == null && list != null && list.startsWith("[")) {
            StringBuilder b = new StringBuilder();
            for (JsonElement e : JsonParser.parseString(list).getAsJsonArray()) b.append(e.getAsString()).append(' ');
            k = b.toString();
        }
        return k == null || k.trim().isEmpty() ? null : k.trim();
    }

    /** Keyword search over the catalogue, narrowed by type when one is given; an empty keyword is refused. */
    private static Object search(StandInServer.Req r) {
        String k = keyword(r);
        if (k == null) return fail(901, "请输入搜索关键词");
        int type = r.num("type", r.num("resType", 0));
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject o : type > 0 ? Store.ofType(type) : Store.catalogue) if (Store.matches(o, k)) hits.add(o);
        JsonObject user = r.user();
        if (user != null) {
            Store.remove(Store.list(user, "searches"), "", k);
            Store.list(user, "searches").add(k);
        }
        JsonObject data = new JsonObject();
        data.add("books", Store.page(hits, r));
        data.add("list", Store.page(hits, r));
        data.addProperty("total", hits.size());
        data.addProperty("keyword", k);
        return ok(data);
    }

    /** Titles that start with or hold the word, for the search box. */
    private static Object relatedWords(StandInServer.Req r) {
        String k = keyword(r);
        JsonArray words = new JsonArray();
        if (k == null) return ok(words);
        for (JsonObject o : Store.catalogue) if (Store.matches(o, k) && words.size() < 8) words.add(str(o, "titleCn"));
        return ok(words);
    }

    /** The hot words of the site, then the user's own last searches. */
    private static Object hotWords(StandInServer.Req r) {
        JsonObject data = new JsonObject();
        data.add("hotList", Store.site.get("hotWords"));
        JsonObject user = r.user();
        data.add("historyList", user == null ? new JsonArray() : Store.list(user, "searches"));
        return ok(data);
    }

    private static Object lawHome() {
        JsonObject data = new JsonObject();
        data.add("cases", Store.array(Store.ofType(1)));
        data.add("laws", Store.array(Store.ofType(2)));
        data.add("books", Store.array(Store.ofType(7)));
        data.addProperty("total", Store.ofType(1).size());
        data.addProperty("lawTotal", Store.ofType(2).size());
        return ok(data);
    }

    /** Case (1) or law (2) search: the keyword is required; the filter lists come from site.json. */
    private static Object lawSearch(StandInServer.Req r, int type) {
        String k = keyword(r);
        if (k == null && r.str("id") == null) return fail(901, "请输入搜索关键词");
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject o : Store.ofType(type)) if (k == null || Store.matches(o, k)) hits.add(o);
        JsonObject data = Store.site.getAsJsonObject("lawFilters").deepCopy();
        data.add(type == 1 ? "cases" : "laws", Store.page(hits, r));
        data.addProperty(type == 1 ? "total" : "lawTotal", hits.size());
        data.addProperty("total", hits.size());
        return ok(data);
    }

    private static Object lawOptions() {
        JsonObject data = Store.site.getAsJsonObject("lawFilters").deepCopy();
        data.add("laws", Store.array(Store.ofType(2)));
        data.addProperty("total", Store.ofType(2).size());
        return ok(data);
    }
}
