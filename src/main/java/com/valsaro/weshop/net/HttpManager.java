package com.valsaro.weshop.net;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.SystemDefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

/**
 * The one HTTP client that the app shares. It follows the JVM's network settings (proxy,
 * trust store), so a run can point the app's hosts elsewhere without changing the code.
 */
public class HttpManager {

    private static final int TIMEOUT = 20 * 1000;

    public static final HttpClient HTTPCLIENT = createClient();

    private static HttpClient createClient() {
        HttpClient client = new SystemDefaultHttpClient();
        HttpConnectionParams.setConnectionTimeout(client.getParams(), TIMEOUT);
        HttpConnectionParams.setSoTimeout(client.getParams(), TIMEOUT);
        return client;
    }

    public static HttpResponse execute(HttpUriRequest request) {
        return execute(request, null);
    }

    /**
     * Sends request, with header added when it is not null. A network failure is rethrown as it
     * is (an IOException), without being declared.
     */
    public static HttpResponse execute(HttpUriRequest request, Header header) {
        if (header != null) {
            request.setHeader(header);
        }
        try {
            return HTTPCLIENT.execute(request);
        } catch (Throwable e) {
            throw HttpManager.<RuntimeException>sneakyThrow(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
