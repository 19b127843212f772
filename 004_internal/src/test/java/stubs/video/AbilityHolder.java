// Stands in for the ability holder the host browser hands a video player
// (IH5VideoQbAbilityControllerHolder): the lister of the local video files beside the one playing,
// the confirmation dialogs, and the error handling. The abilities of the full browser app (caching,
// collecting, casting, episodes, live channels, sharing, content-provider rules, membership) are
// not installed here: those getters answer null, which the player reads as "not available".
package stubs.video;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.tencent.mtt.video.browser.export.data.H5VideoEpisodeInfo;
import com.tencent.mtt.video.browser.export.player.ILocalFileLister;
import com.tencent.mtt.video.browser.export.player.IPlayConfirmController;
import com.tencent.mtt.video.browser.export.player.IVipPlayController;
import com.tencent.mtt.video.browser.export.player.OnPlayConfirmListener;
import com.tencent.mtt.video.browser.export.player.ui.IH5VideoMediaController;
import com.tencent.mtt.video.browser.export.player.ui.IH5VideoQbAbilityControllerHolder;
import com.tencent.mtt.video.browser.export.player.ui.IVideoCpInfoController;
import com.tencent.mtt.video.browser.export.player.ui.VideoMediaAbilityControllerBase;
import com.tencent.mtt.video.export.H5VideoInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Each call to getErrorController or getPlayerConfirmController builds a new controller. Both are
 * inner classes, so they report through this holder's host: every dialog shown, every answer and
 * every error becomes an event string on the host, and a test can read those events.
 */
public class AbilityHolder implements IH5VideoQbAbilityControllerHolder {
    /**
     * Matched against the text after the last dot, lowercased with Locale.US. So "CLIP.MP4" counts
     * and "a.tar.mp4" counts, while "clip.mp4.part" does not.
     */
    static final List<String> VIDEO_EXTENSIONS = Arrays.asList("mp4", "3gp", "mkv", "webm", "ts", "flv", "avi",
            "mov", "m4v", "m3u8", "wmv", "rmvb");

    /**
     * Receives the event strings ("confirm 1", "confirm 3 yes 1", "videoNotFound <url>",
     * "noSpace") and the toasts.
     */
    private final PageVideoHost host;

    public AbilityHolder(PageVideoHost host) {
        this.host = host;
    }

    @Override
    public VideoMediaCacheAbilityController getCacheVideoController(IH5VideoMediaController mediaController) {
        return null;
    }

    @Override
    public VideoMediaAbilityControllerBase getCollectController(IH5VideoMediaController mediaController) {
        return null;
    }

    @Override
    public VideoMediaDlnaAbilityController getDLNAController(IH5VideoMediaController mediaController) {
        return null;
    }

    @Override
    public VideoMediaAbilityControllerBase getEpisodeController(IH5VideoMediaController mediaController) {
        return null;
    }

    @Override
    public VideoMediaAbilityControllerBase getLiveController(IH5VideoMediaController mediaController) {
        return null;
    }

    @Override
    public VideoMediaAbilityControllerBase getShareController(IH5VideoMediaController mediaController) {
        return null;
    }

    @Override
    public IH5VideoErrorController getErrorController(IH5VideoMediaController mediaController) {
        return new ErrorController();
    }

    @Override
    public IVideoCpInfoController getVideoCpInfoController() {
        return null;
    }

    @Override
    public IVipPlayController getVipPlayController() {
        return null;
    }

    /** A lister for a local file; a stream is no local file and gets none. */
    @Override
    public ILocalFileLister getLocalFileLister(String videoUrl) {
        String path = LocalFileLister.toPath(videoUrl);
        return path != null ? new LocalFileLister(path) : null;
    }

    @Override
    public IPlayConfirmController getPlayerConfirmController(OnPlayConfirmListener listener) {
        return new ConfirmController(listener);
    }

    /** The video files of one folder in name order; the next one after the file playing. */
    public static class LocalFileLister implements ILocalFileLister {
        /**
         * Absolute path of the file playing. findEpisodeInfoForLocalFile replaces it and also
         * clears next.
         */
        private String current;
        /**
         * Result of the last fetchNextLocalInfo. It is cleared at the start of each fetch, by
         * reset and when current changes.
         */
        private String next;

        public LocalFileLister(String path) {
            this.current = path;
        }

        static String toPath(String url) {
            if (url == null) {
                return null;
            }
            String path = url.startsWith("file://") ? url.substring("file://".length()) : url;
            return path.startsWith("/") ? path : null;
        }

        static boolean isVideoFile(File f) {
            String name = f.getName();
            int dot = name.lastIndexOf('.');
            // isFile drops folders. dot > 0 drops names without a dot (-1) and names that are only
            // an extension, such as ".mp4".
            return f.isFile() && dot > 0 && VIDEO_EXTENSIONS.contains(name.substring(dot + 1).toLowerCase(Locale.US));
        }

        @Override
        public boolean isLocalFile() {
            // The file system is asked on every call, so a file deleted while playing stops
            // counting as local.
            return current != null && new File(current).isFile();
        }

        @Override
        public boolean fetchNextLocalInfo() {
            // Cleared first, so every early false leaves no next from an earlier fetch.
            next = null;
            if (!isLocalFile()) {
                return false;
            }
            File file = new File(current);
            // listFiles returns null when the parent cannot be read. The parent is null for a bare
            // root path.
            File[] files = file.getParentFile() != null ? file.getParentFile().listFiles() : null;
            if (files == null) {
                return false;
            }
            List<String> names = new ArrayList<String>();
            for (File f : files) {
                if (isVideoFile(f)) {
                    names.add(f.getName());
                }
            }
            // Natural String order is case-sensitive and not numeric. "B.mp4" sorts before
            // "a.mp4", and "clip10.mp4" before "clip2.mp4".
            Collections.sort(names);
            // With names [a.mp4, b.mp4, c.mp4]: playing b gives i=1 and next is c. Playing c gives
            // i=2, 3 is not < 3, so there is no next. A current file whose extension is not listed
            // gives -1 and no next.
            int i = names.indexOf(file.getName());
            if (i >= 0 && i + 1 < names.size()) {
                next = new File(file.getParentFile(), names.get(i + 1)).getAbsolutePath();
            }
            return next != null;
        }

        @Override
        public H5VideoInfo getNextVideoInfo() {
            if (next == null) {
                return null;
            }
            H5VideoInfo info = new H5VideoInfo();
            // A local file has no page, so the page address is the file path too, and the title is
            // the file name.
            info.mVideoUrl = next;
            info.mWebUrl = next;
            info.mWebTitle = new File(next).getName();
            return info;
        }

        @Override
        public void findEpisodeInfoForLocalFile(String path) {
            String p = toPath(path);
            // A null or non-absolute path leaves both current and next as they were.
            if (p != null) {
                current = p;
                next = null;
            }
        }

        @Override
        public H5VideoEpisodeInfo getLocalFileToEpisodeInfo() {
            if (!isLocalFile()) {
                return null;
            }
            H5VideoEpisodeInfo episode = new H5VideoEpisodeInfo();
            // The path stands for the id, the video address and the page address alike.
            episode.mVideoId = current;
            episode.mVideoUrl = current;
            episode.mWebUrl = current;
            episode.mTitle = new File(current).getName();
            return episode;
        }

        @Override
        public void reset() {
            next = null;
        }
    }

    /**
     * The confirmation dialogs: 1 download the decoder plug-in, 2 go on over the mobile network, 3
     * play over the mobile network. "Always" remembers the answer (strategy 1), "Once" does not.
     */
    public class ConfirmController implements IPlayConfirmController {
        private final OnPlayConfirmListener listener;
        private AlertDialog dialog;
        private int type;

        ConfirmController(OnPlayConfirmListener listener) {
            this.listener = listener;
        }

        @Override
        public void showConfirmDlg(final int type, String text, Activity activity) {
            // Only one dialog is up at a time. The earlier one is closed through dismiss(), which
            // unhooks its cancel handler, so it reports no answer.
            dismiss();
            // With no live Activity nothing is shown, the listener hears nothing, and type keeps
            // its last value.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // Kept so isShowing can tell which of the three dialogs is up.
            this.type = type;
            String message;
            if (type == 1) {
                // For type 1 the text is the plug-in's size, shown in MB.
                message = "The video decoder (" + text + " MB) is needed. Download it?";
            } else if (type == 2) {
                message = "Wi-Fi is lost. Go on playing over the mobile network?";
            } else {
                message = "Play this video over the mobile network?";
            }
            // Emitted on showing; answer() emits the outcome under the same type.
            host.event("confirm " + type);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity).setMessage(message)
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface d) {
                            // Back or touching outside counts as the same No as Cancel.
                            answer(type, false, 0);
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int which) {
                            answer(type, false, 0);
                        }
                    });
            // Downloading has no remembered choice, so it offers one yes with strategy 0. The
            // network dialogs offer Always (strategy 1) and Once (strategy 0).
            if (type == 1) {
                builder.setPositiveButton("Download", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        answer(type, true, 0);
                    }
                });
            } else {
                builder.setPositiveButton("Always", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        answer(type, true, 1);
                    }
                }).setNeutralButton("Once", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        answer(type, true, 0);
                    }
                });
            }
            dialog = builder.create();
            dialog.show();
        }

        void answer(int type, boolean ok, int strategy) {
            // Cleared before the listener runs, so isShowing and isAlertDialogShowing answer false
            // from the answer on. A later dismiss() also does nothing.
            dialog = null;
            host.event("confirm " + type + (ok ? " yes " + strategy : " no"));
            // Any type other than 1 or 2 is handled as 3, matching the message chosen in
            // showConfirmDlg.
            if (type == 1) {
                if (ok) {
                    listener.onDownloadSoConfirmed();
                } else {
                    listener.onDownloadSoCanceled();
                }
            } else if (type == 2) {
                if (ok) {
                    listener.onContinuePlay(strategy);
                } else {
                    listener.onContinuePlayCanceled();
                }
            } else {
                if (ok) {
                    listener.onPlayConfirmed(strategy);
                } else {
                    listener.onPlayCanceled();
                }
            }
        }

        @Override
        public boolean isShowing(int type) {
            // Both conditions must hold: a dialog is up and it was shown for this type. During a
            // type 3 dialog, isShowing(2) is false.
            return dialog != null && dialog.isShowing() && this.type == type;
        }

        @Override
        public boolean isAlertDialogShowing() {
            return dialog != null && dialog.isShowing();
        }

        @Override
        public void dismiss() {
            if (dialog != null) {
                // The field is cleared and the cancel handler removed before dismissing, so the
                // closed dialog can no longer report a No to the player.
                AlertDialog d = dialog;
                dialog = null;
                d.setOnCancelListener(null);
                d.dismiss();
            }
        }
    }

    /** A video the page names cannot be found, or there is no room to cache: the user is told. */
    class ErrorController implements IH5VideoErrorController {
        @Override
        public void onNotFoundVideoUrl(String webUrl) {
            // The page address goes into the event, so a test can tell which page failed. The
            // toast is shown with duration 0.
            host.event("videoNotFound " + webUrl);
            host.showToast("The video of this page was not found", 0);
        }

        @Override
        public void onSdcardNoSpace(boolean cache) {
            // The cache flag is not used: caching and playing get the same event and toast.
            host.event("noSpace");
            host.showToast("There is no room on the storage", 0);
        }
    }
}
