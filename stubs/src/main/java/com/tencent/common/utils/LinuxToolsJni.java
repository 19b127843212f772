/*
 * Stands in for the browser host's native file-tools library: Chmod sets a file's permission
 * bits from an octal mode text such as "644" or "755", here through java.io.File (owner bits, and
 * the "others" bits for everyone). 0 on success, -1 on failure.
 */
package com.tencent.common.utils;

import java.io.File;

public class LinuxToolsJni {

    public LinuxToolsJni() {
    }

    public int Chmod(String path, String mode) {
        if (path == null || mode == null || mode.length() < 3) {
            return -1;
        }
        int owner;
        int others;
        try {
            int bits = Integer.parseInt(mode.substring(mode.length() - 3), 8);
            owner = (bits >> 6) & 7;
            others = bits & 7;
        } catch (NumberFormatException e) {
            return -1;
        }
        File file = new File(path);
        if (!file.exists()) {
            return -1;
        }
        boolean ok = true;
        ok &= file.setReadable((others & 4) != 0, false) || (others & 4) == 0;
        ok &= file.setWritable((others & 2) != 0, false) || (others & 2) == 0;
        ok &= file.setExecutable((others & 1) != 0, false) || (others & 1) == 0;
        ok &= file.setReadable((owner & 4) != 0, true);
        ok &= file.setWritable((owner & 2) != 0, true);
        ok &= file.setExecutable((owner & 1) != 0, true);
        return ok ? 0 : -1;
    }
}
