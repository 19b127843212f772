/*
 * Stand-in for the game servants of the WUP servers the H5 game player (parts 003 and 005) talks
 * to, answering from its data file games.json on the WUP server stand-in:
 *   qbopenwebserver.getH5AppDesc   a game's description: engine, name, icon, orientation, the
 *                                  address of its page (served here), its main resource package
 *                                  and resource root when it has one, and the loading tips when
 *                                  the caller's are older than the data's
 *   qbopenwebserver.getH5AppRes    a resource package's newest version, zip address and MD5
 *   gamemenu.getCircleConfig       JSON in, JSON out: the topic circle's address of the game
 *   gamemenu.getH5OperateInfo      JSON in, JSON out: the game's operation menu items
 * It serves the pages of the data (the game pages and the launcher's login, pay and share pages),
 * the icons (plain coloured squares) and each resource package: a zip whose manifest lists the
 * SHA-1 of every file, signed with the stand-in's own key (made with the JDK's keytool), which is
 * not the key the player's fixed certificate names.
 */
package stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tencent.mtt.miniqb.basemodule.wup.taf.UniPacket;
import com.tencent.tbs.common.MTT.QBOpenWebH5AppDesc;
import com.tencent.tbs.common.MTT.QBOpenWebH5AppDescReq;
import com.tencent.tbs.common.MTT.QBOpenWebH5AppDescRsp;
import com.tencent.tbs.common.MTT.QBOpenWebH5AppResInfo;
import com.tencent.tbs.common.MTT.QBOpenWebH5AppResReq;
import com.tencent.tbs.common.MTT.QBOpenWebH5AppResRsp;
import com.tencent.tbs.common.MTT.QBOpenWebTips;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public final class GameServants {

    /** Return code of a game or package the data do not have. */
    public static final int RET_NO_GAME = 1;

    private static final Map<WupServer, GameServants> sInstances = new HashMap<>();

    private final WupServer mServer;
    private final JSONObject mData;
    /** "appId/resName" → the package's {version, zip path, md5} */
    private final Map<String, JSONObject> mPackages = new HashMap<>();
    /** The description requests received: "appId localResVer localTime", oldest first. */
    private final List<String> mDescRequests = new ArrayList<>();

    private GameServants(WupServer server) throws IOException {
        mServer = server;
        mData = WupServer.resource("games.json");
        JSONArray pages = mData.getJSONArray("pages");
        for (int i = 0; pages != null && i < pages.size(); i++) {
            JSONObject page = pages.getJSONObject(i);
            server.addFile(page.getString("path"), "text/html; charset=utf-8",
                    page.getString("text").getBytes(StandardCharsets.UTF_8));
        }
        JSONArray icons = mData.getJSONArray("icons");
        for (int i = 0; icons != null && i < icons.size(); i++) {
            JSONObject icon = icons.getJSONObject(i);
            server.addFile(icon.getString("path"), "image/png",
                    png(icon.getIntValue("size"), Integer.parseInt(icon.getString("color"), 16)));
        }
        JSONArray games = mData.getJSONArray("games");
        File keyStore = null;
        for (int i = 0; games != null && i < games.size(); i++) {
            JSONObject game = games.getJSONObject(i);
            JSONObject res = game.getJSONObject("res");
            if (res == null) {
                continue;
            }
            if (keyStore == null) {
                keyStore = keyStore();
            }
            for (String resName : res.keySet()) {
                JSONObject pkg = res.getJSONObject(resName);
                String appId = game.getString("appId");
                int version = pkg.getIntValue("version");
                String path = "/games/" + appId + "/" + appId + "_" + resName + "_" + version + ".zip";
                byte[] zip = signedZip(pkg.getJSONObject("files"), keyStore);
                server.addFile(path, "application/zip", zip);
                JSONObject info = new JSONObject();
                info.put("version", version);
                info.put("path", path);
                info.put("md5", md5(zip));
                mPackages.put(appId + "/" + resName, info);
            }
        }
    }

    /** The game servants of the server; the first call serves their pages, icons and packages. */
    public static synchronized GameServants of(WupServer server) throws IOException {
        GameServants servants = sInstances.get(server);
        if (servants == null) {
            servants = new GameServants(server);
            sInstances.put(server, servants);
        }
        return servants;
    }

    /** WupServer's dispatch: the server's game servants answer the packet if it is theirs. */
    static boolean answers(WupServer server, UniPacket request, UniPacket reply) {
        if (!"qbopenwebserver".equals(request.getServantName()) && !"gamemenu".equals(request.getServantName())) {
            return false;
        }
        try {
            return of(server).answer(request, reply);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The server's address of a path of the data ("/…"); other values as they are. */
    public String url(String path) {
        return mServer.absolute(path);
    }

    /** The MD5 (hex) of a resource package the stand-in serves, null if there is none. */
    public String packageMd5(String appId, String resName) {
        JSONObject info = mPackages.get(appId + "/" + resName);
        return info != null ? info.getString("md5") : null;
    }

    /** The description requests received, "appId localResVer localTime", oldest first. */
    public synchronized List<String> descRequests() {
        return new ArrayList<>(mDescRequests);
    }

    /** Answers the packet into the reply if it is for a game servant; false if it is not. */
    public boolean answer(UniPacket request, UniPacket reply) {
        String servant = request.getServantName();
        String function = request.getFuncName();
        if ("qbopenwebserver".equals(servant) && "getH5AppDesc".equals(function)) {
            QBOpenWebH5AppDescReq req = request.get("stReq");
            if (req != null) {
                synchronized (this) {
                    mDescRequests.add(req.sAppId + " " + req.iLocalResVer + " " + req.lLocalTime);
                }
            }
            reply.put("", 0);
            reply.put("stRsp", appDesc(req));
        } else if ("qbopenwebserver".equals(servant) && "getH5AppRes".equals(function)) {
            QBOpenWebH5AppResReq req = request.get("stReq");
            reply.put("", 0);
            reply.put("stRsp", appRes(req));
        } else if ("gamemenu".equals(servant) && "getCircleConfig".equals(function)) {
            reply.put("", 0);
            reply.put("rsp", circleConfig(JSON.parseObject(jsonOf(request))).toJSONString());
        } else if ("gamemenu".equals(servant) && "getH5OperateInfo".equals(function)) {
            reply.put("", 0);
            reply.put("rsp", operateInfo(JSON.parseObject(jsonOf(request))).toJSONString());
        } else {
            return false;
        }
        return true;
    }

    private static String jsonOf(UniPacket request) {
        Object req = request.get("req");
        return req instanceof String && ((String) req).trim().startsWith("{") ? (String) req : "{}";
    }

    private JSONObject game(String appId) {
        JSONArray games = mData.getJSONArray("games");
        for (int i = 0; appId != null && games != null && i < games.size(); i++) {
            if (appId.equals(games.getJSONObject(i).getString("appId"))) {
                return games.getJSONObject(i);
            }
        }
        return null;
    }

    private QBOpenWebH5AppDescRsp appDesc(QBOpenWebH5AppDescReq req) {
        QBOpenWebH5AppDescRsp rsp = new QBOpenWebH5AppDescRsp();
        JSONObject game = game(req != null ? req.sAppId : null);
        if (game == null) {
            rsp.iResult = RET_NO_GAME;
            rsp.sMessage = "no such game";
            return rsp;
        }
        QBOpenWebH5AppDesc desc = new QBOpenWebH5AppDesc();
        desc.cEngineName = (byte) game.getIntValue("engine");
        desc.sEngineName = WupServer.stringOf(game, "engineName");
        desc.cOrientation = (byte) game.getIntValue("orientation");
        desc.sAppName = WupServer.stringOf(game, "name");
        desc.sLogoUrl = url(WupServer.stringOf(game, "icon"));
        desc.sOpenUrl = url(WupServer.stringOf(game, "page"));
        desc.sAppUrl = url(WupServer.stringOf(game, "page"));
        desc.sExt = WupServer.stringOf(game, "ext");
        rsp.stH5AppDesc = desc;
        JSONObject main = mPackages.get(game.getString("appId") + "/main");
        if (main != null) {
            rsp.stMainResInfo = resInfo(main, req.iLocalResVer);
            rsp.vResRootUrl = new ArrayList<String>();
            rsp.vResRootUrl.add(url(WupServer.stringOf(game, "resRoot")));
        }
        JSONObject tips = mData.getJSONObject("tips");
        if (tips != null && req.lLocalTime < tips.getLongValue("time")) {
            QBOpenWebTips tipsInfo = new QBOpenWebTips();
            tipsInfo.vTipContent = new ArrayList<String>(tips.getJSONArray("items").toJavaList(String.class));
            tipsInfo.lLatestUpdateTime = tips.getLongValue("time");
            rsp.stTipsInfo = tipsInfo;
        }
        return rsp;
    }

    private QBOpenWebH5AppResRsp appRes(QBOpenWebH5AppResReq req) {
        QBOpenWebH5AppResRsp rsp = new QBOpenWebH5AppResRsp();
        JSONObject pkg = req != null ? mPackages.get(req.sAppId + "/" + req.sResName) : null;
        if (pkg == null) {
            rsp.iResult = RET_NO_GAME;
            return rsp;
        }
        rsp.stResInfo = resInfo(pkg, req.iLocalResVer);
        return rsp;
    }

    /** The package's newest version; the zip's address and MD5 only when the caller's is older. */
    private QBOpenWebH5AppResInfo resInfo(JSONObject pkg, int localVersion) {
        QBOpenWebH5AppResInfo info = new QBOpenWebH5AppResInfo();
        info.iNewResVer = pkg.getIntValue("version");
        if (localVersion < info.iNewResVer) {
            info.sNewResZipUrl = url(pkg.getString("path"));
            info.sNewResZipMd5 = pkg.getString("md5");
        }
        return info;
    }

    /** {"result":0,"url"} for a game with a circle, else the general circle; {"result":1} if none. */
    private JSONObject circleConfig(JSONObject req) {
        JSONObject rsp = new JSONObject();
        JSONObject game = game(req.getString("gameId"));
        String url = game != null ? game.getString("circle") : null;
        if (url == null) {
            url = mData.getString("circle");
        }
        rsp.put("result", url != null ? 0 : RET_NO_GAME);
        if (url != null) {
            rsp.put("url", url(url));
        }
        return rsp;
    }

    /** {"result":0,"md5","infojsonarry"} with the game's items still running at the caller's time. */
    private JSONObject operateInfo(JSONObject req) {
        JSONObject rsp = new JSONObject();
        JSONObject game = game(req.getString("gameid"));
        if (game == null) {
            rsp.put("result", RET_NO_GAME);
            return rsp;
        }
        long now = req.getLongValue("stampt");
        JSONArray items = new JSONArray();
        JSONArray operations = game.getJSONArray("operations");
        for (int i = 0; operations != null && i < operations.size(); i++) {
            JSONObject item = (JSONObject) operations.getJSONObject(i).clone();
            if (item.getLongValue("endStamp") > now) {
                item.put("icon", url(item.getString("icon")));
                item.put("url", url(item.getString("url")));
                items.add(item);
            }
        }
        rsp.put("result", 0);
        rsp.put("md5", md5(items.toJSONString().getBytes(StandardCharsets.UTF_8)));
        rsp.put("infojsonarry", items);
        return rsp;
    }

    // ---------------------------------------------------------------- packages

    /** A key pair and self-signed certificate of the stand-in, made with the JDK's keytool. */
    private static File keyStore() throws IOException {
        File dir = Files.createTempDirectory("gameservants").toFile();
        File store = new File(dir, "servants.p12");
        run(tool("keytool"), "-genkeypair", "-keystore", store.getPath(), "-storetype", "PKCS12",
                "-storepass", "servants", "-keypass", "servants", "-alias", "servants",
                "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=Game servants stand-in");
        store.deleteOnExit();
        dir.deleteOnExit();
        return store;
    }

    /**
     * A zip of the files (name → text) and resources.list (their names, one a line), whose
     * manifest gives each file's SHA-1, signed with the stand-in's key.
     */
    private static byte[] signedZip(JSONObject files, File keyStore) throws IOException {
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        Map<String, byte[]> contents = new java.util.LinkedHashMap<>();
        StringBuilder list = new StringBuilder();
        for (String name : files.keySet()) {
            contents.put(name, files.getString(name).getBytes(StandardCharsets.UTF_8));
            list.append(name).append('\n');
        }
        contents.put("resources.list", list.toString().getBytes(StandardCharsets.UTF_8));
        for (Map.Entry<String, byte[]> file : contents.entrySet()) {
            Attributes attributes = new Attributes();
            attributes.putValue("SHA1-Digest", sha1Base64(file.getValue()));
            manifest.getEntries().put(file.getKey(), attributes);
        }
        File zip = File.createTempFile("gamepackage", ".zip");
        try {
            JarOutputStream out = new JarOutputStream(new FileOutputStream(zip), manifest);
            try {
                for (Map.Entry<String, byte[]> file : contents.entrySet()) {
                    out.putNextEntry(new JarEntry(file.getKey()));
                    out.write(file.getValue());
                    out.closeEntry();
                }
            } finally {
                out.close();
            }
            run(tool("jarsigner"), "-keystore", keyStore.getPath(),
                    "-storetype", "PKCS12", "-storepass", "servants", "-digestalg", "SHA-256",
                    zip.getPath(), "servants");
            return Files.readAllBytes(zip.toPath());
        } finally {
            zip.delete();
        }
    }

    private static String tool(String name) {
        File bin = new File(System.getProperty("java.home"), "bin");
        File tool = new File(bin, name);
        return tool.isFile() ? tool.getPath() : name;
    }

    private static void run(String... command) throws IOException {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        byte[] output = WupServer.readAllBytes(process.getInputStream());
        try {
            if (process.waitFor() != 0) {
                throw new IOException(command[0] + " failed: " + new String(output, StandardCharsets.UTF_8));
            }
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
    }

    private static String sha1Base64(byte[] bytes) {
        try {
            return Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest(bytes));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String md5(byte[] bytes) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(bytes));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------- icons

    /** A PNG of a size × size square of one colour (0xRRGGBB). */
    static byte[] png(int size, int rgb) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < size; y++) {
            raw.write(0);
            for (int x = 0; x < size; x++) {
                raw.write((rgb >> 16) & 0xff);
                raw.write((rgb >> 8) & 0xff);
                raw.write(rgb & 0xff);
            }
        }
        ByteArrayOutputStream deflated = new ByteArrayOutputStream();
        DeflaterOutputStream deflater = new DeflaterOutputStream(deflated);
        deflater.write(raw.toByteArray());
        deflater.close();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream headerOut = new DataOutputStream(header);
        headerOut.writeInt(size);
        headerOut.writeInt(size);
        headerOut.write(new byte[] {8, 2, 0, 0, 0});
        chunk(png, "IHDR", header.toByteArray());
        chunk(png, "IDAT", deflated.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        DataOutputStream out = new DataOutputStream(png);
        out.writeInt(data.length);
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        out.write(name);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        out.writeInt((int) crc.getValue());
    }
}
