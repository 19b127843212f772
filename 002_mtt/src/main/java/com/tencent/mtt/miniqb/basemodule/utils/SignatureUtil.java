package com.tencent.mtt.miniqb.basemodule.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.util.Arrays;

public class SignatureUtil {

    private static final int SIGNATURE_UNKNOWN = -1;
    private static final int SIGNATURE_MISMATCH = 0;
    private static final int SIGNATURE_MATCH = 1;

    public static PackageInfo getInstalledPKGInfo(String pkg, Context context, int flag) {
        return PackageUtils.getInstalledPKGInfo(pkg, context, flag);
    }

    /**
     * Compares the signatures of a package file with those of the installed package of the same
     * name: 1 when they are the same, 0 when they differ, -1 when one side is not known.
     */
    public static int checkSignature(PackageInfo archiveInfo, Context context) {
        if (archiveInfo == null || context == null) {
            return SIGNATURE_UNKNOWN;
        }
        Signature[] archiveSignatures = archiveInfo.signatures;
        if (archiveSignatures == null || archiveSignatures.length == 0) {
            return SIGNATURE_UNKNOWN;
        }
        PackageInfo installed = getInstalledPKGInfo(archiveInfo.packageName, context, PackageManager.GET_SIGNATURES);
        if (installed == null || installed.signatures == null || installed.signatures.length == 0) {
            return SIGNATURE_UNKNOWN;
        }
        return sameSignatures(archiveSignatures, installed.signatures) ? SIGNATURE_MATCH : SIGNATURE_MISMATCH;
    }

    private static boolean sameSignatures(Signature[] a, Signature[] b) {
        if (a.length != b.length) {
            return false;
        }
        String[] sa = new String[a.length];
        String[] sb = new String[b.length];
        for (int i = 0; i < a.length; i++) {
            sa[i] = a[i].toCharsString();
            sb[i] = b[i].toCharsString();
        }
        Arrays.sort(sa);
        Arrays.sort(sb);
        return Arrays.equals(sa, sb);
    }
}
