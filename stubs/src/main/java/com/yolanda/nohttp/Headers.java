/*
 * Stand-in for NoHttp's Headers (the NoHttp library is not served by any registry here): the
 * response header fields that DownloadListener.onStart hands on.
 */
package com.yolanda.nohttp;

import java.util.List;
import java.util.Map;

public class Headers {

    private final Map<String, List<String>> mFields;

    public Headers(Map<String, List<String>> fields) {
        this.mFields = fields;
    }

    @Override
    public String toString() {
        return String.valueOf(mFields);
    }
}
