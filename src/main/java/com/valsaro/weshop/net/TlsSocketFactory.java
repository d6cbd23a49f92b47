/*
 * Opens HTTPS connections for the Apache client. A plain socket is connected within the configured
 * timeouts, then wrapped in a TLS socket from the JVM's default factory. The TLS socket is
 * handshaken and checked against the default host name verifier before it is handed back.
 */
package com.valsaro.weshop.net;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.SchemeLayeredSocketFactory;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * HTTPS for the shared client, over the platform's own TLS and trust settings, with the host name
 * checked against the server's certificate. (The platform keeps an older httpclient SSL factory
 * under the same class name as the library's, which the library's connection code can't use.)
 */
class TlsSocketFactory implements SchemeLayeredSocketFactory {

    /**
     * The default factory follows the JVM's trust store and TLS settings.
     */
    private final SSLSocketFactory mFactory = (SSLSocketFactory) SSLSocketFactory.getDefault();

    @Override
    public Socket createSocket(HttpParams params) throws IOException {
        return new Socket();
    }

    @Override
    public Socket connectSocket(Socket socket, InetSocketAddress remote, InetSocketAddress local,
            HttpParams params) throws IOException {
        Socket sock = socket != null ? socket : createSocket(params);
        if (local != null) {
            sock.bind(local);
        }
        // The read timeout is set before connecting, so the later TLS handshake is bounded by it
        // too.
        sock.setSoTimeout(HttpConnectionParams.getSoTimeout(params));
        try {
            sock.connect(remote, HttpConnectionParams.getConnectionTimeout(params));
        } catch (SocketTimeoutException e) {
            // Rethrown as ConnectTimeoutException so that the client reports a connect timeout
            // rather than a read timeout.
            throw new ConnectTimeoutException("Connect to " + remote + " timed out");
        }
        return createLayeredSocket(sock, remote.getHostName(), remote.getPort(), params);
    }

    @Override
    public Socket createLayeredSocket(Socket socket, String target, int port, HttpParams params)
            throws IOException {
        // autoClose true means that closing the TLS socket also closes the plain socket under it.
        SSLSocket ssl = (SSLSocket) mFactory.createSocket(socket, target, port, true);
        // The handshake runs first because the session, and with it the certificate to verify,
        // only exists after it.
        ssl.startHandshake();
        if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(target, ssl.getSession())) {
            // A failed check closes the connection before throwing, so it never goes back to the
            // pool.
            ssl.close();
            throw new SSLException("Certificate does not name " + target);
        }
        return ssl;
    }

    @Override
    public boolean isSecure(Socket sock) {
        return sock instanceof SSLSocket;
    }
}
