/*
 * Holds a platform PropertyValuesHolder together with what is needed to rebuild it: the name, the
 * value type, the number of values, the last value and, for object holders, the evaluator. The
 * factories record all of these. fillStart can later replace the platform holder with one that
 * runs from the target's current value to the last value, after which QBObjectAnimator installs
 * the holders again.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.animation;

import android.animation.PropertyValuesHolder;
import android.animation.TypeEvaluator;

/**
 * A named property and the values it runs through, for QBObjectAnimator.ofPropertyValuesHolder.
 */
public class QBPropertyValuesHolder {
    final String mPropertyName;
    /**
     * float.class or int.class for the primitive factories, otherwise the class given to ofObject.
     * Used both for setter lookup and in fillStart.
     */
    final Class<?> mValueType;
    int mValueCount;
    /**
     * Replaced by fillStart, so it has to be read again after filling.
     */
    PropertyValuesHolder mNative;
    /** The last value given; a holder of one value runs to it. */
    private Object mEnd;
    @SuppressWarnings("rawtypes")
    private TypeEvaluator mEvaluator;

    private QBPropertyValuesHolder(String propertyName, Class<?> valueType, int valueCount, Object end,
            PropertyValuesHolder holder) {
        mPropertyName = propertyName;
        mValueType = valueType;
        mValueCount = valueCount;
        mEnd = end;
        mNative = holder;
    }

    public static QBPropertyValuesHolder ofFloat(String propertyName, float... values) {
        // With no values, end stays null and fillStart refuses.
        Object end = values.length > 0 ? Float.valueOf(values[values.length - 1]) : null;
        return new QBPropertyValuesHolder(propertyName, float.class, values.length, end,
                PropertyValuesHolder.ofFloat(propertyName, values));
    }

    static QBPropertyValuesHolder ofInt(String propertyName, int... values) {
        Object end = values.length > 0 ? Integer.valueOf(values[values.length - 1]) : null;
        return new QBPropertyValuesHolder(propertyName, int.class, values.length, end,
                PropertyValuesHolder.ofInt(propertyName, values));
    }

    @SuppressWarnings({ "rawtypes", "unchecked" })
    static QBPropertyValuesHolder ofObject(String propertyName, Class<?> valueType, TypeEvaluator evaluator,
            Object... values) {
        Object end = values.length > 0 ? values[values.length - 1] : null;
        QBPropertyValuesHolder holder = new QBPropertyValuesHolder(propertyName, valueType, values.length, end,
                PropertyValuesHolder.ofObject(propertyName, evaluator, values));
        // Kept only for object holders, since fillStart needs it to build a new object holder.
        holder.mEvaluator = evaluator;
        return holder;
    }

    /**
     * Makes a holder of one value run from start to that value; false when start does not fit.
     */
    @SuppressWarnings("unchecked")
    boolean fillStart(Object start) {
        if (mValueCount != 1 || start == null || mEnd == null) {
            return false;
        }
        // Any Number is converted. For example, a getter returning Integer 3 for a float holder
        // ending at 1f gives a holder running from 3f to 1f.
        if (mValueType == float.class && start instanceof Number) {
            mNative = PropertyValuesHolder.ofFloat(mPropertyName, ((Number) start).floatValue(),
                    ((Float) mEnd).floatValue());
        } else if (mValueType == int.class && start instanceof Number) {
            mNative = PropertyValuesHolder.ofInt(mPropertyName, ((Number) start).intValue(),
                    ((Integer) mEnd).intValue());
        } else if (mEvaluator != null && mValueType.isInstance(start)) {
            mNative = PropertyValuesHolder.ofObject(mPropertyName, mEvaluator, start, mEnd);
        } else {
            return false;
        }
        // Now two values, so a second fillStart call returns false.
        mValueCount = 2;
        return true;
    }
}
