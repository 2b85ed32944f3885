/*
 * Checks that InnerTrackNotification and InnerMediaNotificationUtils send each tracking URL list
 * of a parsed bid, with macros filled from a macro map. Each test parses an AdxTestSupport payload
 * into TPPayloadInfo and calls the send methods. It then waits until AdxTestSupport has seen each
 * expected request path. It also waits for log lines under the tag "TPEvent", where impression and
 * click batches report as "6150" and "6250" events carrying a result field.
 */
package com.tp.adx.sdk.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tp.adx.sdk.AdxTestSupport;
import com.tp.adx.sdk.bean.TPPayloadInfo;
import com.tp.adx.sdk.event.InnerSendEventMessage;
import com.tradplus.ads.common.serialization.JSON;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class InnerTrackNotificationTest {
    @Rule
    public final AdxTestSupport support = new AdxTestSupport();

    /**
     * Matches by prefix over every "TPEvent" log line so far, so "6150" alone matches any 6150
     * event whatever its fields, while a longer prefix pins the fields too.
     */
    private boolean logged(String event) {
        return ShadowLog.getLogsForTag("TPEvent").stream().anyMatch(log -> log.msg.startsWith(event));
    }

    @Test
    public void everyTrackingListReachesTheServerWithTheMacrosReplaced() throws Exception {
        TPPayloadInfo info = JSON.parseObject(support.payload(2, 2, 2, "/v.mp4"), TPPayloadInfo.class);
        TPPayloadInfo.SeatBid.BidCn bid = info.getSeatbid().get(0).getBidcn();
        Map<String, Long> map = InnerTrackNotification.getDefaultMacroMap(info);
        // The click request below is expected to end in ax=12, the value put into the map here.
        map.put("__X_MAX_ACC__", 12L);
        InnerSendEventMessage events = new InnerSendEventMessage(RuntimeEnvironment.getApplication(), "unit", info);

        InnerTrackNotification.sendWinNotification(bid);
        InnerTrackNotification.sendLossNotification(bid);
        InnerTrackNotification.sendImpressionNotification(bid, events, map);
        InnerTrackNotification.sendClickNotification(bid, events, map);
        InnerTrackNotification.sendDeeplinkStartNotification(bid, map);
        InnerTrackNotification.sendDeeplinkSuccessNotification(bid, map);
        InnerTrackNotification.sendMiniStartNotification(bid, map);
        InnerTrackNotification.sendMiniSuccessNotification(bid, map);
        InnerTrackNotification.sendDownloadStartNotification(bid, map);
        InnerTrackNotification.sendDownloadEndNotification(bid, map);
        // Progress goes through InnerMediaNotificationUtils, not InnerTrackNotification; each of
        // the five values is expected to arrive as its own /v path below.
        for (int progress : new int[]{0, 25, 50, 75, 100}) {
            InnerMediaNotificationUtils.getInstance().sendProgressNotification(progress, bid);
        }
        // For these lists the full request text must equal the bare path, so none of them carries
        // a query string.
        for (String path : new String[]{"/win", "/loss", "/dp_try", "/dp_ok", "/wx_try", "/wx_ok", "/dl_start", "/dl_end",
                "/v0", "/v25", "/v50", "/v75", "/v100"}) {
            assertEquals(path, support.awaitRequest(path));
        }
        // Impression and click are the two calls given the macro map, and their full query strings
        // are compared, so each filled-in value is pinned exactly.
        assertEquals("/imp?w=-999&ts=-999&sld=2", support.awaitRequest("/imp"));
        assertEquals("/clk?dx=-999&ts=-999&ax=12", support.awaitRequest("/clk"));
        // The batch events are logged asynchronously, so the test waits for both before checking
        // the full text of one.
        AdxTestSupport.await(() -> logged("6150") && logged("6250"));
        assertTrue(logged("6150 {adunit_id=unit, asu_id=, request_id=req1, bid_id=bid1, result=1}"));
    }

    @Test
    public void aFailingImpressionUrlReportsTheBatchAsFailed() throws Exception {
        // Pointing the impression URL at /missing makes that request fail, and the batch event
        // then reports result=2 instead of 1.
        String payload = support.payload(1, 2, 1, "").replace("/imp?", "/missing?");
        TPPayloadInfo info = JSON.parseObject(payload, TPPayloadInfo.class);
        InnerSendEventMessage events = new InnerSendEventMessage(RuntimeEnvironment.getApplication(), "unit", info);
        InnerTrackNotification.sendImpressionNotification(info.getSeatbid().get(0).getBidcn(), events,
                InnerTrackNotification.getDefaultMacroMap(info));
        AdxTestSupport.await(() -> logged("6150"));
        assertTrue(logged("6150 {adunit_id=unit, asu_id=, request_id=req1, bid_id=bid1, result=2}"));
    }

    @Test
    public void anEmptyUrlIsSkippedAndTheOthersAreSentAndCounted() throws Exception {
        // The regex inserts an empty string as the first entry of the nurl, impurl and clkurl
        // arrays; for example, "impurl":[ becomes "impurl":["",.
        String payload = support.payload(1, 2, 1, "").replaceAll("\"(nurl|impurl|clkurl)\":\\[", "\"$1\":[\"\",");
        TPPayloadInfo info = JSON.parseObject(payload, TPPayloadInfo.class);
        TPPayloadInfo.SeatBid.BidCn bid = info.getSeatbid().get(0).getBidcn();
        InnerSendEventMessage events = new InnerSendEventMessage(RuntimeEnvironment.getApplication(), "unit", info);
        InnerTrackNotification.sendWinNotification(bid);
        InnerTrackNotification.sendImpressionNotification(bid, events, InnerTrackNotification.getDefaultMacroMap(info));
        InnerTrackNotification.sendClickNotification(bid, events, InnerTrackNotification.getDefaultMacroMap(info));
        // Only the arrival of each request matters here, so the returned request text is ignored.
        support.awaitRequest("/win");
        support.awaitRequest("/imp");
        support.awaitRequest("/clk");
        // result=1 on both events shows that the empty entries were neither requested nor counted
        // as failures.
        AdxTestSupport.await(() -> logged("6150 {adunit_id=unit, asu_id=, request_id=req1, bid_id=bid1, result=1}")
                && logged("6250 {adunit_id=unit, asu_id=, request_id=req1, bid_id=bid1, result=1}"));
    }
}
