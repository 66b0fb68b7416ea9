/*
 * Stand-in for the school's WCF web service (the real one can't be had), used by the tests and the
 * start command. An HTTP server on 127.0.0.1 (ephemeral port) that reads the SOAP envelope POSTed to
 * /Service1.svc, dispatches on the method (the element inside s:Body), takes the arguments by position
 * and answers the result string as <METHODResult>; unknown methods get an HTTP 500 SOAP fault. It also
 * serves what the replies link to: uploaded files (/files/N/name), generated pictures (/img/name.png)
 * and detail pages (/news/ID.html, /notice/ID.html, /dynamic/ID.html).
 *
 * WcfStub stub = WcfStub.start();  // fresh store from stubs/service/seed.json, sets System property wcf.url
 * stub.url(), stub.store(), stub.calls() ("method(arg0,arg1,...)"), stub.stop()
 */
package com.selvabex.stub;

import com.lordevex.soap.SoapAccessor;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Answers SOAP POSTs by choosing the operation from the name of the first element inside the Body
 * and never reads the SOAPAction header, unlike a WCF service, which by default picks the
 * operation from that action. It serves every other request as a GET-style lookup for files,
 * pictures and detail pages from its Store. A shared lock on the store makes all calls and page
 * reads run one at a time.
 */
public final class WcfStub {

    private static final String ENVELOPE_OPEN = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
            + "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>";
    private static final String ENVELOPE_CLOSE = "</s:Body></s:Envelope>";

    private final HttpServer server;
    private final ExecutorService executor;
    private final String base;
    private final Store store;
    private final List<String> calls = new ArrayList<String>();
    private final NewsMethods news;
    private final NoticeMethods notices;
    private final MomentMethods moments;
    private final Methods[] groups;

    private WcfStub() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        store = new Store(base);
        news = new NewsMethods(store);
        notices = new NoticeMethods(store);
        moments = new MomentMethods(store);
        groups = new Methods[]{new AccountMethods(store), news, notices, new MailboxMethods(store),
                new HomeworkMethods(store), moments};
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "wcf-stub");
                t.setDaemon(true);
                return t;
            }
        });
        server.setExecutor(executor);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                try {
                    if ("POST".equals(ex.getRequestMethod())) {
                        soap(ex);
                    } else {
                        get(ex);
                    }
                } catch (RuntimeException e) {
                    send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes("UTF-8"));
                } finally {
                    ex.close();
                }
            }
        });
        server.start();
    }

    /** Starts a new server with a fresh store and points the app at it (System property wcf.url). */
    public static WcfStub start() {
        try {
            WcfStub stub = new WcfStub();
            System.setProperty(SoapAccessor.URL_PROPERTY, stub.base + "Service1.svc");
            return stub;
        } catch (Exception e) {
            throw new IllegalStateException("cannot start the WCF stand-in", e);
        }
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
        if ((base + "Service1.svc").equals(System.getProperty(SoapAccessor.URL_PROPERTY))) {
            System.clearProperty(SoapAccessor.URL_PROPERTY);
        }
    }

    /** Base URL, http://127.0.0.1:PORT/ (the SOAP endpoint is url() + "Service1.svc"). */
    public String url() {
        return base;
    }

    public Store store() {
        return store;
    }

    /** The calls received so far, in order, as "method(arg0,arg1,...)". */
    public List<String> calls() {
        synchronized (calls) {
            return new ArrayList<String>(calls);
        }
    }

    // ---- SOAP ----

    private void soap(HttpExchange ex) throws IOException {
        String method;
        List<String> args = new ArrayList<String>();
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            f.setExpandEntityReferences(false);
            Document doc = f.newDocumentBuilder().parse(new ByteArrayInputStream(readAll(ex.getRequestBody())));
            Element call = firstElement(doc.getElementsByTagNameNS("*", "Body").item(0));
            method = call.getLocalName() != null ? call.getLocalName() : call.getNodeName();
            for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n.getNodeType() == Node.ELEMENT_NODE) {
                    args.add(n.getTextContent());
                }
            }
        } catch (Exception e) {
            fault(ex, "Bad SOAP request: " + e);
            return;
        }
        synchronized (calls) {
            calls.add(method + "(" + join(args) + ")");
        }
        String result;
        try {
            result = dispatch(method, args.toArray(new String[0]));
        } catch (Methods.Refused r) {
            result = r.reply;
        } catch (Exception e) {
            fault(ex, method + ": " + e);
            return;
        }
        if (result == null) {
            fault(ex, "Unknown method " + method);
            return;
        }
        String xml = ENVELOPE_OPEN + "<" + method + "Response xmlns=\"http://tempuri.org/\"><" + method + "Result>"
                + xmlEscape(result) + "</" + method + "Result></" + method + "Response>" + ENVELOPE_CLOSE;
        send(ex, 200, "text/xml; charset=utf-8", xml.getBytes("UTF-8"));
    }

    private String dispatch(String method, String[] args) throws Exception {
        synchronized (store) {
            for (Methods group : groups) {
                String result = group.call(method, args);
                if (result != null) {
                    return result;
                }
            }
            return null;
        }
    }

    private void fault(HttpExchange ex, String message) throws IOException {
        String xml = ENVELOPE_OPEN + "<s:Fault><faultcode>s:Client</faultcode><faultstring>" + xmlEscape(message)
                + "</faultstring></s:Fault>" + ENVELOPE_CLOSE;
        send(ex, 500, "text/xml; charset=utf-8", xml.getBytes("UTF-8"));
    }

    private static Element firstElement(Node parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                return (Element) n;
            }
        }
        throw new IllegalArgumentException("empty s:Body");
    }

    private static String join(List<String> args) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < args.size(); i++) {
            sb.append(i > 0 ? "," : "").append(args.get(i));
        }
        return sb.toString();
    }

    private static String xmlEscape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ---- served files and pages ----

    private void get(HttpExchange ex) throws IOException {
        String path = URLDecoder.decode(ex.getRequestURI().getRawPath(), "UTF-8");
        String query = ex.getRequestURI().getQuery();
        String reader = query != null && query.startsWith("reader=") ? query.substring(7) : null;
        byte[] body = null;
        String type = "text/html; charset=utf-8";
        String html = null;
        synchronized (store) {
            if (path.startsWith("/files/")) {
                body = store.file(path.substring(7));
                type = contentType(path);
            } else if (path.startsWith("/img/") && path.endsWith(".png")) {
                body = png(path);
                type = "image/png";
            } else if (path.startsWith("/news/") && path.endsWith(".html")) {
                html = news.detailPage(id(path));
            } else if (path.startsWith("/notice/") && path.endsWith(".html")) {
                try {
                    html = notices.detailPage(id(path), reader);
                } catch (org.json.JSONException e) {
                    html = null;
                }
            } else if (path.startsWith("/dynamic/") && path.endsWith(".html")) {
                html = moments.detailPage(id(path));
            } else if (path.equals("/Service1.svc")) {
                html = "<html><body>WCF stand-in: POST SOAP requests here.</body></html>";
            }
        }
        if (html != null) {
            body = html.getBytes("UTF-8");
        }
        if (body == null) {
            send(ex, 404, "text/plain; charset=utf-8", ("not found: " + path).getBytes("UTF-8"));
        } else {
            send(ex, 200, type, body);
        }
    }

    private static String id(String path) {
        return path.substring(path.lastIndexOf('/') + 1, path.length() - ".html".length());
    }

    private static String contentType(String path) {
        String p = path.toLowerCase();
        if (p.endsWith(".png")) {
            return "image/png";
        } else if (p.endsWith(".jpg") || p.endsWith(".jpeg")) {
            return "image/jpeg";
        } else if (p.endsWith(".gif")) {
            return "image/gif";
        } else if (p.endsWith(".aac")) {
            return "audio/aac";
        } else if (p.endsWith(".amr")) {
            return "audio/amr";
        } else if (p.endsWith(".mp3")) {
            return "audio/mpeg";
        }
        return "application/octet-stream";
    }

    /** A small 64x48 PNG whose colours depend on the name (a gradient over one hue). */
    private static byte[] png(String name) throws IOException {
        int w = 64;
        int h = 48;
        int hash = name.hashCode();
        int r0 = 80 + ((hash >> 16) & 0x7f);
        int g0 = 80 + ((hash >> 8) & 0x7f);
        int b0 = 80 + (hash & 0x7f);
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        DeflaterOutputStream z = new DeflaterOutputStream(raw);
        for (int y = 0; y < h; y++) {
            z.write(0);
            for (int x = 0; x < w; x++) {
                int shade = (x + y) / 2;
                z.write(Math.min(255, r0 + shade));
                z.write(Math.min(255, g0 + shade));
                z.write(Math.min(255, b0 + shade));
            }
        }
        z.close();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(ihdr);
        d.writeInt(w);
        d.writeInt(h);
        d.write(new byte[]{8, 2, 0, 0, 0});
        chunk(out, "IHDR", ihdr.toByteArray());
        chunk(out, "IDAT", raw.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(OutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        byte[] t = type.getBytes("US-ASCII");
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }

    // ---- HTTP ----

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[16384];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }
}
