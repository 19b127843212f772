package com.tencent.mtt.miniqb.uifw2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.basemodule.ui.MttToaster;

/**
 * App-wide state of the UI framework: the day/night skin, the application context (the one the
 * module's resources were set up with) and the decoders it uses.
 */
public class QBUIAppEngine {

    /** False while the night skin is on. */
    public static boolean sIsDayMode = true;

    private static QBUIAppEngine sInstance = null;

    private final LibWrapper mLibWrapper = new LibWrapper();

    private QBUIAppEngine() {
    }

    public static synchronized QBUIAppEngine getInstance() {
        if (sInstance == null) {
            sInstance = new QBUIAppEngine();
        }
        return sInstance;
    }

    public Context getApplicationContext() {
        Context context = TESResources.getResourceContext();
        if (context == null) {
            return null;
        }
        Context app = context.getApplicationContext();
        return app != null ? app : context;
    }

    /** Memory ran out while building an image: tells the user with the string resource of that name. */
    public void onOutOfMemoryError(String tipResName) {
        MttToaster.show(TESResources.getString(tipResName), Toast.LENGTH_SHORT);
    }

    public LibWrapper getLibWrapper() {
        return mLibWrapper;
    }

    /** The image decoders. */
    public static class LibWrapper {
        private final LibWebP mLibWebP = new LibWebP();

        public LibWebP getLibWebPInstance() {
            return mLibWebP;
        }
    }

    /** WebP decoding, done by the platform's decoder. */
    public static class LibWebP {
        /**
         * Decodes a WebP image into ARGB pixels, row by row, and puts its size into width[0] and
         * height[0]; null when the data is no image.
         */
        public int[] decodeBase(byte[] data, int[] width, int[] height) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            if (bitmap == null) {
                return null;
            }
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            int[] pixels = new int[w * h];
            bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
            bitmap.recycle();
            width[0] = w;
            height[0] = h;
            return pixels;
        }
    }
}
