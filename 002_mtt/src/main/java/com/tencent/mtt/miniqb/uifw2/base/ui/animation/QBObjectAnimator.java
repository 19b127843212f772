/*
 * The factory methods wrap one or more QBPropertyValuesHolders, and setHolders hands their
 * platform holders to the underlying ValueAnimator. On start, prepareStart reads the target's
 * getters for holders that have a single value and rebuilds those holders with a start value. On
 * every frame, onNativeUpdate looks up each property's setter once, caches it by name and invokes
 * it with that property's animated value. findMethod searches the target's class chain and makes
 * what it finds accessible, and boxed lets primitive and wrapper parameter types match each other.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.animation;

import android.animation.PropertyValuesHolder;
import android.animation.TypeEvaluator;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * Animates named properties of a target object: on every frame each property's value goes to the
 * target's setter ("alpha" to setAlpha), found by reflection also where the setter or its class is
 * not public. A property given a single value runs from the getter's current value to it. A
 * property the target has no setter for only animates the value.
 */
public class QBObjectAnimator extends QBValueAnimator {
    private static final String TAG = "QBObjectAnimator";

    /**
     * When null, both filling start values and per-frame updates return at once, so only the
     * values animate.
     */
    private Object mTarget;
    private QBPropertyValuesHolder[] mHolders;
    /**
     * Caches setters by property name. A null entry records a setter that was not found, so the
     * lookup and its warning happen once per property. It is cleared whenever the holders are
     * installed again.
     */
    private final HashMap<String, Method> mSetters = new HashMap<String, Method>();

    private QBObjectAnimator(Object target, QBPropertyValuesHolder... holders) {
        super();
        mTarget = target;
        setHolders(holders);
    }

    /**
     * The platform animator only knows platform holders. It must be given the set again after any
     * holder has replaced its mNative.
     */
    private void setHolders(QBPropertyValuesHolder... holders) {
        mHolders = holders;
        mSetters.clear();
        PropertyValuesHolder[] natives = new PropertyValuesHolder[holders.length];
        for (int i = 0; i < holders.length; i++) {
            natives[i] = holders[i].mNative;
        }
        setValues(natives);
    }

    public static QBObjectAnimator ofFloat(Object target, String propertyName, float... values) {
        return new QBObjectAnimator(target, QBPropertyValuesHolder.ofFloat(propertyName, values));
    }

    public static QBObjectAnimator ofInt(Object target, String propertyName, int... values) {
        return new QBObjectAnimator(target, QBPropertyValuesHolder.ofInt(propertyName, values));
    }

    @SuppressWarnings({ "rawtypes", "unchecked" })
    public static QBObjectAnimator ofObject(Object target, String propertyName, TypeEvaluator evaluator,
            Object... values) {
        // The setter is matched against the first value's runtime class. For example, Integer
        // values find a setter taking int or Integer. With no values, or a null first value, the
        // type is Object, and only a setter taking Object matches.
        Class<?> type = values.length > 0 && values[0] != null ? values[0].getClass() : Object.class;
        QBPropertyValuesHolder holder = QBPropertyValuesHolder.ofObject(propertyName, type, evaluator, values);
        return new QBObjectAnimator(target, holder);
    }

    /**
     * Declared to return QBValueAnimator, although the object is a QBObjectAnimator.
     */
    public static QBValueAnimator ofPropertyValuesHolder(Object target, QBPropertyValuesHolder... values) {
        return new QBObjectAnimator(target, values);
    }

    public Object getTarget() {
        return mTarget;
    }

    @Override
    void prepareStart() {
        // Called by QBAnimator.start just before the platform animator starts.
        fillStartValues();
    }

    /** A property with one value starts from what the target holds now. */
    private void fillStartValues() {
        if (mHolders == null || mTarget == null) {
            return;
        }
        boolean changed = false;
        for (int i = 0; i < mHolders.length; i++) {
            QBPropertyValuesHolder holder = mHolders[i];
            // Only one-value holders are filled. fillStart then counts two values, so a later
            // start keeps the start value from the first fill instead of reading the getter again.
            if (holder.mValueCount != 1) {
                continue;
            }
            // The getter is "get" plus the capitalised name, with no arguments. For example,
            // "alpha" becomes getAlpha().
            Method getter = findMethod(mTarget.getClass(), "get" + capitalize(holder.mPropertyName), null);
            if (getter == null) {
                continue;
            }
            try {
                Object current = getter.invoke(mTarget);
                if (holder.fillStart(current)) {
                    changed = true;
                }
            } catch (Exception e) {
                Log.w(TAG, "cannot read " + holder.mPropertyName + ": " + e);
            }
        }
        // The holders are installed again only when at least one platform holder was replaced.
        if (changed) {
            setHolders(mHolders);
        }
    }

    @Override
    void onNativeUpdate() {
        if (mHolders == null || mTarget == null) {
            return;
        }
        for (int i = 0; i < mHolders.length; i++) {
            String name = mHolders[i].mPropertyName;
            Method setter;
            // Uses containsKey because a missing setter is cached as null.
            if (mSetters.containsKey(name)) {
                setter = mSetters.get(name);
            } else {
                // For example, a float holder named "translationX" looks for setTranslationX
                // taking float or Float.
                setter = findMethod(mTarget.getClass(), "set" + capitalize(name), mHolders[i].mValueType);
                if (setter == null) {
                    Log.w(TAG, "no setter for " + name + " on " + mTarget.getClass().getName());
                }
                mSetters.put(name, setter);
            }
            if (setter == null) {
                continue;
            }
            try {
                // The animated value arrives boxed; Method.invoke unboxes it for a primitive
                // parameter.
                setter.invoke(mTarget, getAnimatedValue(name));
            } catch (Exception e) {
                Log.w(TAG, "cannot set " + name + ": " + e);
            }
        }
    }

    private static String capitalize(String name) {
        // A null or empty name yields methods named plain "get" or "set".
        if (name == null || name.length() == 0) {
            return "";
        }
        return Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }

    /**
     * The method of that name along the class chain; with a value type, a one-argument method that
     * takes it (boxed or primitive) is preferred to another one-argument method; without, a method
     * with no arguments.
     */
    private static Method findMethod(Class<?> cls, String name, Class<?> valueType) {
        Method fallback = null;
        // Walks from the target's class up through every superclass, so inherited and non-public
        // methods are found.
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            Method[] methods = c.getDeclaredMethods();
            for (int i = 0; i < methods.length; i++) {
                Method m = methods[i];
                if (!m.getName().equals(name)) {
                    continue;
                }
                Class<?>[] params = m.getParameterTypes();
                if (valueType == null) {
                    if (params.length == 0) {
                        m.setAccessible(true);
                        return m;
                    }
                    continue;
                }
                if (params.length != 1) {
                    continue;
                }
                // An exact match after boxing returns at once. It wins over a merely assignable
                // method even when that method sits in a subclass.
                if (sameType(params[0], valueType)) {
                    m.setAccessible(true);
                    return m;
                }
                // Keeps the first method whose parameter accepts the value type. For example,
                // setValue(Number) for a float holder is used only if no class in the chain has an
                // exact match.
                if (fallback == null && boxed(params[0]).isAssignableFrom(boxed(valueType))) {
                    fallback = m;
                }
            }
        }
        if (fallback != null) {
            fallback.setAccessible(true);
        }
        return fallback;
    }

    private static boolean sameType(Class<?> a, Class<?> b) {
        return boxed(a) == boxed(b);
    }

    /**
     * Only float, int, double and long are mapped to their wrappers. Any other primitive parameter
     * does not match its wrapper type.
     */
    private static Class<?> boxed(Class<?> c) {
        if (c == float.class) {
            return Float.class;
        }
        if (c == int.class) {
            return Integer.class;
        }
        if (c == double.class) {
            return Double.class;
        }
        if (c == long.class) {
            return Long.class;
        }
        return c;
    }
}
