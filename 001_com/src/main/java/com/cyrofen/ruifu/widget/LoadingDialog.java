/*
 * Builds a loading indicator with a text line and an animated image. Each newInstance call stores
 * the message statically, creates a dialog that reads it, and remembers that dialog as the one
 * isShow and dimss act on; callers show the returned dialog themselves.
 */
package com.cyrofen.ruifu.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrofen.ruifu.R;

public class LoadingDialog extends Dialog {

    private static String tvContent="";
    private static LoadingDialog mLoadingDialog;

    /**
     * The text is stored before construction because the constructor reads it; a null or empty txt
     * keeps the layout's default label.
     */
    public static LoadingDialog newInstance(Context context,String txt) {
        tvContent=txt;
        mLoadingDialog = new LoadingDialog(context, R.style.dialog_style);
        return mLoadingDialog;
    }
    public static LoadingDialog newInstance(Context context) {
        tvContent="数据加载中，请稍后...";
        mLoadingDialog = new LoadingDialog(context, R.style.dialog_style);
        return mLoadingDialog;
    }

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
        View convertview= View.inflate(context,R.layout.layout_loadingdialog,null);
        TextView tvLoading=(TextView)convertview.findViewById(R.id.tv_loading);
        ImageView imgView=(ImageView)convertview.findViewById(R.id.img_loading);
        if(!TextUtils.isEmpty(tvContent))
        tvLoading.setText(tvContent);
        // The loading layout's image must hold an AnimationDrawable, or this cast fails; frames
        // start at construction, before the dialog is shown.
        AnimationDrawable animationDrawable=(AnimationDrawable) imgView.getDrawable();
        animationDrawable.start();
        setContentView(convertview);
    }
    /**
     * False until a newInstance call has created a dialog.
     */
    public static boolean isShow(){
        return mLoadingDialog!=null ?mLoadingDialog.isShowing() : false;
    }
    public static void dimss(){
        if(mLoadingDialog!=null){
            mLoadingDialog.dismiss();
        }
    }
}
