package com.tp.adx.open;

/**
 * A load or show failure of the inner ADX: 1000 no ad unit id, 1001 no payload, 1003 load time
 * out, 1005 payload parse error, 1006 media download failed, 1100 no fill.
 */
public class AdError {
    private final int errorCode;
    private final String errorMsg;

    /**
     * errorCode is one of the codes listed on the class; errorMsg may be any text, or null.
     */
    public AdError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
