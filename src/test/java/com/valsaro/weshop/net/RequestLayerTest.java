/*
 * Tests the HTTP layer against the backend. Api.get sends signed calls carrying the stored
 * session, a timestamp, client info and a sign the backend recomputes. Backend error codes and
 * HTTP failures both surface as ApiError. The request queue delivers parsed models to listeners on
 * the main looper. A sign-in that the backend guards with verification is paused behind
 * VerifyDialog and is not sent again when the dialog is cancelled.
 */
package com.valsaro.weshop.net;

import android.content.Intent;
import android.os.Looper;

import com.valsaro.weshop.BackendTestSupport;
import com.valsaro.weshop.R;
import com.valsaro.weshop.WeShopApplication;
import com.valsaro.weshop.base.CommonData;
import com.valsaro.weshop.module.login.LoginRequest;
import com.valsaro.weshop.net.request.AbstractApiRequestListener;
import com.valsaro.weshop.stub.ApiException;
import com.valsaro.weshop.stub.Backend;
import com.valsaro.weshop.utils.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RequestLayerTest extends BackendTestSupport {

    /**
     * Calls go through this one gateway page, and the API method is named in the method parameter.
     */
    private static final String GATEWAY = "http://api.shop.example/croute.html";
    private static final String PHONE = "13800000001";

    @Test
    public void signedGetCarriesSessionTimestampClientInfoAndSign() {
        PreferenceUtils.setString(WeShopApplication.getApp(), "beibei_pref_session", "S-1");
        RequestParams params = new RequestParams();
        params.put("method", "beibei.request.verify");
        params.put("value", "1234");

        // The stand-in checks the sign over the sorted parameters and refuses a wrong one.
        String reply = WeShopApplication.getApp().getHttpClient().get(GATEWAY, params, true);

        assertFalse(reply.contains("err_code"));
        Map<String, String> sent = backend.lastParams("beibei.request.verify");
        assertEquals("S-1", sent.get("session"));
        // A ten-digit timestamp is a Unix time in seconds.
        assertEquals(10, sent.get("timestamp").length());
        assertTrue(sent.get("client_info").contains("android"));
        // Backend.sign recomputes the value from the parameters actually received, so any
        // difference in ordering or encoding shows up here.
        assertEquals(Backend.sign(sent), sent.get("sign"));
    }

    @Test
    public void errCodeAndHttpFailureEndInApiError() {
        // Throwing ApiException makes the backend answer with err_code 1000 and message refused.
        backend.register("test.refuse", (b, p) -> {
            throw new ApiException("1000", "refused");
        });
        // A route outside the gateway answers HTTP 503 with an empty JSON object, so the failure
        // comes from the status, not the body.
        backend.route("api.shop.example", "/broken", (b, ex, p) -> Backend.sendJson(ex, 503, "{}"));
        Api api = WeShopApplication.getApp().getHttpClient();

        try {
            api.get(GATEWAY + "?method=test.refuse", null, false);
            // fail() throws AssertionError, an Error, so the catch (Exception) below does not
            // swallow it.
            fail();
        } catch (Exception e) {
            assertTrue(e instanceof ApiError);
            assertEquals("1000", ((ApiError) e).errCode);
            assertEquals("refused", ((ApiError) e).errMsg);
        }
        try {
            api.get("http://api.shop.example/broken", null, false);
            fail();
        } catch (Exception e) {
            assertTrue(e instanceof ApiError);
        }
    }

    @Test
    public void queueDeliversParsedModelOnMainLooper() throws Exception {
        // Atomic references carry the result and callback thread out of the listener for the
        // waiting test thread.
        final AtomicReference<CommonData> result = new AtomicReference<>();
        final AtomicReference<Thread> thread = new AtomicReference<>();
        VerifyRequest request = new VerifyRequest("42", new ErrorData());
        request.setRequestListener(new AbstractApiRequestListener<CommonData>() {
            @Override
            public void onSuccess(CommonData obj) {
                thread.set(Thread.currentThread());
                result.set(obj);
            }

            @Override
            public void onError(Exception e) {
                fail(String.valueOf(e));
            }
        });

        WeShopApplication.getApp().getRequestQueue().add(request);
        waitFor(() -> result.get() != null);

        assertEquals("验证已失效，请重新操作", result.get().message);
        // The listener must have run on the main looper's thread, not on a worker.
        assertSame(Looper.getMainLooper().getThread(), thread.get());
        assertNotNull(backend.lastParams("beibei.request.verify"));
    }

    @Test
    public void cancelledVerificationDropsThePausedRequest() throws Exception {
        // Two wrong passwords for the phone: the stand-in guards its next sign-in with a code.
        backend.addAccount(PHONE, "secret1");
        // Two wrong passwords for the phone make the backend require a code on the next sign-in.
        for (int i = 0; i < 2; i++) {
            backend.call("beibei.user.auth",
                    Map.of("passport", Backend.encrypt(PHONE + "   wrong")));
        }
        final AtomicInteger errors = new AtomicInteger();
        LoginRequest request = new LoginRequest().setEmailAndPwd(PHONE, "secret1");
        request.setRequestListener(new AbstractApiRequestListener<CommonData>() {
            @Override
            public void onSuccess(CommonData obj) {
                fail("sent again");
            }

            @Override
            public void onError(Exception e) {
                errors.incrementAndGet();
            }
        });
        WeShopApplication app = WeShopApplication.getApp();
        app.getRequestQueue().add(request);

        // The queue pauses the request and starts VerifyDialog through the application, so the
        // application's shadow is polled.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(VerifyDialog.class.getName(), open.getComponent().getClassName());
        VerifyDialog dialog = Robolectric.buildActivity(VerifyDialog.class, open).setup().get();
        // The same map instance is kept so that assertSame can later prove no newer auth call
        // replaced it.
        Map<String, String> asked = backend.lastParams("beibei.user.auth");
        dialog.findViewById(R.id.cancel_button).performClick();
        // Time for a request sent again to reach the stand-in and come back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Real sleep lets any network round trip finish, since idling the main looper does not
        // advance other threads.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        assertTrue(dialog.isFinishing());
        assertSame(asked, backend.lastParams("beibei.user.auth"));
        // Exactly one error: the cancelled request reports once and never succeeds on a resend.
        assertEquals(1, errors.get());
    }
}
