/*
 * Stand-in for the host's document reader plug-in view (outside code): a plain view that shows a
 * text file. A tap on the text asks the owner whether its bars are moving (5000) and, if not, has
 * it hide (5001) or show (5002) them.
 */
package com.tencent.mtt.filereader;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class TbsReaderView extends FrameLayout {

    public static final int ACTION_IS_BAR_ANIMATING = 5000;
    public static final int ACTION_HIDE_BARS = 5001;
    public static final int ACTION_SHOW_BARS = 5002;

    /** The most of a file that is shown. */
    private static final int MAX_BYTES = 4 * 1024 * 1024;

    public interface ReaderCallback {
        void onCallBackAction(Integer actionType, Object args, Object result);
    }

    private final ReaderCallback mCallback;
    private final ScrollView mScrollView;
    private final TextView mTextView;
    private boolean mBarsHidden = false;

    public TbsReaderView(Context context, ReaderCallback callback) {
        super(context);
        mCallback = callback;
        mScrollView = new ScrollView(context);
        mTextView = new TextView(context);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                getResources().getDisplayMetrics());
        mTextView.setPadding(padding, padding, padding, padding);
        mTextView.setTextIsSelectable(false);
        mTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleBars();
            }
        });
        mScrollView.addView(mTextView, new ScrollView.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
        addView(mScrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** The plug-in's own pictures by id; this plain reader has none. */
    public static Drawable getResDrawable(Context context, int id) {
        return null;
    }

    /** Whether the file type can be opened. */
    public boolean preOpen(String ext, boolean forceDownload) {
        return ReaderWizard.isSupportExt(ext);
    }

    /** Shows the file "filePath"; "set_content_view_height", when given, is the text's height. */
    public void openFile(Bundle params) {
        if (params == null) {
            return;
        }
        int height = params.getInt("set_content_view_height", 0);
        if (height > 0) {
            mScrollView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, height));
        }
        String path = params.getString("filePath");
        try {
            mTextView.setText(readText(path));
        } catch (IOException e) {
            mTextView.setText(e.getMessage() != null ? e.getMessage() : String.valueOf(path));
        }
    }

    /** The reader's commands by number; the plain reader has no menu (5015) or other commands. */
    public void doCommand(Integer command, Object args, Object result) {
    }

    public void onStop() {
        mTextView.setText("");
    }

    private void toggleBars() {
        if (mCallback == null) {
            return;
        }
        Bundle state = new Bundle();
        mCallback.onCallBackAction(ACTION_IS_BAR_ANIMATING, null, state);
        if (state.getBoolean("is_bar_animating", false)) {
            return;
        }
        mBarsHidden = !mBarsHidden;
        mCallback.onCallBackAction(mBarsHidden ? ACTION_HIDE_BARS : ACTION_SHOW_BARS, null, null);
    }

    private static String readText(String path) throws IOException {
        if (path == null) {
            throw new IOException("no file");
        }
        InputStream in = new FileInputStream(path);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while (out.size() < MAX_BYTES && (n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), "UTF-8");
        } finally {
            in.close();
        }
    }
}
