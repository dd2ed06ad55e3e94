/*
 * Sends two real requests through ApiClient.sendRequest: one to the stub backend, which must
 * return the DMT charges that Host computes, and one to a port where nothing listens, which must
 * end in onResponseFailure. In both tests Listener records which callback came and whether it ran
 * on the main looper. The test thread then waits by idling that looper, which runs any callback
 * posted there.
 */
package sil.com.demoyoucloud.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit2.Response;
import sil.com.demoyoucloud.custom_views.LoadingDialog;
import stub.backend.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    /** What reaches the ResponseListener, and whether it came on the main thread. */
    static class Listener implements ResponseListener {
        /**
         * These are volatile so that await's loop sees a value even if a callback writes it from
         * another thread.
         */
        volatile Response<ApiResponse> response;
        volatile Throwable failure;
        volatile boolean onMainThread;

        @Override
        public void onResponseSuccess(Response<ApiResponse> r, LoadingDialog loadingDialog) {
            onMainThread = Looper.getMainLooper().isCurrentThread();
            response = r;
        }

        @Override
        public void onResponseFailure(Throwable t, LoadingDialog loadingDialog) {
            onMainThread = Looper.getMainLooper().isCurrentThread();
            failure = t;
        }

        /**
         * Polls for at most 10 seconds. On a timeout it returns quietly and leaves both fields
         * null, so the asserts after it are the ones that fail.
         */
        void await() throws InterruptedException {
            long deadline = System.currentTimeMillis() + 10_000;
            while (response == null && failure == null && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        }
    }

    @Test
    public void sendRequestDeliversTheBackendsComputedReplyOnTheMainThread() throws Exception {
        StubBackend.shared();
        ServerRequest request = new ServerRequest();
        request.setRequestcode("dmtValidate");
        request.setUsername("demo");
        request.setAmt("5000");
        request.setBenIfsc("HDFC0001234");
        Listener listener = new Listener();

        ApiClient.getInstance().sendRequest(request, listener);
        listener.await();

        assertNull(listener.failure);
        assertTrue(listener.onMainThread);
        ApiResponse body = listener.response.body();
        assertTrue(body.getStatus());
        // Worked through Host.charges: 1 % of 5000 is 50.00, which is above the 10 minimum. GST is
        // 18 % of 50, so 9.00, and the total is 5000 + 50 + 9 = 5059.00. The name comes from the
        // IFSC's first four letters, HDFC.
        assertEquals("5000.00", body.getAmt());
        assertEquals("50.00", body.getServicecharge());
        assertEquals("9.00", body.getGovtax());
        assertEquals("5059.00", body.getTotal());
        assertEquals("HDFC Bank", body.getName());
    }

    @Test
    public void nothingListeningReachesOnResponseFailure() throws Exception {
        StubBackend.shared();
        int port;
        // Binding to port 0 lets the OS choose a free port. Closing the socket at the end of the
        // try leaves that port with no listener.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        System.setProperty("api.url", "http://127.0.0.1:" + port + "/");
        Listener listener = new Listener();
        try {
            ServerRequest request = new ServerRequest();
            request.setRequestcode("getDrawerAmount");
            ApiClient.getInstance().sendRequest(request, listener);
        } finally {
            // In finally, so it runs even when sendRequest throws.
            StubBackend.shared();
        }
        listener.await();

        assertNull(listener.response);
        assertNotNull(listener.failure);
        assertTrue(listener.onMainThread);
    }
}
