package com.tencent.mtt.miniqb.basemodule.resource;

/**
 * The name the game and video modules give TESResources: the same lookups by name, all in
 * TESResources.
 */
public class TBSResources extends TESResources {
}
