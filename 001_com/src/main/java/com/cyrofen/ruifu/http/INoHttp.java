/*
 * Callback contract for string requests: the start, a success carrying the response, a failure
 * message, and the finish.
 */
package com.cyrofen.ruifu.http;

import com.yolanda.nohttp.rest.Response;

public interface INoHttp {
    void onRequstStart(int what);

    void onRequstSucceed(int what, Response<String> response);

    void onRequstFailed(int what, String error_message);

    void onRequstFinish(int what);

}
