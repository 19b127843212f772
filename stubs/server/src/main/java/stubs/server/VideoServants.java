/*
 * Stand-in for the video player's servants of the WUP servers (part 004), answering from its data
 * file videos.json on the WUP server stand-in:
 *   videorecom.getPlayerRecomData   the recommendation settings of a playback: the address of the
 *                                   recommendation page (served here) and the panels switched on
 *                                   (0 pause ad, 1 end-of-video pages, 4 bottom float bar) with
 *                                   how often each may show
 *   PushWeb.getTemplateData         the items of a push template (the bottom-bar ad, the banner):
 *                                   JSON text with title, link and picture, and the item's UI id;
 *                                   a template the data do not have answers RET_NO_TEMPLATE
 * It serves the video files of the data (bytes from a seed, with byte ranges), the pages (a
 * page with one video, one with two, one with none, the recommendation page, the ad pages) and
 * the ad pictures (plain coloured squares). Paths of the data ("/…") are answered as addresses of
 * this server.
 */
package stubs.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tencent.mtt.miniqb.basemodule.wup.taf.UniPacket;
import com.tencent.tbs.common.MTT.PWItemData;
import com.tencent.tbs.common.MTT.PWTemplateReq;
import com.tencent.tbs.common.MTT.PWTemplateRsp;
import com.tencent.tbs.common.MTT.PlayerRecomData;
import com.tencent.tbs.common.MTT.PlayerRecomDataReq;
import com.tencent.tbs.common.MTT.PlayerRecommDataRsp;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public final class VideoServants {

    /** Return code of a template the data do not have. */
    public static final int RET_NO_TEMPLATE = 1;

    private static final Map<WupServer, VideoServants> sInstances = new HashMap<>();

    private final WupServer mServer;
    private final JSONObject mData;
    private final List<PlayerRecomDataReq> mRecomRequests = new ArrayList<>();
    private final List<PWTemplateReq> mTemplateRequests = new ArrayList<>();

    private VideoServants(WupServer server) throws IOException {
        mServer = server;
        mData = WupServer.resource("videos.json");
        JSONArray videos = mData.getJSONArray("videos");
        for (int i = 0; videos != null && i < videos.size(); i++) {
            JSONObject video = videos.getJSONObject(i);
            byte[] bytes = new byte[video.getIntValue("size")];
            new Random(video.getLongValue("seed")).nextBytes(bytes);
            server.addFile(video.getString("path"), "video/mp4", bytes);
        }
        JSONArray images = mData.getJSONArray("images");
        for (int i = 0; images != null && i < images.size(); i++) {
            JSONObject image = images.getJSONObject(i);
            server.addFile(image.getString("path"), "image/png",
                    GameServants.png(image.getIntValue("size"), Integer.parseInt(image.getString("color"), 16)));
        }
        JSONArray pages = mData.getJSONArray("pages");
        for (int i = 0; pages != null && i < pages.size(); i++) {
            JSONObject page = pages.getJSONObject(i);
            server.addFile(page.getString("path"), "text/html; charset=utf-8",
                    page.getString("text").getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The video servants of the server; the first call serves their videos, pages and pictures. */
    public static synchronized VideoServants of(WupServer server) throws IOException {
        VideoServants servants = sInstances.get(server);
        if (servants == null) {
            servants = new VideoServants(server);
            sInstances.put(server, servants);
        }
        return servants;
    }

    /** WupServer's dispatch: the server's video servants answer the packet if it is theirs. */
    static boolean answers(WupServer server, UniPacket request, UniPacket reply) {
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

    /** The recommendation requests received, oldest first. */
    public synchronized List<PlayerRecomDataReq> recomRequests() {
        return new ArrayList<>(mRecomRequests);
    }

    /** The template requests received, oldest first. */
    public synchronized List<PWTemplateReq> templateRequests() {
        return new ArrayList<>(mTemplateRequests);
    }

    boolean answer(UniPacket request, UniPacket reply) {
        String servant = request.getServantName();
        String function = request.getFuncName();
        if ("videorecom".equals(servant) && "getPlayerRecomData".equals(function)) {
            PlayerRecomDataReq req = request.get("req");
            if (req == null) {
                reply.put("", WupServer.RET_NO_FUNCTION);
                return true;
            }
            synchronized (this) {
                mRecomRequests.add(req);
            }
            reply.put("", 0);
            reply.put("rsp", recom());
            return true;
        }
        if ("PushWeb".equals(servant) && "getTemplateData".equals(function)) {
            PWTemplateReq req = request.get("req");
            if (req == null) {
                reply.put("", WupServer.RET_NO_FUNCTION);
                return true;
            }
            synchronized (this) {
                mTemplateRequests.add(req);
            }
            JSONArray items = mData.getJSONObject("templates").getJSONArray(String.valueOf(req.iTemplateId));
            if (items == null) {
                reply.put("", RET_NO_TEMPLATE);
                return true;
            }
            reply.put("", 0);
            reply.put("rsp", template(items));
            return true;
        }
        return false;
    }

    private PlayerRecommDataRsp recom() {
        JSONObject recom = mData.getJSONObject("recom");
        PlayerRecommDataRsp rsp = new PlayerRecommDataRsp();
        rsp.sVideoRecomUrl = url(recom.getString("url"));
        rsp.vPlayerRecomData = new ArrayList<>();
        JSONArray panels = recom.getJSONArray("panels");
        for (int i = 0; panels != null && i < panels.size(); i++) {
            PlayerRecomData data = new PlayerRecomData();
            data.ePlayerType = panels.getJSONObject(i).getIntValue("type");
            data.nShowTimes = panels.getJSONObject(i).getIntValue("showTimes");
            rsp.vPlayerRecomData.add(data);
        }
        return rsp;
    }

    /** The template's items; the links and pictures of their data as this server's addresses. */
    private PWTemplateRsp template(JSONArray items) {
        PWTemplateRsp rsp = new PWTemplateRsp();
        rsp.vItemListData = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            JSONObject item = items.getJSONObject(i);
            JSONObject data = (JSONObject) item.getJSONObject("data").clone();
            data.put("href", url(data.getString("href")));
            JSONArray pictures = new JSONArray();
            JSONArray given = data.getJSONArray("picUrl");
            for (int j = 0; given != null && j < given.size(); j++) {
                pictures.add(url(given.getString(j)));
            }
            data.put("picUrl", pictures);
            PWItemData itemData = new PWItemData();
            itemData.sData = data.toJSONString();
            itemData.iUiId = item.getLongValue("uiId");
            rsp.vItemListData.add(itemData);
        }
        return rsp;
    }
}
