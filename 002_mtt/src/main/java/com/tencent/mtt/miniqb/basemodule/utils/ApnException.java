package com.tencent.mtt.miniqb.basemodule.utils;

import java.io.IOException;

/**
 * A request could not be made because the device has no usable network (access point).
 */
public class ApnException extends IOException {

    public ApnException(String message) {
        super(message);
    }
}
