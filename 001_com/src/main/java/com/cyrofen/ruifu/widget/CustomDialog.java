/*
 * Shows one confirm/cancel dialog at a time, with all its settings held in static fields. A caller
 * first runs an initDialog overload, which records the callback, a request code and the texts; two
 * overloads then build the dialog, whose constructor reads those fields. shows() and dimss() act
 * on that latest instance, and a tap on either button reports the request code to the IDialogView
 * and closes the dialog.
 */
package com.cyrofen.ruifu.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyrofen.ruifu.R;
import com.cyrofen.ruifu.utils.AppConfig;
import com.cyrofen.ruifu.view.IDialogView;

public class CustomDialog extends Dialog implements View.OnClickListener {
    static CustomDialog mCustomDialog;
    static String mOk,mCancel,mtitle,mcontent;
    static Activity mActivity;
    static IDialogView mIDialogView;
    static int mWhat ;
    static int mGravity=Gravity.CENTER;


    public static void  initDialog(IDialogView iDialogView,Activity activity, String title , String content, String ok,String cancel,int gravity,int i){
        mWhat=i;
        mIDialogView=iDialogView;
        // An empty or null argument leaves the previous call's text in place, so a label from an
        // earlier dialog can reappear.
        if(!TextUtils.isEmpty(ok)){
            mOk=ok;
        }
        if(!TextUtils.isEmpty(cancel)){
            mCancel=cancel;
        }
        if(!TextUtils.isEmpty(title)){
            mtitle=title;
        }
        if(!TextUtils.isEmpty(content)){
            mcontent=content;
        }
        mGravity=gravity;
        mActivity=activity;
        mCustomDialog = new CustomDialog(activity, R.style.dialog_style);
    }
    public static void  initDialog(IDialogView iDialogView,Activity activity, String content, String ok,String cancel,int gravity,int i){
        mWhat=i;
        mIDialogView=iDialogView;
        if(!TextUtils.isEmpty(ok)){
            mOk=ok;
        }
        if(!TextUtils.isEmpty(cancel)){
            mCancel=cancel;
        }
        if(!TextUtils.isEmpty(content)){
            mcontent=content;
        }
        // The title is cleared here, so the constructor keeps the layout's own title text.
        mtitle="";
        mGravity=gravity;
        mActivity=activity;
        mCustomDialog = new CustomDialog(activity, R.style.dialog_style);
    }

    /**
     * This overload only updates the static fields and builds no dialog; shows() then acts on
     * whatever instance an earlier call created, which keeps the texts copied into its views when
     * it was built.
     */
    public static void  initDialog(IDialogView iDialogView,Activity activity, String ok,String cancel,int gravity,int i){
        mWhat=i;
        mIDialogView=iDialogView;
        if(!TextUtils.isEmpty(ok)){
            mOk=ok;
        }
        if(!TextUtils.isEmpty(cancel)){
            mCancel=cancel;
        }
        mtitle="";
        mGravity=gravity;
        mActivity=activity;
    }

    /**
     * The static fields are read once here, so initDialog must set them first; later changes do
     * not reach this instance.
     */
    public CustomDialog(Context context, int theme) {
        super(context, theme);

        View convertview= View.inflate(context,R.layout.layout_dialog,null);
        TextView tvtitle=(TextView)convertview.findViewById(R.id.tv_title_dialog);
        TextView tvcontent=(TextView)convertview.findViewById(R.id.tv_content_dialog);
        if(!TextUtils.isEmpty(mtitle)){
            tvtitle.setText(mtitle);
        }
        if(!TextUtils.isEmpty(mcontent)){
            // Gravity and scrolling are set only when there is content text; the movement method
            // lets long content scroll inside the TextView.
            tvcontent.setGravity(mGravity);
            tvcontent.setMovementMethod(ScrollingMovementMethod.getInstance());
            tvcontent.setText(mcontent);
        }
        TextView tvok=(TextView)convertview.findViewById(R.id.tv_ok_dialog);
        TextView tvcancel=(TextView)convertview.findViewById(R.id.tv_cancel_dialog);
        if(!TextUtils.isEmpty(mOk)){
            tvok.setText(mOk);
        }
        if(!TextUtils.isEmpty(mCancel)){
            tvcancel.setText(mCancel);
        }
        tvok.setOnClickListener(this);
        tvcancel.setOnClickListener(this);

        // Width is 80% of the screen in integer math with the multiply first: a 1080-pixel screen
        // gives 8*1080/10 = 864.
        int screenwidth= AppConfig.getInstance().getScreenWidth(context);
        int width=8*screenwidth/10;
        ViewGroup.LayoutParams params=new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(convertview,params);
        setCanceledOnTouchOutside(true);

    }

    /**
     * Checks the latest static instance, not necessarily this one; false before any dialog was
     * built.
     */
    public boolean isShow(){
       return mCustomDialog!=null ? mCustomDialog.isShowing() : false;
    }

    public static void dimss(){
        if(mCustomDialog!=null){
            mCustomDialog.dismiss();
        }
    }
    public static void shows(){
        if(mCustomDialog!=null){
            mCustomDialog.show();
        }
    }

    /**
     * mWhat lets one IDialogView tell its dialogs apart.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()){

            case R.id.tv_ok_dialog:

                mIDialogView.setDialogOnOkClickListener(mWhat);
                break;

            case R.id.tv_cancel_dialog:
                mIDialogView.setDialogOnCancelClickListener(mWhat);
            default:
                break;
        }

        // Either button closes the dialog after the callback has run.
        if(this!=null){
            this.dismiss();
        }

    }
}
