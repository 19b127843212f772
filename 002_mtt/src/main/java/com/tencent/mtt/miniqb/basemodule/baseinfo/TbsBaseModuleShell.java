package com.tencent.mtt.miniqb.basemodule.baseinfo;

/**
 * The base module's name for TempShell: the same caller context and switches.
 */
public class TbsBaseModuleShell extends TempShell {
}
