/*
 * Stand-in for the WUP servers the mini browser (part 002) and the web engine core talk to: a
 * small working replacement on 127.0.0.1 with a free port. It takes WUP packets POSTed at any
 * path, decodes them with the project's own JCE classes, and answers by servant and function from
 * its data file wup.json:
 *   Security.doSecurityReqest          a security level for the URL asked about ("security" rules;
 *                                      for a file, its check result and safe alternative)
 *   appdistribution.reportApkInfo      keeps the report (reports())
 *   *.getAssociationalWords            the words that begin with the typed text ("associationalWords")
 *   idcenter4client, qbgamecenter*     the game centre's sign-in (GameCenterServants, gamecenter.json)
 *   qbopenwebserver, gamemenu          games' descriptions, resource packages, topic circle and menu
 *                                      items (GameServants, games.json)
 *   videorecom, PushWeb                the video player's recommendation settings and ad templates
 *                                      (VideoServants, videos.json)
 * Any other function is answered with return code -1. It also serves the files of the data file
 * (and those added with addFile) at their paths, with byte ranges, for downloads; a file's "rate"
 * slows its answers to that many bytes a second, and dropOnce cuts the next answer short.
 * Runs and tests point the host stand-in (SmttServiceImpl.WUP_SERVER) and NetworkUtils at url().
 */
package stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.tencent.mtt.miniqb.basemodule.MTT.ApkInfoReportReq;
import com.tencent.mtt.miniqb.basemodule.MTT.AssociationalReq;
import com.tencent.mtt.miniqb.basemodule.MTT.AssociationalRsp;
import com.tencent.mtt.miniqb.basemodule.MTT.AssociationalWordInfo;
import com.tencent.mtt.miniqb.basemodule.MTT.BrokerSecurityRequest;
import com.tencent.mtt.miniqb.basemodule.MTT.BrokerSecurityResponse;
import com.tencent.mtt.miniqb.basemodule.MTT.SoftAnalyseInfo;
import com.tencent.mtt.miniqb.basemodule.wup.taf.JceOutputStream;
import com.tencent.mtt.miniqb.basemodule.wup.taf.UniPacket;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public final class WupServer {

    /** The return code of a function the server does not have. */
    public static final int RET_NO_FUNCTION = -1;

    private final LoopbackHttpServer mServer;
    private final JSONObject mData;
    /** path → {content type, bytes} */
    private final Map<String, Object[]> mFiles = new HashMap<>();
    private final List<ApkInfoReportReq> mReports = new ArrayList<>();
    private final List<String> mCalls = new ArrayList<>();
    /** path → bytes a second of each answer ("rate" in the data file) */
    private final Map<String, Integer> mRates = new HashMap<>();
    /** path → the byte at which the next answer covering it is cut off (dropOnce) */
    private final Map<String, Integer> mDrops = new HashMap<>();
    private final GameCenterServants mGameCenter = GameCenterServants.load();

    private WupServer(JSONObject data) throws IOException {
        mData = data;
        JSONArray files = data.getJSONArray("files");
        if (files != null) {
            for (int i = 0; i < files.size(); i++) {
                JSONObject file = files.getJSONObject(i);
                byte[] bytes;
                if (file.containsKey("text")) {
                    bytes = file.getString("text").getBytes(StandardCharsets.UTF_8);
                } else {
                    bytes = new byte[file.getIntValue("size")];
                    new Random(file.getLongValue("seed")).nextBytes(bytes);
                }
                mFiles.put(file.getString("path"), new Object[] {file.getString("type"), bytes});
                if (file.getIntValue("rate") > 0) {
                    mRates.put(file.getString("path"), file.getIntValue("rate"));
                }
            }
        }
        mServer = new LoopbackHttpServer(new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
    }

    /** Starts a server with the class path resource /server/wup.json as its data. */
    public static WupServer start() throws IOException {
        return new WupServer(resource("wup.json"));
    }

    /** Starts a server with the given data file. */
    public static WupServer start(File data) throws IOException {
        return new WupServer(JSON.parseObject(readAll(new FileInputStream(data))));
    }

    /** The server's address, http://127.0.0.1:PORT, without a trailing slash. */
    public String url() {
        return mServer.url();
    }

    public void stop() {
        mServer.stop();
    }

    /** Serves the bytes at the path (from now on). */
    public synchronized void addFile(String path, String contentType, byte[] bytes) {
        mFiles.put(path, new Object[] {contentType, bytes});
    }

    /** The next answer for the path that covers byte at sends the bytes before it, then drops the connection. */
    public synchronized void dropOnce(String path, int at) {
        mDrops.put(path, at);
    }

    /** The APK reports received, oldest first. */
    public synchronized List<ApkInfoReportReq> reports() {
        return new ArrayList<>(mReports);
    }

    /** The game centre's servants (idcenter4client, qbgamecenter, qbgamecentersandbox). */
    public GameCenterServants gameCenter() {
        return mGameCenter;
    }

    /** "servant.function" of every packet received, oldest first. */
    public synchronized List<String> calls() {
        return new ArrayList<>(mCalls);
    }

    public static void main(String[] args) throws Exception {
        WupServer server = args.length > 0 ? start(new File(args[0])) : start();
        System.out.println(server.url());
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- HTTP

    private void serve(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        if ("POST".equals(method)) {
            byte[] body = readAllBytes(exchange.getRequestBody());
            byte[] reply;
            try {
                reply = answer(body);
            } catch (RuntimeException e) {
                Backend.send(exchange, 400, ("bad packet: " + e).getBytes(StandardCharsets.UTF_8));
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
            Backend.send(exchange, 200, reply);
            return;
        }
        Object[] file;
        synchronized (this) {
            file = mFiles.get(exchange.getRequestURI().getPath());
        }
        if (file == null || !("GET".equals(method) || "HEAD".equals(method))) {
            Backend.send(exchange, 404, "Not Found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        sendFile(exchange, (String) file[0], (byte[]) file[1]);
    }

    private void sendFile(HttpExchange exchange, String type, byte[] bytes) throws IOException {
        int from = 0;
        int to = bytes.length - 1;
        int code = 200;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            String[] parts = range.substring(6).split("-", -1);
            try {
                if (parts[0].trim().length() == 0) {
                    // a suffix range: the last n bytes
                    from = Math.max(0, bytes.length - Integer.parseInt(parts[1].trim()));
                } else {
                    from = Integer.parseInt(parts[0].trim());
                    if (parts.length > 1 && parts[1].trim().length() > 0) {
                        to = Math.min(to, Integer.parseInt(parts[1].trim()));
                    }
                }
            } catch (NumberFormatException e) {
                from = bytes.length;
            }
            if (from >= bytes.length || from > to) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + bytes.length);
                Backend.send(exchange, 416, new byte[0]);
                return;
            }
            code = 206;
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length);
        }
        String path = exchange.getRequestURI().getPath();
        exchange.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        exchange.getResponseHeaders().set("Content-Disposition",
                "attachment; filename=\"" + path.substring(path.lastIndexOf('/') + 1) + "\"");
        byte[] part = new byte[to - from + 1];
        System.arraycopy(bytes, from, part, 0, part.length);
        if ("HEAD".equals(exchange.getRequestMethod())) {
            // a HEAD answer still tells the size
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(part.length));
        }
        int rate;
        int drop = -1;
        synchronized (this) {
            rate = mRates.containsKey(path) ? mRates.get(path) : 0;
            Integer at = mDrops.get(path);
            if (at != null && at > from && at <= to && !"HEAD".equals(exchange.getRequestMethod())) {
                drop = mDrops.remove(path) - from;
            }
        }
        if ((rate <= 0 && drop < 0) || "HEAD".equals(exchange.getRequestMethod())) {
            Backend.send(exchange, code, part);
            return;
        }
        exchange.sendResponseHeaders(code, part.length);
        OutputStream out = exchange.getResponseBody();
        int end = drop >= 0 ? drop : part.length;
        for (int off = 0; off < end; off += 8192) {
            out.write(part, off, Math.min(8192, end - off));
            out.flush();
            if (rate > 0) {
                try {
                    Thread.sleep(8192L * 1000 / rate);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
        // fewer bytes than announced: closing drops the connection
        out.close();
    }

    // ---------------------------------------------------------------- WUP

    /** Decodes the request packet and encodes the answer packet. */
    private byte[] answer(byte[] body) {
        UniPacket request = new UniPacket();
        request.setEncodeName("UTF-8");
        request.decode(body);
        String servant = request.getServantName();
        String function = request.getFuncName();
        synchronized (this) {
            mCalls.add(servant + "." + function);
        }

        UniPacket reply = new UniPacket();
        reply.setEncodeName("UTF-8");
        reply.setRequestId(request.getRequestId());
        reply.setServantName(servant);
        reply.setFuncName(function);
        if ("Security".equals(servant) && "doSecurityReqest".equals(function)) {
            BrokerSecurityRequest req = request.get("stReq");
            reply.put("", 0);
            reply.put("stResp", security(req != null ? req.strUrl : null, req != null ? req.cType : 0));
        } else if ("appdistribution".equals(servant) && "reportApkInfo".equals(function)) {
            ApkInfoReportReq req = request.get("req");
            if (req != null) {
                synchronized (this) {
                    mReports.add(req);
                }
            }
            reply.put("", req != null ? 0 : RET_NO_FUNCTION);
        } else if (GameCenterServants.serves(servant)) {
            mGameCenter.answer(servant, function, request, reply);
        } else if (GameServants.answers(this, request, reply)) {
            // a game servant (qbopenwebserver, gamemenu) has answered
        } else if (VideoServants.answers(this, request, reply)) {
            // a video servant (videorecom, PushWeb) has answered
        } else if ("getAssociationalWords".equals(function)) {
            AssociationalReq req = request.get("req");
            reply.put("", 0);
            reply.put("rsp", associationalWords(req != null ? req.sKeyWord : "", req != null ? req.iNum : 0));
        } else {
            reply.put("", RET_NO_FUNCTION);
        }
        return reply.encode();
    }

    /**
     * The first "security" rule whose host (and path prefix, if any) the URL has; none: unknown.
     * A file check (cType other than 0) gets its description as an encoded SoftAnalyseInfo whose
     * safeTypeID is the rule's "safeType" (0 unknown, 1 and 2 safe, 3 high risk), and the rule's
     * package fields (the safe alternative of an APK).
     */
    private BrokerSecurityResponse security(String url, byte cType) {
        BrokerSecurityResponse rsp = new BrokerSecurityResponse();
        if (url == null) {
            return rsp;
        }
        String host = "";
        String path = "";
        try {
            URI uri = URI.create(url.trim());
            host = uri.getHost() != null ? uri.getHost().toLowerCase(Locale.ROOT) : "";
            path = uri.getRawPath() != null ? uri.getRawPath() : "";
        } catch (IllegalArgumentException e) {
            return rsp;
        }
        JSONArray rules = mData.getJSONArray("security");
        for (int i = 0; rules != null && i < rules.size(); i++) {
            JSONObject rule = rules.getJSONObject(i);
            String ruleHost = rule.getString("host").toLowerCase(Locale.ROOT);
            String rulePath = rule.getString("path");
            boolean hostMatches = host.equals(ruleHost) || host.endsWith("." + ruleHost);
            if (hostMatches && (rulePath == null || path.startsWith(rulePath))) {
                rsp.iSecurityLevel = rule.getIntValue("level");
                rsp.strSecurityType = stringOf(rule, "type");
                String description = rule.getString("description");
                rsp.vDetailDescription = description != null ? description.getBytes(StandardCharsets.UTF_8) : null;
                rsp.strSiteDesc = stringOf(rule, "siteDesc");
                rsp.strApkUrl = absolute(stringOf(rule, "apkUrl"));
                if (cType != 0) {
                    SoftAnalyseInfo info = new SoftAnalyseInfo();
                    info.safeTypeID = rule.getIntValue("safeType");
                    info.safeTypeDesc = rsp.strSecurityType;
                    info.checkAdvise = rsp.strSiteDesc;
                    info.checkDesc = description != null ? description : "";
                    JceOutputStream out = new JceOutputStream();
                    out.setServerEncoding("UTF-8");
                    info.writeTo(out);
                    rsp.vDetailDescription = out.toByteArray();
                    rsp.iPkgType = rule.getIntValue("pkgType");
                    rsp.strAppPkgName = stringOf(rule, "pkgName");
                    rsp.appName = stringOf(rule, "appName");
                    rsp.iPkgSize = rule.getLongValue("pkgSize");
                }
                return rsp;
            }
        }
        return rsp;
    }

    /** The words of the data that begin with the typed text (case ignored), at most num when num > 0. */
    private AssociationalRsp associationalWords(String keyWord, int num) {
        AssociationalRsp rsp = new AssociationalRsp();
        rsp.sKeyWord = keyWord != null ? keyWord : "";
        rsp.vAssociationalWordsList = new ArrayList<>();
        rsp.vAssociationalBottomList = new ArrayList<>();
        String typed = rsp.sKeyWord.trim().toLowerCase(Locale.ROOT);
        JSONArray words = mData.getJSONArray("associationalWords");
        for (int i = 0; typed.length() > 0 && words != null && i < words.size(); i++) {
            if (num > 0 && rsp.vAssociationalWordsList.size() >= num) {
                break;
            }
            JSONObject word = words.getJSONObject(i);
            String name = word.getString("word");
            if (name != null && name.toLowerCase(Locale.ROOT).startsWith(typed)) {
                AssociationalWordInfo info = new AssociationalWordInfo();
                info.sAssociationalWordName = name;
                info.sUrl = absolute(stringOf(word, "url"));
                info.iPriority = i;
                rsp.vAssociationalWordsList.add(info);
            }
        }
        return rsp;
    }

    /** A path of this server ("/…") as a full URL; other values (null too) as they are. */
    String absolute(String url) {
        return url != null && url.startsWith("/") ? url() + url : url;
    }

    static String stringOf(JSONObject object, String key) {
        String value = object.getString(key);
        return value != null ? value : "";
    }

    /** The JSON of the class path resource /server/NAME. */
    static JSONObject resource(String name) throws IOException {
        InputStream in = WupServer.class.getResourceAsStream("/server/" + name);
        if (in == null) {
            throw new IOException("resource /server/" + name + " not found");
        }
        return JSON.parseObject(readAll(in));
    }

    static String readAll(InputStream in) throws IOException {
        return new String(readAllBytes(in), StandardCharsets.UTF_8);
    }

    static byte[] readAllBytes(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
