/*
 * Reads a video's duration and single frames through static WonderPlayer calls, after checking
 * that the decoder plug-in is ready. Local files of VideoFileInfo type 1 get their duration from
 * VideoFileInfo instead.
 */
package com.tencent.mtt.video.internal.media;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.mtt.miniqb.basemodule.utils.FileUtils;
import com.tencent.mtt.miniqb.basemodule.utils.QImageParams;
import com.tencent.mtt.video.internal.engine.EngineSettings;
import com.tencent.mtt.video.internal.utils.VideoFileInfo;

import java.io.IOException;
import java.nio.ByteBuffer;

public class FrameExtractor {
	/**
	 * Once set true, it stays true, so later calls skip the plug-in check.
	 */
	private static boolean loaded = false;
	
	public static long getDuration(Context ctx, String videoFile) {
		if (!loaded && !ensureLoaded(ctx)) {
			return 0;
		}
		
		long duration = 0;
		if (videoFile != null) {
			//本地文件
			if (FileUtils.isLocalFile(videoFile) && 
					VideoFileInfo.getFileType(videoFile) == 1) {
				duration = VideoFileInfo.getDuration(videoFile);
			//调Wonder Player
			} else {
				int[] outInfo = new int[2];
				try {
					// The call is made with time -100 and outInfo[0] is read as the duration. Any
					// Throwable leaves the duration at 0.
					WonderPlayer.getFrameAtTime(null, videoFile, -100, outInfo);
				} catch (Throwable t) {
				}
				duration = outInfo[0];
			}
		}
		
		return duration;
	}
	
	public static Bitmap getFrameBitmap(Context ctx, String videoFile, int frameTime, QImageParams params) throws IOException,
					IllegalArgumentException, SecurityException, IllegalStateException {
		if (!loaded && !ensureLoaded(ctx)) {
			return null;
		}
		
		Bitmap bitmap = null;
		
			int[] frameInfo = new int[2];
			byte[] frameBytes = WonderPlayer.getFrameAtTime(null, videoFile, frameTime, frameInfo);
			if (frameBytes != null) {
				// frameInfo holds the frame's width and height. A zero in either params dimension
				// sets both to the frame size, written into the caller's params. Example: a
				// 640x360 frame with params 320x180 is scaled to 320x180; with 0x0 it stays
				// 640x360.
				int width = frameInfo[0], height = frameInfo[1];
				if (params == null) params = new QImageParams();
				if (params.mWidth == 0 || params.mHeight == 0) {
					params.mWidth = width;
					params.mHeight = height;
				}
				try {
					ByteBuffer buf = ByteBuffer.wrap(frameBytes);
					// Bytes are read as RGB_565, two per pixel. A buffer too short for the bitmap,
					// or any other failure, yields null.
					bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
					bitmap.copyPixelsFromBuffer(buf);
					if (width != params.mWidth || height != params.mHeight) {
						bitmap = Bitmap.createScaledBitmap(bitmap, params.mWidth, params.mHeight, true);
					}
				} catch (Throwable t) {
					bitmap = null;
				}
			}
		return bitmap;
	}
	
	private static boolean ensureLoaded(Context ctx) {
		if (!loaded) {
			DecoderPluginManager dpm = DecoderPluginManager.getInstance(ctx);
			if (dpm.isPluginReady()) {
				loaded = true;
			} else if (EngineSettings.getInstance().canPreparePlugin()){
				// Only starts preparing the plug-in and returns false; a later call may find it
				// ready.
				dpm.preparePlugin(null, false);
				loaded = false;
			}
		}
		return loaded;
	}

}
