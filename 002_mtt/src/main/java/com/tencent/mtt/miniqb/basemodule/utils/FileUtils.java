package com.tencent.mtt.miniqb.basemodule.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.tencent.mtt.miniqb.basemodule.http.ContentType;
import com.tencent.mtt.miniqb.basemodule.http.MttMimeTypeMap;
import com.tencent.mtt.miniqb.basemodule.ui.MttToaster;
import com.tencent.mtt.miniqb.download.engine.mtt.base.utils.DLFileUtils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class FileUtils {

    public static final int SUCCESS = 0;
    public static final int ERR_SDCARD_NOT_AVAILABLE = 1;
    public static final int ERR_SAVE_IMAGE_FAILED = 2;

    private static final String TES_SHARE_DIR = "tes_share";
    private static final String DEFAULT_IMAGE_EXT = "jpg";
    private static final int BUFFER_SIZE = 8 * 1024;

    public static boolean hasSDcard() {
        try {
            return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The external storage root; null when it cannot be had.
     */
    public static File getSDcardDir() {
        try {
            return Environment.getExternalStorageDirectory();
        } catch (Exception e) {
            return null;
        }
    }

    public static File getFilesDir(Context context) {
        return context == null ? null : context.getFilesDir();
    }

    public static File getAppCacheDir(Context context) {
        return context == null ? null : context.getCacheDir();
    }

    /**
     * The module's own folder in the app's private storage, made when missing.
     */
    public static File getTesShareDir(Context context) {
        if (context == null) {
            return null;
        }
        return context.getDir(TES_SHARE_DIR, Context.MODE_PRIVATE);
    }

    /**
     * The folder name inside parent, made (with missing parents) when it does not exist yet.
     * Null when parent is null.
     */
    public static File createDir(File parent, String name) {
        if (parent == null) {
            return null;
        }
        File dir = TextUtils.isEmpty(name) ? parent : new File(parent, name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * The extension after the last dot, without the dot; null when there is none.
     */
    public static String getFileExt(String fileName) {
        return DLFileUtils.getFileExt(fileName);
    }

    /**
     * The type of a file or file url from its extension: "a/b.png" gives image / png. Unknown
     * extensions give application / octet-stream.
     */
    public static ContentType getContentType(String url) {
        String mime = null;
        String ext = MimeTypeMap.getFileExtensionFromUrl(url);
        if (TextUtils.isEmpty(ext)) {
            ext = getFileExt(url);
        }
        if (!TextUtils.isEmpty(ext)) {
            mime = MttMimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
        }
        if (TextUtils.isEmpty(mime) || mime.indexOf('/') <= 0) {
            return new ContentType("application", "octet-stream", null);
        }
        int slash = mime.indexOf('/');
        return new ContentType(mime.substring(0, slash), mime.substring(slash + 1), null);
    }

    /**
     * The name with the characters that no file name may hold (\ / : * ? " < > | and control
     * characters) replaced by '_', trimmed.
     */
    public static String fixIllegalPath(String name) {
        if (name == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(name.length());
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (c < 0x20 || "\\/:*?\"<>|".indexOf(c) >= 0) {
                sb.append('_');
            } else {
                sb.append(c);
            }
        }
        return sb.toString().trim();
    }

    /**
     * True when both names name the same file once fixed as file names, ignoring case.
     */
    public static boolean isSameFileName(String name1, String name2) {
        if (name1 == null || name2 == null) {
            return name1 == name2;
        }
        return fixIllegalPath(name1).equalsIgnoreCase(fixIllegalPath(name2));
    }

    /**
     * A name under dir that no file takes yet: the name itself when free, else "a(1).txt",
     * "a(2).txt", ...
     */
    public static String renameFileIfExist(String dir, String fileName) {
        if (TextUtils.isEmpty(dir) || TextUtils.isEmpty(fileName)) {
            return fileName;
        }
        if (!new File(dir, fileName).exists()) {
            return fileName;
        }
        String base = fileName;
        String ext = "";
        int dot = fileName.lastIndexOf('.');
        if (dot > 0) {
            base = fileName.substring(0, dot);
            ext = fileName.substring(dot);
        }
        int index = 1;
        String candidate;
        do {
            candidate = base + "(" + index + ")" + ext;
            index++;
        } while (new File(dir, candidate).exists());
        return candidate;
    }

    /**
     * len bytes of the file from offset on (fewer at the end of the file; a negative offset
     * reads from the start); null when the file cannot be read.
     */
    public static byte[] read(String path, long offset, int len) {
        if (TextUtils.isEmpty(path) || len <= 0) {
            return null;
        }
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(path, "r");
            long start = offset < 0 ? 0 : offset;
            if (start >= raf.length()) {
                return new byte[0];
            }
            int count = (int) Math.min(len, raf.length() - start);
            byte[] data = new byte[count];
            raf.seek(start);
            raf.readFully(data);
            return data;
        } catch (IOException e) {
            return null;
        } finally {
            closeQuietly(raf);
        }
    }

    /**
     * The whole file in a buffer whose array is exactly its bytes (a released buffer of that size
     * is taken again); null when the file cannot be read.
     */
    public static ByteBuffer read(File file) {
        if (file == null || !file.isFile() || file.length() > Integer.MAX_VALUE) {
            return null;
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteBuffer buffer = getInstance().obtainByteBuffer((int) file.length());
            byte[] data = buffer.array();
            int off = 0;
            while (off < data.length) {
                int n = in.read(data, off, data.length - off);
                if (n < 0) {
                    break;
                }
                off += n;
            }
            if (off < data.length) {
                byte[] shorter = new byte[off];
                System.arraycopy(data, 0, shorter, 0, off);
                getInstance().releaseByteBuffer(buffer);
                return ByteBuffer.wrap(shorter);
            }
            return buffer;
        } catch (IOException e) {
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    public static byte[] toByteArray(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[BUFFER_SIZE];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * A stream writing the file from its start, its folder made first.
     */
    public static OutputStream openOutputStream(File file) throws IOException {
        if (file.exists()) {
            if (file.isDirectory()) {
                throw new IOException("File '" + file + "' is a directory");
            }
        } else {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists() && !parent.mkdirs()) {
                throw new IOException("Folder '" + parent + "' could not be created");
            }
        }
        return new FileOutputStream(file);
    }

    public static InputStream openInputStream(File file) throws IOException {
        if (!file.exists()) {
            throw new IOException("File '" + file + "' does not exist");
        }
        if (file.isDirectory()) {
            throw new IOException("File '" + file + "' is a directory");
        }
        return new FileInputStream(file);
    }

    /**
     * Drops the files in dir (and its folders) older than maxAge milliseconds, then the oldest
     * ones until the rest takes no more than maxSize bytes.
     */
    public static void shrinkDir(File dir, long maxSize, long maxAge) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        List<File> files = new ArrayList<File>();
        listFiles(dir, files);
        long now = System.currentTimeMillis();
        long total = 0;
        List<File> kept = new ArrayList<File>();
        for (File f : files) {
            if (maxAge > 0 && now - f.lastModified() > maxAge) {
                f.delete();
            } else {
                kept.add(f);
                total += f.length();
            }
        }
        if (maxSize <= 0 || total <= maxSize) {
            return;
        }
        File[] byAge = kept.toArray(new File[kept.size()]);
        Arrays.sort(byAge, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                long d = a.lastModified() - b.lastModified();
                return d < 0 ? -1 : (d > 0 ? 1 : 0);
            }
        });
        for (File f : byAge) {
            if (total <= maxSize) {
                break;
            }
            long size = f.length();
            if (f.delete()) {
                total -= size;
            }
        }
    }

    private static void listFiles(File dir, List<File> out) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                listFiles(child, out);
            } else {
                out.add(child);
            }
        }
    }

    /**
     * A file in folder named after the image url's last path segment ("jpg" put on when it has no
     * extension). Without overwrite, a name that is taken gets a number ("a(1).jpg").
     */
    public static File generateImageFile(String folder, String url, boolean overwrite) {
        String name = null;
        if (!TextUtils.isEmpty(url)) {
            String path = url;
            int cut = path.indexOf('?');
            if (cut >= 0) {
                path = path.substring(0, cut);
            }
            cut = path.indexOf('#');
            if (cut >= 0) {
                path = path.substring(0, cut);
            }
            int slash = path.lastIndexOf('/');
            name = fixIllegalPath(Uri.decode(slash >= 0 ? path.substring(slash + 1) : path));
        }
        if (TextUtils.isEmpty(name)) {
            name = "image_" + System.currentTimeMillis();
        }
        if (TextUtils.isEmpty(getFileExt(name))) {
            name = name + "." + DEFAULT_IMAGE_EXT;
        }
        if (!overwrite) {
            name = renameFileIfExist(folder, name);
        }
        return new File(folder, name);
    }

    /**
     * Writes the bitmap as PNG or JPEG, as the file's extension says.
     */
    public static int saveImage(File file, Bitmap bitmap) {
        if (file == null || bitmap == null || bitmap.isRecycled()) {
            return ERR_SAVE_IMAGE_FAILED;
        }
        if (!canWrite(file)) {
            return ERR_SDCARD_NOT_AVAILABLE;
        }
        String ext = getFileExt(file.getName());
        Bitmap.CompressFormat format = "png".equalsIgnoreCase(ext) ? Bitmap.CompressFormat.PNG
                : ("webp".equalsIgnoreCase(ext) ? Bitmap.CompressFormat.WEBP : Bitmap.CompressFormat.JPEG);
        OutputStream out = null;
        try {
            out = openOutputStream(file);
            if (!bitmap.compress(format, 100, out)) {
                out.close();
                out = null;
                file.delete();
                return ERR_SAVE_IMAGE_FAILED;
            }
            out.flush();
            return SUCCESS;
        } catch (Exception e) {
            file.delete();
            return ERR_SAVE_IMAGE_FAILED;
        } finally {
            closeQuietly(out);
        }
    }

    /**
     * Copies the stream into the file and closes the stream; a null stream is a failure.
     */
    public static int saveImage(File file, InputStream in) {
        if (file == null || in == null) {
            closeQuietly(in);
            return ERR_SAVE_IMAGE_FAILED;
        }
        if (!canWrite(file)) {
            closeQuietly(in);
            return ERR_SDCARD_NOT_AVAILABLE;
        }
        OutputStream out = null;
        boolean written = false;
        try {
            out = openOutputStream(file);
            byte[] buffer = new byte[BUFFER_SIZE];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            out.flush();
            written = true;
        } catch (Exception e) {
        } finally {
            closeQuietly(out);
            closeQuietly(in);
        }
        if (!written || file.length() == 0) {
            file.delete();
            return ERR_SAVE_IMAGE_FAILED;
        }
        return SUCCESS;
    }

    /**
     * Deletes the file, or the folder with all it holds; throws IOException when something stays.
     */
    public static void delete(File file) throws IOException {
        if (file == null || !file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            cleanDirectory(file);
        }
        if (!file.delete()) {
            throw new IOException("Unable to delete " + file);
        }
    }

    /** delete without the exception: true when the file or folder is gone. */
    public static boolean deleteQuietly(File file) {
        if (file == null) {
            return false;
        }
        try {
            delete(file);
        } catch (IOException e) {
        }
        return !file.exists();
    }

    /**
     * Deletes what the folder holds and keeps the folder; throws IOException when something
     * stays (after trying the rest).
     */
    public static void cleanDirectory(File dir) throws IOException {
        if (!dir.isDirectory()) {
            throw new IOException(dir + " is not a directory");
        }
        File[] files = dir.listFiles();
        if (files == null) {
            throw new IOException("Unable to list " + dir);
        }
        IOException failure = null;
        for (File f : files) {
            try {
                delete(f);
            } catch (IOException e) {
                failure = e;
            }
        }
        if (failure != null) {
            throw failure;
        }
    }

    /**
     * Moves the file or folder to dest (whose folder must exist); across file systems a file is
     * copied and the original deleted. True when it is at dest.
     */
    public static boolean renameTo(File src, File dest) {
        if (src == null || dest == null || !src.exists()) {
            return false;
        }
        if (src.renameTo(dest)) {
            return true;
        }
        if (!src.isFile()) {
            return false;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dest);
            byte[] buffer = new byte[BUFFER_SIZE];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            closeQuietly(out);
            out = null;
            dest.delete();
            return false;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
        src.delete();
        return true;
    }

    /** The bytes free on the partition of the app's private files. */
    public static long getDataFreeSpace(Context context) {
        File dir = context != null ? context.getFilesDir() : Environment.getDataDirectory();
        if (dir == null) {
            dir = Environment.getDataDirectory();
        }
        return dir.getUsableSpace();
    }

    /** The last part of the path of a local file (a "file://" url or a path), decoded. */
    public static String getFileName(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        String path = url.trim();
        if (path.toLowerCase().startsWith("file://")) {
            path = Uri.decode(path.substring("file://".length()));
        }
        int slash = path.lastIndexOf('/');
        return slash >= 0 ? path.substring(slash + 1) : path;
    }

    private static FileUtils sInstance = null;

    // released buffers, taken again by a read of the same size
    private final ArrayList<ByteBuffer> mFreeBuffers = new ArrayList<ByteBuffer>();
    private static final int MAX_FREE_BUFFERS = 4;
    private static final int MAX_FREE_BUFFER_SIZE = 256 * 1024;

    public static synchronized FileUtils getInstance() {
        if (sInstance == null) {
            sInstance = new FileUtils();
        }
        return sInstance;
    }

    private ByteBuffer obtainByteBuffer(int size) {
        synchronized (mFreeBuffers) {
            for (int i = 0; i < mFreeBuffers.size(); i++) {
                if (mFreeBuffers.get(i).capacity() == size) {
                    ByteBuffer buffer = mFreeBuffers.remove(i);
                    buffer.clear();
                    return buffer;
                }
            }
        }
        return ByteBuffer.allocate(size);
    }

    /**
     * Hands back a buffer read() gave, once its content is no longer needed: small ones are kept
     * for the next read of the same size.
     */
    public void releaseByteBuffer(ByteBuffer buffer) {
        if (buffer == null || !buffer.hasArray() || buffer.capacity() > MAX_FREE_BUFFER_SIZE) {
            return;
        }
        synchronized (mFreeBuffers) {
            if (mFreeBuffers.size() >= MAX_FREE_BUFFERS) {
                mFreeBuffers.remove(0);
            }
            if (!mFreeBuffers.contains(buffer)) {
                mFreeBuffers.add(buffer);
            }
        }
    }

    /**
     * A "file://" url or an absolute path.
     */
    public static boolean isLocalFile(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String text = url.trim();
        return text.toLowerCase().startsWith("file://") || text.startsWith("/");
    }

    /**
     * Copies the local image at url into folder, tells the media scanner about the copy and, when
     * showToast is set, says where it went or that it failed.
     */
    public static void saveLocalImage(Context context, String folder, String url, boolean showToast) {
        String path = url.trim();
        if (path.toLowerCase().startsWith("file://")) {
            path = Uri.decode(path.substring("file://".length()));
        }
        File src = new File(path);
        int result = ERR_SAVE_IMAGE_FAILED;
        File dest = null;
        if (src.isFile()) {
            dest = generateImageFile(folder, src.getName(), false);
            try {
                result = saveImage(dest, new FileInputStream(src));
            } catch (IOException e) {
                result = ERR_SAVE_IMAGE_FAILED;
            }
        }
        if (result == SUCCESS && context != null) {
            context.getApplicationContext().sendBroadcast(
                    new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(dest)));
        }
        if (showToast) {
            if (result == SUCCESS) {
                MttToaster.show("图片保存在" + folder, Toast.LENGTH_SHORT);
            } else if (result == ERR_SDCARD_NOT_AVAILABLE) {
                MttToaster.show("请插入SD卡", Toast.LENGTH_SHORT);
            } else {
                MttToaster.show("图片保存失败", Toast.LENGTH_SHORT);
            }
        }
    }

    private static boolean canWrite(File file) {
        File dir = file.getParentFile();
        if (dir == null) {
            return false;
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.isDirectory() && dir.canWrite();
    }

    public static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
            }
        }
    }
}
