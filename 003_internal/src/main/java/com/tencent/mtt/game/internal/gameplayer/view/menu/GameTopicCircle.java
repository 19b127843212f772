/*
 * Singleton that asks GameMenuDataManager for the topic-circle configuration and opens the
 * resulting page in the running game's player. getCircleConfig builds a request from the source,
 * gameId and channel fields and passes in a callback. That callback turns the result into a JSON
 * string and feeds it back into getCircleConfigCallback on the same instance.
 * getCircleConfigCallback adds tracking query parameters before the URL's '#' fragment and hands
 * the URL to the player's client. setGamePlayer must run before any result arrives, because the
 * callback path uses gamePlayer without a null check.
 */
package com.tencent.mtt.game.internal.gameplayer.view.menu;

import android.webkit.ValueCallback;
import android.widget.Toast;

import com.tencent.mtt.game.internal.gameplayer.GamePlayer;
import com.tencent.mtt.game.internal.gameplayer.utils.ThreadUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 话题圈
 */
public class GameTopicCircle {

    /**
     * Created lazily by getInstance with no synchronization, so the singleton should be first
     * reached from one thread.
     */
    private static GameTopicCircle instance;
    private static String tag = GameTopicCircle.class.getSimpleName();
    private GamePlayer gamePlayer;
    private static String source = "GamePlayer";
    private static String channel = "011";
    private static String channelId = "20";
    /**
     * Static and shared by every caller; it stays null until setGameId runs, and that null value
     * goes into both the request and the gameId URL parameter.
     */
    private static String gameId = null;

    private GameTopicCircle() {
    }

    public static GameTopicCircle getInstance() {

        if (instance == null) {
            instance = new GameTopicCircle();
        }

        return instance;
    }

    /**
     * 请求话题圈配置，结果交给getCircleConfigCallback处理
     */
    public void getCircleConfig() {
        JSONObject gameinfo = new JSONObject();
        try {
            gameinfo.put("source", source);
            gameinfo.put("gameId", gameId);
            gameinfo.put("channel", channel);
        } catch (JSONException e) {
        }
        // Converts the manager's result to JSON and re-enters through the singleton; any exception
        // here, such as a null result, is swallowed, so no page is opened.
        ValueCallback<GameMenuDataManager.CircleTopicResult> callback = new ValueCallback<GameMenuDataManager.CircleTopicResult>() {

            @Override
            public void onReceiveValue(GameMenuDataManager.CircleTopicResult result) {
                handleResult(result);
            }

            public void handleResult(GameMenuDataManager.CircleTopicResult result) {
                try {
                    JSONObject outputJson = result.composeJSON();
                    GameTopicCircle.getInstance().getCircleConfigCallback(outputJson.toString());

                } catch (java.lang.Exception e) {
                }
            }
        };
        GameMenuDataManager.getInstance().getCircleConfig(gameinfo.toString(), callback);
    }

    /**
     * Both "result" and "url" are required: if either is missing or malformed, a JSONException
     * reaches the catch and a long toast is shown on the UI thread instead of opening a page.
     * Example with ret 0, url "page#t" and gameId "7": the URL becomes
     * "page?from=011&ch=20&gameId=7#t". With any other ret the gameId parameter is left out.
     */
    public void getCircleConfigCallback(String config) {
        String url = "";
        int ret = 0;
        try {
            JSONObject json = new JSONObject(config);
            ret = json.getInt("result");
            url = json.getString("url");
            int posi = url.indexOf("#");
            // An empty URL, or one without '#', still calls doOpenUrl, but with an empty string
            // rather than the received URL.
            if (url.length() == 0 || posi == -1) {
                gamePlayer.getGamePlayerClient().doOpenUrl("", gamePlayer.getRunningGame());
            } else {

                //携带gameid
                if (ret == 0) {
                    url = (url.substring(0, posi) + "?from=" + channel + "&ch=" + channelId + "&gameId=" + gameId + url.substring(posi, url
                            .length()));
                } else {
                    url = (url.substring(0, posi) + "?from=" + channel + "&ch=" + channelId + url.substring(posi, url.length()));
                }


                gamePlayer.getGamePlayerClient().doOpenUrl(url, gamePlayer.getRunningGame());
            }
        } catch (JSONException e) {
            // The toast is skipped when the player has no context; it is posted to the UI thread
            // because this callback may run on another thread.
            if (gamePlayer.getContext() != null) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(gamePlayer.getContext(), "网络异常", Toast.LENGTH_LONG).show();
                        return;
                    }
                });
            }
        }
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public void setGamePlayer(GamePlayer gameplayer) {
        this.gamePlayer = gameplayer;
    }
}
