/*
 * Maps a Sigmob error to a TradPlus TPError. The TradPlus error text depends on the error kind:
 * two kinds get their own text and every other kind gets the unspecified text. The network's own
 * numeric code, turned into a string, and its message are copied across.
 */
package com.tradplus.ads.sigmob;

import com.sigmob.windad.WindAdError;
import com.tradplus.ads.base.common.TPError;

public class SigmobErrorUtil {
    public static TPError getTradPlusErrorCode(WindAdError windAdError){
        TPError errorCode = new TPError();
        switch (windAdError){
            case ERROR_SIGMOB_PLACEMENTID_EMPTY:
                errorCode.setTpErrorCode("Third-party network failed to provide an ad.");
                break;

            case ERROR_SIGMOB_AD_TIME_OUT:
                errorCode.setTpErrorCode("Third-party network failed to respond in a timely manner.");
                break;
            default:
                errorCode.setTpErrorCode("Unspecified error.");
                break;
        }
        errorCode.setErrorCode(windAdError.getErrorCode() + "");
        errorCode.setErrorMessage(windAdError.getMessage());
        return errorCode;
    }
}
