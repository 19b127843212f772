/*
 * Opening the camera takes a request code and opening the album takes none; openCutter takes a Uri
 * and a size.
 */
package com.cyrofen.ruifu.view;

import android.net.Uri;

public interface IOpenCameraOrPictureView {
    /**
     * 打开相机
     */
    void openCameraClickListener(int requestCode);

    /**
     * 打开相册
     */
    void openPictureClickListener();

    /**
     *  打开图片裁剪
     * @param uri
     */
    void openCutter(Uri uri, int size);
}
