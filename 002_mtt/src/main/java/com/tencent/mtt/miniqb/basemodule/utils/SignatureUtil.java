package com.tencent.mtt.miniqb.basemodule.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.io.IOException;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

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

    /**
     * The certificates a signed zip (an apk or a jar-signed package) is signed with, read as the
     * platform reads an apk's: every entry outside META-INF must be signed by the same
     * certificates. Null when the file is not signed so, or an entry's signature does not hold
     * (reading an entry checks its digest); an unreadable file throws IOException.
     */
    public static Signature[] collectCertificates(String path) throws IOException {
        JarFile jarFile = new JarFile(path, true);
        try {
            Certificate[] certs = null;
            byte[] buffer = new byte[8192];
            Enumeration<JarEntry> entries = jarFile.entries();
            while (entries.hasMoreElements()) {
                JarEntry entry = entries.nextElement();
                if (entry.isDirectory() || entry.getName().startsWith("META-INF/")) {
                    continue;
                }
                InputStream in = jarFile.getInputStream(entry);
                try {
                    while (in.read(buffer) != -1) {
                        // the certificates of an entry are known once it was read to its end
                    }
                } catch (SecurityException e) {
                    return null;
                } finally {
                    in.close();
                }
                Certificate[] entryCerts = entry.getCertificates();
                if (entryCerts == null || entryCerts.length == 0) {
                    return null;
                }
                if (certs == null) {
                    certs = entryCerts;
                } else if (!sameCertificates(certs, entryCerts)) {
                    return null;
                }
            }
            if (certs == null) {
                return null;
            }
            Signature[] signatures = new Signature[certs.length];
            for (int i = 0; i < certs.length; i++) {
                signatures[i] = new Signature(certs[i].getEncoded());
            }
            return signatures;
        } catch (CertificateEncodingException e) {
            return null;
        } finally {
            jarFile.close();
        }
    }

    private static boolean sameCertificates(Certificate[] a, Certificate[] b) {
        return new HashSet<Certificate>(Arrays.asList(a)).equals(new HashSet<Certificate>(Arrays.asList(b)));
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
