package com.tencent.mtt.miniqb.basemodule.http;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What a Requester got back: status, headers and body.
 */
public class MttResponse {

    private Integer mStatusCode;
    private LinkedHashMap<String, List<String>> mHeaders = new LinkedHashMap<String, List<String>>();
    private MttInputStream mInputStream;
    private ContentType mContentType;
    private int mFlow;

    public void setStatusCode(Integer statusCode) {
        mStatusCode = statusCode;
    }

    /**
     * The HTTP status, or null when none was received.
     */
    public Integer getStatusCode() {
        return mStatusCode;
    }

    /**
     * Keeps the headers as the connection gave them; the status line (null name) is left out.
     */
    public void setHeaders(Map<String, List<String>> headers) {
        mHeaders.clear();
        if (headers != null) {
            for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
                if (entry.getKey() != null) {
                    mHeaders.put(entry.getKey(), new ArrayList<String>(entry.getValue()));
                }
            }
        }
    }

    public Map<String, List<String>> getHeaders() {
        return mHeaders;
    }

    /**
     * The last value of the header (names compare without case), or null.
     */
    public String getHeader(String name) {
        for (Map.Entry<String, List<String>> entry : mHeaders.entrySet()) {
            if (entry.getKey().equalsIgnoreCase(name)) {
                List<String> values = entry.getValue();
                return values.isEmpty() ? null : values.get(values.size() - 1);
            }
        }
        return null;
    }

    public void setInputStream(MttInputStream in) {
        mInputStream = in;
    }

    public MttInputStream getInputStream() {
        return mInputStream;
    }

    public void setContentType(ContentType contentType) {
        mContentType = contentType;
    }

    public ContentType getContentType() {
        return mContentType;
    }

    /**
     * Content-Length, or -1 when absent or not a number.
     */
    public long getContentLength() {
        String value = getHeader("Content-Length");
        if (value != null) {
            try {
                return Long.parseLong(value.trim());
            } catch (NumberFormatException e) {
            }
        }
        return -1;
    }

    public String getETag() {
        return getHeader("ETag");
    }

    public String getLocation() {
        return getHeader("Location");
    }

    public String getContentRange() {
        return getHeader("Content-Range");
    }

    public String getQSZip() {
        return getHeader("QQ-S-ZIP");
    }

    public String getQEncrypt() {
        return getHeader("QQ-S-Encrypt");
    }

    /**
     * Retry-After in milliseconds: seconds times 1000, or the time left until the date given;
     * 0 when absent or past.
     */
    public long getRetryAfter() {
        String value = getHeader("Retry-After");
        if (value == null) {
            return 0;
        }
        value = value.trim();
        try {
            return Math.max(0, Long.parseLong(value) * 1000);
        } catch (NumberFormatException e) {
        }
        try {
            long when = Date.parse(value);
            return Math.max(0, when - System.currentTimeMillis());
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }

    /** Bytes of body taken in, as counted by the caller. */
    public void setFlow(int flow) {
        mFlow = flow;
    }

    public int getFlow() {
        return mFlow;
    }
}
