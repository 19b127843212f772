/*
 * Android Application subclass holding process-wide state: a static self-reference, public model
 * lists shared between screens, version info, a location client and a stack of open activities.
 * onCreate stores the instance first, creates the empty lists, starts the third-party SDKs (HTTP,
 * push, crash reporting, map, analytics, X5 web view) and derives versionCode from versionName.
 * Activities are pushed with addActivity and closed through the finishActivity overloads.
 * finishAllActivity and AppExit close every tracked activity and end the process.
 */
package com.cyrofen.ruifu.applicatoin;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.SDKInitializer;
import com.cyrofen.ruifu.http.CallServer;
import com.cyrofen.ruifu.model.ApplyProveMode;
import com.cyrofen.ruifu.model.AuthenticationListModel;
import com.cyrofen.ruifu.model.ListItemModel;
import com.cyrofen.ruifu.model.PersonnelModel;
import com.cyrofen.ruifu.model.PicSignItemModel;
import com.cyrofen.ruifu.model.PicSignModel;
import com.cyrofen.ruifu.model.PicSignRecordModel;
import com.cyrofen.ruifu.model.QuestionModel;
import com.cyrofen.ruifu.model.SelfProjectDataModel;
import com.cyrofen.ruifu.model.UserItemModel;
import com.cyrofen.ruifu.model.UserMessageModel;
import com.cyrofen.ruifu.utils.AppConfig;
import com.pgyersdk.crash.PgyCrashManager;
import com.tencent.smtt.sdk.QbSdk;
import com.umeng.analytics.MobclickAgent;
import com.yolanda.nohttp.NoHttp;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.Stack;

/**
 * 功能描述：全局变量
 *
 */
public class MyApplication extends Application {

    public List<QuestionModel> mQuestionModelList;
    public List<ApplyProveMode> mApplyProveModeList;
    public List<PersonnelModel> mPersonnelModelList;
    public List<ListItemModel> mListItemModelList;
    public List<UserMessageModel> mUserMessageModelList;
    public List<PicSignModel> mPicSignModelList;
    public List<PicSignItemModel> mPicSignItemModelList;
    public List<UserItemModel> mUserItemListModelList;
    public List<PicSignRecordModel> mPicSignRecordModelList;
    public List<SelfProjectDataModel> mSelfProjectDataModelList;
    public List<AuthenticationListModel> mAuthenticationListModelList;

    public String uid;
    public String versionName;
    public int versionCode;

    public String mimgPath = "";
    public LocationClient mLocationClient;
    public boolean mNetworkState;

    public boolean mIsBate = false;

    private Stack<Activity> activityStack;
    private static MyApplication mMyApplication;

    /**
     * Returns null until onCreate has run, since the field is only set there.
     */
    public static MyApplication getInstance() {
        return mMyApplication;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else in onCreate so code reached from the SDK initialisation below
        // can already call getInstance.
        mMyApplication = this;

        initList();

        AppConfig.getInstance();
        NoHttp.initialize(this);
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);            // 初始化 JPush
        PgyCrashManager.register(this);
        SDKInitializer.initialize(getApplicationContext());
        MobclickAgent.setDebugMode(true);
        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
        mLocationClient = new LocationClient(this);

        versionName = AppConfig.getInstance().getVersionName(this);

        // Drops the first character of the version name, removes the dots and parses the rest. For
        // example, "v1.2.3" gives "123" and so 123. An empty name makes substring throw, and any
        // non-digit left after the first character makes parseInt throw, which aborts onCreate.
        versionCode = Integer.parseInt(versionName.substring(1,versionName.length()).replace(".", ""));

        QbSdk.initX5Environment(getApplicationContext(),QbSdk.WebviewInitType.FIRSTUSE_AND_PRELOAD,null);
    }

    /**
     * Assigns a fresh empty ArrayList to every shared list. Calling it again discards the current
     * contents for later readers, but any code still holding an old list reference keeps the old
     * data.
     */
    public void initList() {

        mPicSignModelList = new ArrayList<>();
        mListItemModelList = new ArrayList<>();
        mQuestionModelList = new ArrayList<>();
        mApplyProveModeList = new ArrayList<>();
        mPersonnelModelList = new ArrayList<>();
        mUserMessageModelList = new ArrayList<>();
        mPicSignItemModelList = new ArrayList<>();
        mUserItemListModelList = new ArrayList<>();
        mPicSignRecordModelList = new ArrayList<>();
        mSelfProjectDataModelList = new ArrayList<>();
        mAuthenticationListModelList = new ArrayList<>();
    }

    /**
     * Push callback that only logs the outcome of a tag or alias request: 0 is success, and 6002,
     * 6003 and 6011 are logged failures. Any other code falls through the switch and is not
     * logged.
     */
    public TagAliasCallback mTagAliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int responseCode, String alias, Set<String> tags) {
            switch (responseCode) {
                case 0:
                    Log.i("TAG", "别名：" + alias + "\t" + "标签: " + tags.toString());

                    Log.i("TAG", "JPush===设置成功");
                    break;

                case 6002:
                    Log.i("TAG", "JPush===设置超时");
                    break;

                case 6003:
                    Log.i("TAG", "JPush===设置别名不合法");
                    break;

                case 6011:
                    Log.i("TAG", "JPush===10s内设置tag或alias大于10次");
                    break;
            }
        }
    };

    /**
     * The stack is created lazily here. The other stack methods use it directly, so they need at
     * least one addActivity call first.
     */
    public void addActivity(Activity activity) {
        if (activityStack == null)
            activityStack = new Stack<>();
        activityStack.add(activity);
    }

    /**
     * The top of the stack is the most recently added activity. lastElement throws
     * NoSuchElementException when the stack is empty.
     */
    public Class currentActivity() {
        Activity activity = activityStack.lastElement();
        return activity.getClass();
    }

    public void finishActivity() {
        Activity activity = activityStack.lastElement();
        finishActivity(activity);
    }

    /**
     * A null activity is ignored. Otherwise the first equal entry is removed from the stack before
     * the activity is finished.
     */
    public void finishActivity(Activity activity) {

        if (activity != null) {
            activityStack.remove(activity);
            activity.finish();
        }

    }

    /**
     * Matching uses exact class equality, so subclasses of cls are not finished. Every tracked
     * instance of cls is finished.
     */
    public void finishActivity(Class<?> cls) {
        // 先收集再关闭，避免遍历时修改栈
        List<Activity> matches = new ArrayList<>();
        for (Activity activity : activityStack) {
            if (activity.getClass().equals(cls)) {
                matches.add(activity);
            }
        }
        for (Activity activity : matches) {
            finishActivity(activity);
        }
    }

    /**
     * Finishes entries by index without removing them, so the loop bound stays valid. The stack is
     * cleared in a single step afterwards.
     */
    public void finishAllActivity() {
        int size = activityStack.size();
        for (int i = 0; i < size; i++) {
            if (activityStack.get(i) != null) {
                activityStack.get(i).finish();
            }
        }
        activityStack.clear();
        System.exit(0); // 退出程序
    }

    /**
     * Any exception from finishing or from the request queue is caught and ignored.
     */
    public void AppExit() {
        try {
            finishAllActivity();
            CallServer.getRequestInstance().cancelAll();
            CallServer.getRequestInstance().stopAll();
        } catch (Exception e) {
        }
    }

}
