/*
 * Debug helpers: short object tags, truncated stack traces, a log file in a directory on external
 * storage, timing by key, FPS recording and an on-screen FPS overlay window. Logging goes through
 * d(), which sends messages to writeToLog only for the file device values; writeToLog posts
 * timestamped messages to a FileLogHandler, which formats them and appends them to the log file.
 * That handler exists only if logDevice is above LOG_CONSOLE when the class loads or when init
 * runs. Timing, logging and FPS state live in static fields shared by all callers.
 */
package com.tencent.mtt.miniqb.uifw2.support.v4.util;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

public class DebugUtils
{
    /**
     * Holds only the most recent recorder; startRecordingFps stops the old one before replacing
     * it.
     */
    private static AnimationsFpsDebugger sDebugger;

    /**
     * Utility method to assemble a short class name string based on the actual
     * class name and the object's identity hash code.
     */
    public static void buildShortClassTag(Object cls, StringBuilder out)
    {
        // Writes output such as Foo{1b6d3586: the class name, '{' and the hex identity hash; a
        // null object writes just "null".
        if (cls == null)
        {
            out.append("null");
        }
        else
        {
            String className = cls.getClass().getSimpleName();
            // Anonymous classes have an empty simple name, so it falls back to the full name after
            // the last dot; for example a.b.Outer$1 becomes Outer$1.
            if (className == null || className.length() <= 0)
            {
                className = cls.getClass().getName();
                int end = className.lastIndexOf('.');
                if (end > 0)
                {
                    className = className.substring(end + 1);
                }
            }
            out.append(className);
            out.append('{');
            out.append(Integer.toHexString(System.identityHashCode(cls)));
        }
    }

    public static String printStackTrack(int length)
    {
        Exception t = new Exception();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try
        {
            t.printStackTrace(new PrintStream(baos));
        }
        finally
        {
            try
            {
                baos.close();
            }
            catch (IOException ioe)
            {
            }
        }
        // Returns the first length characters of the trace text, or all of it if it is shorter; a
        // negative length makes substring throw.
        int realLen = Math.min(length, baos.toString().length());
        return baos.toString().substring(0, realLen);
    }

    public static final String DIR_EXT_MAIN = "QQBrowser";

    private static final String FILE_LOG = "log.dat";

    public static File getLogFile()
    {
        return new File(getQQBrowserDir(), FILE_LOG);
    }

    public static File getSDcardDir()
    {
        return Environment.getExternalStorageDirectory();
    }

    public static File getQQBrowserDir()
    {
        return createDir(getSDcardDir(), DIR_EXT_MAIN);
    }

    public static File createDir(File parent, String subDirName)
    {
        File newDir = null;

        // Returns null for a null parent or an empty name; otherwise it returns the File even when
        // mkdirs fails.
        if (parent != null && subDirName != null && subDirName.length() != 0)
        {
            newDir = new File(parent, subDirName);
            if (!newDir.exists())
            {
                newDir.mkdirs();
            }
        }
        return newDir;
    }

    // -------------------打印调试日志的工具方法---------------

    public static final boolean FILE_LOGABLE = true;

    private static final byte LOG_NULL = 0;
    public static final byte LOG_CONSOLE = 1;
    public static final byte LOG_FILE = 2;
    public static final byte LOG_BOTH = 3;

    /**
     * Selects where d(tag, msg) writes; it compares by order, so LOG_FILE and LOG_BOTH count as
     * above LOG_CONSOLE.
     */
    private static byte logDevice = LOG_CONSOLE;

    private static FileLogHandler fileLog;

    static
    {
        // With logDevice at its starting value LOG_CONSOLE, no handler is created here.
        if (logDevice > LOG_CONSOLE)
        {
            fileLog = new FileLogHandler();
        }
    }

    public static void d(String TAG, String msg)
    {
        d(TAG, msg, logDevice);
    }

    public static void e(String TAG, Throwable t)
    {
        if (t != null)
        {
            StringBuilder builder = new StringBuilder();
            StackTraceElement[] traces = new Throwable().getStackTrace();
            if (traces.length > 1)
            {
                builder.append("class : ").append(traces[1].getClassName()).append("; line : ").append(traces[1].getLineNumber());
                String exceptionStr = builder.toString();
            }
        }
    }

    public static void d(String tag, String msg, int device)
    {
        if (msg == null)
        {
            msg = "NULL MSG";
        }

        // Only LOG_FILE and LOG_BOTH reach writeToLog; LOG_CONSOLE and any other value leave the
        // message unrecorded in this method.
        switch (device)
        {
        case LOG_CONSOLE:
            break;

        case LOG_FILE:
            writeToLog(tag + "\t" + msg);
            break;
        case LOG_BOTH:
            writeToLog(tag + "\t" + msg);
            break;
        }
    }

    public static void timeStamp(Exception e, String preMessage)
    {
        // e must carry a non-empty stack trace, because traces[0] is read without a check.
        StackTraceElement[] traces = e.getStackTrace();
        // traces[0] => this time stamp!

        String className = traces[0].getClassName();
        String methodName = traces[0].getMethodName();
        int lineNum = traces[0].getLineNumber();

        if (preMessage != null)
        {
            String prefix = preMessage + "-";
        }
    }

    /**
     * Needs fileLog, which exists only if logDevice was above LOG_CONSOLE at class load or when
     * init ran. Without it the message is dropped.
     */
    private static void writeToLog(String message)
    {
        if (fileLog == null)
        {
            return;
        }
        long time = System.currentTimeMillis();
        // A Message carries two int arguments, so the 64-bit millisecond time is split: arg1 gets
        // the high 32 bits and arg2 the low 32. For example 0x0000018F9ABCDEF0 gives arg1 = 0x18F
        // and arg2 = 0x9ABCDEF0, which is negative as an int.
        long mask = 0x00000000ffffffffL;
        Message msg = fileLog.obtainMessage();
        msg.obj = message;
        msg.arg1 = (int) ((time >> 32) & mask);
        msg.arg2 = (int) (time & mask);
        fileLog.sendMessage(msg);
    }

    private static class FileLogHandler extends Handler
    {
        /**
         * Set once in the constructor; when it is false every message is dropped, since logFile
         * was never assigned.
         */
        private boolean hasSDCard = true;

        Time timeFmt = new Time();

        private File logFile;

        /**
         * The no-argument Handler constructor binds to the creating thread's Looper, so writes run
         * on that thread in the order they were sent.
         */
        FileLogHandler()
        {
            hasSDCard = hasSDcard();
            if (hasSDCard)
            {
                try
                {
                    logFile = getLogFile();
                    if (!logFile.exists())
                    {
                        logFile.createNewFile();
                    }
                }
                catch (IOException e)
                {

                }
            }
        }

        @Override
        public void handleMessage(Message msg)
        {
            if (hasSDCard)
            {
                long mask = 0x00000000ffffffffL;
                try
                {
                    // Rebuilds the time from the split in writeToLog; masking arg2 undoes the sign
                    // extension, so 0x9ABCDEF0 comes back as a positive low word and not as
                    // ...FFFF9ABCDEF0.
                    long time = (((long) msg.arg1) << 32 & (mask << 32)) | (msg.arg2 & mask);
                    timeFmt.set(time);
                    long msecond = (time % 1000);
                    // The remainder is negative only for a negative time; adding 1000 keeps the
                    // printed milliseconds in 000..999.
                    if (msecond < 0)
                    {
                        msecond += 1000;
                    }
                    // Each line is the date and time, milliseconds, a tab, the message and a
                    // newline.
                    String message = timeFmt.format("%Y-%m-%d %H:%M:%S") + String.format(".%03d\t", (int) msecond) + (String) msg.obj + "\n";
                    if (message != null)
                    {
                        byte[] logData = message.getBytes();
                        getLogOutput().write(logData, 0, logData.length);
                    }
                }
                catch (Exception e)
                {
                }
            }
        }

        private FileOutputStream logOutput;

        /**
         * Opens the file once in append mode and keeps the stream for later messages; a failure
         * here is thrown to handleMessage, which drops that message.
         */
        FileOutputStream getLogOutput() throws Exception
        {
            if (logOutput == null)
            {
                logOutput = new FileOutputStream(logFile, true);
            }
            return logOutput;
        }
    }

    public static boolean getIsLogged()
    {
        // True for every device value except LOG_NULL.
        return logDevice != LOG_NULL;
    }

    public static void setIsLogged(boolean isLogged)
    {
        if (isLogged)
        {
            // Switching on selects only LOG_CONSOLE, not a file device.
            logDevice = LOG_CONSOLE;
        }
        else
        {
            logDevice = LOG_NULL;
        }
    }

    public static void init()
    {
        // Same check as the static block; a handler made here replaces any earlier one.
        if (logDevice > DebugUtils.LOG_CONSOLE)
        {
            fileLog = new FileLogHandler();
        }
    }

    /**
     * 判断是否插入 SDCard
     */
    public static boolean hasSDcard()
    {
        return android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState());
    }

    /***
     * 封装写日志到手机的方法
     * 
     * @param filePath
     *            路径
     * @param msg
     *            信息
     */
    public static void writeLog(String filePath, String msg)
    {
        // Does nothing unless external storage is mounted; each call opens, appends one line and
        // closes, and if the file cannot be opened the message is lost.
        if (hasSDcard())
        {

            try
            {
                File fileName = new File(filePath);
                PrintWriter fos = new PrintWriter(new FileOutputStream(fileName, true));
                fos.println(msg);
                fos.flush();
                fos.close();
            }
            catch (FileNotFoundException e)
            {
                e.getMessage();

            }

        }
    }

    // 存放key - 时间戳, 用于计算时长
    private static Map<String, Long> timeMap = new HashMap<String, Long>();

    // 记录开始计时
    public static void startTiming(String key)
    {
        long currTime = System.currentTimeMillis();
        // Calling this again with the same key restarts the timing.
        timeMap.put(key, currTime);
    }

    // 计算时长
    public static void printCostTime(String TAG, String msg, String key)
    {
        long lastTime = 0;
        // A key never started leaves lastTime at 0, so the reported cost is the whole current
        // epoch time in milliseconds. For a started key each call measures from the previous call:
        // start at 1000, print at 1250 gives 250, and a print at 1400 then gives 150.
        if (timeMap.containsKey(key))
        {
            lastTime = timeMap.get(key);
        }
        long currTime = System.currentTimeMillis();
        d(TAG, msg + ", cost time:" + (currTime - lastTime));

        // 更新
        timeMap.put(key, currTime);
    }

    public static void startRecordingFps(String identifier)
    {
        if (sDebugger != null)
        {
            sDebugger.stopRecordingFps(System.currentTimeMillis());
        }
        sDebugger = new AnimationsFpsDebugger(identifier);
        sDebugger.startRecordingFps();
    }

    public static void stopRecordingFps()
    {
        if (sDebugger != null)
        {
            sDebugger.stopRecordingFps(System.currentTimeMillis());
        }
    }

    public static void showFps(Context context)
    {
        // Adds the overlay at most once and only on Jelly Bean or later.
        if (sFpsView == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            try
            {
                WindowManager wm = (WindowManager) context.getSystemService("window");
                sFpsView = new FpsView(context);
                WindowManager.LayoutParams sToastLp = new WindowManager.LayoutParams();
                // The window gets a fresh Binder token and its own type.
                sToastLp.token = new Binder();
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1)
                {
                    sToastLp.type = WindowManager.LayoutParams.TYPE_PHONE;
                }
                else
                {
                    sToastLp.type = 3001;
                }
                // Full-width strip at the top that takes neither focus nor touches outside it.
                sToastLp.width = WindowManager.LayoutParams.MATCH_PARENT;
                sToastLp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                sToastLp.gravity = Gravity.TOP;
                sToastLp.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
                sToastLp.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                sToastLp.format = PixelFormat.TRANSPARENT;
                wm.addView(sFpsView, sToastLp);
            }
            catch (Exception e)
            {
                // Clearing the field lets a later call try again.
                sFpsView = null;
            }
        }
    }

    private static View sFpsView = null;

    public static void hideFps(Context context)
    {
        if (sFpsView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            try
            {
                WindowManager wm = (WindowManager) context.getSystemService("window");
                wm.removeView(sFpsView);
                // Cleared only after a successful removal; if removeView throws, the field keeps
                // the view.
                sFpsView = null;
            }
            catch (Exception e)
            {

            }

        }
    }
}
