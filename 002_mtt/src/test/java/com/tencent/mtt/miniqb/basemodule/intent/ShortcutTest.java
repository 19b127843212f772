/*
 * Boots the application through MiniQbHost, fakes a home-screen launcher in Robolectric's package
 * manager, and checks that a created shortcut can afterwards be found. installLauncher must run
 * before the first lookup. It installs the launcher package with an exported provider, makes the
 * MAIN/HOME query resolve to that package, creates the Favourites provider under AUTHORITY and
 * registers a receiver for the install action. The receiver turns each install broadcast into a
 * favourites row. So a shortcut is only findable once the main looper has been idled and the
 * broadcast delivered. Favourites keeps its rows in memory, in the provider instance.
 */
package com.tencent.mtt.miniqb.basemodule.intent;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import com.tencent.mtt.miniqb.MiniQbHost;
import com.tencent.mtt.miniqb.base.MidPage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * MidPage.createMiniQBShortCut sends the launcher's install broadcast for a
 * mttbrowser://miniqb/ch=icon?url=... shortcut, and MidPage.isMiniQBShortCutExist finds it in
 * the launcher's favourites. The launcher here is a home app with a favourites provider that
 * keeps the shortcuts it is sent, as a launcher does.
 */
@RunWith(RobolectricTestRunner.class)
public class ShortcutTest {

    /**
     * Shared by the package, its provider, its home activity and the read permission name, so all
     * of them point at one launcher.
     */
    private static final String LAUNCHER = "com.test.launcher";
    /**
     * The receiver inserts under this authority and the provider is registered under it, so the
     * two must match or inserts reach no provider.
     */
    private static final String AUTHORITY = "com.test.launcher.settings";

    /**
     * The application returned by boot; its shadowed package manager and recorded broadcasts are
     * what the tests set up and inspect.
     */
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        // A fresh boot for each test, so broadcasts and package setup start from the same state.
        mApp = MiniQbHost.boot();
    }

    @Test
    public void createdShortcutIsBroadcastAndFoundInTheLauncher() throws Exception {
        // The launcher must exist before the first lookup; otherwise there is no favourites
        // provider to query.
        installLauncher();
        String url = "http://news.example/today";
        // The provider has no rows yet, so this false shows the lookup does not report a shortcut
        // that was never sent.
        assertFalse(MidPage.isMiniQBShortCutExist(mApp, url, "News"));

        // A 10 by 20 icon is not square, so equal sides on the sent bitmap below show the icon was
        // reshaped before the broadcast.
        Bitmap icon = Bitmap.createBitmap(10, 20, Bitmap.Config.ARGB_8888);
        MidPage.createMiniQBShortCut(mApp, url, "News", icon);

        // Every broadcast sent so far is recorded; the last one is taken so that earlier
        // broadcasts cannot be mistaken for the install.
        List<Intent> broadcasts = shadowOf(mApp).getBroadcastIntents();
        Intent install = broadcasts.get(broadcasts.size() - 1);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", install.getAction());
        assertEquals("News", install.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        // The extra is read with a default of true, so false proves it was put explicitly as
        // false.
        assertFalse(install.getBooleanExtra("duplicate", true));
        Bitmap sent = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);
        assertEquals(sent.getWidth(), sent.getHeight());
        Intent open = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        // The page URL is appended as given, with no encoding, after the fixed prefix.
        assertEquals("mttbrowser://miniqb/ch=icon?url=" + url, open.getDataString());
        assertEquals("shorticon", open.getStringExtra("from"));
        assertEquals(mApp.getPackageName(), open.getPackage());
        // The open intent targets this package and a component whose class name equals the
        // application's class name.
        assertEquals(mApp.getClass().getName(), open.getComponent().getClassName());

        // Registered receivers get the broadcast only when the main looper runs, so the favourites
        // row exists only after this idle.
        shadowOf(Looper.getMainLooper()).idle();
        // The lookup now matches the stored row, while a different URL and title still miss, so it
        // compares rows rather than accepting any row.
        assertTrue(MidPage.isMiniQBShortCutExist(mApp, url, "News"));
        assertFalse(MidPage.isMiniQBShortCutExist(mApp, "http://other.example/", "Other"));
    }

    /** A shortcut made without a URL opens the mini browser's home page. */
    @Test
    public void shortcutWithoutUrlOpensTheHomePage() {
        // An empty URL and a null icon; the call must still send a broadcast, which the next lines
        // read.
        MidPage.createMiniQBShortCut(mApp, "", "Home", null);
        List<Intent> broadcasts = shadowOf(mApp).getBroadcastIntents();
        Intent open = broadcasts.get(broadcasts.size() - 1).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals("mttbrowser://miniqb/ch=icon?url=miniqb://home", open.getDataString());
    }

    // a home app whose exported favourites provider is read under READ_SETTINGS, and its
    // receiver of the install broadcast
    private void installLauncher() {
        // One ApplicationInfo is shared by the package, the provider and the home activity, so all
        // three belong to the launcher package.
        PackageInfo info = new PackageInfo();
        info.packageName = LAUNCHER;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = LAUNCHER;
        ProviderInfo provider = new ProviderInfo();
        provider.authority = AUTHORITY;
        provider.packageName = LAUNCHER;
        provider.name = Favourites.class.getName();
        provider.exported = true;
        // Reads of the favourites require the launcher-prefixed READ_SETTINGS permission.
        provider.readPermission = LAUNCHER + ".permission.READ_SETTINGS";
        provider.applicationInfo = info.applicationInfo;
        info.providers = new ProviderInfo[] {provider};
        shadowOf(mApp.getPackageManager()).installPackage(info);

        ResolveInfo home = new ResolveInfo();
        home.activityInfo = new ActivityInfo();
        home.activityInfo.packageName = LAUNCHER;
        home.activityInfo.name = LAUNCHER + ".Launcher";
        home.activityInfo.applicationInfo = info.applicationInfo;
        // Any query for MAIN with CATEGORY_HOME now resolves to this activity, which makes the
        // package the home app.
        shadowOf(mApp.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);

        // Creates a Favourites instance and registers it under AUTHORITY, so content resolver
        // calls on that authority reach its rows.
        Robolectric.setupContentProvider(Favourites.class, AUTHORITY);
        mApp.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Intent open = intent.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
                ContentValues row = new ContentValues();
                row.put("title", intent.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
                // toUri(0) turns the open intent, with its data and extras, into the string kept
                // in the intent column.
                row.put("intent", open.toUri(0));
                context.getContentResolver().insert(Uri.parse("content://" + AUTHORITY + "/favorites"), row);
            }
        }, new IntentFilter("com.android.launcher.action.INSTALL_SHORTCUT"));
    }

    /** The launcher's favourites: one row a shortcut, its intent as a URI string. */
    public static class Favourites extends ContentProvider {
        /**
         * Each row is {title, intent URI}; its list index serves as its _id.
         */
        private final List<String[]> mRows = new ArrayList<String[]>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // A null projection returns all three columns.
            String[] columns = projection != null ? projection : new String[] {"_id", "title", "intent"};
            MatrixCursor cursor = new MatrixCursor(columns);
            for (int i = 0; i < mRows.size(); i++) {
                Object[] values = new Object[columns.length];
                for (int c = 0; c < columns.length; c++) {
                    // Any column other than _id and title gets the intent string. For example,
                    // projection {"title","intent"} gives row 0 as {"News", its intent URI}.
                    values[c] = columns[c].equals("_id") ? String.valueOf(i)
                            : columns[c].equals("title") ? mRows.get(i)[0] : mRows.get(i)[1];
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            mRows.add(new String[] {values.getAsString("title"), values.getAsString("intent")});
            // Returns the URI with the new row's index appended, e.g. .../favorites/0 for the
            // first insert.
            return Uri.withAppendedPath(uri, String.valueOf(mRows.size() - 1));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Deletes and updates change nothing and report 0 rows; the test only inserts and queries.
         */
        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
