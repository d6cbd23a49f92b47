/*
 * Stands in for the app's IM server (im.chat.example): a minimal XMPP-over-TCP server on loopback
 * that does what the app's Smack client needs. Stream, STARTTLS (stubs/tls/xmpp.p12, a certificate
 * for im.chat.example), SASL PLAIN with the uid and the IM token that ImApi hands out, resource
 * binding, presence, routing of chat messages with the server's time (<x xmlns='urn:weshop:time'>
 * <time>ms</time></x>) and the server's receipt to the sender (<received xmlns='urn:xmpp:receipts'
 * id='..'/>), offline delivery, the custom recentContact query, ping and an empty roster. Every
 * accepted message goes into ImState, where ImApi serves it as history.
 */
package com.valsaro.weshop.stub;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * The XMPP stand-in. {@link #start(Backend, int)} listens on 127.0.0.1 (the app connects to port
 * 5222 of the address that im.token.get hands out); {@link #ensureStarted(Backend)} starts one on
 * the port of the system property weshop.stub.xmppPort (default 5222) unless one runs already.
 */
public class XmppServer {

    public static final int DEFAULT_PORT = 5222;
    public static final String PORT_PROPERTY = "weshop.stub.xmppPort";
    /** System property naming the XMPP key store; default stubs/tls/xmpp.p12 (cwd-relative). */
    public static final String KEYSTORE_PROPERTY = "weshop.stub.xmppKeystore";
    public static final String DEFAULT_KEYSTORE = "stubs/tls/xmpp.p12";
    /** The namespace of the element that carries the server's time of a message. */
    public static final String TIME_NAMESPACE = "urn:weshop:time";

    private static final Map<Backend, XmppServer> RUNNING = new ConcurrentHashMap<>();

    private static final String NS_STREAM = "http://etherx.jabber.org/streams";
    private static final String NS_TLS = "urn:ietf:params:xml:ns:xmpp-tls";
    private static final String NS_SASL = "urn:ietf:params:xml:ns:xmpp-sasl";
    private static final String NS_BIND = "urn:ietf:params:xml:ns:xmpp-bind";
    private static final String NS_SESSION = "urn:ietf:params:xml:ns:xmpp-session";
    private static final String NS_STANZAS = "urn:ietf:params:xml:ns:xmpp-stanzas";

    private final Backend backend;
    private final ImState im;
    private final ServerSocket serverSocket;
    private final SSLContext sslContext;
    private final List<Session> sessions = new CopyOnWriteArrayList<>();
    /** Messages for users who were offline, by uid, delivered on their next initial presence. */
    private final Map<String, List<String>> offline = new ConcurrentHashMap<>();
    private final AtomicInteger threadCount = new AtomicInteger();
    /** Whether the server sends the sender its receipt for an accepted message (a test may turn it off). */
    public volatile boolean receipts = true;
    /** Pings (the clients' heartbeats) received, by uid. */
    public final Map<String, AtomicInteger> pings = new ConcurrentHashMap<>();
    private volatile boolean running = true;

    private XmppServer(Backend backend, int port) throws IOException {
        this.backend = backend;
        this.im = ImState.of(backend);
        this.sslContext = sslContext();
        this.serverSocket = new ServerSocket();
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 50);
        Thread accept = new Thread(this::acceptLoop, "xmpp-stub-accept");
        accept.setDaemon(true);
        accept.start();
    }

    /** Starts an XMPP server for backend on 127.0.0.1:port (0 picks a free port, see port()). */
    public static synchronized XmppServer start(Backend backend, int port) throws IOException {
        XmppServer old = RUNNING.get(backend);
        if (old != null && old.running) {
            return old;
        }
        // A server left by an earlier backend (started while that one was stopping) gives way.
        for (XmppServer other : RUNNING.values()) {
            other.stop();
        }
        XmppServer s = new XmppServer(backend, port);
        RUNNING.put(backend, s);
        return s;
    }

    /** The running server of backend, started on the default port when there is none. */
    public static XmppServer ensureStarted(Backend backend) throws ApiException {
        try {
            return start(backend, Integer.getInteger(PORT_PROPERTY, DEFAULT_PORT));
        } catch (IOException e) {
            throw new ApiException("500", "IM server: " + e.getMessage());
        }
    }

    /** The running server of backend, or null. */
    public static XmppServer of(Backend backend) {
        return RUNNING.get(backend);
    }

    public int port() {
        return serverSocket.getLocalPort();
    }

    /** Closes the listening socket and every session. */
    public void stop() {
        running = false;
        RUNNING.remove(backend, this);
        try {
            serverSocket.close();
        } catch (IOException ignored) {
            // closing anyway
        }
        for (Session s : sessions) {
            s.close();
        }
    }

    /** Drops every connection of uid as a network failure would (the client then reconnects). */
    public void dropConnections(String uid) {
        for (Session s : sessions) {
            if (uid.equals(s.uid)) {
                s.close();
            }
        }
    }

    /** Whether uid has a bound session now. */
    public boolean isOnline(String uid) {
        for (Session s : sessions) {
            if (uid.equals(s.uid) && s.jid != null) {
                return true;
            }
        }
        return false;
    }

    private void acceptLoop() {
        while (running) {
            try {
                Socket socket = serverSocket.accept();
                Session session = new Session(socket);
                sessions.add(session);
                Thread t = new Thread(session, "xmpp-stub-" + threadCount.incrementAndGet());
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (running) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static SSLContext sslContext() throws IOException {
        String path = System.getProperty(KEYSTORE_PROPERTY, DEFAULT_KEYSTORE);
        char[] password = Backend.KEYSTORE_PASSWORD.toCharArray();
        try (InputStream in = new FileInputStream(path)) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(in, password);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, password);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            return ssl;
        } catch (IOException e) {
            throw new IOException("XMPP stand-in key store " + path + ": " + e.getMessage(), e);
        } catch (Exception e) {
            throw new IOException("XMPP stand-in TLS set-up failed: " + e, e);
        }
    }

    // ---- routing -----------------------------------------------------------------------------

    private void deliver(String uid, String xml) {
        boolean sent = false;
        for (Session s : sessions) {
            if (uid.equals(s.uid) && s.available) {
                s.send(xml);
                sent = true;
            }
        }
        if (!sent) {
            offline.computeIfAbsent(uid, k -> new CopyOnWriteArrayList<>()).add(xml);
        }
    }

    private static String localPart(String jid) {
        if (jid == null) {
            return "";
        }
        int at = jid.indexOf('@');
        if (at >= 0) {
            return jid.substring(0, at);
        }
        int slash = jid.indexOf('/');
        return slash >= 0 ? jid.substring(0, slash) : jid;
    }

    static String esc(String s) {
        if (s == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    // ---- a parsed element ------------------------------------------------------------------

    /** One element of a stanza: name, namespace, attributes, text and children. */
    static final class Element {
        final String name;
        final String ns;
        final Map<String, String> attrs = new LinkedHashMap<>();
        final List<Element> children = new ArrayList<>();
        final StringBuilder text = new StringBuilder();

        Element(String name, String ns) {
            this.name = name;
            this.ns = ns == null ? "" : ns;
        }

        String attr(String n) {
            return attrs.get(n);
        }

        Element child(String n) {
            for (Element e : children) {
                if (e.name.equals(n)) {
                    return e;
                }
            }
            return null;
        }

        Element child(String n, String namespace) {
            for (Element e : children) {
                if (e.name.equals(n) && e.ns.equals(namespace)) {
                    return e;
                }
            }
            return null;
        }

        /** Serializes the element with its own namespace when it differs from parentNs. */
        void toXml(StringBuilder sb, String parentNs) {
            sb.append('<').append(name);
            if (!ns.equals(parentNs)) {
                sb.append(" xmlns='").append(esc(ns)).append('\'');
            }
            for (Map.Entry<String, String> a : attrs.entrySet()) {
                sb.append(' ').append(a.getKey()).append("='").append(esc(a.getValue())).append('\'');
            }
            if (children.isEmpty() && text.length() == 0) {
                sb.append("/>");
                return;
            }
            sb.append('>').append(esc(text.toString()));
            for (Element c : children) {
                c.toXml(sb, ns);
            }
            sb.append("</").append(name).append('>');
        }
    }

    // ---- one client connection ---------------------------------------------------------------

    private final class Session implements Runnable {
        private Socket socket;
        private InputStream in;
        private OutputStream out;
        private boolean secured;
        private boolean authenticated;
        volatile String uid;
        volatile String jid;
        volatile boolean available;

        Session(Socket socket) throws IOException {
            this.socket = socket;
            this.in = socket.getInputStream();
            this.out = socket.getOutputStream();
        }

        @Override
        public void run() {
            try {
                while (running && !socket.isClosed()) {
                    if (!readStream()) {
                        break;
                    }
                }
            } catch (Exception e) {
                // the client went away or sent what this stand-in can't read: end the session
            } finally {
                close();
            }
        }

        /**
         * Reads one stream (until its end or until it must restart after STARTTLS or SASL);
         * returns true when a new stream follows on the same connection.
         */
        private boolean readStream() throws XMLStreamException, IOException {
            XMLInputFactory f = XMLInputFactory.newFactory();
            f.setProperty(XMLInputFactory.SUPPORT_DTD, false);
            f.setProperty(XMLInputFactory.IS_NAMESPACE_AWARE, true);
            XMLStreamReader r = f.createXMLStreamReader(in, "UTF-8");
            // the stream header
            while (r.hasNext()) {
                int ev = r.next();
                if (ev == XMLStreamConstants.START_ELEMENT) {
                    break;
                }
            }
            if (!"stream".equals(r.getLocalName())) {
                return false;
            }
            openStream();
            while (r.hasNext()) {
                int ev = r.next();
                if (ev == XMLStreamConstants.START_ELEMENT) {
                    Element stanza = readElement(r);
                    int next = handle(stanza);
                    if (next == RESTART) {
                        return true;
                    } else if (next == END) {
                        return false;
                    }
                } else if (ev == XMLStreamConstants.END_ELEMENT) {
                    send("</stream:stream>");
                    return false;
                }
            }
            return false;
        }

        private Element readElement(XMLStreamReader r) throws XMLStreamException {
            Element e = new Element(r.getLocalName(), r.getNamespaceURI());
            for (int i = 0; i < r.getAttributeCount(); i++) {
                String prefix = r.getAttributePrefix(i);
                String name = r.getAttributeLocalName(i);
                e.attrs.put(prefix == null || prefix.isEmpty() ? name : prefix + ":" + name,
                        r.getAttributeValue(i));
            }
            while (r.hasNext()) {
                int ev = r.next();
                if (ev == XMLStreamConstants.START_ELEMENT) {
                    e.children.add(readElement(r));
                } else if (ev == XMLStreamConstants.CHARACTERS || ev == XMLStreamConstants.CDATA) {
                    e.text.append(r.getText());
                } else if (ev == XMLStreamConstants.END_ELEMENT) {
                    return e;
                }
            }
            return e;
        }

        private void openStream() {
            send("<?xml version='1.0'?><stream:stream xmlns='jabber:client' xmlns:stream='" + NS_STREAM
                    + "' id='" + UUID.randomUUID() + "' from='" + ImState.DOMAIN
                    + "' version='1.0' xml:lang='en'>");
            StringBuilder features = new StringBuilder("<stream:features>");
            if (!secured) {
                features.append("<starttls xmlns='").append(NS_TLS).append("'><required/></starttls>");
            } else if (!authenticated) {
                features.append("<mechanisms xmlns='").append(NS_SASL)
                        .append("'><mechanism>PLAIN</mechanism></mechanisms>");
            } else {
                features.append("<bind xmlns='").append(NS_BIND).append("'/>");
                features.append("<session xmlns='").append(NS_SESSION).append("'><optional/></session>");
            }
            features.append("</stream:features>");
            send(features.toString());
        }

        private static final int GO_ON = 0;
        private static final int RESTART = 1;
        private static final int END = 2;

        private int handle(Element e) throws IOException {
            if (e.name.equals("starttls") && e.ns.equals(NS_TLS)) {
                send("<proceed xmlns='" + NS_TLS + "'/>");
                SSLSocket ssl = (SSLSocket) sslContext.getSocketFactory().createSocket(socket,
                        socket.getInetAddress().getHostAddress(), socket.getPort(), true);
                ssl.setUseClientMode(false);
                ssl.startHandshake();
                socket = ssl;
                in = ssl.getInputStream();
                out = ssl.getOutputStream();
                secured = true;
                return RESTART;
            }
            if (!secured) {
                send("<stream:error><policy-violation xmlns='urn:ietf:params:xml:ns:xmpp-streams'/></stream:error></stream:stream>");
                return END;
            }
            if (e.name.equals("auth") && e.ns.equals(NS_SASL)) {
                return auth(e);
            }
            if (!authenticated) {
                send("<stream:error><not-authorized xmlns='urn:ietf:params:xml:ns:xmpp-streams'/></stream:error></stream:stream>");
                return END;
            }
            switch (e.name) {
                case "iq":
                    iq(e);
                    break;
                case "message":
                    message(e);
                    break;
                case "presence":
                    presence(e);
                    break;
                default:
                    break;
            }
            return GO_ON;
        }

        private int auth(Element e) {
            String user = null;
            String password = null;
            if ("PLAIN".equals(e.attr("mechanism"))) {
                try {
                    String[] parts = new String(Base64.getDecoder().decode(e.text.toString().trim()),
                            StandardCharsets.UTF_8).split("\u0000", -1);
                    if (parts.length == 3) {
                        user = parts[1];
                        password = parts[2];
                    }
                } catch (IllegalArgumentException ignored) {
                    // not base64: a failure below
                }
            }
            if (user != null && im.checkToken(user, password)) {
                uid = user;
                authenticated = true;
                send("<success xmlns='" + NS_SASL + "'/>");
                return RESTART;
            }
            send("<failure xmlns='" + NS_SASL + "'><not-authorized/></failure>");
            return GO_ON;
        }

        private void iq(Element e) {
            String id = e.attr("id");
            String type = e.attr("type");
            Element query = e.children.isEmpty() ? null : e.children.get(0);
            if (!"get".equals(type) && !"set".equals(type)) {
                return; // results and errors from the client: nothing waits for them here
            }
            String to = e.attr("to");
            if (to != null && !to.equals(ImState.DOMAIN) && !localPart(to).equals(uid)) {
                // an IQ for another user: this stand-in answers for no one else
                sendIqError(id, "service-unavailable");
                return;
            }
            String ns = query == null ? "" : query.ns;
            if (query != null && query.name.equals("bind") && ns.equals(NS_BIND)) {
                Element res = query.child("resource");
                String resource = res == null || res.text.toString().trim().isEmpty()
                        ? UUID.randomUUID().toString().substring(0, 8) : res.text.toString().trim();
                jid = uid + "@" + ImState.DOMAIN + "/" + resource;
                send("<iq type='result' id='" + esc(id) + "'><bind xmlns='" + NS_BIND + "'><jid>"
                        + esc(jid) + "</jid></bind></iq>");
            } else if (query != null && query.name.equals("session") && ns.equals(NS_SESSION)) {
                sendIqResult(id);
            } else if (query != null && ns.equals("urn:xmpp:ping")) {
                pings.computeIfAbsent(uid, k -> new AtomicInteger()).incrementAndGet();
                sendIqResult(id);
            } else if (query != null && ns.equals("jabber:iq:roster") && "get".equals(type)) {
                send("<iq type='result' id='" + esc(id) + "' to='" + esc(jid)
                        + "'><query xmlns='jabber:iq:roster'/></iq>");
            } else if (query != null && query.name.equals("query") && ns.equals("recentContact")
                    && "get".equals(type)) {
                send("<iq type='result' id='" + esc(id) + "' to='" + esc(jid) + "'>" + recentContacts() + "</iq>");
            } else {
                sendIqError(id, "service-unavailable");
            }
        }

        /**
         * <query xmlns='recentContact'><item uid nick img><message id from to type><body>..</body>
         * <time>ms</time></message></item>..</query>, newest contact first, no whitespace.
         */
        private String recentContacts() {
            StringBuilder sb = new StringBuilder("<query xmlns='recentContact'>");
            for (Map.Entry<String, ImState.StoredMessage> c : im.recentContacts(uid).entrySet()) {
                ImState.StoredMessage m = c.getValue();
                sb.append("<item uid='").append(esc(c.getKey())).append("' nick='")
                        .append(esc(im.nickOf(c.getKey()))).append("' img='")
                        .append(esc(im.avatarOf(c.getKey()))).append("'>");
                sb.append(m.xml);
                sb.append("</item>");
            }
            return sb.append("</query>").toString();
        }

        private void sendIqResult(String id) {
            send("<iq type='result' id='" + esc(id) + "'" + (jid == null ? "" : " to='" + esc(jid) + "'") + "/>");
        }

        private void sendIqError(String id, String condition) {
            send("<iq type='error' id='" + esc(id) + "'><error type='cancel'><" + condition
                    + " xmlns='" + NS_STANZAS + "'/></error></iq>");
        }

        private void message(Element e) {
            String type = e.attr("type");
            Element body = e.child("body");
            String to = e.attr("to");
            if (body == null || to == null || jid == null) {
                return; // the client's own receipts and anything without a body or address
            }
            if (!"chat".equals(type) && !"groupchat".equals(type)) {
                type = "chat";
            }
            String toUid = localPart(to);
            String id = e.attr("id");
            if (id == null || id.isEmpty()) {
                id = UUID.randomUUID().toString();
            }
            // one read of the clock: seconds and millis read apart go back a second at its turn
            long time = System.currentTimeMillis() + backend.clockOffsetSeconds * 1000;
            // body first, as the app reads the first child; the time in an element of its own
            // namespace, which Smack keeps with its text
            String xml = "<message from='" + esc(jid) + "' to='" + esc(toUid + "@" + ImState.DOMAIN)
                    + "' id='" + esc(id) + "' type='" + esc(type) + "'><body>"
                    + esc(body.text.toString()) + "</body><x xmlns='" + TIME_NAMESPACE + "'><time>"
                    + time + "</time></x></message>";
            im.addMessage(new ImState.StoredMessage(id, uid, toUid, time, xml));
            deliver(toUid, xml);
            // the server's receipt to the sender (type normal, so the client sends none back)
            if (receipts) {
                send("<message from='" + ImState.DOMAIN + "' to='" + esc(jid) + "'><received xmlns='urn:xmpp:receipts' id='"
                        + esc(id) + "'/></message>");
            }
        }

        private void presence(Element e) {
            String type = e.attr("type");
            if (e.attr("to") != null) {
                return; // directed presence: no rosters here
            }
            if (type == null || type.isEmpty()) {
                boolean first = !available;
                available = true;
                if (first) {
                    List<String> queued = offline.remove(uid);
                    if (queued != null) {
                        for (String xml : queued) {
                            send(xml);
                        }
                    }
                }
            } else if ("unavailable".equals(type)) {
                available = false;
            }
        }

        synchronized void send(String xml) {
            try {
                out.write(xml.getBytes(StandardCharsets.UTF_8));
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            sessions.remove(this);
            available = false;
            try {
                socket.close();
            } catch (IOException ignored) {
                // closed anyway
            }
        }
    }

    /** Runs the stand-in by hand with its own backend: java ... XmppServer [port] (default 5222). */
    public static void main(String[] args) throws Exception {
        Backend b = Backend.start(-1, -1);
        XmppServer s = start(b, args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("XMPP stand-in on 127.0.0.1:" + s.port());
        Thread.currentThread().join();
    }
}
