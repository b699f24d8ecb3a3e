/*
 * Checked exception that carries an error code and message. The message joins them with a space,
 * so (5021307, "failed") gives "5021307 failed".
 */
package com.zallevan.client.exception;

/**
 * 携带错误码的异常，出错时需要关闭当前流程
 */
public class ForceCloseException extends Exception {

    private final int errCode;
    private final String errMsg;

    public ForceCloseException(int errCode, String errMsg) {
        super(errCode + " " + errMsg);
        this.errCode = errCode;
        this.errMsg = errMsg;
    }

    public int getErrCode() {
        return errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }
}
