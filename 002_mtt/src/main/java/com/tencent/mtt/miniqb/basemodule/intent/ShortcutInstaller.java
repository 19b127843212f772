package com.tencent.mtt.miniqb.basemodule.intent;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.mtt.miniqb.basemodule.settings.PublicSettingManager;
import com.tencent.mtt.miniqb.basemodule.ui.MttToaster;
import com.tencent.mtt.miniqb.basemodule.utils.DeviceUtils;
import com.tencent.mtt.miniqb.basemodule.utils.SignatureUtil;
import com.tencent.mtt.miniqb.basemodule.utils.StringUtils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 安装桌面快捷方式的工具类
 */
@SuppressLint("NewApi")
public class ShortcutInstaller
{
    static final int CREATE_FROM_OTHER = 0;
    static final int CREATE_FROM_CMD = 1;
    private static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";
    private static final String ACTION_UNINSTALL_SHORTCUT = "com.android.launcher.action.UNINSTALL_SHORTCUT";
    /**
     * Sent as false so launchers that honor this extra skip adding a second copy of the same
     * shortcut.
     */
    private static final String EXTRA_SHORTCUT_DUPLICATE = "duplicate";
    /**
     * Action of the shortcut's launch intent when the standard browser package is installed.
     */
    public static final String ACTION_SHORT_CUT = "com.tencent.QQBrowser.action.SHORTCUT";
	public static final String EXTRA_SHORTCUT_TYPE = "shortcut_type";
	/**
	 * Value stored under the "from" extra on mini-QB shortcut intents, so the launched activity
	 * can tell it came from a desktop icon.
	 */
	public static final String SHORT_CUT_FROM = "shorticon";
    private static String TAG = "ShortcutInstaller";
    /**
     * Cached launcher icon edge length in pixels; -1 means not computed yet, and prepareIcon fills
     * it on first use.
     */
    private static int sShortCutIconSize = -1;

    /**
     * 添加小qb的快捷方式
     */
    public static void createMiniQBShortCut(Context cx, String title,
            String url, Bitmap iconData)
    {
        // Runs on the calling thread; the runnable builds the mini-QB launch intent and installs
        // it without a toast.
        Runnable oneRunnable = new createMiniQBRunnable(cx, title, url, iconData);
        oneRunnable.run();
    }

    /**
     * 判断小QB是否已有快捷方式
     */
    public static boolean isMiniQBShortCutExist(Context cx, String url)
    {
        // True only if some launcher favorites row has an intent string containing url as a
        // substring; it is false when the launcher provider can't be read.
        boolean[] res = isShortcutExists(cx, new String[]{url});
        if (res != null && res.length >= 1){
            return res[0];
        }
        return false;
    }

    /**
     * 删除灵狐的某个快捷方式
     */
    public static void delteMiniQBShortCut(Context cx, String url, String shortCutTitle)
    {
        // The empty-url default and the data URI below are built the same way as in
        // createMiniQBRunnable.run, so the uninstall intent matches the one that was installed.
        if (StringUtils.isEmpty(url)) {
            url = "miniqb://home";
        }
        Intent i = new Intent();
        i.setClass(cx, cx.getClass());
        i.setData(Uri.parse("mttbrowser://miniqb/ch=icon?url=" + url));
        i.putExtra("from", SHORT_CUT_FROM);
        // createShortcutIntent also sets this package on installed intents, so the same is done
        // here to keep the two intents equal.
        i.setPackage(cx.getApplicationContext().getPackageName());
        deleteShortCut(cx, shortCutTitle, i);
    }

    /**
     * 创建快捷方式
     *
     * @param cx   Context
     * @param url   Url
     * @param title Title
     */
    public static void createShortcutIntent(Context cx, String url, String title, Bitmap icon)
    {
        createShortcutIntent(cx, url, title, icon, -1, true);
    }

    /**
     * 返回手机桌面已存在的快捷方式列表
     *
     * @param urlRegex 可按照需求过滤
     */
    public static String[] getInstalledShortcut(Context cx, String urlRegex)
    {
        // urlRegex is matched with String.contains, not as a regular expression; exceptions are
        // swallowed, and the rows collected up to that point are returned.
        Cursor cursor = null;
        ArrayList<String> result = new ArrayList<String>();
        String homePkg = getDefaultHomePkgName(cx);
        // An empty default means no single default home resolved, so running tasks are tried; that
        // fallback may return null, which makes the URI lookup fail.
        if (TextUtils.isEmpty(homePkg)){
            homePkg = getRunningHomePackage(cx);
        }

        try
        {
            // A null URI means no launcher provider was found, and the result stays an empty
            // array.
            Uri uri = getLauncherProvicerUri(cx, homePkg);

            if (uri != null)
            {
                // Only the "intent" column is read; each value is the launcher's serialized form
                // of a shortcut's launch intent.
                cursor = cx.getContentResolver().query(uri, new String[]{"intent"},
                        null, null, null);

                if (cursor != null && cursor.moveToFirst())
                {

                    do
                    {
                        String intent = cursor.getString(0);
                        if (intent != null && intent.contains(urlRegex))
                        {
                            result.add(intent);
                        }
                    } while (cursor.moveToNext());
                }
            }

        } catch (Exception e)
        {

        } finally
        {
            if (cursor != null)
                cursor.close();
        }
        return result.toArray(new String[result.size()]);
    }

    /**
     * 判断多个快捷方式是否已经存在
     *
     * @param urlRegx 快捷方式的intent URL，如果是灵狐的需要自己拼写
     * @return 返回可查的结果
     */
    public static boolean[] isShortcutExists(Context cx, String[] urlRegx)
    {
        // Returns null for no queries; otherwise one flag per query at the same index, all false
        // when the provider can't be reached or queried.
        if (urlRegx == null || urlRegx.length == 0)
            return null;
        boolean[] results = new boolean[urlRegx.length];

        String homePkg = getDefaultHomePkgName(cx);
        if (TextUtils.isEmpty(homePkg)){
           homePkg = getRunningHomePackage(cx);
        }
        Uri uri = null;
        Cursor cursor = null;

        try
        {
         uri = getLauncherProvicerUri(cx, homePkg);
        if (uri == null)
        {
            // Failure details go to saveLauncherPkgName, which stores only the first one reported.
            saveLauncherPkgName(cx, homePkg, " uri is null");
            return results;
        }
            cursor = cx.getContentResolver().query(uri, new String[]{"intent"},
                    null, null, null);
            if (cursor != null)
            {
                // Each row is tested against every query, so one row can set several flags, and
                // flags are never reset. Example: queries {"a","b"} and row "xab" set both to
                // true.
                while (cursor.moveToNext())
                {
                    String intent = cursor.getString(0);
                    for (int i = 0; i < urlRegx.length; i++)
                    {
                        if (intent != null && intent.contains(urlRegx[i]))
                        {
                            results[i] = true;
                        }
                    }
                }
            } else
            {
                saveLauncherPkgName(cx, homePkg, " cursor is null");
            }
        } catch (Exception e)
        {
            saveLauncherPkgName(cx, homePkg, (e != null ? e.getMessage() : "Exception is null"));
        } finally
        {
            if (cursor != null)
                cursor.close();
        }
        return results;
    }

    /**
     * 改变快捷方式的图标，保持位置不动
     *
     * @param queryItem 快捷方式的intent URL
     * @param shortcut  新图标
     */
    public static void changeShortcut(Context cx, String queryItem,
            Bitmap shortcut)
    {

        // Finds the first favorites row whose intent equals queryItem ignoring case, then writes a
        // new PNG icon into that row alone; any failure is silently ignored.
        String homePkg = getDefaultHomePkgName(cx);
        if (TextUtils.isEmpty(homePkg)){
            homePkg = getRunningHomePackage(cx);
        }
        Uri uri = getLauncherProvicerUri(cx, homePkg);

        ContentResolver contentResolver = cx.getContentResolver();

        Cursor cursor = null;
        try
        {
            if (uri != null)
            {
                // A null projection fetches all columns, because _id and appWidgetId are read as
                // well as intent.
                cursor = contentResolver.query(uri, null,
                        null, null, null);

                String path = uri + "";

                if (cursor != null && cursor.moveToFirst())
                {
                    int n = -1;
                    do
                    {
                        String id = cursor.getString(cursor
                                .getColumnIndex("_id"));

                        String intent = cursor.getString(cursor
                                .getColumnIndex("intent"));

                        int appWidgetId = cursor.getInt(cursor.getColumnIndex("appWidgetId"));

                        if (intent != null
                                && intent.equalsIgnoreCase(queryItem))
                        {
                            // A non-numeric id throws here and the catch ends the method; a
                            // negative id falls back to the row's appWidgetId.
                            n = Integer.parseInt(id);
                            if (n < 0)
                            {
                                n = appWidgetId;
                            }
                            break;
                        }
                    } while (cursor.moveToNext());

                    // n stays -1 when no row matched, so nothing is written.
                    if (n >= 0)
                    {
                        String newpath = path.replace("?notify=true", "/" + n
                                + "?notify=true");
                        Uri changeUri = Uri.parse(newpath);

                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        // PNG is lossless, so the quality value 100 has no effect on the output.
                        shortcut.compress(Bitmap.CompressFormat.PNG, 100, baos);
                        byte[] iconBuffer = baos.toByteArray();

                        ContentValues iconValues = new ContentValues();
                        iconValues.put("icon", iconBuffer);
                        contentResolver.update(changeUri, iconValues,
                                null, null);
                        // Both the row URI and the table URI are notified, so observers registered
                        // on either one refresh.
                        contentResolver.notifyChange(changeUri, null);

                        contentResolver.notifyChange(uri, null);
                    }
                }
            }
        } catch (Exception e)
        {
        } finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
    }

    /**
     * Keeps the first failure only: it writes "package + space + message" when nothing was
     * reported or stored before. '=' in the message becomes a space, e.g. "a=b" is stored as "a
     * b".
     */
    private static void saveLauncherPkgName(Context cx, String HomePkg, String errorMsg){
        if (!TextUtils.isEmpty(HomePkg))
        {
            PublicSettingManager publicSettingManager = PublicSettingManager.getInstance(cx);
            if (!publicSettingManager.getHasReportLauncherPkgName()
                    && TextUtils.isEmpty(publicSettingManager.getLauncherPkgName()))
            {
                publicSettingManager.putLauncherPkgName(HomePkg + " " + (!TextUtils.isEmpty(errorMsg) ? errorMsg.replaceAll("=", " ") : errorMsg));
            }
        }
    }

    private static Uri getProviderUri(Context context, String pkgName)
    {
        Uri qlauncherItemUri = null;
        try
        {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(pkgName,
                    PackageManager.GET_META_DATA);

            if (appInfo != null && appInfo.metaData != null)
            {
                String launcher_authority = appInfo.metaData.getString("launcher_authority");
                if (!TextUtils.isEmpty(launcher_authority))
                {
                    qlauncherItemUri = Uri.parse("content://" + launcher_authority + "/item");
                }
            }
        }catch (Exception e){
            qlauncherItemUri = null;
        }

        return qlauncherItemUri;
    }

    /**
     * Tries the metadata authority first, then a provider picked from the package's declared
     * providers, using either a special nested path or /favorites?notify=true. Null, including for
     * a null or empty package name, means no URI.
     */
    private static Uri getLauncherProvicerUri(Context context, String defaultLauncherPkg)
    {
        try
        {
            Uri providerUri = getProviderUri(context, defaultLauncherPkg);
            if (providerUri != null){
                return providerUri;
            }

            PackageInfo pkgInfo = context.getPackageManager().getPackageInfo(
                    defaultLauncherPkg, PackageManager.GET_PROVIDERS);
            ProviderInfo providerInfo = findLauncherProvider(pkgInfo);
            if (providerInfo != null){
                providerUri = getSpecialUriByPackageName(defaultLauncherPkg, providerInfo.authority);
                if (providerUri == null){

                    providerUri = Uri.parse("content://" + providerInfo.authority + "/favorites?notify=true");
                }
                return providerUri;
            }
        } catch (Exception e){

        }

        return null;
    }

    
    /**
     * Only two hard-coded package names are handled, each by the provider whose authority equals
     * that package name; for any other package this returns null.
     */
    private static ProviderInfo findSpacialLauncherProviderByPkgName(
    		String pkgName, ProviderInfo[] providerInfos) {
    	if (pkgName.equals("com.baidu.launcher")){
    		for (ProviderInfo p : providerInfos) {
    			if (p.authority.equals("com.baidu.launcher")) {
    				return p;
    			}
    		}
    	}
    	
    	if (pkgName.equals("com.baidu.home2")){
    		for (ProviderInfo p : providerInfos) {
    			if (p.authority.equals("com.baidu.home2")) {
    				return p;
    			}
    		}
    	}
    	
    	return null;
    }
    
    /**
     * Picks the special-case match first; else the first exported provider whose read permission
     * mentions READ_SETTINGS and whose write permission is empty or mentions WRITE_SETTINGS; else
     * the first declared provider. Null only when there is no package info or no providers.
     */
    private static ProviderInfo findLauncherProvider(PackageInfo packInfo)
    {
        ProviderInfo launchProvider = null;
        if (packInfo != null && packInfo.providers != null && packInfo.providers.length > 0)
        {
        	launchProvider = findSpacialLauncherProviderByPkgName(
        			packInfo.packageName, packInfo.providers);
        	if (launchProvider == null) {
	            for (ProviderInfo p : packInfo.providers)
	            {
	                if (!TextUtils.isEmpty(p.readPermission) && p.exported
	                        && p.readPermission.contains("READ_SETTINGS"))
	                {
	
	                    if (TextUtils.isEmpty(p.writePermission) || p.writePermission.contains("WRITE_SETTINGS"))
	                    {
	                        launchProvider = p;
	                        break;
	                    }
	                }
	            }
	
	            if (launchProvider == null)
	            {
	                launchProvider = packInfo.providers[0];
	            }
        	}
        }
        return launchProvider;
    }

    /**
     * Two package names use a nested favorites1/favorites path; null tells the caller to use the
     * default favorites path.
     */
    private static Uri getSpecialUriByPackageName(String pkgName, String authorities)
        {
            Uri specialUri = null;
            if (!TextUtils.isEmpty(pkgName))
            {
                if (TextUtils.equals(pkgName, "com.nd.android.pandahome2") ||
                        TextUtils.equals(pkgName, "com.nd.android.smarthome"))
                {
                    specialUri = Uri.parse("content://" + authorities +
                                "/favorites1/favorites/?notify=true");
                }
            }

            return specialUri;
        }

    public static void createShortcutIntent(Context cx, String url, String title, Bitmap icon, int appid, boolean showFinishedToast)
    {
        createShortcutIntent(cx, url, title, icon, appid, showFinishedToast, false);
    }

    public static void createShortcutIntent(Context cx, String url, String title, Bitmap icon, int appid, boolean showFinishedToast, boolean all)
    {
        createShortcutIntent(cx, url, title, icon, appid, showFinishedToast, false, -1);
    }

    public static void createShortcutIntent(Context cx, String url, String title, Bitmap icon, int appid,
            boolean showFinishedToast, boolean all, int from)
    {
        Uri uri = Uri.parse(prepareUri(url, title, appid));

        PackageInfo packageInfo = SignatureUtil.getInstalledPKGInfo("com.tencent.mtt", cx, 0);
        Intent intent = null;
        if (packageInfo != null)
        { // 如果安装了标准版，直接启动。
            intent = new Intent(ACTION_SHORT_CUT, uri); //创建打开Web页面的自定义 Action
        }
        else
        {
            StringBuilder mttUrlBuidler = new StringBuilder();
            mttUrlBuidler.append("mttbrowser://miniqb?")
                    .append("url=").append(url);
            uri = Uri.parse(prepareUri(mttUrlBuidler.toString(), title, appid));
            intent = new Intent();
            intent.setClass(cx, cx.getClass());
            intent.setData(uri);
        }
        createShortcutIntent(cx, url, title, icon, appid, intent, showFinishedToast);
    }

    public static void createShortcutIntent(Context cx, String url, String title, Bitmap icon, int appid,
            Intent intent, boolean showFinishedToast)
    {
        // An empty title stops the method before anything is sent, so there is no broadcast and no
        // toast.
        if (StringUtils.isEmpty(title))
        {
            return;
        }

        // May be null when the input is null or recycled, or scaling ran out of memory; the icon
        // extra then carries null.
        Bitmap b = prepareIcon(cx, icon);

        Intent installIntent = new Intent(ACTION_INSTALL_SHORTCUT);

        if (intent != null){

            Context applicationContext = cx.getApplicationContext();
            String pkgName = applicationContext.getPackageName();
            // Ties the launch intent to this app's package so tapping the shortcut resolves only
            // within this app.
            intent.setPackage(pkgName);
        }

        installIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
        installIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
        installIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, b);
        installIntent.putExtra(EXTRA_SHORTCUT_DUPLICATE, false);
        // The broadcast gets no reply, so the toast below shows whether or not the launcher
        // accepted the shortcut.
        cx.sendBroadcast(installIntent);

        if (showFinishedToast)
        {
            MttToaster.show("已添加至手机桌面", Toast.LENGTH_SHORT);
        }
    }

    private static String prepareUri(String url, String title, int appid)
    {
        // 没有协议头时补上 http://
        if (url.indexOf("//") == -1 && url.indexOf("://") == -1)
        {
            url = "http://" + url.trim();
        }

        return url;
    }

    private static int getLauncherLargeIconSize(Context cx)
    {
        ActivityManager am = (ActivityManager) cx.getSystemService(Context.ACTIVITY_SERVICE);
        // Size in pixels that the launcher uses for large icons; the call is only made on
        // Honeycomb or later.
        return am.getLauncherLargeIconSize();
    }

    private static Bitmap prepareIcon(Context cx, Bitmap icon)
    {
        if (icon == null || icon.isRecycled())
        {
            return null;
        }

        //获取当前手机系统上的快捷方式尺寸
        if (sShortCutIconSize == -1)
        {
            // Computed once per process and cached; older platforms get a fixed 48 px.
            if (DeviceUtils.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB)
            {
                sShortCutIconSize = getLauncherLargeIconSize(cx);
            }
            else
            {
                sShortCutIconSize = 48;
            }
        }

        // Square scaling with filtering, e.g. a 96x96 icon with a cached size of 192 becomes
        // 192x192; a cached size of 0 or less skips scaling.
        if (sShortCutIconSize > 0 && (icon.getWidth() != sShortCutIconSize || icon.getHeight() != sShortCutIconSize))
        {
            try
            {
                icon = Bitmap.createScaledBitmap(icon, sShortCutIconSize, sShortCutIconSize, true);
            } catch (OutOfMemoryError e)
            {
                // Running out of memory drops the icon, so the shortcut is sent without one
                // instead of crashing.
                icon = null;
            }
        }
        return icon;
    }

    //得到手机上默认的桌面
    public static String getDefaultHomePkgName(Context context)
    {
        // Returns "" rather than null when no default is known; the "android" package is skipped
        // because it stands for the system chooser when no default home is set.
        String homePkgName = "";

        if (context != null)
        {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            try
            {
                ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
                if (resolveInfo != null && resolveInfo.activityInfo != null
                        && !TextUtils.isEmpty(resolveInfo.activityInfo.packageName))
                {
                    if (!TextUtils.equals("android", resolveInfo.activityInfo.packageName))
                    {
                        homePkgName = resolveInfo.activityInfo.packageName;
                    }
                }
            } catch (Exception e)
            { // 有的ROM上这里会抛异常，屏蔽掉
            }
        }
        return homePkgName;
    }

      /**
     * 获取当前运行的桌面包名
     */
    public static String getRunningHomePackage(Context context)
    {
        // Returns null when no home app is installed, when running tasks can't be read (any
        // Throwable is caught), or when no task among the first 50 has a home app on top.
        String homePkgName = null;
        ArrayList<String> homePkgList = getHomePkgs(context);
        if (homePkgList.size() != 0)
        {
            ActivityManager activityManager = (ActivityManager) (context.getSystemService(Context.ACTIVITY_SERVICE));
            List<ActivityManager.RunningTaskInfo> appProcessInfos = null;
            try
            {
                appProcessInfos = activityManager.getRunningTasks(50);
            }catch (Throwable e){
                appProcessInfos = null;
            }
            if (appProcessInfos != null && !appProcessInfos.isEmpty())
            {
                for (ActivityManager.RunningTaskInfo taskInfo : appProcessInfos)
                {
                    ComponentName comName = taskInfo.topActivity;
                    String pkgName = comName.getPackageName();

                    if (homePkgList.contains(pkgName))
                    {
                        // 如果该进程是桌面的
                        homePkgName = pkgName;
                        break;
                    }
                }
            }
        }
        return homePkgName;
    }

    /**
     * 获取手机上可以作为桌面的程序
     */
    private static ArrayList<String> getHomePkgs(Context context)
    {
        // Lists every package with a MAIN/HOME activity; on failure it returns whatever was
        // collected, and a package with several home activities appears more than once.
        ArrayList< String > names = new ArrayList< String >();
        try
        {
            PackageManager packageManager = context.getPackageManager();
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);

            List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo ri : resolveInfo)
            {
                names.add(ri.activityInfo.packageName);
            }
        } catch (Exception e)
        {

        }
        return names;
    }
       /**
     * 删除快捷方式
     */
    public static void deleteShortCut(Context cx, String name, Intent intent)
    {
        // These literal extra keys have the same values as Intent.EXTRA_SHORTCUT_NAME and
        // Intent.EXTRA_SHORTCUT_INTENT; launchers usually match the shortcut to remove by this
        // name and intent.
        Intent uninstallIntent = new Intent(ACTION_UNINSTALL_SHORTCUT);
        uninstallIntent.putExtra("android.intent.extra.shortcut.NAME", name);
        uninstallIntent.putExtra("android.intent.extra.shortcut.INTENT", intent);
        cx.sendBroadcast(uninstallIntent);
    }

    static class createMiniQBRunnable implements Runnable {

        String mUrl;
        String mTitle;
        Bitmap mIconData;
        Context mContext;

        public createMiniQBRunnable(Context cx, String title,
                                    String url, Bitmap iconData) {

            mUrl = url;
            mTitle = title;
            mIconData = iconData;
            mContext = cx;
        }

        @Override public void run() {

            Intent intent = new Intent();
            if (StringUtils.isEmpty(mUrl)) {
                mUrl = "miniqb://home";
            }
            StringBuilder mttUrlBuidler = new StringBuilder();
            mttUrlBuidler.append("mttbrowser://miniqb/ch=icon?")
                    .append("url=").append(mUrl);
            Uri uri = Uri.parse(mttUrlBuidler.toString());
            intent.setClass(mContext, mContext.getClass());
            intent.setData(uri);
            intent.putExtra("from", SHORT_CUT_FROM);

            createShortcutIntent(mContext, mUrl, mTitle, mIconData, -1, intent, false);
        }
    }

}
