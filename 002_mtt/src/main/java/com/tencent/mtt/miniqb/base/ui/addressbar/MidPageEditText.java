/*
 * An EditText that sends its context-menu copy and paste through the app's own ClipboardManager
 * instead of the system clipboard. onTextContextMenuItem() chooses between this path and the
 * default one using the host package, a preference flag and the device manufacturer.
 * getTransformedText() and paste() share the same selection-range logic: the ordered selection
 * when focused, otherwise the whole text.
 */
package com.tencent.mtt.miniqb.base.ui.addressbar;

import android.content.Context;
import android.os.Build;
import android.text.method.TransformationMethod;
import android.widget.EditText;

import com.tencent.mtt.miniqb.base.ClipboardManager;
import com.tencent.mtt.miniqb.base.PreferenceManager;

public class MidPageEditText extends EditText {

    private Context mContext = null;

    public MidPageEditText(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public boolean onTextContextMenuItem(int id) {

        boolean consumed = true;

        // Default handling is used when the host package is not in the list or the preference
        // disables the custom clipboard.
        if (isThirdPartyApp(mContext) || !PreferenceManager.getInstance(mContext).isTbsClipBoardEnabled())
            return super.onTextContextMenuItem(id);
        // Any manufacturer whose lowercased name contains "mi" also falls back to the default menu
        // handling.
        if (Build.MANUFACTURER.toLowerCase().contains("mi"))
        {
            return super.onTextContextMenuItem(id);
        }

        switch (id) {
            // After copying, the text is set to itself to clear the highlighted selection, the
            // cursor goes to the end, and the text color is fixed to dark grey. Copy and paste
            // both report the item as consumed.
            case android.R.id.copy:
                // 将选中内容复制到Tencent剪切板中
                String text = getTransformedText();
                ClipboardManager.getInstance().setText(mContext, text);
                // 将选中的文字置空
                setText(getText());
                if (null != getText())
                    setSelection(getText().length());
                setTextColor(0xFF333333);
                break;
            case android.R.id.paste:
                // 将Tencent剪切版中的内容粘贴到EditText控件上
                paste();

                break;

            default:
                consumed = super.onTextContextMenuItem(id);
                break;
        }

        return consumed;
    }

    /**
     * Returns true only when the application's package name is not in the fixed list. An exception
     * leaves the result false, so a failure takes the custom clipboard path.
     */
    private boolean isThirdPartyApp(Context context) {
        boolean bThirdPartyApp = false;
        try {
            final Context appContext = context.getApplicationContext();
            final String packageName = appContext.getPackageName();

            if (packageName.equals("com.tencent.mm") ||
                    packageName.equals("com.tencent.mtt") ||
                    packageName.equals("com.tencent.mobileqq") || // QQ
                    packageName.equals("com.tencent.x5sdk.demo") || // X5
                    packageName.equals("com.tencent.mtt.sdk.test") || // X5
                    packageName.equals("com.qzone")
            ) {
                bThirdPartyApp = false;
            } else {
                bThirdPartyApp = true;
            }
        } catch (Throwable e) {
        }

        return bThirdPartyApp;
    }

    /**
     * Replaces the selected range with the app clipboard text, or the whole text when unfocused.
     * With "hello", selection 3..1 and clipboard "XY", min is 1 and max is 3, giving "hXYlo".
     */
    void paste() {
        int min = 0;
        int max = getText().length();

        if (isFocused()) {
            final int selStart = getSelectionStart();
            final int selEnd = getSelectionEnd();

            // Selection ends may come in either order, or be -1 when there is none, so they are
            // sorted and clamped at 0.
            min = Math.max(0, Math.min(selStart, selEnd));
            max = Math.max(0, Math.max(selStart, selEnd));

        }

        String origin = getText().toString();
        String paste = origin.substring(0, min) + ClipboardManager.getInstance().getText(mContext) +
                origin.substring(max, origin.length());
        setText(paste);

    }

    // /返回选中的文字
    String getTransformedText() {
        int min = 0;
        int max = getText().length();

        if (isFocused()) {
            final int selStart = getSelectionStart();
            final int selEnd = getSelectionEnd();

            min = Math.max(0, Math.min(selStart, selEnd));
            max = Math.max(0, Math.max(selStart, selEnd));

        }

        // When a TransformationMethod is set, the displayed form is copied rather than the raw
        // text; the slice uses the same min/max range as paste().
        TransformationMethod method = getTransformationMethod();
        String transformed = method == null ?
                getText().toString() :
                method.getTransformation(getText(), this).toString();
        return transformed.subSequence(min, max).toString();
    }

}
