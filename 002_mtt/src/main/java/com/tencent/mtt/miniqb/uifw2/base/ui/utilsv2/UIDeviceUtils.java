/*
 * Reads device facts from the platform: SDK level, an "L" release string, model flags set once at
 * class load, focus-UI support and ringer-gated vibration. The model flags feed isSupportFocusUI,
 * which caches its answer after the first call.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.utilsv2;

import android.content.Context;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Build;
import android.os.Vibrator;

import com.tencent.mtt.miniqb.uifw2.QBUIAppEngine;

/**
 * 读取系统相关信息
 */
public class UIDeviceUtils
{


	/**
	 * -1 means "not read yet"; getSdkVersion fills it on first call.
	 */
	private static int sSdkVersion = -1;//系统SDK版本
	public static boolean sIsCupcake = Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.DONUT;//是否是CUPCAKE (1.5) 及之前的版本

	/**
	 * 获取系统SDK版本
	 * 	@return int
	 */
	public static int getSdkVersion() {
		if(-1 == sSdkVersion) {
			sSdkVersion = Integer.parseInt(Build.VERSION.SDK);
		}
		
		return sSdkVersion;
	}//getSdkVersion
	
	/**
	 * 是否L系统
	 * @return boolean
	 */
	public static boolean isLVersion() {
		return Build.VERSION.RELEASE.equals("L");
	}
	
	private static boolean isSupportFocusUIChecked = false;
	private static boolean isSupportFocusUI = false;
	public static boolean isMibox = false;
	public static boolean isMiTV = false;
	public static boolean isHMNote = false;
	public static boolean isGN600 = false;
	public static boolean isE800 = false;
	
	
	static {
	    // Matching is a lowercase substring test, and the else-if chain sets at most one flag, the
	    // first match in this order.
	    String model = Build.MODEL.trim().toLowerCase();
	    
	    if(model.contains("mibox")) {
	        isMibox = true;
	    } else if(model.contains("mitv")) {
	        isMiTV = true;
	    } else if(model.contains("hm note")) {
	        isHMNote = true;
	    } else if(model.contains("gn600")) {
	        isGN600 = true;
	    } else if(model.contains("e800")) {
	        isE800 = true;
	    }
	}
	
	public static boolean isSupportFocusUI()
    {
	    // The checked flag is set before the configuration is read, so a null configuration leaves
	    // false cached for later calls.
	    if(!isSupportFocusUIChecked) {
	        isSupportFocusUIChecked = true;
	        Configuration conf = QBUIAppEngine.getInstance().getApplicationContext().getResources().getConfiguration();
	        if (conf != null) {
                // Example: a Mibox with no hardware keyboard but D-pad navigation yields true,
                // while a phone with only a D-pad yields false.
                isSupportFocusUI = conf.keyboard == Configuration.KEYBOARD_12KEY || conf.keyboard == Configuration.KEYBOARD_QWERTY
                        || ((isMibox || isMiTV || isGN600) && conf.navigation == Configuration.NAVIGATION_DPAD);
            }
	    }
        return isSupportFocusUI;
    }
	
	/**
	 * 手机震动的实现
	 * @param pattern 震动模式
	 * @param enableVibrator 是否允许震动
	 */
	public static void handleViberate(long[] pattern,boolean enableVibrator) {
		try {
			Context context = QBUIAppEngine.getInstance().getApplicationContext();
			AudioManager audioManager = (AudioManager) context.getSystemService(
					Context.AUDIO_SERVICE);
			
			if (audioManager != null)
			{
				// Returns when the ringer vibrate setting is off, whatever enableVibrator says.
				if( audioManager.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER)
						== AudioManager.VIBRATE_SETTING_OFF )
				{
					return;
				}
				if (!enableVibrator)
				{
					return;
				}
				Vibrator vibrator = (Vibrator) context.getSystemService(
						Context.VIBRATOR_SERVICE);
				// Repeat index -1 plays the pattern once without looping.
				vibrator.vibrate(pattern, -1);
			}
		} catch (Exception e) {
			
		}
	}
	
	
}
