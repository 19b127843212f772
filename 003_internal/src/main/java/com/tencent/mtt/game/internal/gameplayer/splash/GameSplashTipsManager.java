/*
 * Keeps one process-wide list of splash-screen tip strings, read once from a file in the app's
 * files directory and replaced when a newer batch arrives. loadSplashTips reads the count-prefixed
 * strings into the shared list, marks it loaded and fires onTipsLoaded; later calls only fire it
 * again. saveSplashTips takes a batch only when its timestamp is newer than the stored one, swaps
 * the in-memory list under tipsLock, rewrites the file, stores the timestamp and fires
 * onTipsUpdate. getSplashTips hands out a shuffled copy instead of the shared list.
 */
package com.tencent.mtt.game.internal.gameplayer.splash;

import android.content.Context;

import com.tencent.mtt.miniqb.basemodule.utils.FileUtils;
import com.tencent.mtt.game.export.utils.GameStaticUtils;
import com.tencent.mtt.game.internal.gameplayer.disk.GameSettingManager;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class GameSplashTipsManager {

    /**
     * Callbacks run on whichever thread calls loadSplashTips or saveSplashTips, because both
     * notify listeners in a direct loop.
     */
    public static interface ISplashTipsUpdateListener {

        public void onTipsLoaded();

        public void onTipsUpdate();
    }

    //成员
    private static GameSplashTipsManager instance = null;
    /**
     * Lets getSplashTips copy the list only before or after the clear-and-refill in
     * saveSplashTips, never in between.
     */
    private Object tipsLock = new Object();
    private List<String> tips = Collections.synchronizedList(new ArrayList());
    /**
     * Set once a read has been tried, even a failed one, so a missing or damaged file is not read
     * again.
     */
    private boolean tipsLoaded = false;
    /**
     * A HashSet, so registering the same listener twice still gets it only one call per
     * notification.
     */
    private Set<ISplashTipsUpdateListener> listeners = Collections.synchronizedSet(new HashSet());

    //私有构造
    private GameSplashTipsManager() {

    }

    /** A copy taken under the set's lock, so listeners can come and go while it is walked. */
    private List<ISplashTipsUpdateListener> listenersSnapshot() {
        synchronized (listeners) {
            return new ArrayList<ISplashTipsUpdateListener>(listeners);
        }
    }

    //私有通知方法
    private void notifyTipsUpdated() {
        if (listeners != null) {
            Iterator it = listenersSnapshot().iterator();
            while (it.hasNext()) {
                ISplashTipsUpdateListener listener = (ISplashTipsUpdateListener) it.next();
                listener.onTipsUpdate();
            }
        }
    }

    /**
     * Format is an int count followed by that many writeUTF strings; nulls are written as empty
     * strings so the count still matches. A null or empty list returns early and leaves the old
     * file in place.
     */
    private void saveTipsToFile(ArrayList<String> tips) {
        if (tips == null || tips.size() <= 0) {
            return;
        }

        Context context = GameStaticUtils.getApplicationContext();
        File dir = FileUtils.getFilesDir(context);
        String filename = dir.getAbsolutePath() + File.separator + "x5_game_tips.dat";

        File file = new File(filename);

        DataOutputStream dos = null;
        try {
            // Starts from a new empty file so nothing from the previous list remains.
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();

            dos = new DataOutputStream(FileUtils.openOutputStream(file));
            dos.writeInt(tips.size());
            for (String str : tips) {
                if (str == null) {
                    str = "";
                }
                dos.writeUTF(str);
            }
        } catch (Throwable e) {

        } finally {
            if (dos != null) {
                try {
                    dos.close();
                    dos.flush();
                } catch (IOException e1) {

                }
            }
        }
    }

    // 通知Tips加载OK
    private void notifyTipsLoaded() {
        if (listeners != null) {
            Iterator it = listenersSnapshot().iterator();
            while (it.hasNext()) {
                ISplashTipsUpdateListener listener = (ISplashTipsUpdateListener) it.next();
                listener.onTipsLoaded();
            }
        }
    }

    // 单例获取入口
    public static synchronized GameSplashTipsManager getInstance() {
        if (instance == null) {
            instance = new GameSplashTipsManager();
        }
        return instance;
    }

    /**
     * 注册监听者
     */
    public void addListener(ISplashTipsUpdateListener listener) {
        listeners.add(listener);
    }

    /**
     * 返回当前启动页面的Tips列表
     */
    public ArrayList<String> getSplashTips() {
        // Copied and shuffled under tipsLock, so each call gets a fresh random order and may
        // change the result freely.
        ArrayList<String> ret = new ArrayList<String>();
        synchronized (tipsLock) {
            ret.addAll(this.tips);
            Collections.shuffle(ret);
        }
        return ret;
    }

    /**
     * 返回Tips时间戳
     */
    public long getSplashTipsTimeStamp() {
        return GameSettingManager.getInstance().getSplashTipsTimeStamp();
    }

    // 初始化
    public void load() {
        loadSplashTips();
    }

    // 加载Tips
    public synchronized void loadSplashTips() {
        // Runs under the instance lock, so a load and a save never overlap, and only the first
        // load reads the file.
        if (tipsLoaded) {
            notifyTipsLoaded();
        } else {
            // 加载
            if (tips == null) {
                tips = Collections.synchronizedList(new ArrayList());
            }
            Context context = GameStaticUtils.getApplicationContext();
            File dir = FileUtils.getFilesDir(context);
            String filename = dir.getAbsolutePath() + File.separator + "x5_game_tips.dat";
            File file = new File(filename);

            DataInputStream dis = null;
            try {
                // Reads back the saveTipsToFile format. A missing file or short read throws and is
                // swallowed, and strings read before the failure stay, e.g. count 3 with only 2
                // strings present leaves 2 tips.
                dis = new DataInputStream(FileUtils.openInputStream(file));

                int n = dis.readInt();
                for (int i = 0; i < n; ++i) {
                    String str = dis.readUTF();
                    this.tips.add(str);
                }
            } catch (Exception e) {
            } finally {
                if (dis != null) {
                    try {
                        dis.close();
                    } catch (IOException e) {
                    }
                }
            }

            tipsLoaded = true;
            notifyTipsLoaded();
        }
    }

    /**
     * 取消注册监听者
     */
    public void removeListener(ISplashTipsUpdateListener listener) {
        listeners.remove(listener);
    }

    /**
     * 保存启动页面的Tips列表
     */
    public synchronized void saveSplashTips(ArrayList<String> tips, long timeStamp) {
        // Strictly greater: with 100 stored, a batch stamped 100 is ignored and one stamped 101
        // replaces the tips.
        if (timeStamp > getSplashTipsTimeStamp()) {
            synchronized (tipsLock) {
                this.tips.clear();
                this.tips.addAll(tips);

                // 保存到文件,不判断是否成功
                saveTipsToFile(tips);
            }
            // The timestamp is stored and listeners are told only after the lock is released.
            GameSettingManager.getInstance().setSplashTipsTimeStamp(timeStamp);
            notifyTipsUpdated();
        }
    }
}
