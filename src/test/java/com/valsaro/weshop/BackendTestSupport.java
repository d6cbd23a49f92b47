package com.valsaro.weshop;

import android.os.Looper;

import com.valsaro.weshop.stub.Backend;

import org.junit.After;
import org.junit.Before;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the backend stand-in for each test, and waits for the app's background work.
 */
public abstract class BackendTestSupport {

    protected Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = Backend.start();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /**
     * Runs the main looper until done answers true, for at most 15 seconds; its clock keeps pace
     * with the real one, as the app's timers race its network calls.
     */
    protected static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (done.call()) {
                return;
            }
        }
        fail("timed out");
    }
}
