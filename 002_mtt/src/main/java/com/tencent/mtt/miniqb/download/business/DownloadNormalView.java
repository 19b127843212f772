/*
 * Renders one download task as a horizontal row: a 40dp file icon, a vertical title and
 * description column that takes the remaining width, and a 32dp ring progress button. setData
 * copies a DownloadTask into these views. It picks the description text, button state and icon
 * from the task's status byte, and formats sizes and speed with getFileSizeStr. When setData is
 * called with preventLayout, requestLayout calls from the changing children stop at this view,
 * which then measures and lays itself out at its current size.
 */
package com.tencent.mtt.miniqb.download.business;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.download.engine.mtt.base.utils.DLFileUtils;
import com.tencent.mtt.miniqb.download.engine.mtt.browser.download.engine.DownloadTask;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBAnnulusProgressButton;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBTextView;
import com.tencent.mtt.miniqb.utils.UIUtils;

import java.io.File;
import java.text.DecimalFormat;

public class DownloadNormalView extends LinearLayout {
    public TextView mDesTv;
    public QBTextView mTitleTv;
    public ImageView mIconIv;
    public QBAnnulusProgressButton mDowloadBton;

    /**
     * Traversal purpose that the adapter's holders match to re-bind a row with preventLayout set;
     * the value -1 only has to differ from other purposes passed to inTraversals.
     */
    public static final int DOWNLOAD_TRAVERSAL_PURPOSE_REFRESH_STATUS = -1;
    //是否阻止requestLayout的调用
    protected boolean mPreventLayout = false;

    /**
     * Task id whose icon is currently shown; -1 means no icon has been loaded yet, so the first
     * setData always resolves one.
     */
    private int mLastTaskId = -1;

    /**
     * Always two decimals and at least one integer digit, so 1.5 formats as "1.50".
     */
    private DecimalFormat fnum = new DecimalFormat("##0.00");

    public DownloadNormalView(Context context){
        super(context);
        setOrientation(HORIZONTAL);
        initUI();
    }


    /**
     * Builds the three children once; setData only updates their contents and never adds or
     * removes views.
     */
    private void initUI() {
        mIconIv = new ImageView(getContext());
        LinearLayout.LayoutParams iconLps = new LayoutParams(UIUtils.dp2px(40, getContext()),
                UIUtils.dp2px(40, getContext()));
        iconLps.leftMargin = UIUtils.dp2px(24, TESResources.getResourceContext());
        iconLps.gravity = Gravity.CENTER_VERTICAL;
        addView(mIconIv, iconLps);

        LinearLayout titleLayout = new LinearLayout(getContext());
        titleLayout.setOrientation(VERTICAL);
        // Weight 1 lets this column absorb all width left between the icon and the button, so long
        // titles are truncated rather than pushing the button off the row.
        LinearLayout.LayoutParams lps = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lps.weight = 1;
        lps.gravity = Gravity.CENTER_VERTICAL;
        lps.leftMargin = UIUtils.dp2px(16, TESResources.getResourceContext());
        lps.rightMargin = UIUtils.dp2px(16, TESResources.getResourceContext());
        titleLayout.setPadding(0, UIUtils.dp2px(10, TESResources.getResourceContext()), 0,
                UIUtils.dp2px(10, TESResources.getResourceContext()));
        addView(titleLayout, lps);

        mTitleTv = new QBTextView(getContext());
        mTitleTv.setMaxLines(1);
        mTitleTv.setTextColor(Color.parseColor("#ff333333"));
        mTitleTv.setTruncateAtStyleFileName(true);
        mTitleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.dp2px(16, getContext()));
        LinearLayout.LayoutParams titleLps = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        titleLayout.addView(mTitleTv, titleLps);

        mDesTv = new TextView(getContext());
        mDesTv.setSingleLine();
        mDesTv.setTextColor(Color.parseColor("#ffaaaaaa"));
        mDesTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.dp2px(12, getContext()));
        LinearLayout.LayoutParams desLps = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        desLps.topMargin = UIUtils.dp2px(2, TESResources.getResourceContext());
        titleLayout.addView(mDesTv, desLps);

        mDowloadBton = new QBAnnulusProgressButton(getContext());
        LinearLayout.LayoutParams res = new LinearLayout.LayoutParams(UIUtils.dp2px(32, getContext()),
                UIUtils.dp2px(32, getContext()));
        res.rightMargin = UIUtils.dp2px(24, TESResources.getResourceContext());
        res.gravity = Gravity.CENTER_VERTICAL;
        addView(mDowloadBton, res);
    }

    /**
     * Drops layout requests while mPreventLayout is set, so child setText and setImageDrawable
     * calls during a status refresh do not request layout from this view's parents.
     */
    @Override
    public void requestLayout() {
        if (!mPreventLayout) {
            super.requestLayout();
        }
    }

    /**
     * The description is built as "downloaded|total" and then extended per status; progress is the
     * integer percent, for example 300 of 1200 bytes gives 25, and a total of zero or less gives 0
     * instead of dividing by zero.
     */
    public void setData(DownloadTask item, boolean preventLayout) {
        if(preventLayout){
            mPreventLayout = true;
        }
        mTitleTv.setText(item.getFileName());
        String des = DownloadNormalView.this.getFileSizeStr(item.getDownloadedSize());
        des += "|";
        des += DownloadNormalView.this.getFileSizeStr(item.getTotalSize());
        // Made visible on every call because rows are reused and a completed task earlier hid this
        // button.
        mDowloadBton.setVisibility(VISIBLE);
        mDowloadBton.setProgress(item.getTotalSize() > 0 ? (int) ((item.getDownloadedSize() / (float) item.getTotalSize()) * 100) : 0);
        byte status = item.getStatus();
        // Statuses not listed fall to default: the description keeps only the sizes and the button
        // keeps whatever state and icon it had before.
        switch (status) {
            case 0:
                des = des + "   " + "等待中";
                mDowloadBton.setState(QBAnnulusProgressButton.State.STATE_ONGING);
                mDowloadBton.setImageDrawable(TESResources.getDrawable("dl_operation_pause"));
                break;
            case 1:
            case 2:
            case 4: {
                // Speed goes through the float overload and gets "/S" appended, for example 2048
                // gives "2.00K/S".
                des = des + "   " + DownloadNormalView.this.getFileSizeStr(item.getSpeed()) + "/S";
                mDowloadBton.setState(QBAnnulusProgressButton.State.STATE_ONGING);
                mDowloadBton.setImageDrawable(TESResources.getDrawable("dl_operation_pause"));
                break;
            }
            case 6:
            case 11:
                des = des + "   " + "已暂停";
                mDowloadBton.setState(QBAnnulusProgressButton.State.STATE_PAUSED);
                mDowloadBton.setImageDrawable(TESResources.getDrawable("dl_operation_download"));
                break;
            case 5:
                des = des + "   " + "下载失败";
                mDowloadBton.setState(QBAnnulusProgressButton.State.STATE_PAUSED);
                mDowloadBton.setImageDrawable(TESResources.getDrawable("dl_operation_download"));
                break;
            case 3:
                mDowloadBton.setVisibility(GONE);
                // Replaces the whole description, dropping the size text built above.
                des = "下载完成";
                break;
            default:
                break;
        }
        mDesTv.setText(des);
        // The icon is only looked up when the task changes; if no icon name is found the id is not
        // stored, so the lookup is tried again on the next call.
        if (mLastTaskId != item.mTaskId) {
            String icon = DLFileUtils.getFileIcon(item.getFileFolderPath() + File.separator + item.getFileName());
            if (!TextUtils.isEmpty(icon)) {
                mIconIv.setImageDrawable(TESResources.getDrawable(icon));
                mLastTaskId = item.mTaskId;
            }
        }
        // With layout requests suppressed above, the row is measured exactly at its current width
        // and height and laid out in place, then the flag is cleared so later layout requests pass
        // through again.
        if(preventLayout){
            measure(View.MeasureSpec.makeMeasureSpec(getWidth(),View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(getHeight(),View.MeasureSpec.EXACTLY));
            layout(getLeft(),getTop(),getRight(),getBottom());
            mPreventLayout =false;
        }
    }

    /**
     * Divides by 1024 until the value is at most 1024 in the current unit, capping at G; 1024
     * stays "1024.00B", 1536 gives "1.50K", and 3145728 gives "3.00M". Values of zero or below
     * take the byte branch.
     */
    public String getFileSizeStr(long bSize) {
        String fileSizeString = null;
        if (bSize <= 1024) {
            fileSizeString = fnum.format(bSize) + "B";
        } else {
            float k = bSize / 1024.0f;
            if (k <= 1024.0f) {
                fileSizeString = fnum.format(k) + "K";
            } else {
                float m = k / 1024.0f;
                if (m <= 1024.0f) {
                    fileSizeString = fnum.format(m) + "M";
                } else {
                    float g = m / 1024.0f;
                    fileSizeString = fnum.format(g) + "G";
                }
            }
        }

        return fileSizeString;
    }

    /**
     * Same unit steps as the long overload, used here for the speed value.
     */
    public String getFileSizeStr(float bSize) {
        String fileSizeString = null;
        if (bSize <= 1024) {
            fileSizeString = fnum.format(bSize) + "B";
        } else {
            float k = bSize / 1024.0f;
            if (k <= 1024.0f) {
                fileSizeString = fnum.format(k) + "K";
            } else {
                float m = k / 1024.0f;
                if (m <= 1024.0f) {
                    fileSizeString = fnum.format(m) + "M";
                } else {
                    float g = m / 1024.0f;
                    fileSizeString = fnum.format(g) + "G";
                }
            }
        }
        return fileSizeString;
    }
}
