// Stand-in for the app's own server, which can't be had: accounts. Sign-up and log-in with a
// password or an SMS code (each code is written to the server's log), tokens, the login state,
// profile changes, phone and password changes, account links and deletion.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Random;

import app.common.ApiUrls;

import static server.StandInServer.fail;
import static server.StandInServer.needLogin;
import static server.StandInServer.ok;
import static server.StandInServer.route;
import static server.Store.str;

final class Accounts {
    private static final Random random = new Random();

    private Accounts() {
    }

    static void register() {
        for (String url : new String[]{ApiUrls.LOGIN_SMS_CODE, ApiUrls.SMS_CODE_URL, ApiUrls.SEND_SMS_CODE_URL, ApiUrls.SEND_CODE_URL,
                ApiUrls.SEND_REGIST_CODE, ApiUrls.sendCodeUrl}) {
            route(url, Accounts::sendCode);
        }
        route(ApiUrls.VERIFY_CAPTCHA_URL, r -> ok(codeSent(r.str("account"), code(r))));
        route(ApiUrls.CHECK_CODE_URL, r -> ok(codeSent(r.str("account"), code(r))));
        // true: the phone has no account (ActForgetPassword reads it so)
        route(ApiUrls.verifyPhoneUrl, r -> ok(Store.userByAccount(r.str("account")) == null));
        route(ApiUrls.REGIST_URL, Accounts::signUp);
        route(ApiUrls.LOGIN, Accounts::login);
        route(ApiUrls.changePasswordUrl, Accounts::resetPassword);
        route(ApiUrls.CHECK_LOGIN_STATE, r -> ok(r.user() != null));
        route(ApiUrls.UPDATE_PERCENT_URL, r -> r.user() == null ? needLogin() : ok(profile(r.user())));
        route(ApiUrls.VERIFY_TOKEN_URL, r -> r.user() == null ? needLogin() : ok(codeSent(str(r.user(), "phone"), code(r))));
        route(ApiUrls.USER_INFO_UPDATE, Accounts::update);
        route(ApiUrls.UPLOAD_AVATAR, Accounts::avatar);
        route(ApiUrls.CHANGE_PHONE_URL, Accounts::changePhone);
        route(ApiUrls.BIND_PHONE_URL, Accounts::bindPhone);
        route(ApiUrls.ACCOUNT_LINKS_URL, Accounts::links);
        route(ApiUrls.BIND_THIRD_ACCOUNT, r -> fail(102, "暂不支持第三方账号绑定"));
        route(ApiUrls.MERGE_USER, r -> fail(102, "暂不支持账号合并"));
        route(ApiUrls.MERGE_REGISTERED_USER, r -> fail(102, "暂不支持账号合并"));
        route(ApiUrls.MERGE_ACCOUNT_URL, r -> fail(102, "暂不支持账号合并"));
        route(ApiUrls.MINE_LOGOUT, Accounts::deleteAccount);
    }

    private static String code(StandInServer.Req r) {
        return r.str("captcha", r.str("code"));
    }

    /** A new six-digit code for the phone, written to the log in place of the text message. */
    private static Object sendCode(StandInServer.Req r) {
        String phone = r.str("account", r.str("phone"));
        if (phone == null || !phone.matches("\\+?[0-9]{5,15}")) return fail(901, "请输入正确的手机号");
        String code = String.format("%06d", random.nextInt(1000000));
        Store.codes.put(phone, code);
        StandInServer.log("SMS code for " + phone + ": " + code);
        return ok(true);
    }

    /** True when the code is the last one sent to the phone (a check before the step that uses it). */
    private static boolean codeSent(String phone, String code) {
        return phone != null && code != null && code.equals(Store.codes.get(phone));
    }

    /** As codeSent, and a right code is used up. */
    private static boolean checkCode(String phone, String code) {
        if (!codeSent(phone, code)) return false;
        Store.codes.remove(phone);
        return true;
    }

    private static Object signUp(StandInServer.Req r) {
        String phone = r.str("account");
        if (Store.userByAccount(phone) != null) return fail(105, "该账户已注册");
        if (!checkCode(phone, code(r))) return fail(902, "验证码错误");
        if (r.str("passwd") == null) return fail(902, "请输入密码");
        newUser(phone, r.str("passwd"));
        return ok(true);
    }

    private static JsonObject newUser(String phone, String passwd) {
        JsonObject u = new JsonObject();
        String id = Store.newId();
        u.addProperty("id", id);
        u.addProperty("phone", phone);
        u.addProperty("account", phone);
        u.addProperty("nickname", "用户" + phone.substring(Math.max(0, phone.length() - 4)));
        u.addProperty("passwd", passwd);
        u.addProperty("sex", 0);
        u.addProperty("balance", 0);
        u.addProperty("miQuan", 0);
        u.addProperty("vipType", 0);
        u.addProperty("vipState", 0);
        Store.users.put(id, u);
        return u;
    }

    /**
     * Type 2 logs in with an SMS code (a new phone gets an account), types 3, 8 and 9 with a
     * password; one-key and third-party sign-in are not offered by this server.
     */
    private static Object login(StandInServer.Req r) {
        String account = r.str("account");
        int type = r.num("type", 3);
        JsonObject user = Store.userByAccount(account);
        // data.flag: 100 logged in, 101 not registered, 102 wrong password, 107 no password set, 104 wrong code
        JsonObject data = new JsonObject();
        if (type == 2 || (r.str("code") != null && r.str("passwd") == null)) {
            if (!checkCode(account, r.str("code"))) return flag(data, "104");
            if (user == null) user = newUser(account, null);
        } else if (type == 3 || type == 8 || type == 9) {
            if (user == null) return flag(data, "101");
            if (str(user, "passwd").isEmpty()) return flag(data, "107");
            if (!passwordMatches(str(user, "passwd"), r.str("passwd"))) return flag(data, "102");
        } else {
            return fail(103, "暂不支持该登录方式");
        }
        Store.login(user);
        data.addProperty("flag", "100");
        data.addProperty("id", str(user, "id"));
        data.add("model", profile(user));
        return ok(data);
    }

    private static Object flag(JsonObject data, String flag) {
        data.addProperty("flag", flag);
        return ok(data);
    }

    /**
     * The app sends passwords as CipherFactory makes them (lower-case MD5 hex, on sign-up, log-in
     * and reset alike), and the server keeps what sign-up sent: a log-in compares the two.
     */
    static boolean passwordMatches(String stored, String sent) {
        return stored != null && !stored.isEmpty() && stored.equalsIgnoreCase(sent);
    }

    /** The user as the app keeps it after login: the plain fields, without the password and the user's lists. */
    static JsonObject profile(JsonObject user) {
        JsonObject p = new JsonObject();
        for (java.util.Map.Entry<String, com.google.gson.JsonElement> e : user.entrySet()) {
            if (e.getValue().isJsonPrimitive() && !e.getKey().equals("passwd")) p.add(e.getKey(), e.getValue());
        }
        p.addProperty("nickName", str(user, "nickname"));
        p.addProperty("mail", str(user, "email"));
        p.addProperty("followCnt", Store.list(user, "follows").size());
        int collected = 0;
        for (com.google.gson.JsonElement f : Store.list(user, "folders")) collected += f.getAsJsonObject().getAsJsonArray("items").size();
        p.addProperty("collectCnt", collected);
        int usable = 0;
        for (com.google.gson.JsonElement c : Store.list(user, "coupons")) usable += c.getAsJsonObject().get("used").getAsInt() == 0 ? 1 : 0;
        p.addProperty("coupon", usable);
        p.addProperty("name", str(user, "nickname"));
        return p;
    }

    private static Object resetPassword(StandInServer.Req r) {
        JsonObject user = Store.userByAccount(r.str("account"));
        if (user == null) return fail(905, "该账号未注册");
        if (!checkCode(r.str("account"), code(r))) return fail(204, "验证码错误");
        user.addProperty("passwd", r.str("passwd"));
        return ok(true);
    }

    private static Object update(StandInServer.Req r) {
        JsonObject user = r.user();
        if (user == null) return needLogin();
        for (String key : new String[]{"nickname", "nickName", "sex", "address", "email", "birthday", "profession", "imagePath"}) {
            if (r.str(key) != null) user.addProperty(key.equals("nickName") ? "nickname" : key, r.str(key));
        }
        return ok(true);
    }

    /** Keeps the picture in memory and answers its address under files/. */
    private static Object avatar(StandInServer.Req r) {
        JsonObject user = r.user();
        if (user == null) return needLogin();
        if (r.files.isEmpty()) return fail(901, "请选择图片");
        String name = "avatar-" + str(user, "id") + "-" + Store.newId() + ".jpg";
        Site.uploads.put(name, r.files.values().iterator().next());
        user.addProperty("imagePath", "{base}files/" + name);
        return ok("{base}files/" + name);
    }

    private static Object changePhone(StandInServer.Req r) {
        JsonObject user = r.user();
        if (user == null) return needLogin();
        String phone = r.str("phone", r.str("account"));
        JsonObject data = new JsonObject();
        if (Store.userByAccount(phone) != null) data.addProperty("flag", 101);
        else if (!checkCode(phone, code(r))) data.addProperty("flag", 103);
        else {
            user.addProperty("phone", phone);
            user.addProperty("account", phone);
            data.addProperty("flag", 100);
        }
        return ok(data);
    }

    private static Object bindPhone(StandInServer.Req r) {
        JsonObject user = Store.users.get(r.str("userId", ""));
        if (user == null) user = r.user();
        if (user == null) return needLogin();
        String phone = r.str("phone");
        JsonObject data = new JsonObject();
        JsonObject other = Store.userByAccount(phone);
        if (!checkCode(phone, r.str("code"))) data.addProperty("flag", 103);
        else if (other != null && other != user) {
            data.addProperty("flag", 101);
            data.addProperty("cid", str(other, "id"));
            data.add("info", profile(other));
        } else {
            user.addProperty("phone", phone);
            data.addProperty("flag", 100);
        }
        return ok(data);
    }

    private static Object links(StandInServer.Req r) {
        JsonObject user = r.user();
        if (user == null) return needLogin();
        JsonArray links = new JsonArray();
        JsonObject phone = new JsonObject();
        phone.addProperty("type", 1);
        phone.addProperty("account", str(user, "phone"));
        links.add(phone);
        JsonObject data = new JsonObject();
        data.add("link", links);
        return ok(data);
    }

    private static Object deleteAccount(StandInServer.Req r) {
        JsonObject user = r.user();
        if (user == null) return needLogin();
        Store.users.remove(str(user, "id"));
        Store.sessions.values().removeIf(id -> id.equals(str(user, "id")));
        return ok(true);
    }
}
