package com.tencent.mtt.miniqb.base;

/**
 * A single callback an owner invokes to tell a module to close.
 */
public interface Shutter {
  /**
   * Invoked when the module should close
   */
  void shutdown();
}
