/*
 * Declares an empty class that has no fields and no methods.
 */
package com.tencent.mtt.miniqb.basemodule.utils;

public class StringMatcher {
}
