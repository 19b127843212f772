/*
 * Fetches an APK's icon from a URL, either from the shared QImageManager cache or by downloading
 * it with a PictureTask, and writes it beside the download as a hidden PNG file. It can also read
 * an icon back for a DownloadTask. On a cache miss, startGetIcon queues a PictureTask whose
 * observer passes the bytes to pictureTaskFinished. That method caches and decodes them, then
 * hands the bitmap to saveAPKIcon for scaling. Every save ends in saveDownloadFileTypeIcon, which
 * sets the on-disk name.
 */
package com.tencent.mtt.miniqb.download.business;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.tencent.mtt.miniqb.base.MidPageController;
import com.tencent.mtt.miniqb.base.ui.widget.PictureTask;
import com.tencent.mtt.miniqb.base.ui.widget.imagecache.QImage;
import com.tencent.mtt.miniqb.base.ui.widget.imagecache.QImageManager;
import com.tencent.mtt.miniqb.basemodule.task.Task;
import com.tencent.mtt.miniqb.basemodule.task.TaskManager;
import com.tencent.mtt.miniqb.basemodule.task.TaskObserverBase;
import com.tencent.mtt.miniqb.basemodule.utils.FileUtils;
import com.tencent.mtt.miniqb.basemodule.utils.QSize;
import com.tencent.mtt.miniqb.download.engine.mtt.base.utils.DLMttFileUtils;
import com.tencent.mtt.miniqb.download.engine.mtt.browser.download.engine.DownloadTask;

import java.io.File;

public class APKIconTaskHelper {

    /**
     * Does nothing for an empty URL. A cached bitmap is saved unscaled, while a downloaded one
     * goes through saveAPKIcon first. The download runs as a queued task, so the icon file may not
     * exist yet when this returns.
     */
    public static void startGetIcon(String strIconUrl, final String fileName, final String filePath)
    {
        if(!TextUtils.isEmpty(strIconUrl))
        {
            Bitmap bmp = null;
            final QImageManager qm =  QImageManager.getInstance();
            QImage tmpImage = qm.get(strIconUrl);
            if(tmpImage != null)
                bmp = tmpImage.getBitmap();

            if(bmp != null)
            {
                saveDownloadFileTypeIcon(fileName,filePath,bmp);
            }
            else
            {
                final String fStrIconUrl = strIconUrl;
                TaskObserverBase pictureTaskListener = new TaskObserverBase()
                {
                    @Override
                    public void onTaskCompleted(Task task)
                    {
                        super.onTaskCompleted(task);
                        byte[] picData = ((PictureTask)task).getResponseData();

                        pictureTaskFinished(fileName,filePath,picData,fStrIconUrl);
                    }
                    @Override
                    public void onTaskFailed(Task task)
                    {
                        super.onTaskFailed(task);
                        // A failed download passes null, which pictureTaskFinished ignores, so no
                        // icon file is written.
                        pictureTaskFinished(fileName,filePath,null,fStrIconUrl);
                    }
                };
                PictureTask pictureTask = new PictureTask(fStrIconUrl , pictureTaskListener);
                TaskManager.getInstance().addTask(pictureTask);
            }
        }
    }


    private static void pictureTaskFinished(String fileName,String filePath,byte[] picData,String strIconUrl)
    {
        if(picData != null)
        {
            final QImageManager qm =  QImageManager.getInstance();
            // The bytes are stored and read straight back, so decoding happens inside the cache
            // and later lookups for this URL hit. If decoding yields no bitmap, nothing is saved.
            qm.put(strIconUrl, picData);
            QImage tmpImage = qm.get(strIconUrl);
            Bitmap bmp = null;
            if(tmpImage != null)
                bmp = tmpImage.getBitmap();
            if(bmp != null)
            {
                saveAPKIcon(bmp,fileName,filePath);
            }
        }
    }

    /**
     * Returns the cached bitmap for the task's icon URL, skipping the lookup when the URL is empty
     * or "0". On a miss, only APK tasks fall back to the icon file next to their download. Memory
     * errors and IncompatibleClassChangeError give null.
     */
    static public Bitmap getIcon(DownloadTask task)
    {
        try {
            String strIconUrl = task.getIconUrl();
            if( (!TextUtils.isEmpty(strIconUrl)) && (!strIconUrl.equals("0")) )  {
                final QImageManager qm =  QImageManager.getInstance();

                try {
                    QImage tmpImage = qm.get(strIconUrl);
                    Bitmap bmp = null;
                    if(tmpImage != null)
                        bmp = tmpImage.getBitmap();
                    if(bmp != null) {
                        return bmp;
                    }

                } catch (OutOfMemoryError  e) {
                    return null;
                }
            }

            if (!task.isApkFile()){
                return null;
            }

            try {

                return DLMttFileUtils.getDownloadTypeIcon(task.getFileName(), task.getFileFolderPath());

            } catch (OutOfMemoryError e){

            }
        } catch (IncompatibleClassChangeError e) {

        }

        return null;
    }

    /**
     * Scales to the download-icon size when either side differs: a 96x96 bitmap with a 48x48
     * target becomes 48x48. If scaling runs out of memory, the original is saved instead. Returns
     * what was saved, or null for null input.
     */
    static public Bitmap saveAPKIcon(Bitmap bmp,String fileName,String filePath){
        QSize targetSize = DLMttFileUtils.getDownloadFileTypeIconSize(MidPageController.sContext);
        if (bmp != null && (bmp.getWidth() != targetSize.mWidth || bmp.getHeight() != targetSize.mHeight)){
            try{
                bmp = Bitmap.createScaledBitmap(bmp, targetSize.mWidth, targetSize.mHeight, true);
            }catch (OutOfMemoryError e){
                // keep the unscaled bitmap
            }
        }
            if (bmp != null){
                saveDownloadFileTypeIcon(fileName,filePath,bmp);
            }

        return bmp;
    }

    static void saveDownloadFileTypeIcon(String fileName,String filePath, Bitmap bmp){
        if (TextUtils.isEmpty(fileName) || bmp == null){
            return;
        }
        // For example, fileName "a.apk" becomes ".a.apk.png.icon" inside filePath.
        File file = new File(filePath,"."+fileName + ".png.icon");
        FileUtils.saveImage(file, bmp);
    }
}
