/*
 * Stand-in for the app's backend server (HttpUtil.SERVER): a small working replacement that
 * answers every action of com.cyrofen.ruifu.utils.HttpUtil at /api/common.ashx from an in-memory
 * store seeded from seed.json, and serves the pages, images and APK that the replies link.
 * It runs on 127.0.0.1 with a free port; tests and runs point HttpUtil.SERVER at url().
 * SMS codes are not sent anywhere: smsCode(mobile) hands out the last one.
 */
package stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class Backend {

    private static final String NOT_LOGGED_IN = "请先登录";

    private final LoopbackHttpServer mServer;
    private final JSONObject mStore;
    private final Assets mAssets;
    private final SecureRandom mRandom = new SecureRandom();
    /** (mobile + "|" + type) → code, and mobile → last code. */
    private final Map<String, String> mCodes = new HashMap<>();
    private final Map<String, String> mLastCodes = new HashMap<>();
    private final Set<String> mLoggedIn = new HashSet<>();
    private final Set<String> mLoggedOut = new HashSet<>();
    private final JSONArray mFeedback = new JSONArray();
    private int mNextId = 1;

    private Backend(JSONObject store) throws IOException {
        mStore = store;
        mAssets = new Assets(store);
        mServer = new LoopbackHttpServer(new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
    }

    /** Starts a server seeded from the class path resource /server/seed.json. */
    public static Backend start() throws IOException {
        InputStream in = Backend.class.getResourceAsStream("/server/seed.json");
        if (in == null) {
            throw new IOException("resource /server/seed.json not found");
        }
        return new Backend(JSON.parseObject(WupServer.readAll(in)));
    }

    /** Starts a server seeded from the given seed.json file. */
    public static Backend start(File seed) throws IOException {
        return new Backend(JSON.parseObject(WupServer.readAll(new FileInputStream(seed))));
    }

    public String url() {
        return mServer.url();
    }

    public void stop() {
        mServer.stop();
    }

    /** The last code "sent by SMS" to this mobile, or null. */
    public synchronized String smsCode(String mobile) {
        return mLastCodes.get(mobile);
    }

    /** A copy of the account with this login name (with its messages, records, …), or null. */
    public synchronized JSONObject account(String loginName) {
        JSONObject account = findAccount("loginName", loginName);
        return account == null ? null : JSON.parseObject(account.toJSONString());
    }

    /** A copy of the sign-in records of this uid, newest first, or null for an unknown uid. */
    public synchronized JSONArray records(String uid) {
        JSONObject account = findAccount("uid", uid);
        return account == null ? null : JSON.parseArray(account.getJSONArray("psignRecords").toJSONString());
    }

    /** A copy of the feedback received: objects with uid, content, time. */
    public synchronized JSONArray feedback() {
        return JSON.parseArray(mFeedback.toJSONString());
    }

    /** True when this uid has called logout and not logged in since. */
    public synchronized boolean loggedOut(String uid) {
        return mLoggedOut.contains(uid);
    }

    public static void main(String[] args) throws Exception {
        Backend backend = args.length > 0 ? start(new File(args[0])) : start();
        System.out.println(backend.url());
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- HTTP

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        if (path.equals("/api/common.ashx")) {
            String body = WupServer.readAll(exchange.getRequestBody());
            String reply = api(query, body);
            exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
            send(exchange, 200, reply.getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (path.equals(mAssets.apkPath())) {
            mAssets.sendApk(exchange);
            return;
        }
        byte[] bytes;
        String type;
        synchronized (this) {
            bytes = mAssets.uploaded(path);
            type = bytes == null ? null : Assets.imageType(bytes);
            if (bytes == null && Assets.isImage(path)) {
                bytes = mAssets.image(path);
                type = Assets.imageType(bytes);
            }
            if (bytes == null && path.endsWith(".html")) {
                bytes = page(path, query);
                type = "text/html;charset=utf-8";
            }
        }
        if (bytes == null) {
            send(exchange, 404, "Not Found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        send(exchange, 200, bytes);
    }

    static void send(HttpExchange exchange, int code, byte[] bytes) throws IOException {
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(code, head ? -1 : bytes.length);
        if (!head) {
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        }
    }

    private byte[] page(String path, Map<String, String> query) {
        String uid = query.get("uid");
        JSONObject account = uid == null ? null : findAccount("uid", uid);
        if (path.equals("/modules/help/default.html")) {
            return Assets.html("新手指引", "1. 使用注册时的手机号和密码登录。<br>2. 首页可进入自助办事、图片签到、人事政策、学习园地和问卷调查。"
                    + "<br>3. 在“我的”中查看工资、社保、签到记录和资质证书。");
        }
        if (path.equals("/modules/userinfo/detail.html")) {
            if (account == null) {
                return Assets.html("员工信息", "未找到该员工");
            }
            return Assets.html("员工信息", "姓名：" + account.getString("realName") + "<br>昵称：" + account.getString("nickName")
                    + "<br>工号：" + account.getString("agentJobno") + "<br>企业工号：" + account.getString("entpJobno"));
        }
        if (path.equals("/modules/message/detail.html") && account != null) {
            JSONObject message = find(account.getJSONArray("messages"), "usermessagedataid", query.get("id"));
            if (message != null) {
                message.put("readstatus", "1");
            }
        }
        return mAssets.page(path, query.get("id"));
    }

    // ---------------------------------------------------------------- API

    private synchronized String api(Map<String, String> query, String body) {
        JSONObject params = new JSONObject();
        params.putAll(query);
        if (body.trim().length() > 0) {
            try {
                params.putAll(JSON.parseObject(body));
            } catch (JSONException e) {
                return reply(false, "请求参数格式错误", null);
            }
        }
        String action = params.getString("action");
        if ("login".equals(action)) {
            return login(params);
        } else if ("getMcode".equals(action)) {
            return getMcode(params);
        } else if ("register".equals(action)) {
            return register(params);
        } else if ("forgotLoginPassword".equals(action) || "modifyLoginPassword".equals(action)) {
            return setPassword(params, action);
        }
        JSONObject account = findAccount("uid", params.getString("uid"));
        if (account == null || !mLoggedIn.contains(account.getString("uid"))) {
            return reply(false, NOT_LOGGED_IN, null);
        }
        switch (action == null ? "" : action) {
            case "launch":
                return launch(account);
            case "modifyProfile":
                return modifyProfile(account, params);
            case "modifyLoginMobile":
                return modifyLoginMobile(account, params);
            case "uploadAccountPhoto":
                return uploadAccountPhoto(account, params);
            case "logout":
                mLoggedIn.remove(account.getString("uid"));
                mLoggedOut.add(account.getString("uid"));
                return reply(true, "退出成功", null);
            case "submitPsignRecord":
                return submitPsignRecord(account, params);
            case "submitPsignImage":
                return submitPsignImage(account, params);
            case "submitFeedbackSuggest":
                JSONObject feedback = new JSONObject();
                feedback.put("uid", account.getString("uid"));
                feedback.put("content", params.getString("content"));
                feedback.put("time", now());
                mFeedback.add(feedback);
                return reply(true, "提交成功", null);
            case "getPsignProjectData":
                return page(account.getJSONArray("psignProjects"), params);
            case "getPsignRecordData":
                return page(account.getJSONArray("psignRecords"), params);
            case "getQuestProjectData":
                return page(account.getJSONArray("questionnaires"), params);
            case "getHstudyProjectData":
                return page(without(mStore.getJSONArray("studyCategories"), "articles"), params);
            case "getHstudyArticleData":
                JSONObject category = find(mStore.getJSONArray("studyCategories"), "projectID", params.getString("docCategoryID"));
                return page(category == null ? new JSONArray() : category.getJSONArray("articles"), params);
            case "getHpolicyData":
                return page(mStore.getJSONArray("policies"), params);
            case "getUserMessageData":
                return page(account.getJSONArray("messages"), params);
            case "getMySelfServicesData":
                return page(applications(account, params.getString("SelfservicesProjectID")), params);
            case "getSelfservicesProjectData":
                return reply(true, "", mStore.getJSONArray("selfServices"));
            case "getUserSalayList":
                return reply(true, "", without(account.getJSONArray("salaryList"), "items"));
            case "getUserSocialList":
                return reply(true, "", without(account.getJSONArray("socialList"), "items"));
            case "getUserSalaryData":
                return items(account.getJSONArray("salaryList"), params.getString("id"));
            case "getUserSocialData":
                return items(account.getJSONArray("socialList"), params.getString("id"));
            default:
                return reply(false, "未知的接口：" + action, null);
        }
    }

    private String login(JSONObject params) {
        JSONObject account = findAccount("loginName", params.getString("loginName"));
        if (account == null || !account.getString("loginPassword").equals(params.getString("loginPassword"))) {
            return reply(false, "用户名或密码错误", null);
        }
        String uid = account.getString("uid");
        mLoggedIn.add(uid);
        mLoggedOut.remove(uid);
        JSONObject data = new JSONObject();
        data.put("uid", uid);
        data.put("token", UUID.randomUUID().toString().replace("-", ""));
        return reply(true, "登录成功", data);
    }

    private String getMcode(JSONObject params) {
        String mobile = params.getString("mobile");
        String type = params.getString("type");
        if (mobile == null || mobile.length() == 0) {
            return reply(false, "请输入手机号", null);
        }
        boolean registered = findAccount("loginName", mobile) != null;
        if ("register".equals(type) || "modifyMobile-newMcode".equals(type)) {
            if (registered) {
                return reply(false, "该手机号已注册", null);
            }
        } else if ("forgotLoginPassword".equals(type) || "modifyLoginPassword".equals(type)
                || "modifyMobile-oldMcode".equals(type)) {
            if (!registered) {
                return reply(false, "该手机号未注册", null);
            }
        } else {
            return reply(false, "验证码类型错误", null);
        }
        String code = String.format(Locale.US, "%06d", mRandom.nextInt(1000000));
        mCodes.put(mobile + "|" + type, code);
        mLastCodes.put(mobile, code);
        return reply(true, "验证码已发送", null);
    }

    /** Checks and uses up the code sent to mobile for type. */
    private boolean useCode(String mobile, String type, String code) {
        String key = mobile + "|" + type;
        if (code == null || !code.equals(mCodes.get(key))) {
            return false;
        }
        mCodes.remove(key);
        return true;
    }

    private String register(JSONObject params) {
        String loginName = params.getString("loginName");
        if (loginName == null || findAccount("loginName", loginName) != null) {
            return reply(false, "该手机号已注册", null);
        }
        if (!useCode(loginName, "register", params.getString("mcode"))) {
            return reply(false, "验证码错误", null);
        }
        JSONArray accounts = mStore.getJSONArray("accounts");
        JSONObject account = new JSONObject(true);
        account.put("uid", "u" + (1001 + accounts.size()));
        account.put("loginName", loginName);
        account.put("loginPassword", params.getString("loginPassword"));
        account.put("idcardno", params.getString("idcardno"));
        for (String key : new String[]{"nickName", "realName", "accountEmail", "photoUrl", "agentJobno",
                "entpJobno", "entpID", "companyID", "projectID", "departmentID"}) {
            account.put(key, "");
        }
        account.put("salaryInfo", new JSONObject());
        account.put("socialInfo", new JSONObject());
        for (String key : new String[]{"certInfo", "messages", "psignProjects", "psignRecords", "questionnaires",
                "applications", "salaryList", "socialList"}) {
            account.put(key, new JSONArray());
        }
        accounts.add(account);
        JSONObject data = new JSONObject();
        data.put("uid", account.getString("uid"));
        return reply(true, "注册成功", data);
    }

    private String setPassword(JSONObject params, String type) {
        JSONObject account = findAccount("loginName", params.getString("loginName"));
        if (account == null) {
            return reply(false, "该手机号未注册", null);
        }
        if (!useCode(account.getString("loginName"), type, params.getString("mcode"))) {
            return reply(false, "验证码错误", null);
        }
        account.put("loginPassword", params.getString("newPassword"));
        return reply(true, "密码修改成功", null);
    }

    private String launch(JSONObject account) {
        JSONObject userInfo = new JSONObject(true);
        for (String key : new String[]{"uid", "loginName", "nickName", "realName", "accountEmail", "photoUrl",
                "agentJobno", "entpJobno", "entpID", "companyID", "projectID", "departmentID"}) {
            userInfo.put(key, account.getString(key));
        }
        int unread = 0;
        for (Object message : account.getJSONArray("messages")) {
            if ("0".equals(((JSONObject) message).getString("readstatus"))) {
                unread++;
            }
        }
        userInfo.put("newMessage", String.valueOf(unread));
        JSONArray webMenu = JSON.parseArray(mStore.getJSONArray("webMenu").toJSONString());
        for (Object menu : webMenu) {
            absolute((JSONObject) menu, "url");
        }
        JSONArray indexAd = JSON.parseArray(mStore.getJSONArray("indexAd").toJSONString());
        for (Object ad : indexAd) {
            absolute((JSONObject) ad, "target");
        }
        JSONObject appUpdate = JSON.parseObject(mStore.getJSONObject("appUpdate").toJSONString());
        absolute(appUpdate.getJSONObject("android"), "apk");
        JSONObject data = new JSONObject(true);
        data.put("userInfo", userInfo);
        data.put("salaryInfo", account.getJSONObject("salaryInfo"));
        data.put("socialInfo", account.getJSONObject("socialInfo"));
        data.put("certInfo", account.getJSONArray("certInfo"));
        data.put("webMenu", webMenu);
        data.put("indexAd", indexAd);
        data.put("appUpdate", appUpdate);
        return reply(true, "", data);
    }

    private String modifyProfile(JSONObject account, JSONObject params) {
        if (params.containsKey("nickName")) {
            account.put("nickName", params.getString("nickName"));
        } else if (params.containsKey("AccountEmail")) {
            account.put("accountEmail", params.getString("AccountEmail"));
        } else {
            return reply(false, "没有要修改的内容", null);
        }
        return reply(true, "修改成功", null);
    }

    private String modifyLoginMobile(JSONObject account, JSONObject params) {
        String oldMobile = params.getString("oldMobile");
        String newMobile = params.getString("newMobile");
        if (!account.getString("loginName").equals(oldMobile)) {
            return reply(false, "原手机号不正确", null);
        }
        if (newMobile == null || findAccount("loginName", newMobile) != null) {
            return reply(false, "该手机号已注册", null);
        }
        if (!useCode(oldMobile, "modifyMobile-oldMcode", params.getString("oldMcode"))) {
            return reply(false, "原手机号验证码错误", null);
        }
        if (!useCode(newMobile, "modifyMobile-newMcode", params.getString("newMcode"))) {
            return reply(false, "新手机号验证码错误", null);
        }
        account.put("loginName", newMobile);
        return reply(true, "修改成功", null);
    }

    private String uploadAccountPhoto(JSONObject account, JSONObject params) {
        byte[] image = decodeImage(params.getString("photoString"));
        if (image == null) {
            return reply(false, "图片格式错误", null);
        }
        String ext = Assets.imageType(image).equals("image/png") ? ".png" : ".jpg";
        String path = "/upload/photo/" + account.getString("uid") + "_" + (mNextId++) + ext;
        mAssets.store(path, image);
        account.put("photoUrl", path);
        JSONObject data = new JSONObject();
        data.put("photoUrl", path);
        return reply(true, "上传成功", data);
    }

    private String submitPsignRecord(JSONObject account, JSONObject params) {
        String timePointID = params.getString("PsignTimePointID");
        JSONObject project = null;
        JSONObject timePoint = null;
        for (Object item : account.getJSONArray("psignProjects")) {
            timePoint = find(((JSONObject) item).getJSONArray("TimePointData"), "psignTimePointID", timePointID);
            if (timePoint != null) {
                project = (JSONObject) item;
                break;
            }
        }
        if (timePoint == null) {
            return reply(false, "签到时间点不存在", null);
        }
        String status = timePoint.getString("signinStatus");
        if (!"0".equals(status)) {
            return reply(false, "1".equals(status) ? "您已签到，请勿重复签到" : "3".equals(status) ? "签到已结束" : "签到尚未开始", null);
        }
        JSONObject record = new JSONObject(true);
        record.put("psignRecordID", "r" + (10000 + mNextId++));
        record.put("projectName", project.getString("projectName") + " " + timePoint.getString("projectName"));
        record.put("psignProjectID", project.getString("pSignProjectID"));
        record.put("psignTimePointID", timePointID);
        record.put("signinImage", "");
        record.put("signinTime", now());
        record.put("xCoord", params.getString("xCoord"));
        record.put("yCoord", params.getString("yCoord"));
        record.put("signinAddress", params.getString("SigninAddress"));
        record.put("signinStatusText", "正常");
        record.put("recordMode", "拍照签到");
        account.getJSONArray("psignRecords").add(0, record);
        timePoint.put("signinStatus", "1");
        JSONObject data = new JSONObject();
        data.put("psignRecordID", record.getString("psignRecordID"));
        return reply(true, "签到成功", data);
    }

    private String submitPsignImage(JSONObject account, JSONObject params) {
        JSONObject record = find(account.getJSONArray("psignRecords"), "psignRecordID", params.getString("pSignRecordID"));
        if (record == null) {
            return reply(false, "签到记录不存在", null);
        }
        byte[] image = decodeImage(params.getString("photoString"));
        if (image == null) {
            return reply(false, "图片格式错误", null);
        }
        String path = "/upload/psign/" + record.getString("psignRecordID") + ".jpg";
        mAssets.store(path, image);
        record.put("signinImage", path);
        return reply(true, "上传成功", null);
    }

    private JSONArray applications(JSONObject account, String projectID) {
        JSONArray list = new JSONArray();
        for (Object item : account.getJSONArray("applications")) {
            if (projectID == null || projectID.length() == 0
                    || projectID.equals(((JSONObject) item).getString("selfServicesProjectID"))) {
                list.add(item);
            }
        }
        return list;
    }

    private String items(JSONArray periods, String id) {
        JSONObject period = find(periods, "id", id);
        if (period == null) {
            return reply(false, "记录不存在", null);
        }
        return reply(true, "", period.getJSONArray("items"));
    }

    /** The requested page of list (_pageSize items of page _pageIndex; the whole list without paging). */
    private static String page(JSONArray list, JSONObject params) {
        if (!"1".equals(params.getString("_isDoPaging"))) {
            return reply(true, "", list);
        }
        int size = Math.max(0, parseInt(params.getString("_pageSize"), 10));
        int from = Math.max(0, (parseInt(params.getString("_pageIndex"), 1) - 1) * size);
        JSONArray page = new JSONArray();
        for (int i = from; i < list.size() && i < from + size; i++) {
            page.add(list.get(i));
        }
        return reply(true, "", page);
    }

    // ---------------------------------------------------------------- helpers

    private static String reply(boolean status, String stext, Object data) {
        JSONObject reply = new JSONObject(true);
        reply.put("status", status);
        reply.put("stext", stext);
        if (data != null) {
            reply.put("data", data);
        }
        return reply.toJSONString();
    }

    private JSONObject findAccount(String key, String value) {
        return find(mStore.getJSONArray("accounts"), key, value);
    }

    static JSONObject find(JSONArray list, String key, String value) {
        if (value == null || list == null) {
            return null;
        }
        for (Object item : list) {
            if (value.equals(((JSONObject) item).getString(key))) {
                return (JSONObject) item;
            }
        }
        return null;
    }

    /** Copies of the list's objects without the given key. */
    private static JSONArray without(JSONArray list, String key) {
        JSONArray copy = JSON.parseArray(list.toJSONString());
        for (Object item : copy) {
            ((JSONObject) item).remove(key);
        }
        return copy;
    }

    /** Makes a relative path ("/…") under key an absolute URL of this server. */
    private void absolute(JSONObject object, String key) {
        String value = object.getString(key);
        if (value != null && value.startsWith("/")) {
            object.put(key, url() + value);
        }
    }

    private static byte[] decodeImage(String base64) {
        if (base64 == null || base64.length() == 0) {
            return null;
        }
        try {
            byte[] bytes = Base64.getMimeDecoder().decode(base64);
            return bytes.length > 0 ? bytes : null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static int parseInt(String text, int fallback) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
    }

    static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> map = new HashMap<>();
        if (rawQuery == null) {
            return map;
        }
        for (String pair : rawQuery.split("&")) {
            if (pair.length() == 0) {
                continue;
            }
            int eq = pair.indexOf('=');
            try {
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                map.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (IOException | IllegalArgumentException e) {
                // a malformed pair is left out
            }
        }
        return map;
    }
}
