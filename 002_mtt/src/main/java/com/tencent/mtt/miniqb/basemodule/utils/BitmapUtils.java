package com.tencent.mtt.miniqb.basemodule.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.io.ByteArrayOutputStream;

public class BitmapUtils {

    /**
     * Cropping keeps the middle of the image.
     */
    public static final int CROP_MODE_NORMAL = 0;

    public static boolean isAvailable(Bitmap bitmap) {
        return bitmap != null && !bitmap.isRecycled() && bitmap.getWidth() > 0 && bitmap.getHeight() > 0;
    }

    /**
     * The image in PNG form; null for an unusable bitmap.
     */
    public static byte[] Bitmap2Bytes(Bitmap bitmap) {
        if (!isAvailable(bitmap)) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
            return null;
        }
        return out.toByteArray();
    }

    /** The image at its own size; null when the bytes are none or no image. */
    public static Bitmap getBitmaptemp(byte[] data) {
        return decodeBitmap(data, null);
    }

    /**
     * Decodes the image. Without params (or with no positive size) it comes at its own size.
     * With a size, a larger image is read scaled down: with mNeedCrop it is scaled to cover
     * mWidth x mHeight and its middle cut to exactly that size, without it scaled to fit inside.
     * Null when the bytes are no image or memory runs out.
     */
    public static Bitmap decodeBitmap(byte[] data, QImageParams params) {
        if (data == null || data.length == 0) {
            return null;
        }
        try {
            if (params == null || params.mWidth <= 0 || params.mHeight <= 0) {
                return BitmapFactory.decodeByteArray(data, 0, data.length);
            }
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
            int srcW = bounds.outWidth;
            int srcH = bounds.outHeight;
            if (srcW <= 0 || srcH <= 0) {
                return null;
            }
            float scale = params.mNeedCrop
                    ? Math.max((float) params.mWidth / srcW, (float) params.mHeight / srcH)
                    : Math.min((float) params.mWidth / srcW, (float) params.mHeight / srcH);
            if (scale > 1f) {
                scale = 1f;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            int sample = 1;
            while (srcW / (sample * 2) >= srcW * scale && srcH / (sample * 2) >= srcH * scale) {
                sample *= 2;
            }
            options.inSampleSize = sample;
            Bitmap decoded = BitmapFactory.decodeByteArray(data, 0, data.length, options);
            if (decoded == null) {
                return null;
            }
            int dstW = Math.max(1, Math.round(srcW * scale));
            int dstH = Math.max(1, Math.round(srcH * scale));
            Bitmap result = decoded;
            if (params.mNeedCrop) {
                int outW = Math.min(params.mWidth, dstW);
                int outH = Math.min(params.mHeight, dstH);
                result = cropCenter(decoded, dstW, dstH, outW, outH);
            } else if (decoded.getWidth() != dstW || decoded.getHeight() != dstH) {
                result = Bitmap.createScaledBitmap(decoded, dstW, dstH, true);
            }
            if (result != decoded) {
                decoded.recycle();
            }
            return result;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /**
     * src drawn at scaledW x scaledH with its middle outW x outH kept.
     */
    private static Bitmap cropCenter(Bitmap src, int scaledW, int scaledH, int outW, int outH) {
        if (src.getWidth() == outW && src.getHeight() == outH) {
            return src;
        }
        Bitmap.Config config = src.getConfig() != null ? src.getConfig() : Bitmap.Config.ARGB_8888;
        Bitmap out = Bitmap.createBitmap(outW, outH, config);
        Canvas canvas = new Canvas(out);
        int left = (outW - scaledW) / 2;
        int top = (outH - scaledH) / 2;
        canvas.drawBitmap(src, null, new Rect(left, top, left + scaledW, top + scaledH), new Paint(Paint.FILTER_BITMAP_FLAG));
        return out;
    }
}
