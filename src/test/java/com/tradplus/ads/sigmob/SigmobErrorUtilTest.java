/*
 * Checks that SigmobErrorUtil.getTradPlusErrorCode turns a WindAdError into a TPError. An empty
 * placement id maps to the no-ad text and a timeout to the timeout text, while another error such
 * as a network error gets "Unspecified error.". The Sigmob code, as text, and the message are
 * kept.
 */
package com.tradplus.ads.sigmob;

import static org.junit.Assert.assertEquals;

import com.sigmob.windad.WindAdError;
import com.tradplus.ads.base.common.TPError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SigmobErrorUtilTest {

    @Test
    public void mapsEachSigmobErrorAndKeepsItsCodeAndMessage() {
        TPError empty = SigmobErrorUtil.getTradPlusErrorCode(WindAdError.ERROR_SIGMOB_PLACEMENTID_EMPTY);
        assertEquals("Third-party network failed to provide an ad.", empty.getTpErrorCode());
        // The int code is turned into text by concatenation with "", because TPError holds it as a
        // string.
        assertEquals(WindAdError.ERROR_SIGMOB_PLACEMENTID_EMPTY.getErrorCode() + "", empty.getErrorCode());
        assertEquals(WindAdError.ERROR_SIGMOB_PLACEMENTID_EMPTY.getMessage(), empty.getErrorMessage());

        TPError timeout = SigmobErrorUtil.getTradPlusErrorCode(WindAdError.ERROR_SIGMOB_AD_TIME_OUT);
        assertEquals("Third-party network failed to respond in a timely manner.", timeout.getTpErrorCode());

        // A network error is not mapped specially and falls to the generic text, yet keeps its own
        // code.
        TPError other = SigmobErrorUtil.getTradPlusErrorCode(WindAdError.ERROR_SIGMOB_NETWORK);
        assertEquals("Unspecified error.", other.getTpErrorCode());
        assertEquals(WindAdError.ERROR_SIGMOB_NETWORK.getErrorCode() + "", other.getErrorCode());
    }
}
