package com.tencent.mtt.miniqb.basemodule.resource;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * Resources of the module, looked up by name. The module's resources are linked into the running
 * app's resource package, so names resolve with Resources.getIdentifier against the package of the
 * context given to init (the resource package path that init is handed is not read). A name that is not there yields 0 (ids, colours, sizes) or null.
 */
public class TESResources {
    private static final String TAG = "TESResources";

    public static final String TOP_500_SITES_ASSET = "top500.dat";

    private static Context sResourceContext = null;
    private static Resources sResources = null;
    private static String sPackageName = null;

    public static void init(Context hostContext, String resApkPath) {
        Context appContext = hostContext.getApplicationContext();
        sResourceContext = appContext != null ? appContext : hostContext;
        sResources = sResourceContext.getResources();
        sPackageName = sResourceContext.getPackageName();
    }

    public static Context getResourceContext() {
        return sResourceContext;
    }

    public static Resources getResources() {
        return sResources;
    }

    public static int loadIdentifierResource(String name, String type) {
        if (sResources == null || TextUtils.isEmpty(name)) {
            return 0;
        }
        int id = sResources.getIdentifier(name, type, sPackageName);
        if (id == 0) {
            Log.w(TAG, "no " + type + " named " + name);
        }
        return id;
    }

    public static Drawable getDrawable(String name) {
        int id = loadIdentifierResource(name, "drawable");
        if (id == 0) {
            return null;
        }
        try {
            return sResources.getDrawable(id);
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    public static Bitmap getBitmap(String name) {
        Drawable drawable = getDrawable(name);
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        if (width <= 0 || height <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    public static int getColor(String name) {
        int id = loadIdentifierResource(name, "color");
        if (id == 0) {
            return 0;
        }
        try {
            return sResources.getColor(id);
        } catch (Resources.NotFoundException e) {
            return 0;
        }
    }

    public static int getDimensionPixelSize(String name) {
        int id = loadIdentifierResource(name, "dimen");
        if (id == 0) {
            return 0;
        }
        try {
            return sResources.getDimensionPixelSize(id);
        } catch (Resources.NotFoundException e) {
            return 0;
        }
    }

    public static String getString(String name) {
        return getString(name, "string");
    }

    public static String getString(String name, String type) {
        int id = loadIdentifierResource(name, type);
        if (id == 0) {
            return null;
        }
        try {
            return sResources.getString(id);
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    /** The styled text of the string resource; null when there is none. */
    public static CharSequence getText(String name) {
        int id = loadIdentifierResource(name, "string");
        if (id == 0) {
            return null;
        }
        try {
            return sResources.getText(id);
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    /** The items of the string-array resource; null when there is none. */
    public static String[] getStringArray(String name) {
        int id = loadIdentifierResource(name, "array");
        if (id == 0) {
            return null;
        }
        try {
            return sResources.getStringArray(id);
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    /** The animation resource (res/anim), loaded for the resource context; null when there is none. */
    public static Animation getAnimation(String name) {
        int id = loadIdentifierResource(name, "anim");
        if (id == 0) {
            return null;
        }
        try {
            return AnimationUtils.loadAnimation(sResourceContext, id);
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    /** A context over the given one that carries the named style as its theme; the context itself when there is none. */
    public static Context getThemeContextWrapper(Context context, String styleName) {
        int themeId = loadIdentifierResource(styleName, "style");
        if (themeId == 0) {
            return context;
        }
        return new ContextThemeWrapper(context, themeId);
    }

    /** The address bar's list of popular sites: CRLF-separated "name;url" lines, UTF-8. */
    public static InputStream getTop500SitesStream() {
        if (sResourceContext == null) {
            return null;
        }
        try {
            return sResourceContext.getAssets().open(TOP_500_SITES_ASSET);
        } catch (IOException e) {
            Log.w(TAG, "no asset " + TOP_500_SITES_ASSET);
            return null;
        }
    }
}
