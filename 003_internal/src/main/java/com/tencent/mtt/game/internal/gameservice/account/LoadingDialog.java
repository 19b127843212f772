/*
 * Shows a full-screen translucent dialog that dims what is behind it and displays a spinning icon,
 * centred, with a line of text below it. The layout is built once in the constructor, and
 * updateText later changes only the message.
 */
package com.tencent.mtt.game.internal.gameservice.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.mtt.miniqb.basemodule.resource.TESResources;

public class LoadingDialog extends Dialog {

    private TextView messageView = null;

    /**
     * context must be an Activity because it is cast to set the owner activity; a plain Context
     * throws ClassCastException.
     */
    public LoadingDialog(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        setOwnerActivity((Activity) context);
        buildLayout();
    }

    private void buildLayout() {
        RelativeLayout layout = new RelativeLayout(getContext());
        // The background is fully transparent, so the darkening comes only from the window's dim
        // flag.
        layout.setBackgroundColor(Color.parseColor("#00000000"));
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // A dimAmount of 0.8 darkens the content behind the dialog to 80 percent.
        lp.dimAmount = 0.8f;
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        ImageView loadingIcon = new ImageView(getContext());
        // A fixed id lets the BELOW rule place the message view under the icon.
        loadingIcon.setId(0x1234);
        loadingIcon.setBackgroundDrawable(TESResources
                .getDrawable("game_player_login_loading"));
        RelativeLayout.LayoutParams loadingIconLP = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        loadingIconLP.addRule(RelativeLayout.CENTER_IN_PARENT);
        layout.addView(loadingIcon, loadingIconLP);

        messageView = new TextView(getContext());
        messageView.setText("Loading...");
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        messageView.setTextColor(Color.parseColor("#ffffff"));

        RelativeLayout.LayoutParams messageViewLP = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        messageViewLP.addRule(RelativeLayout.BELOW, loadingIcon.getId());
        messageViewLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
        messageViewLP.topMargin = dp2px(getContext(), 20);

        // Turns the icon a full circle about its own centre every 1000 ms, and a repeat count of
        // -1 keeps it spinning until it is stopped.
        RotateAnimation loadingAnimation = new RotateAnimation(0.0f, 360.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        loadingAnimation.setDuration(1000);
        loadingAnimation.setRepeatCount(-1);
        loadingAnimation.setInterpolator(new LinearInterpolator()); // 不停顿
        loadingIcon.startAnimation(loadingAnimation);
        layout.addView(messageView, messageViewLP);

        setContentView(layout);
    }

    /**
     * Rounds to the nearest pixel: 20 dp at density 2.625 gives 52.5, adding 0.5 gives 53.0, and
     * the cast yields 53.
     */
    public static int dp2px(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Null or empty text is ignored and the current message is kept.
     */
    public void updateText(String msg) {
        if (messageView != null && !TextUtils.isEmpty(msg)) {
            messageView.setText(msg);
        }
    }

}
