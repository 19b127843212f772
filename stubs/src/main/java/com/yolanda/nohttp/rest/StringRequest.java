/*
 * Stand-in for NoHttp's string request (the NoHttp library is not served by any registry here):
 * decodes the body with the charset of the Content-Type, UTF-8 when it names none.
 */
package com.yolanda.nohttp.rest;

import com.yolanda.nohttp.RequestMethod;
import com.yolanda.nohttp.error.ParseError;

import java.io.UnsupportedEncodingException;

public class StringRequest extends Request<String> {

    public StringRequest(String url, RequestMethod requestMethod) {
        super(url, requestMethod);
    }

    @Override
    protected String parse(byte[] body, String contentType) throws ParseError {
        String charset = "UTF-8";
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                part = part.trim();
                if (part.toLowerCase().startsWith("charset=")) {
                    charset = part.substring("charset=".length()).replace("\"", "");
                }
            }
        }
        try {
            return new String(body, charset);
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            throw new ParseError("Unknown charset: " + charset);
        }
    }
}
