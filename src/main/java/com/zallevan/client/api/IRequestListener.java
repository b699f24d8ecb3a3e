/*
 * Receives a request's end result, either onSuccess or onError, once.
 */
package com.zallevan.client.api;

/**
 * 请求结果回调，由接入方实现
 */
public interface IRequestListener {

    void onSuccess(String result);

    void onError(String error);
}
