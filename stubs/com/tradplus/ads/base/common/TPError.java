package com.tradplus.ads.base.common;

/**
 * Stand-in for TradPlus's error bean (the TradPlus SDK is not served by any registry):
 * TradPlus's description of the failure, plus the network's own code and message.
 */
public class TPError {
    private String tpErrorCode;
    private String errorCode;
    private String errorMessage;

    public TPError() {
    }

    public TPError(String tpErrorDescription) {
        this.tpErrorCode = tpErrorDescription;
    }

    public String getTpErrorCode() {
        return tpErrorCode;
    }

    public void setTpErrorCode(String tpErrorCode) {
        this.tpErrorCode = tpErrorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
