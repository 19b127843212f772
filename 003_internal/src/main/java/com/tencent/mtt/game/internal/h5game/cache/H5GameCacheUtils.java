/*
 * Verifies cache files by comparing an MD5 string, a Base64-encoded SHA-1 digest read from the
 * file in chunks, and the first signing certificate of a zip against a fixed expected signature
 * that is built on first use.
 */
package com.tencent.mtt.game.internal.h5game.cache;

import android.content.pm.Signature;
import android.text.TextUtils;

import com.tencent.mtt.miniqb.basemodule.utils.Md5Utils;
import com.tencent.mtt.miniqb.basemodule.utils.SignatureUtil;
import com.tencent.tbs.common.utils.Base64Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class H5GameCacheUtils {

	public static boolean checkResFileMd5(File file, String md5) {
		// A null or empty computed digest fails. The comparison is case-sensitive, so the expected
		// value must use the same text format as Md5Utils.
		String fileMd5 = Md5Utils.getMD5(file);
		if (!TextUtils.isEmpty(fileMd5)) {
			return fileMd5.equals(md5);
		}
		return false;
	}

	public static boolean checkResFileSha1(File file, String fileSha1) {
		if (!TextUtils.isEmpty(fileSha1)) {
			InputStream fis = null;
			try {
				int numRead = 0;
				byte buffer[] = new byte[1024];

				fis = new FileInputStream(file);
				MessageDigest complete = MessageDigest.getInstance("SHA-1");
				// Reads 1024-byte blocks until read returns -1, and only positive counts are fed
				// to the digest.
				do {
					numRead = fis.read(buffer);						
					if (numRead > 0) {
						complete.update(buffer, 0, numRead);
					}
				} while (numRead != -1);

				String encodeResult = Base64Utils.encodeToString(
						complete.digest(), 0);
				// The encoded digest is trimmed before an exact match against the expected string.
				if (fileSha1.equals(encodeResult != null ? encodeResult.trim() : encodeResult)) {
					return true;
				} else {
					return false;
				}
			} catch (NoSuchAlgorithmException e) {
				return true;				
			} catch (Throwable e) {
				// Any other failure, such as a missing or unreadable file, counts as a mismatch.
				return false;
			} finally {
				// The stream is closed on every exit path, and errors from close are ignored.
				if (fis != null) {
					try {
						fis.close();
					} catch (Exception e) {
					}
				}
			}
		} else {
			return true;
		}
	}

	/**
	 * Built once and then reused for every zip check.
	 */
	private static Signature expectedSignature = null;

	private static Signature getExpectedSignature() {
		if (expectedSignature == null) {
			expectedSignature = new Signature(
					"30820257308201c0a00302010202044e9d598c300d06092a864886f70d01010505003070310b30090603550406130238363110300e060355040813075369436875616e3110300e060355040713074368656e6744753110300e060355040a130754656e63656e743110300e060355040b130754656e63656e743119301706035504031310506c7567696e20515142726f77736572301e170d3131313031383130343834345a170d3431313031303130343834345a3070310b30090603550406130238363110300e060355040813075369436875616e3110300e060355040713074368656e6744753110300e060355040a130754656e63656e743110300e060355040b130754656e63656e743119301706035504031310506c7567696e20515142726f7773657230819f300d06092a864886f70d010101050003818d00308189028181008c48633deb6c0f4876ec16f8955ee0b773f320d3aa3e7339f0469e40730d0251d1d26c85fd5e39ddc8ecca5a98c1493ce52c9fb1bda6b3e015ccf71a8ebb0817f60c4c523269ecd0afdef21c9faf862bc69bbb8df6e88376f9f87f0139e323b73dc1b59172de5a2789f1895a3cc65d784ad3dd0919231d90f8f19c778698d1210203010001300d06092a864886f70d010105050003818100210e39580e198469e63f6fc43557295c94ebb60f0a4c81b3c15749b69f85ad8d9a0ef006137c5a1f624cc535fa30d54052477a9246266973f09b3189818a77f7a1039de32b74777e2838c4c5f81b2198531f3cf8a0b4a4fecbaf9ee3536e1b15dee7f28e389e2aff656afa6f4bb408f1910c75180250be64b720a1179df64b20");
		}

		return expectedSignature;
	}

	/**
	 * Returns false if collecting certificates throws or yields none. Only the first signature is
	 * compared, and extra entries are ignored.
	 */
	public static boolean checkZipSign(File zipFile) {
		Signature[] sigs = null;
		try {
			sigs = SignatureUtil.collectCertificates(zipFile.getAbsolutePath());
		} catch (Throwable e) {
			return false;
		}
		if (sigs != null && sigs.length > 0) {
			Signature sig = sigs[0];
			Signature expectedSig = getExpectedSignature();
			if (expectedSig.equals(sig)) {
				return true;
			} else {
				return false;
			}
		}
		return false;
	}
}
