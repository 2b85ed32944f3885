/*
 * Exercises TrackingUtils, whose calls to the Tracking SDK test double are recorded in
 * Tracking.reports and compared as lists built by report. Events sent before init are queued in
 * the stay_events preference and flushed once init is set. Foreground time accumulates in
 * NEW_TOTAL_TIME until it is reported. The attribution query goes over HTTPS, so setUp makes the
 * JVM trust a generated certificate and routes HTTPS through a MockWebServer acting as a
 * tunnelling proxy. Delayed work runs when the main Looper is idled for a given number of seconds.
 */
package com.melteno.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.reyun.tracking.sdk.Tracking;
import com.tinypiece.android.common.support.ADSupport;
import com.unity.melteno.UnityGame;
import com.unity.melteno.UserPrefs;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.SocketPolicy;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

@RunWith(RobolectricTestRunner.class)
public class TrackingUtilsTest {
    private Application app;
    /** Stands in for uri6.com: a tunnelling HTTPS proxy with a certificate for uri6.com that this run trusts. */
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        app = GameTestEnv.start();
        // The certificate's subject alternative name matches the host that the code connects to,
        // so host-name verification passes inside the tunnel.
        HeldCertificate certificate = new HeldCertificate.Builder().addSubjectAlternativeName("uri6.com").build();
        server = new MockWebServer();
        // The true argument makes the server a tunnelling proxy: it first answers a CONNECT
        // request and then upgrades the socket to TLS.
        server.useHttps(new HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), true);
        server.start();
        // An empty PKCS12 store holding only the generated certificate becomes the JVM's default
        // trust store through the javax.net.ssl properties below; it is written under filesDir so
        // the path exists for this run.
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        trusted.load(null, null);
        trusted.setCertificateEntry("uri6.com", certificate.certificate());
        File trustStore = new File(app.getFilesDir(), "trust.p12");
        try (FileOutputStream out = new FileOutputStream(trustStore)) {
            trusted.store(out, "secret".toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", trustStore.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "secret");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        // The https proxy properties send HTTPS connections through the mock server, which is why
        // the CONNECT request line can be asserted later.
        System.setProperty("https.proxyHost", server.getHostName());
        System.setProperty("https.proxyPort", String.valueOf(server.getPort()));
    }

    @After
    public void tearDown() throws Exception {
        // These properties are JVM-wide, so clearing them after each test keeps other test classes
        // off the mock proxy and trust store.
        for (String key : new String[]{"javax.net.ssl.trustStore", "javax.net.ssl.trustStorePassword",
                "javax.net.ssl.trustStoreType", "https.proxyHost", "https.proxyPort"}) {
            System.clearProperty(key);
        }
        server.shutdown();
    }

    /**
     * Builds an expected report entry, the call name followed by its arguments, for comparison
     * with the entries of Tracking.reports.
     */
    private static List<Object> report(Object... values) {
        return Arrays.asList(values);
    }

    @Test
    public void initStartsReyunOnceReportsEarlierTimeAndRunsDelayedReports() throws Exception {
        // One minute of earlier play time is saved before init, to be reported as setAppDuration
        // and then reset to 0.
        UserPrefs.setLongForKey("NEW_TOTAL_TIME", 60000);
        RealNameUtils.onPrivacyAgreed();
        // This event is queued before init and is expected among the delayed reports.
        TrackingUtils.setEvent("event_level", "");

        TrackingUtils.getInstance().init(app);
        // Calling init twice still yields one immediate report, so the second call starts nothing
        // more.
        TrackingUtils.getInstance().init(app);

        assertEquals("tracking_app_key", Tracking.initParameters.appKey);
        assertEquals("tracking_channel", Tracking.initParameters.channelId);
        assertEquals(1, Tracking.reports.size());
        assertEquals("setAppDuration", Tracking.reports.get(0).get(0));
        // The duration sent is at least the 60000 ms saved above, and the stored total is zeroed
        // once it is sent.
        assertTrue((Long) Tracking.reports.get(0).get(1) >= 60000);
        assertEquals(0, UserPrefs.getLongForKey("NEW_TOTAL_TIME", -1));

        // Advancing the Looper clock five seconds runs the delayed login and queued-event reports,
        // and the attribution request reaches the proxy as a CONNECT.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        String deviceId = Tracking.getDeviceId();
        assertTrue(Tracking.reports.contains(report("setLoginSuccessBusiness", deviceId)));
        assertTrue(Tracking.reports.contains(report("setEvent", "event_level", Collections.emptyMap())));
        assertEquals("CONNECT uri6.com:443 HTTP/1.1", server.takeRequest(5, TimeUnit.SECONDS).getRequestLine());
    }

    @Test
    public void eventsAreQueuedAndEventNamesFlushedToReyun() throws Exception {
        TrackingUtils tracking = TrackingUtils.getInstance();
        // All four calls happen before init, so they go into the stay_events JSON with one key per
        // event name, and Tracking sees nothing.
        tracking.sendEvent("event_level", "{\"level\":3}");
        TrackingUtils.setEvent("event_shop", null);
        tracking.sendEvent("level", "");
        tracking.sendEvent("event_bad", "level=3");
        assertEquals(4, new JSONObject(UserPrefs.getStringForKey("stay_events", "")).length());
        assertTrue(Tracking.reports.isEmpty());

        tracking.setIsInit(true);
        // The flush sends the events in the order they were queued, leaves out "level", turns a
        // null or non-JSON value into an empty map, and turns {"level":3} into a map holding 3.
        tracking.sendEventToTracking();
        assertEquals(Arrays.asList(report("setEvent", "event_level", Collections.singletonMap("level", 3)),
                report("setEvent", "event_shop", Collections.emptyMap()),
                report("setEvent", "event_bad", Collections.emptyMap())), Tracking.reports);
        // After the flush the queue is stored as an empty string rather than removed.
        assertEquals("", UserPrefs.getStringForKey("stay_events", null));

        // Once started, an event is sent at once.
        TrackingUtils.setEvent("event_win", "{}");
        // Index 3 follows the three flushed events.
        assertEquals(report("setEvent", "event_win", Collections.emptyMap()), Tracking.reports.get(3));
    }

    @Test
    public void adShowsPayAPriceInHundredthsAndClicksAreReported() {
        TrackingUtils tracking = TrackingUtils.getInstance();
        // 250 is the price in hundredths, so the payment amount sent is 2.5.
        ADSupport.AdInfo paid = new ADSupport.AdInfo("Interstitial", "gdt", "unit-1", "p-1", "tx-1", 250, "CNY");
        tracking.setAdShow(paid);
        // Before init nothing is reported, and this show is not queued either, as the four reports
        // below confirm.
        assertTrue(Tracking.reports.isEmpty());

        tracking.setIsInit(true);
        tracking.setAdShow(paid);
        // A zero price gives a setAdShow but no setPayment.
        tracking.setAdShow(new ADSupport.AdInfo("Banner", "ks", "unit-2", "p-2", "tx-2", 0, "CNY"));
        tracking.setAdClick(paid);
        assertEquals(4, Tracking.reports.size());
        assertEquals(report("setAdShow", "gdt", "unit-1", "1"), Tracking.reports.get(0));
        // Only the call name and entries 2 to 4 of the payment report are compared; entry 1 is not
        // checked.
        assertEquals(Arrays.asList("setPayment", "alipay", "CNY", 2.5f), Arrays.asList(Tracking.reports.get(1).get(0),
                Tracking.reports.get(1).get(2), Tracking.reports.get(1).get(3), Tracking.reports.get(1).get(4)));
        assertEquals(report("setAdShow", "ks", "unit-2", "1"), Tracking.reports.get(2));
        assertEquals(report("setAdClick", "gdt", "unit-1"), Tracking.reports.get(3));
    }

    @Test
    public void foregroundTimeIsAddedUpAndReported() throws Exception {
        TrackingUtils.getInstance().init(app);
        assertTrue(Tracking.reports.isEmpty());
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        Thread.sleep(20);
        // Stopping the activity adds its 20 ms or more of foreground time to NEW_TOTAL_TIME.
        first.pause().stop();
        long total = UserPrefs.getLongForKey("NEW_TOTAL_TIME", 0);
        assertTrue(total >= 20);

        // Background time does not count.
        Thread.sleep(100);
        first.start().resume();
        first.pause().stop();
        // The 100 ms spent stopped is not added, so the new total stays below total + 100.
        assertTrue(UserPrefs.getLongForKey("NEW_TOTAL_TIME", 0) < total + 100);

        // Reporting the duration sends at least the saved total and then zeroes the stored value.
        TrackingUtils.setAppDuration();
        assertEquals("setAppDuration", Tracking.reports.get(0).get(0));
        assertTrue((Long) Tracking.reports.get(0).get(1) >= total);
        assertEquals(0, UserPrefs.getLongForKey("NEW_TOTAL_TIME", -1));

        Thread.sleep(20);
        // exitApp ends with exitSdk and clears isInit; after it, the further exitSdk and
        // setAppDuration add nothing, so the count stays at three.
        TrackingUtils.exitApp();
        assertEquals(report("exitSdk"), Tracking.reports.get(Tracking.reports.size() - 1));
        assertFalse(TrackingUtils.isInit);
        TrackingUtils.exitSdk();
        TrackingUtils.setAppDuration();
        assertEquals(3, Tracking.reports.size());
    }

    @Test
    public void loginReportsTheDeviceIdOnceAfterRegisterOrRetry() throws Exception {
        List<JSONObject> logins = new ArrayList<>();
        TrackingUtils.setListener(logins::add);
        TrackingUtils.getInstance().init(app);
        // isRegister is set by hand before setRegisterWithAccountID, and the login that follows is
        // expected to clear it.
        TrackingUtils.isRegister = true;
        TrackingUtils.setRegisterWithAccountID();
        // Ten seconds of Looper time let the delayed login run.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);

        String deviceId = Tracking.getDeviceId();
        assertEquals(Collections.singletonList(report("setLoginSuccessBusiness", deviceId)), Tracking.reports);
        assertEquals("{\"reyun_id\":\"" + deviceId + "\"}", logins.get(0).toString());
        assertTrue(UnityGame.accountId.startsWith(deviceId));
        assertFalse(TrackingUtils.isRegister);
        // A second login call reports nothing new.
        TrackingUtils.setLoginSuccessBusiness();
        assertEquals(1, Tracking.reports.size());

        // Without a device id yet, one retry runs 5 s later.
        app = GameTestEnv.start();
        // Marking init as done without calling init leaves Tracking with no device id, so neither
        // the first attempt nor the retry reports anything.
        TrackingUtils.getInstance().setIsInit(true);
        TrackingUtils.setLoginSuccessBusiness();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertTrue(Tracking.reports.isEmpty());
        assertNull(UnityGame.accountId);
    }

    @Test
    public void organicOrNonOrganicAttributionReachesTheListener() throws Exception {
        // The listener may be called off the test thread, so results is synchronized and the latch
        // lets the test wait for the call.
        List<String> results = Collections.synchronizedList(new ArrayList<>());
        CountDownLatch told = new CountDownLatch(1);
        TrackingUtils.setAttributionListener(ta -> {
            results.add(ta.result);
            told.countDown();
        });
        // Each query uses two responses: the CONNECT is answered and the socket switches to TLS,
        // then the query itself gets its body. The first body, pending, does not reach the
        // listener.
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END));
        server.enqueue(new MockResponse().setBody("{\"info\":{\"result\":\"pending\"}}"));
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END));
        server.enqueue(new MockResponse().setBody("{\"info\":{\"result\":\"non_organic\"}}"));
        // The oaid is sent upper-cased, as the request line below shows.
        TrackingUtils.getInstance().setOaid("oaid-1");

        TrackingUtils.getInstance().init(app);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals("CONNECT uri6.com:443 HTTP/1.1", server.takeRequest(5, TimeUnit.SECONDS).getRequestLine());
        assertEquals("GET //tkio/attributionquery?appkey=tracking_app_key&imei=&oaid=OAID-1&os=android HTTP/1.1",
                server.takeRequest(5, TimeUnit.SECONDS).getRequestLine());

        // Exiting and calling init again makes a second query, which is answered non_organic.
        TrackingUtils.exitSdk();
        TrackingUtils.getInstance().init(app);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertTrue(told.await(5, TimeUnit.SECONDS));
        assertEquals(Collections.singletonList("non_organic"), results);
    }
}
