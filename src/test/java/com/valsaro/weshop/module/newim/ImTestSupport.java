/*
 * Sets up the IM tests: a seller signed in through the app's own login, an IMService whose first
 * bind runs onBind, and a buyer connected as a second XMPP client that can send chat text to the
 * seller. Before each test it clears the static singletons that hold the previous test's
 * Application, and after each test it disconnects the buyer, destroys the service and stops the
 * XMPP server. Subclasses call signInSeller before bindOnce or connectBuyer, because those methods
 * read seller and service.
 */
package com.valsaro.weshop.module.newim;

import android.content.ComponentName;
import android.content.Intent;

import com.valsaro.im.xmppsdk.db.DatabaseHelper;
import com.valsaro.weshop.BackendTestSupport;
import com.valsaro.weshop.WeShopApplication;
import com.valsaro.weshop.module.login.UserInfoManager;
import com.valsaro.weshop.module.newim.service.IMService;
import com.valsaro.weshop.stub.Account;
import com.valsaro.weshop.stub.ImState;
import com.valsaro.weshop.stub.XmppServer;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.robolectric.Shadows.shadowOf;

/**
 * A signed-in seller in the app, the IM service that the screens bind, and a buyer as a second
 * XMPP client of the IM stand-in.
 */
public abstract class ImTestSupport extends BackendTestSupport {

    /**
     * The buyer's uid: it is the login name for connect, and it gets the profile that screens
     * display.
     */
    protected static final String BUYER = "20001";

    protected Account seller;
    /**
     * Built in signInSeller with create() only, so onBind does not run until a bind reaches the
     * binder.
     */
    protected ServiceController<IMService> service;
    protected XMPPTCPConnection buyer;
    /**
     * Smack's listener adds messages on its own thread while the test reads them, which is why
     * this list tolerates concurrent access.
     */
    protected final List<Message> buyerInbox = new CopyOnWriteArrayList<Message>();

    /**
     * The app keeps one Application per process; the tests make one per test in one JVM. The
     * singletons that hold the Application (or its database) are made anew for each test.
     */
    @Before
    public void forgetSingletons() throws Exception {
        // Each pair names a class and a static field that is set to null by reflection; if a class
        // or field is renamed, Class.forName or getDeclaredField throws and every test fails in
        // setup.
        String[][] fields = {
                {"com.valsaro.weshop.module.login.UserInfoManager", "mInstance"},
                {"com.valsaro.im.xmppsdk.XmppManager", "instance"},
                {"com.valsaro.im.xmppsdk.db.MessageDao", "instance"},
                {"com.valsaro.im.xmppsdk.db.ConversationDao", "instance"},
                {"com.valsaro.im.xmppsdk.util.SessionPreferences", "sInstance"},
                {"com.valsaro.weshop.module.newim.IQParkets.GetRecentContactReceiver", "_INSTANCE"}};
        for (String[] f : fields) {
            Field field = Class.forName(f[0]).getDeclaredField(f[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        // The static map of database helpers is emptied so that no helper opened against an
        // earlier Application is reused.
        Field helpers = DatabaseHelper.class.getDeclaredField("helpers");
        helpers.setAccessible(true);
        ((Map<?, ?>) helpers.get(null)).clear();
    }

    /** Signs the seller in through the app's login and makes the IM service. */
    protected void signInSeller() throws Exception {
        // The account is added to the backend before the app's login runs, and the test waits for
        // isLogin because that login completes asynchronously.
        seller = backend.addAccount("13800000002", "secret2");
        UserInfoManager.getInstance().login(null, seller.phone, "secret2");
        waitFor(() -> WeShopApplication.getApp().isLogin());
        // The buyer's profile is seeded so that screens can resolve BUYER to a nick and avatar.
        ImState.of(backend).setProfile(BUYER, "买家小王", "http://img.shop.example/buyer.jpg");
        service = Robolectric.buildService(IMService.class).create();
    }

    /**
     * The screens' bindService reaches IMService: the first bind calls onBind (which starts the IM
     * login) as the screen's onServiceConnected runs, as Android does.
     */
    protected void bindOnce() {
        WeShopApplication app = WeShopApplication.getApp();
        final IMService s = service.get();
        // Robolectric hands this binder to every bindService call for IMService, so each screen's
        // onServiceConnected receives it.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, IMService.class),
                s.new IMBinder() {
                    // The flag makes onBind run only on the first getService call, even when
                    // several connections ask for the service.
                    private boolean mBound;

                    @Override
                    public IMService getService() {
                        if (!mBound) {
                            mBound = true;
                            // onBind is where the service starts its IM login, so a bound screen
                            // is what brings the service online.
                            s.onBind(new Intent(s, IMService.class));
                        }
                        return s;
                    }
                });
    }

    /** Logs the buyer in to the IM stand-in with a token of its own. */
    protected void connectBuyer() throws Exception {
        buyer = connect(BUYER);
        // The filter lets through only Message stanzas that have a body, so buyerInbox holds chat
        // texts and no other stanzas.
        buyer.addAsyncStanzaListener(p -> buyerInbox.add((Message) p),
                p -> p instanceof Message && ((Message) p).getBody() != null);
    }

    /** An XMPP client of the IM stand-in for uid. */
    protected XMPPTCPConnection connect(String uid) throws Exception {
        XmppServer.ensureStarted(backend);
        // Each connect issues a new token for uid, and the client logs in with the uid and that
        // token; SecurityMode.required makes the connection fail unless TLS is negotiated.
        String token = ImState.of(backend).issueToken(uid);
        XMPPTCPConnection c = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setHost("127.0.0.1").setServiceName(ImState.DOMAIN)
                .setUsernameAndPassword(uid, token)
                .setSecurityMode(ConnectionConfiguration.SecurityMode.required).build());
        c.connect();
        c.login();
        return c;
    }

    /** The buyer sends a text the way the app writes one (^lt;txt^gt;..). */
    protected void buyerSays(String text) throws Exception {
        say(buyer, text);
    }

    protected void say(XMPPTCPConnection from, String text) throws Exception {
        // The message goes to the seller's JID, and the body is wrapped in the txt markup the app
        // writes.
        Message m = new Message(seller.uid + "@" + ImState.DOMAIN, Message.Type.chat);
        m.setBody("^lt;txt^gt;" + text + "^lt;/txt^gt;");
        from.sendStanza(m);
    }

    @After
    public void stopIm() {
        // The buyer and service are null when a test never set them up; the server is stopped
        // last, after its clients are gone.
        if (buyer != null) {
            buyer.disconnect();
        }
        if (service != null) {
            service.destroy();
        }
        XmppServer s = XmppServer.of(backend);
        if (s != null) {
            s.stop();
        }
    }
}
