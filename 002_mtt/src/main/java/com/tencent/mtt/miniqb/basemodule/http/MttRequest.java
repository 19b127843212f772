package com.tencent.mtt.miniqb.basemodule.http;

/**
 * The request the module's tasks build (RequesterFactory.getMttRequestBase gives one).
 */
public class MttRequest extends MttRequestBase {
}
