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
    /** Item types: 1 law, 2 case, 3 course, 4 viewpoint, 5 journal, 6 series, 7 book, 8 article,
     * 9 template, 10 journal issue, 13 author, 14 lawyer, 17 template source. */
    private Catalogue() {
    }

    static void register() {
        route(ApiUrls.HOME_PART_ONE, r -> home(r, "1"));
        route(ApiUrls.HOME_PART_TWO, r -> home(r, "2"));
        route(ApiUrls.HOME_PART_THREE, r -> home(r, "3"));
        route(ApiUrls.MODULE_BOOK_LIST, Catalogue::module);
        route(ApiUrls.TYPE_BOOK_LIST, Catalogue::homeTab);
        route(ApiUrls.LIST_URL_TYPE_5, r -> list(r, 5));
        route(ApiUrls.LIST_URL_TYPE_6, r -> list(r, 6));
        route(ApiUrls.LIST_URL_TYPE_7, r -> list(r, 7));
        route(ApiUrls.LIST_URL_TYPE_117, r -> list(r, 8));
        route(ApiUrls.LIST_URL_TYPE_217, r -> list(r, 9));
        route(ApiUrls.SERIES_LIST, r -> list(r, 6));
        route(ApiUrls.BOOK_LIST, r -> list(r, 6));
        route(ApiUrls.COLUMN_LIST, r -> list(r, 3));
        route(ApiUrls.INFO_LIST, r -> list(r, 4));
        route(ApiUrls.LAWYER_LIST, r -> list(r, 14));
        route(ApiUrls.ALL_INFO_URL, Catalogue::allInfo);
        route(ApiUrls.JOURNAL_ARTICLE_LIST, r -> {
            JsonObject data = new JsonObject();
            List<JsonElement> articles = new ArrayList<>();
            articlesOf(r.str("id", r.str("journalId"))).forEach(articles::add);
            data.add("list", Store.page(articles, r));
            data.addProperty("total", articles.size());
            return ok(data);
        });
        for (String tree : new String[]{ApiUrls.CATEGORY_TREE_URL, ApiUrls.AREA_TREE_URL, ApiUrls.TYPE_TREE_URL, ApiUrls.TREE_9_URL,
                ApiUrls.TREE_117_URL}) {
            String name = StandInServer.path(tree);
            route(tree, r -> ok(Store.site.getAsJsonObject("trees").get(name.substring(name.lastIndexOf('/') + 1))));
        }
        route(ApiUrls.CATALOG_URL, Catalogue::catalog);
        route(ApiUrls.JOURNAL_DETAIL_V1, Catalogue::issue);
        for (String detail : new String[]{ApiUrls.BOOK_DETAIL_V1, ApiUrls.ARTICLE_DETAIL_V1,
                ApiUrls.MASTERPLATE_DETAIL, ApiUrls.MASTERPLATE_SOURCE_DETAIL, ApiUrls.journalDetailPath, ApiUrls.seriesDetailPath,
                ApiUrls.COLUMN_DETAIL, ApiUrls.AUTHOR_DETAIL_URL, ApiUrls.LAWYER_DETAIL, ApiUrls.URL_Q}) {
            route(detail, Catalogue::detail);
        }
        route(ApiUrls.MASTERPLATE_SOURCE_DETAIL, Catalogue::sourceDetail);
        route(ApiUrls.MASTERPLATE_DETAIL, Catalogue::masterplateDetail);
        route(ApiUrls.URL_I0, Catalogue::house);
        route(ApiUrls.URL_G0, Catalogue::like);
        route(ApiUrls.URL_F0, Catalogue::viewInfo);
        route(ApiUrls.SEARCH, Catalogue::search);
        route(ApiUrls.SEARCH_BOOKS_URL, Catalogue::search);
        route(ApiUrls.SEARCH_BOOKS_V2_URL, Catalogue::search);
        route(ApiUrls.SEARCH_RELATED, Catalogue::relatedWords);
        route(ApiUrls.GET_HISTORY, Catalogue::hotWords);
        route(ApiUrls.GET_HISTORY_WITH_TOKEN, Catalogue::hotWords);
        route(ApiUrls.SEARCH_HOME, r -> lawHome());
        route(ApiUrls.SEARCH_CASE, r -> lawSearch(r, 2));
        route(ApiUrls.LAW_SEARCH, r -> lawSearch(r, 0));
        route(ApiUrls.CASE_SEARCH_URL, r -> lawSearch(r, 2));
        route(ApiUrls.LAW_SEARCH_URL, r -> lawSearch(r, 1));
        route(ApiUrls.SEARCH_CASE_URL, r -> lawSearch(r, 2));
        route(ApiUrls.SEARCH_LAW_URL, r -> lawSearch(r, 0));
    }

    /** A part of the home page from site.json; "studyPart" is what a logged-in user last read. */
    private static Object home(StandInServer.Req r, String part) {
        JsonObject data = Store.expand(Store.site.getAsJsonObject("home").get(part)).getAsJsonObject();
        JsonObject user = r.user();
        if (user != null && data.has("studyPart")) {
            List<JsonObject> read = new ArrayList<>();
            for (JsonObject o : Library.items(Store.list(user, "reads"))) read.add(0, o);
            data.add("studyPart", Store.array(read));
        }
        return ok(data);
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
        List<String> wanted = new ArrayList<>();
        if (categories != null && categories.startsWith("[")) {
            for (JsonElement e : JsonParser.parseString(categories).getAsJsonArray()) wanted.add(e.getAsString());
        }
        for (JsonObject o : all) {
            if (!wanted.isEmpty() && !wanted.contains(str(o, "categoryId"))) continue;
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

    /** The home page tabs: 1 new, 2 free, 3 most read, 4 the professional library, among the goods. */
    private static Object homeTab(StandInServer.Req r) {
        int tab = r.num("type", 1);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : Store.ofType(7, 8, 9, 10)) {
            if (tab == 1 && o.has("newBook") && o.get("newBook").getAsBoolean() || tab == 2 && Store.money(o, "price") == 0
                    || tab == 3 || tab == 4 && o.has("toLibrary") && o.get("toLibrary").getAsInt() == 1) out.add(o);
        }
        if (tab == 3) out.sort((a, b) -> Double.compare(Store.money(b, "clickCnt"), Store.money(a, "clickCnt")));
        return ok(Store.page(out, r));
    }

    private static Object module(StandInServer.Req r) {
        JsonElement m = Store.site.getAsJsonObject("modules").get(r.str("moudleId", r.str("moduleId", "")));
        return ok(m == null ? new JsonArray() : Store.expand(m));
    }

    /** The viewpoints page: articles with their audio and video, the courses and the series (special topics, their books as resList). */
    private static Object allInfo(StandInServer.Req r) {
        JsonObject data = new JsonObject();
        data.add("materialList", Store.page(filter(Store.ofType(4), r), r));
        data.add("columnsList", Store.array(Store.ofType(3)));
        JsonArray topics = Store.array(Store.ofType(6));
        for (JsonElement t : topics) t.getAsJsonObject().add("resList", t.getAsJsonObject().get("bookList"));
        data.add("specialTopic", topics);
        data.add("bannerPart", Store.array(Store.ofType(4).subList(0, Math.min(2, Store.ofType(4).size()))));
        return ok(data);
    }

    private static JsonArray articlesOf(String issueId) {
        JsonObject issue = Store.items.get(issueId == null ? "" : issueId);
        if (issue != null && issue.has("masterplateList")) return issue.getAsJsonArray("masterplateList");
        return issue != null && issue.has("articleList") ? issue.getAsJsonArray("articleList") : new JsonArray();
    }

    /** A journal's issues grouped by year ("collected" is the journal), for an issue or its journal. */
    private static Object catalog(StandInServer.Req r) {
        JsonObject item = Store.items.get(r.str("id", r.str("journalId", r.str("bookId", ""))));
        if (item != null && Store.type(item) == 10) item = Store.items.get(str(item, "journalId"));
        if (item == null || Store.type(item) != 5) return fail(404, "资源不存在");
        JsonObject data = new JsonObject();
        JsonObject journal = new JsonObject();
        for (String k : new String[]{"id", "titleCn", "brief", "imgUrl", "coverImg"}) journal.addProperty(k, str(item, k));
        JsonArray issues = item.getAsJsonArray("journalList");
        journal.addProperty("total", issues.size());
        data.add("collected", journal);
        JsonArray years = new JsonArray();
        for (JsonElement ref : issues) {
            JsonObject issue = Store.items.get(ref.getAsString().substring(1));
            if (issue == null) continue;
            JsonObject year = Store.find(years, "year", str(issue, "year"));
            if (year == null) {
                year = new JsonObject();
                year.addProperty("year", str(issue, "year"));
                year.add("journalInfoList", new JsonArray());
                years.add(year);
            }
            JsonObject e = new JsonObject();
            for (String k : new String[]{"id", "volumeNum", "volumeTotal", "year"}) e.addProperty(k, str(issue, k));
            year.getAsJsonArray("journalInfoList").add(e);
        }
        data.add("list", years);
        return ok(data);
    }

    /** The articles (lessons) of a column. */
    static List<JsonObject> lessons(String columnId) {
        List<JsonObject> articles = new ArrayList<>();
        for (JsonObject o : Store.ofType(4)) if (columnId.equals(str(o, "columnId"))) articles.add(o);
        return articles;
    }

    /** An item by id with its related items; purchase and follow state for the caller. */
    static Object detail(StandInServer.Req r) {
        String id = r.str("id", r.str("columnId", r.str("bookId", r.str("resId", r.str("materialId", r.str("authorId", r.rest))))));
        JsonObject item = Store.item(id);
        if (item == null) return fail(404, "资源不存在");
        JsonObject user = r.user();
        boolean bought = user != null && Store.contains(Store.list(user, "bought"), id);
        item.addProperty("isAccess", bought ? "1" : "0");
        boolean mayRead = user != null && (bought || Store.money(item, "price") == 0);
        if (mayRead) Site.giveFile(item, user);
        else if (item.has("trialFlag") && item.get("trialFlag").getAsInt() == 1) Site.giveTrial(item);
        item.addProperty("hasBuy", bought);
        // the caller's state as the detail pages read it (Book.show): bought, collected
        JsonObject show = new JsonObject();
        show.addProperty("order", bought);
        show.addProperty("house", user != null && Library.collected(user, id));
        item.add("show", show);
        // a detail page sends the userId to add the visit to the user's browsing history
        if (user != null && r.str("userId") != null) Library.record(user, "history", r);
        JsonObject read = user == null ? null : Store.find(Store.list(user, "reads"), "resId", id);
        if (read != null) item.addProperty("percent", str(read, "percent"));
        if (Store.type(item) == 3) {
            // a column (read as Material): bought by the caller, and its articles, the viewpoints that name it
            item.addProperty("order", bought);
            List<JsonObject> articles = lessons(id);
            item.add("materialList", Store.array(articles));
            item.addProperty("count", articles.size());
            // its lessons (Material.columnsCatalog): each article, numbered, with its audio
            JsonArray lessons = new JsonArray();
            for (JsonObject a : articles) {
                JsonObject lesson = new JsonObject();
                lesson.addProperty("id", str(a, "id"));
                lesson.addProperty("num", String.format("%02d", lessons.size() + 1));
                lesson.addProperty("title", str(a, "titleCn"));
                JsonObject audio = a.deepCopy(); // a bought course's lessons are unlocked, their addresses with the token
                if (mayRead) Site.giveFile(audio, user);
                if (a.has("audioList")) lesson.add("audio", audio.get("audioList"));
                lessons.add(lesson);
            }
            item.add("columnsCatalog", lessons);
        }
        item.addProperty("follow", user != null && Store.contains(Store.list(user, "follows"), id));
        item.addProperty("collect", user != null && Library.collected(user, id));
        if (!item.has("relatedBookList")) item.add("relatedBookList", related(id));
        return ok(item);
    }

    /**
     * A journal issue's detail: the item under "model", and under "coupon" whether the caller holds
     * an unused coupon for it ("flag") and that coupon's activity id.
     */
    private static Object issue(StandInServer.Req r) {
        JsonObject d = (JsonObject) detail(r);
        if (d.get("state").getAsInt() != 100) return d;
        JsonObject item = d.getAsJsonObject("data"), coupon = new JsonObject();
        coupon.addProperty("flag", false);
        coupon.addProperty("id", "");
        JsonObject user = r.user();
        if (user != null) {
            for (JsonElement e : Store.list(user, "coupons")) {
                JsonObject c = e.getAsJsonObject();
                if (c.get("used").getAsInt() == 0 && str(c, "resId").equals(str(item, "id"))) {
                    coupon.addProperty("flag", true);
                    coupon.addProperty("id", str(c, "couponId"));
                }
            }
        }
        JsonObject data = new JsonObject();
        data.add("model", item);
        data.add("coupon", coupon);
        return ok(data);
    }

    /** Books (the detail pages open each as a book) of the item's type or sharing a keyword, the item itself left out. */
    static JsonArray related(String id) {
        JsonObject item = Store.items.get(id == null ? "" : id);
        JsonArray out = new JsonArray();
        if (item == null) return out;
        for (JsonObject o : Store.catalogue) {
            if (o == item || out.size() >= 4 || Store.type(o) != 7) continue;
            if (Store.type(o) == Store.type(item) || (!str(item, "keywords").isEmpty() && Store.matches(o, str(item, "keywords").split(" ")[0]))) {
                out.add(Store.expand(o));
            }
        }
        return out;
    }

    /** Whether the user collected the item ("house") and how often it was opened ("click"). */
    private static Object house(StandInServer.Req r) {
        JsonObject item = Store.items.get(r.str("id", r.str("docId", "")));
        if (item == null) return fail(404, "资源不存在");
        JsonObject user = r.user();
        JsonObject data = new JsonObject();
        data.addProperty("house", user != null && Library.collected(user, str(item, "id")));
        data.addProperty("click", String.valueOf(item.has("clickCnt") ? item.get("clickCnt").getAsInt() : 0));
        return ok(data);
    }

    /** The item as the analytics of the detail page name it. */
    private static Object viewInfo(StandInServer.Req r) {
        JsonObject item = Store.items.get(r.str("id", r.str("docId", "")));
        if (item == null) return fail(404, "资源不存在");
        JsonObject v = new JsonObject();
        v.addProperty("viewName", str(item, "titleCn"));
        v.addProperty("viewCategry", str(item, "categoryName"));
        JsonArray authors = new JsonArray();
        authors.add(str(item, "authorName"));
        v.add("viewAuthor", authors);
        v.addProperty("viewDate", str(item, "addTime"));
        JsonArray words = new JsonArray();
        for (String w : str(item, "keywords").split(" ")) if (!w.isEmpty()) words.add(w);
        v.add("viewKeywords", words);
        v.addProperty("viewFrom", str(item, "provenance"));
        return ok(v);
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

    /**
     * Keyword search over the catalogue, narrowed by type when one is given (117 and 217 are the
     * article and template lists); without a keyword a type lists all of it, and with neither the
     * search is refused. The answer holds all hits in "list"
     * and, for the search tabs, the books, articles and templates among them.
     */
    private static Object search(StandInServer.Req r) {
        String k = keyword(r);
        int type = r.num("type", r.num("resType", 0));
        type = type == 117 ? 8 : type == 217 ? 9 : type;
        if (k == null && type <= 0) return fail(901, "请输入搜索关键词");
        List<JsonObject> hits = filter(type > 0 ? Store.ofType(type) : Store.catalogue, r);
        JsonObject user = r.user();
        if (user != null && k != null) {
            Store.remove(Store.list(user, "searches"), "", k);
            Store.list(user, "searches").add(k);
        }
        JsonObject data = new JsonObject();
        data.add("list", Store.page(hits, r));
        data.add("bookList", Store.page(only(hits, 7), r));
        data.add("books", Store.page(only(hits, 7), r));
        data.add("articleList", Store.page(only(hits, 8), r));
        data.add("masterplates", Store.page(only(hits, 9), r));
        data.addProperty("total", hits.size());
        data.addProperty("keyword", k == null ? "" : k);
        return ok(data);
    }

    private static List<JsonObject> only(List<JsonObject> list, int type) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : list) if (Store.type(o) == type) out.add(o);
        return out;
    }

    /** Titles that start with or hold the word, for the search box. */
    private static Object relatedWords(StandInServer.Req r) {
        String k = keyword(r);
        JsonArray words = new JsonArray();
        if (k == null) return ok(words);
        for (JsonObject o : Store.catalogue) if (Store.matches(o, k) && words.size() < 8) words.add(str(o, "titleCn"));
        return ok(words);
    }

    /** Search history: the user's own last searches, or the site's hot words for a guest. */
    private static Object hotWords(StandInServer.Req r) {
        JsonObject user = r.user();
        return ok(user == null ? Store.site.get("hotWords") : Store.list(user, "searches"));
    }

    private static Object lawHome() {
        JsonObject data = new JsonObject();
        data.add("cases", Store.array(Store.ofType(2)));
        data.add("laws", Store.array(Store.ofType(1)));
        data.add("books", Store.array(Store.ofType(7)));
        data.addProperty("total", Store.ofType(2).size());
        data.addProperty("lawTotal", Store.ofType(1).size());
        return ok(data);
    }

    /**
     * Law (1) or case (2) search, or law search by effect level (0): a page of levels with three
     * laws each. The keyword is required, and the items are narrowed by the searchOption filters;
     * the filter lists come from site.json.
     */
    private static Object lawSearch(StandInServer.Req r, int type) {
        String k = keyword(r);
        if (k == null && r.str("id") == null) return fail(901, "请输入搜索关键词");
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject o : Store.ofType(type == 0 ? 1 : type)) {
            if ((k == null || lawMatches(o, k)) && chosen(o, r.str("searchOption"))) hits.add(o);
        }
        JsonObject data = Store.site.getAsJsonObject("lawFilters").deepCopy();
        if (type == 0) {
            // a page of effect levels, in the order of the filter list, each with its first three laws
            List<JsonObject> groups = new ArrayList<>();
            for (JsonElement level : data.getAsJsonArray("effectLevelCode")) {
                String code = str(level.getAsJsonObject(), "path");
                JsonArray laws = new JsonArray();
                for (JsonObject o : hits) if (code.equals(str(o, "effectLevelCode")) && laws.size() < 3) laws.add(o);
                JsonObject group = new JsonObject();
                group.add(code, laws);
                if (laws.size() > 0) groups.add(group);
            }
            JsonObject levels = new JsonObject();
            for (JsonElement group : Store.page(groups, r)) {
                for (java.util.Map.Entry<String, JsonElement> e : group.getAsJsonObject().entrySet()) levels.add(e.getKey(), e.getValue());
            }
            data.add("laws", levels);
        } else {
            data.add(type == 2 ? "cases" : "laws", Store.page(hits, r));
        }
        data.addProperty(type == 2 ? "total" : "lawTotal", hits.size());
        data.addProperty("total", hits.size());
        return ok(data);
    }

    /**
     * Whether the item holds every term of the law search's keywords: 'titleMix:((w))' in its
     * title, 'contentMix:"w"' or 'fulltext:"w"' in its title, brief, keywords or content.
     */
    private static boolean lawMatches(JsonObject o, String keywords) {
        for (String term : keywords.split(",")) {
            String w = term.replaceAll("^\\s*\\w+:|[()\"\\s]", "").toLowerCase();
            String text = term.trim().startsWith("titleMix:") ? str(o, "titleCn")
                    : str(o, "titleCn") + " " + str(o, "brief") + " " + str(o, "keywords") + " " + str(o, "content");
            if (!w.isEmpty() && !text.toLowerCase().contains(w)) return false;
        }
        return true;
    }

    /** Whether the item has, for each "code:value&value" piece of the search option, one of its values. */
    private static boolean chosen(JsonObject o, String searchOption) {
        if (searchOption == null) return true;
        for (String piece : searchOption.split(",")) {
            int colon = piece.indexOf(':');
            if (colon < 0) continue;
            if (!java.util.Arrays.asList(piece.substring(colon + 1).split("&")).contains(str(o, piece.substring(0, colon)))) return false;
        }
        return true;
    }

    /** A template's detail: the detail page reads the template itself under "masterplate", beside its source. */
    private static Object masterplateDetail(StandInServer.Req r) {
        JsonObject d = (JsonObject) detail(r);
        if (d.get("state").getAsInt() == 100) d.getAsJsonObject("data").add("masterplate", d.get("data").deepCopy());
        return d;
    }

    /** A template source's detail: the detail pages read the source under "masterplateSource". */
    private static Object sourceDetail(StandInServer.Req r) {
        JsonObject d = (JsonObject) detail(r);
        if (d.get("state").getAsInt() != 100) return d;
        JsonObject data = new JsonObject();
        data.add("masterplateSource", d.get("data"));
        return ok(data);
    }
}
