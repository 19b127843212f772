/*
 * Callback for an HTTPS request's outcome: it reports failure, success with the response, or an
 * alert.
 */
package com.tencent.mtt.game.internal.gameservice.network;

public interface IGameHttpsRequestCallBack {
    public void onHttpsTaskFail(GameHttpsRequest request);

    public void onHttpsTaskSuccess(GameHttpsRequest request, GameHttpsResponse response);

    public void onHttpsAlert(GameHttpsRequest request);
}
