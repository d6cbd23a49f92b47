/*
 * Drives the IM service along the path a screen's bind starts and checks that it stays online. A
 * cached token that the server rejects leads the service to fetch a new one from the token API,
 * log in over TLS and save the new token. The test then checks that heartbeats keep coming as the
 * main looper's clock advances, that the service reconnects after the server drops it, and that an
 * unbind followed quickly by a rebind leaves it logged in. The setup order matters: signInSeller
 * creates the service, bindOnce wires the binder, and only then can bindService reach onBind.
 */
package com.valsaro.weshop.module.newim;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;

import com.valsaro.weshop.WeShopApplication;
import com.valsaro.weshop.module.newim.service.IMService;
import com.valsaro.weshop.stub.ImState;
import com.valsaro.weshop.stub.XmppServer;
import com.valsaro.weshop.utils.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** IM sign-in as the screens' bind starts it: token, TLS login, bad token, heartbeat, reconnect. */
@RunWith(RobolectricTestRunner.class)
public class IMServiceTest extends ImTestSupport {

    @Test
    public void staleTokenIsRenewedThenHeartbeatAndReconnectKeepItOnline() throws Exception {
        // The XMPP server must be listening before the bind below starts the service's login.
        final XmppServer server = XmppServer.ensureStarted(backend);
        // what an earlier run cached: a token the server no longer takes
        PreferenceUtils.setString(WeShopApplication.getApp(), "c2c_im_ip_token",
                "{\"token\":{\"token\":\"expired\"},\"im_ips\":[\"127.0.0.1\"]}");
        // bindOnce reads service.get(), so it must run after signInSeller has created the service.
        signInSeller();
        bindOnce();
        // a screen binds the service
        WeShopApplication app = WeShopApplication.getApp();
        app.bindService(new Intent(app, IMService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                ((IMService.IMBinder) binder).getService();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        final String uid = String.valueOf(seller.uid);

        // The service authenticates only after replacing the rejected token, so a token API call
        // and a saved preference holding the server's current token for this uid both prove that
        // renewal happened.
        waitFor(() -> service.get().isAuthenticated());
        assertNotNull(backend.lastParams("beibei.im.token.get"));
        assertTrue(PreferenceUtils.getString(WeShopApplication.getApp(), "c2c_im_ip_token")
                .contains(ImState.of(backend).tokens.get(uid)));

        waitFor(() -> server.pings.containsKey(uid));
        // The count is taken before the clock moves, so the next wait passes only if a further
        // ping arrives.
        final int beats = server.pings.get(uid).get();
        // Advancing the main looper by two minutes runs any delayed tasks scheduled there, the
        // heartbeat among them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        waitFor(() -> server.pings.get(uid).get() > beats);

        // The first wait confirms the drop was seen; without it, the second wait could pass on the
        // session from before the drop.
        server.dropConnections(uid);
        waitFor(() -> !service.get().isAuthenticated());
        waitFor(() -> service.get().isAuthenticated() && server.isOnline(uid));

        // the last screen leaves and another binds before the delayed disconnect: it stays online
        IMService s = service.get();
        // onUnbind and onRebind are called directly, and the six idle minutes give any delayed
        // disconnect time to run; the service must still be logged in afterwards.
        s.onUnbind(new Intent(s, IMService.class));
        s.onRebind(new Intent(s, IMService.class));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(6));
        assertTrue(s.isAuthenticated() && server.isOnline(uid));
    }
}
