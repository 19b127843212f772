/*
 * Finds the device's storage volumes and sorts them into at most one internal volume and a list of
 * external ones, kept in a static SdCardInfo after the first call to getSDcardInfo. Volumes come
 * first from StorageManager's volume list, read by reflection. An entry's path decides both its
 * equality and which list it joins, and external entries are probed for writability by creating a
 * temporary file. On pre-Honeycomb devices with no external volume found, mount points from the
 * system vold.fstab are read, deduplicated by size and free space, and added instead.
 */
package com.tencent.mtt.miniqb.basemodule.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MttFileUtils {

	private static final String TAG = "MttFileUtils";
	/**
	 * Set once getSDcardInfo has filled mSdCardInfo; while it is true, that cached result is
	 * returned and storage is not probed again.
	 */
	static boolean mSdInitialized = false;
	private static SdCardInfo mSdCardInfo = null;
	/**
	 * True when some external volume failed the writability probe; getSDcardInfo rebuilds it on
	 * each scan and forces it back to false below KitKat.
	 */
	private static boolean mHas44ReadOnlySdcard = false;
	
	public static File getDataDir(Context context) {
        // Returns the data subdirectory of the directory FileUtils.getFilesDir gives for this
        // context, obtained through FileUtils.createDir.
        return FileUtils.createDir(FileUtils.getFilesDir(context), "data");
    }
	
    public static String getMimeTypeFromExtension(String extension, String defaultMimeType) {
        String type = defaultMimeType;
        // A null or empty extension skips the lookup. MimeTypeMap expects the extension without a
        // leading dot, so png gives image/png, and an extension it does not know falls back to the
        // default.
        if (!TextUtils.isEmpty(extension)) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            if (TextUtils.isEmpty(type)) {
                type = defaultMimeType;
            }
        }
        return type;
    }
    
    public static boolean hasSdcard(Context context) {
        // True when discovery found any volume at all, internal or external; the first call
        // triggers the full scan.
        SdCardInfo sdCardInfo = getSDcardInfo(context);
        return sdCardInfo.hasInternalSD() || sdCardInfo.hasExternalSD();
    }
    
	public static SdCardInfo getSDcardInfo(Context context) {
		// Later calls return the cached object unchanged, so volumes mounted or removed after the
		// first scan are not seen unless mSdInitialized is cleared.
		if (mSdInitialized) {
			return mSdCardInfo;
		}

		mHas44ReadOnlySdcard = false;

		SdCardInfo sdInfo = new SdCardInfo();
		ArrayList<StorageInfo> storageList = getStorageInfo(context);
		if (null != storageList && !storageList.isEmpty()) {
			Iterator<StorageInfo> it = storageList.iterator();
			while (it.hasNext()) {
				StorageInfo storageInfo = it.next();
				if (storageInfo.path == null) {
					continue;
				}

				// The first non-removable volume becomes internal; a later non-removable volume
				// with a different path falls through and is treated as external.
				if (storageInfo.isInternal && !sdInfo.hasInternalSD()) {
					sdInfo.setInternalStorage(storageInfo);
					continue;
				}

				// StorageInfo.equals compares paths, so a second entry for the internal path is
				// dropped rather than listed twice.
				if (sdInfo.hasInternalSD() && sdInfo.internalStorage.equals(storageInfo)) {
					continue;
				}

				// Writability is probed only for external entries; the internal one keeps the
				// default isWritable of true.
				storageInfo.isWritable = isFolderWritable(new File(storageInfo.path));
				sdInfo.addExternalStorage(storageInfo);

				if (!storageInfo.isWritable) {
					mHas44ReadOnlySdcard = true;
				}
			}
		}

		// When every reported volume was removable, the one whose path matches
		// FileUtils.getSDcardDir is promoted to internal and taken out of the external list, so it
		// is not counted twice.
		if (!sdInfo.hasInternalSD() && sdInfo.hasExternalSD()) {
			File sysSdcard = FileUtils.getSDcardDir();
			if (null != sysSdcard && sysSdcard.exists()) {
				String defaultSd = sysSdcard.getAbsolutePath();

				StorageInfo inEx = sdInfo.getExternalStorage(defaultSd);
				if (null != inEx) {
					sdInfo.internalStorage = inEx;
					sdInfo.extStorage.remove(inEx);
				}

			}
		}

		// Applies only to pre-Honeycomb devices where no external volume was found: vold.fstab
		// mount points that exist and do not duplicate one another are added as external.
		if (!sdInfo.hasExternalSD() && DeviceUtils.sLessHoneycomb) {
			ArrayList<String> mounts = SDCardDetector_VoldFstab.getMountedPath();
			ArrayList<String> sdPaths = excludeUnexistPath(mounts);

			if (!sdPaths.isEmpty()) {

				for (String path : sdPaths) {
					StorageInfo external = new StorageInfo();

					external.path = path;
					external.isInternal = false;
					external.isWritable = isFolderWritable(new File(path));
					sdInfo.addExternalStorage(external);
				}
				// remove relies on StorageInfo.equals, so it matches by path and takes out only
				// the first mount point equal to the internal path.
				sdInfo.extStorage.remove(sdInfo.internalStorage);
			}
		}

		// Below KitKat the flag is cleared whatever the probes found, so it can be true only on
		// KitKat and later.
		if (DeviceUtils.getSdkVersion() < Build.VERSION_CODES.KITKAT) {
			mHas44ReadOnlySdcard = false;
		}

		mSdCardInfo = sdInfo;
		mSdInitialized = true;

		return mSdCardInfo;
	}

    /**
     * Keeps only paths that exist and report a positive total size, and treats two paths with
     * equal total and free bytes as one volume. If a later duplicate is a prefix of the kept path,
     * it replaces that path in place: for /mnt/sdcard/ext followed by /mnt/sdcard with the same
     * figures, /mnt/sdcard is kept. An empty input list is returned as it is.
     */
    private static ArrayList<String> excludeUnexistPath(ArrayList<String> paths) {
        if (!paths.isEmpty()) {
            final int size = paths.size();
            ArrayList<String> resultList = new ArrayList<String>(size);
            long[] total = new long[size];
            long[] rest = new long[size];
            int[] pos = new int[size];

            for (int i = 0; i < size; i++) {
                String path = paths.get(i);
                // A failure for one path, such as StatFs rejecting it, drops only that path, and
                // the loop moves on to the next one.
                try {
                    File fp = new File(path);
                    if (fp.exists()) {

                        StatFs fs = new StatFs(path);
                        // Block count and block size are multiplied as long, so volumes larger
                        // than 2 GB do not overflow int.
                        total[i] = fs.getBlockCount() * (long) fs.getBlockSize();
                        rest[i] = fs.getAvailableBlocks() * (long) fs.getBlockSize();

                        if (total[i] > 0) {
                            boolean bNew = true;
                            for (int j = 0; j < i; j++) {
                                if (total[j] == total[i] && rest[j] == rest[i]) {
                                    bNew = false;
                                    if (resultList.get(pos[j]).startsWith(path)) {
                                        resultList.remove(pos[j]);
                                        resultList.add(pos[j], path);
                                    }
                                    break;
                                }
                            }

                            if (bNew) {
                                // pos records where this path sits in resultList, so a later
                                // duplicate can replace it at the same index.
                                pos[i] = resultList.size();
                                resultList.add(path);
                            }
                        }

                    }
                } catch (Exception e) {
                }
            }

            paths = resultList;
        }
        return paths;
    }
  
	/**
	 * Missing folders are created first, then a temporary file is made and deleted. An exception
	 * while creating the folder or the file yields false, and the result of the delete is not
	 * checked.
	 */
	public static boolean isFolderWritable(File folder) {
		LogUtils.startTiming("isFolderWritable");
		File writeCheckFile;
		try {
			if (!folder.exists()) {
				folder.mkdirs();
			}
			writeCheckFile = File.createTempFile("tmppp", null, folder);
			LogUtils.printCostTime(TAG, "isFolderWritable createTempFile", "isFolderWritable_createTempFile");
		} catch (Exception e) {
			return false;
		}

		if (writeCheckFile.exists()) {
			LogUtils.startTiming("isFolderWritable_delete");
			writeCheckFile.delete();
			LogUtils.printCostTime(TAG, "isFolderWritable delete", "isFolderWritable_delete");
			LogUtils.printCostTime(TAG, "isFolderWritable", "isFolderWritable");
			return true;
		}
		return false;
	}
	
	
    /**
     * Result of one storage scan: internalStorage may be null, while extStorage is created in the
     * constructor.
     */
    public static class SdCardInfo {

        /**
         * Return values of getPathType.
         */
        public static final int RESULT_TYPE_NONE = -1;
        public static final int RESULT_TYPE_INTERNALPATH = 1;
        public static final int RESULT_TYPE_EXTERNALPATH = 2;

        StorageInfo internalStorage;
        ArrayList<StorageInfo> extStorage;

        public SdCardInfo() {
            extStorage = new ArrayList<StorageInfo>();
        }

        /**
         * A null argument is ignored, so this method never clears an internal volume that has been
         * set.
         */
        public void setInternalStorage(StorageInfo inSd) {
            if (null != inSd) {
                internalStorage = inSd;
            }
        }

        public String getInternalSdCardPath() {
            return hasInternalSD() ? internalStorage.path : null;
        }

        /**
         * Builds a new list on every call, empty when there is no external volume, so changes to
         * it do not affect this object.
         */
        public List<String> getExternalSdCardPaths() {
            List<String> extSdpaths = new ArrayList<String>(1);
            if (hasExternalSD()) {
                for (StorageInfo extSd : extStorage) {
                    extSdpaths.add(extSd.path);
                }
            }
            return extSdpaths;
        }

        public void addExternalStorage(StorageInfo extSd) {
            if (null != extSd) {
                extStorage.add(extSd);
            }
        }

        /**
         * Returns the first external entry whose path matches strPath by
         * StringUtils.isStringEqual, or null for an empty path or no match.
         */
        public StorageInfo getExternalStorage(String strSdPath) {
            if (!TextUtils.isEmpty(strSdPath)) {
                for (StorageInfo storageInfo : extStorage) {
                    if (StringUtils.isStringEqual(strSdPath, storageInfo.path)) {
                        return storageInfo;
                    }
                }
            }

            return null;
        }

        public boolean hasInternalSD() {
            return (internalStorage != null);
        }

        public boolean hasExternalSD() {
            return (extStorage != null && extStorage.size() > 0);
        }

        /**
         * @return has more than one sdcard or more than one external sdcard
         */
        public boolean hasMoreThanTwoSD() {
            // True when there are at least two volumes in total: the internal one plus one
            // external, or two externals with no internal.
            return (internalStorage != null && extStorage.size() > 0) || extStorage.size() > 1;
        }

        /**
         * An internal volume plus two externals gives 3.
         */
        public int getSdCardCount() {
            int count = extStorage.size();
            return internalStorage != null ? count + 1 : count;
        }

        /**
         * Matches whole paths ignoring case, never prefixes: /STORAGE/SDCARD0 matches an internal
         * /storage/sdcard0, while a file under /storage/sdcard0/Download gives RESULT_TYPE_NONE.
         */
        public int getPathType(String strPath) {
            if (!TextUtils.isEmpty(strPath)) {
                if (hasInternalSD() && internalStorage.path.equalsIgnoreCase(strPath)) {
                    return RESULT_TYPE_INTERNALPATH;
                }
                if (hasExternalSD()) {
                    for (StorageInfo extSd : extStorage) {
                        if (extSd.path.equalsIgnoreCase(strPath)) {
                            return RESULT_TYPE_EXTERNALPATH;
                        }
                    }
                }
            }
            return RESULT_TYPE_NONE;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("hasInternalSD:")
                    .append(hasInternalSD())
                    .append(
                            ", extStorageCount:" + extStorage.size());

            if (internalStorage != null) {
                sb.append(internalStorage.toString());
            }
            for (StorageInfo extSd : extStorage) {
                sb.append(extSd.toString());
            }
            return sb.toString();
        }

    }

	/**
	 * One volume found during discovery; path identifies it, and isWritable stays true until it is
	 * probed.
	 */
	private static class StorageInfo {
		String path;
		public boolean isInternal;
		public boolean isWritable = true;

		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append("\r\npath:").append(path);
			sb.append("   isInternal:").append(isInternal);
			sb.append("   isWritable:").append(isWritable);
			return sb.toString();
		}

		@Override
		public boolean equals(Object obj) {
			// Equality rests on path alone; an entry with a null or empty path equals nothing, not
			// even itself.
			if (obj instanceof StorageInfo) {
				StorageInfo sInfo = (StorageInfo) obj;
				if (!TextUtils.isEmpty(path) && StringUtils.isStringEqual(path, sInfo.path)) {
					return true;
				}
			}

			return false;
		}
	}

	/**
	 * Reads mount points from the system vold.fstab once and keeps them in static lists for the
	 * life of the process.
	 */
	private static class SDCardDetector_VoldFstab {

		private static ArrayList<String> mLabels = null;
		private static ArrayList<String> mPaths = null;
		private static final File VOLD_FSTAB = new File(Environment.getRootDirectory()
				.getAbsoluteFile() + File.separator + "etc" + File.separator + "vold.fstab");

		public static ArrayList<String> getMountedPath() {
			// mPaths doubles as the loaded flag: the file is parsed only on the first call, and a
			// missing file leaves empty lists that are then returned on every call.
			if (mPaths == null) {
				mLabels = new ArrayList<String>();
				mPaths = new ArrayList<String>();
				initVoldFstabToCache();
			}
			return mPaths;
		}

		/**
		 * Reads the "dev_mount" lines of the <code>vold.fstab</code> file and
		 * caches their labels and mount paths, skipping usb mount points.
		 * <p>
		 * Does nothing if the <code>vold.fstab</code> file doesn't exist.
		 */
		@SuppressWarnings("unused")
		private static void initVoldFstabToCache() {

			if (VOLD_FSTAB.exists()) {

				mLabels.clear();
				mPaths.clear();

				BufferedReader br = null;
				// If reading fails partway, the lines parsed so far stay in the cache, and the
				// reader is still closed in finally.
				try {
					br = new BufferedReader(new FileReader(VOLD_FSTAB));
					String tmp = null;
					while (null != (tmp = br.readLine())) {
						// Lowercasing is used only for matching, so the returned mount paths keep their case.
						tmp = tmp.trim();
						if (tmp.toLowerCase().startsWith("dev_mount")) {
							// Splits on whitespace, colon, asterisk, question mark, double quote,
							// angle brackets and pipe; for dev_mount sdcard /mnt/sdcard auto,
							// pieces[1] is sdcard and pieces[2] is /mnt/sdcard.
							String[] pieces = tmp.split("\\s|\\:|\\*|\\?|\"|<|>|\\|");
							if (pieces.length > 2) {
								if (pieces[2].toLowerCase().contains("usb")) {
									continue;
								}
								mLabels.add(pieces[1].toLowerCase());
								mPaths.add(pieces[2]);
							}
						}
					}
				} catch (IOException ioe) {
				} finally {
					try {
						if (null != br) {
							br.close();
							br = null;
						}
					} catch (IOException e) {
					}
				}
			}
		}
	}

	/**
	 * Lists volumes through StorageManager methods called by reflection.
	 */
	private static class SDCardDetector_StorageManager {
		/**
		 * On Gingerbread and later with a StorageManager available, returns every mounted volume
		 * whose getPath gives a non-empty string and whose isRemovable gives a Boolean; this list
		 * may be empty. Otherwise, or after an exception, one internal entry for
		 * FileUtils.getSDcardDir is appended to whatever was already collected.
		 */
		public static ArrayList<StorageInfo> getStorageInfo(Context context) {
			ArrayList<StorageInfo> listInfos = new ArrayList<StorageInfo>();
			if (DeviceUtils.getSdkVersion() >= Build.VERSION_CODES.GINGERBREAD) {
				try {
					StorageManager sm = getStorageManager(context);
					if (null != sm) {
						Object[] strgList = (Object[]) ReflectionUtils.invokeInstance(sm, "getVolumeList");
						if (strgList != null && strgList.length > 0) {
							for (int i = 0; i < strgList.length; i++) {
								StorageInfo info = new StorageInfo();

								Object pathResult = ReflectionUtils.invokeInstance(strgList[i], "getPath");
								if (null != pathResult && pathResult instanceof String) {
									info.path = (String) pathResult;
								} else {
									continue;
								}

								if (TextUtils.isEmpty(info.path) || !isMounted(context, info.path)) {
									continue;
								}

								Object removResult = ReflectionUtils.invokeInstance(strgList[i], "isRemovable");
								if (null != removResult && removResult instanceof Boolean) {
									// Non-removable means internal; a volume whose isRemovable
									// call does not yield a Boolean is dropped entirely.
									boolean isInternal = !(Boolean) removResult;
									info.isInternal = isInternal;
									listInfos.add(info);
								}
							}
						}
						return listInfos;
					}
				} catch (Exception e) {
				}
			}

			StorageInfo info = new StorageInfo();
			info.path = FileUtils.getSDcardDir().getAbsolutePath();
			info.isInternal = true;
			listInfos.add(info);
			return listInfos;
		}

		private static StorageManager getStorageManager(Context appContext) {
			StorageManager sm = null;
			try {
				sm = (StorageManager) appContext.getSystemService(Context.STORAGE_SERVICE);
			} catch (Exception e) {
			}

			return sm;
		}

		/**
		 * Below Gingerbread this always returns false; on later versions a reported state must
		 * equal MEDIA_MOUNTED.
		 */
		public static boolean isMounted(Context context, String mountPoint) {

			boolean result = false;

			if (DeviceUtils.getSdkVersion() >= Build.VERSION_CODES.GINGERBREAD) {
				try {
					StorageManager sm = getStorageManager(context);
					if (null != sm) {

						String state = (String) ReflectionUtils.invokeInstance(sm, "getVolumeState", new Class[] {
								String.class }, mountPoint);
						if (null != state) {
							return Environment.MEDIA_MOUNTED.equals(state);
						}
					}
				} catch (Exception e) {
				}

				// state unknown: treat the volume as mounted
				result = true;
			}

			return result;
		}
	}


    /**
     * Entry point for volume discovery used by getSDcardInfo; each call queries StorageManager
     * again, without the cache.
     */
    public static ArrayList<StorageInfo> getStorageInfo(Context context) {
        return SDCardDetector_StorageManager.getStorageInfo(context);
    }
}
