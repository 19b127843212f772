/*
 * Builds the ad strip shown over a video in one of two layouts, chosen by nClickable. With 0 it is
 * a horizontal row: a small icon, a two-line caption and a close button. With 1 a stretched image
 * fills the strip and a close button sits at its right edge. Any other value adds no children,
 * leaving every child view null. The same click listener is set on the strip and on the close
 * button, so the handler tells them apart by the ids set here; setImage and setText fill in
 * content after construction.
 */
package com.tencent.mtt.video.internal.player.ui.floatelement;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.mtt.miniqb.basemodule.resource.TESResources;

public class AdFrameView extends LinearLayout {
    private ImageView imageView;
    private TextView textView;
    private ImageView closeButton;
    /**
     * Layout selector: 0 for the row, 1 for the full image, anything else for an empty strip.
     */
    private int clickable = -1;
    private Context context;
    private OnClickListener clickListener;
    public AdFrameView(Context content, int nClickable, OnClickListener listener){
        super(content);
        // The fixed id lets the shared click listener recognize a click on the strip itself.
        setId(R.id.video_adv_frame_view_id);
        context = content;
        clickable = nClickable;
        clickListener = listener;

        setBackgroundDrawable(TESResources.getDrawable("video_frame_adv_bkg"));
        setOnClickListener(clickListener);
        // Row layout: views are added left to right, each vertically centered, with a 12dp gap
        // before the icon and before the caption.
        if (clickable == 0)  {
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    TESResources.getDimensionPixelSize("video_dp_48"),
                    TESResources.getDimensionPixelSize("video_dp_35")
            );
            lp.gravity = Gravity.CENTER_VERTICAL;
            lp.leftMargin = TESResources.getDimensionPixelSize("video_dp_12");
            addView(imageView, lp);

            textView = new TextView(context);
            // The caption is capped at two lines and cut off with an ellipsis at the end.
            textView.setMaxLines(2);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setIncludeFontPadding(false);
            textView.setLineSpacing(TESResources.getDimensionPixelSize("video_dp_4"), 1);
            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                    TESResources.getDimensionPixelSize("video_dp_120"),
                    LayoutParams.MATCH_PARENT
            );
            textParams.gravity = Gravity.CENTER_VERTICAL;
            // The size is set in raw pixels because getDimensionPixelSize already returns pixels.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    TESResources.getDimensionPixelSize("video_dp_14"));
            textView.setTextColor(0xffffffff);
            textParams.leftMargin = TESResources.getDimensionPixelSize("video_dp_12");
            addView(textView, textParams);

            closeButton = new ImageView(context);
            closeButton.setId(R.id.video_adv_close_btn_id);
            closeButton.setOnClickListener(clickListener);
            closeButton.setImageDrawable(TESResources.getDrawable("video_frame_adv_close"));
            closeButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            LinearLayout.LayoutParams closeParams = new LinearLayout.LayoutParams(
                    TESResources.getDimensionPixelSize("video_dp_50"),
                    TESResources.getDimensionPixelSize("video_dp_50")
            );
            closeParams.gravity = Gravity.CENTER_VERTICAL;
            addView(closeButton, closeParams);
        } else if (clickable == 1) {
            // A RelativeLayout lets the close button overlap the stretched image and pin to its
            // right edge.
            RelativeLayout layout = new RelativeLayout(context);
            addView(layout, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
                    LayoutParams.FILL_PARENT));
            imageView = new ImageView(context);
            // FIT_XY stretches the bitmap to the strip's full size and ignores its aspect ratio.
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.FILL_PARENT,
                    RelativeLayout.LayoutParams.FILL_PARENT);
            layout.addView(imageView, imageParams);

            closeButton = new ImageView(context);
            closeButton.setId(R.id.video_adv_close_btn_id);
            closeButton.setOnClickListener(clickListener);
            closeButton.setImageDrawable(TESResources.getDrawable("video_frame_adv_close"));
            closeButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    TESResources.getDimensionPixelSize("video_dp_40"),
                    TESResources.getDimensionPixelSize("video_dp_40")
            );

            lp.addRule(RelativeLayout.CENTER_VERTICAL);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layout.addView(closeButton, lp);
        }
    }

    /**
     * imageView is created only when clickable is 0 or 1.
     */
    public void setImage(Bitmap image) {
        imageView.setImageBitmap(image);
    }

    /**
     * textView exists only in the row layout, so in the full-image layout this call does nothing.
     */
    public void setText(String text) {
        if (textView != null) {
            textView.setText(text);
        }
    }

}
