/*
 * Builds one pooled Apache HttpClient when the class loads and sends every request through it:
 * HTTPS goes through TlsSocketFactory, and routes follow the JVM's default proxy selector. execute
 * can set one header first, and it lets any failure escape unchecked.
 */
package com.valsaro.weshop.net;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.impl.conn.SchemeRegistryFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

import java.net.ProxySelector;

/**
 * The one HTTP client that the app shares. It follows the JVM's network settings (proxy,
 * trust store), so a run can point the app's hosts elsewhere without changing the code.
 */
public class HttpManager {

    /**
     * Twenty seconds, both for opening a connection and for each wait for data on it.
     */
    private static final int TIMEOUT = 20 * 1000;

    public static final HttpClient HTTPCLIENT = createClient();

    /**
     * Pooled, so that the request queue's threads send side by side; routed through the JVM's proxy
     * selector (http.proxyHost and the like).
     */
    private static HttpClient createClient() {
        SchemeRegistry schemes = SchemeRegistryFactory.createDefault();
        // Registering under the name https replaces the default HTTPS factory for port 443.
        schemes.register(new Scheme("https", 443, new TlsSocketFactory()));
        DefaultHttpClient client = new DefaultHttpClient(new PoolingClientConnectionManager(schemes));
        // The selector is read once here, so a later ProxySelector.setDefault does not reach this
        // client.
        client.setRoutePlanner(new ProxySelectorRoutePlanner(schemes, ProxySelector.getDefault()));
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
            // setHeader replaces any header of that name already on the request.
            request.setHeader(header);
        }
        try {
            return HTTPCLIENT.execute(request);
        } catch (Throwable e) {
            // The type argument lets the compiler treat this throw as unchecked. The cast is
            // erased at run time, so the original exception, checked or not, reaches the caller
            // unchanged. The outer throw only marks that this path never returns.
            throw HttpManager.<RuntimeException>sneakyThrow(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
