/*
 * Stands in for the web engine core's common CPU helper: the processor kind of the device, read
 * from the ABIs Android reports (6 x86, 9 ARMv7 without NEON, 17 ARMv7 with NEON, 18 ARM64, -2
 * ARMv6 and older, -1 unknown), and whether the native video decoder has a build for it.
 */
package com.tencent.common.utils;

import android.os.Build;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class CpuInfoUtils {

    public static final int CPU_X86 = 6;
    public static final int CPU_ARMV7_VFP = 9;
    public static final int CPU_ARMV7_NEON = 17;
    public static final int CPU_ARM64 = 18;
    public static final int CPU_ARMV6 = -2;
    public static final int CPU_UNKNOWN = -1;

    public static int getCPUType() {
        String[] abis = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? Build.SUPPORTED_ABIS : new String[]{Build.CPU_ABI};
        if (abis == null || abis.length == 0 || abis[0] == null)
            return CPU_UNKNOWN;
        String abi = abis[0];
        if (abi.startsWith("arm64"))
            return CPU_ARM64;
        if (abi.startsWith("x86"))
            return CPU_X86;
        if (abi.startsWith("armeabi-v7a"))
            return hasNeon() ? CPU_ARMV7_NEON : CPU_ARMV7_VFP;
        if (abi.startsWith("armeabi"))
            return CPU_ARMV6;
        return CPU_UNKNOWN;
    }

    /** The decoder is built for x86, ARMv7 and ARM64. */
    public static boolean isSupportedCPU() {
        return getCPUType() > 0;
    }

    /** Whether /proc/cpuinfo lists the NEON feature. */
    static boolean hasNeon() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("Features") && line.contains("neon"))
                    return true;
            }
        } catch (IOException e) {
            return false;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
        return false;
    }
}
