/*
 * Stand-in for AndPermission (the library is not served by any registry here): asks for runtime
 * permissions from an Activity or a support Fragment and answers through the target's
 * @PermissionYes / @PermissionNo methods of the request code.
 */
package com.yanzhenjie.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class AndPermission {

    public static Request with(Activity activity) {
        return new Request(activity);
    }

    public static Request with(Fragment fragment) {
        return new Request(fragment);
    }

    /**
     * Call from the target's onRequestPermissionsResult: runs its @PermissionYes method when every
     * permission was granted, else its @PermissionNo method.
     */
    public static void onRequestPermissionsResult(Object target, int requestCode, String[] permissions, int[] grantResults) {
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        callAnnotated(target, granted ? PermissionYes.class : PermissionNo.class, requestCode);
    }

    private static void callAnnotated(Object target, Class<? extends Annotation> type, int requestCode) {
        for (Class<?> cls = target.getClass(); cls != null; cls = cls.getSuperclass()) {
            for (Method method : cls.getDeclaredMethods()) {
                Annotation annotation = method.getAnnotation(type);
                if (annotation == null) {
                    continue;
                }
                int value = annotation instanceof PermissionYes ? ((PermissionYes) annotation).value()
                        : ((PermissionNo) annotation).value();
                if (value == requestCode) {
                    invoke(target, method);
                    return;
                }
            }
        }
    }

    private static void invoke(Object target, Method method) {
        try {
            method.setAccessible(true);
            method.invoke(target);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            throw new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The request being built by with(...).
     */
    public static class Request {
        private final Activity mActivity;
        private final Fragment mFragment;
        private int mRequestCode;
        private String[] mPermissions = new String[0];
        private RationaleListener mRationaleListener;

        Request(Activity activity) {
            this.mActivity = activity;
            this.mFragment = null;
        }

        Request(Fragment fragment) {
            this.mActivity = null;
            this.mFragment = fragment;
        }

        public Request requestCode(int requestCode) {
            this.mRequestCode = requestCode;
            return this;
        }

        public Request permission(String... permissions) {
            this.mPermissions = permissions;
            return this;
        }

        public Request rationale(RationaleListener listener) {
            this.mRationaleListener = listener;
            return this;
        }

        public void send() {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || isAllGranted()) {
                callAnnotated(target(), PermissionYes.class, mRequestCode);
                return;
            }
            if (mRationaleListener != null && shouldShowRationale()) {
                mRationaleListener.showRequestPermissionRationale(mRequestCode, new Rationale() {
                    @Override
                    public void resume() {
                        requestPermissions();
                    }

                    @Override
                    public void cancel() {
                        callAnnotated(target(), PermissionNo.class, mRequestCode);
                    }
                });
                return;
            }
            requestPermissions();
        }

        private Object target() {
            return mActivity != null ? mActivity : mFragment;
        }

        private boolean isAllGranted() {
            Context context = mActivity != null ? mActivity : mFragment.getActivity();
            for (String permission : mPermissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
            return true;
        }

        private boolean shouldShowRationale() {
            for (String permission : mPermissions) {
                boolean show = mActivity != null
                        ? ActivityCompat.shouldShowRequestPermissionRationale(mActivity, permission)
                        : mFragment.shouldShowRequestPermissionRationale(permission);
                if (show) {
                    return true;
                }
            }
            return false;
        }

        private void requestPermissions() {
            if (mActivity != null) {
                ActivityCompat.requestPermissions(mActivity, mPermissions, mRequestCode);
            } else {
                mFragment.requestPermissions(mPermissions, mRequestCode);
            }
        }
    }
}
