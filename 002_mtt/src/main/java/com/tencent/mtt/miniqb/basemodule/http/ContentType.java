package com.tencent.mtt.miniqb.basemodule.http;

/**
 * A parsed Content-Type: "text/html; charset=utf-8" has type "text", type value "html" and
 * encoding "utf-8". Requester.parseContentType builds it.
 */
public class ContentType {
    private String mType;
    private String mTypeValue;
    private String mEncoding;

    public ContentType(String type, String typeValue, String encoding) {
        mType = type;
        mTypeValue = typeValue;
        mEncoding = encoding;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        mType = type;
    }

    public String getTypeValue() {
        return mTypeValue;
    }

    public void setTypeValue(String typeValue) {
        mTypeValue = typeValue;
    }

    public String getEncoding() {
        return mEncoding;
    }

    public void setEncoding(String encoding) {
        mEncoding = encoding;
    }
}
