/*
 * Stores, for each file extension, the package name of the app the user chose to open such files,
 * in the private SharedPreferences file named by SHARE_PREFERENCES_NAME. The single instance is
 * built when the class loads and reads MidPageController.sContext then, so that context must
 * already be set. A lookup returns null when nothing is saved for the extension. Each save or
 * removal builds a fresh editor and hands it to ApiCompat.editorApply.
 */
package com.tencent.mtt.filereader;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.mtt.miniqb.base.MidPageController;
import com.tencent.mtt.miniqb.uifw2.apicompat.ApiCompat;

/**
 * 文件打开管理器，按文件扩展名保存用户指定的打开应用
 */

public class FileOpenManager
{
    public final static String SHARE_PREFERENCES_NAME = "reader_sdk_settings";
	private static final FileOpenManager mInstance = new FileOpenManager();
	private SharedPreferences mPreference = null;
    protected final Context mContext;
	protected SharedPreferences.Editor mPreferenceEditor;
    
    protected FileOpenManager()
    {
        mContext = MidPageController.sContext;
        //获取用户配置的文件打开方式
        mPreference = mContext.getSharedPreferences(SHARE_PREFERENCES_NAME, Context.MODE_PRIVATE);
        mPreferenceEditor = mPreference.edit();
    }
    
    public static FileOpenManager getInstance()
    {
        return mInstance;
    }

    /** 
     * 根据文件扩展名查找应用包名
     * @param extention 文件扩展名
     */
    public String getDefaultOpenAppPackgeName(String extention)
    {
        // The extension string is the key as given, so "PDF" and "pdf" are separate entries.
        return mPreference.getString(extention, null);
    }
    
    /** 
     * 保存文件打开应用方式
     * @param strPackgeName 应用包名
     */
    public void saveDefaultOpenAppPackgeName(String extention,String strPackgeName)
    {
        ApiCompat.editorApply(mPreference.edit().putString(extention, strPackgeName));
    }
    
    /** 
     * 删除默认的文件打开方式
     * @param extention 文件扩展名
     */
    public void removeDefaultOpenAppPackgeName(String extention)
    {
        ApiCompat.editorApply(mPreference.edit().remove(extention));
    }
}
