// A stand-in for the content server that the theme lists ask: an HTTP server on 127.0.0.1 over a
// content folder. POST /getvideostatusfortest.php lists the themes (the *.mp3 files under
// ROOT/<package>[/<category>]); every other path serves the file under ROOT as it is.
package com.sysania.musicbeatsmaker.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContentServer {
    private static final Pattern NUMBER = Pattern.compile("_(\\d+)$");
    private final File root;
    private final int port;
    private HttpServer server;
    private ExecutorService executor;

    /** root: the content folder; port: the port to listen on, 0 for a free one. */
    public ContentServer(File root, int port) {
        this.root = root;
        this.port = port;
    }

    /** Starts serving and returns the base address, "http://127.0.0.1:PORT/". */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        return base();
    }

    public void stop() {
        server.stop(0);
        executor.shutdown();
    }

    private String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.equals("/getvideostatusfortest.php") && ex.getRequestMethod().equals("POST")) {
                byte[] body = list(form(ex.getRequestBody())).getBytes("UTF-8");
                ex.getResponseHeaders().set("Content-Type", "application/json");
                ex.sendResponseHeaders(200, body.length);
                ex.getResponseBody().write(body);
                return;
            }
            File file = new File(root, path);
            if (!file.isFile()) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            ex.sendResponseHeaders(200, file.length());
            try (InputStream in = new FileInputStream(file)) {
                copy(in, ex.getResponseBody());
            }
        } catch (JSONException | URISyntaxException e) {
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    /** {"data":{"posts":[{"file_name": URL of the theme without .mp3, "filesize": "name/number"}]}}, sorted by path. */
    private String list(Map<String, String> form) throws JSONException, URISyntaxException {
        File dir = new File(root, String.valueOf(form.get("package")));
        if (form.get("category") != null) dir = new File(dir, form.get("category"));
        List<String> themes = new ArrayList<>();
        collect(dir, themes);
        Collections.sort(themes);
        JSONArray posts = new JSONArray();
        int rootLength = root.getAbsolutePath().length();
        for (String mp3 : themes) {
            String rel = mp3.substring(rootLength, mp3.length() - 4).replace(File.separatorChar, '/');
            String name = rel.substring(rel.lastIndexOf('/') + 1);
            Matcher m = NUMBER.matcher(name);
            String url = new URI("http", null, "127.0.0.1", server.getAddress().getPort(), rel, null, null).toASCIIString();
            posts.put(new JSONObject().put("file_name", url).put("filesize", name + "/" + (m.find() ? m.group(1) : "1")));
        }
        return new JSONObject().put("data", new JSONObject().put("posts", posts)).toString();
    }

    private static void collect(File dir, List<String> out) {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File f : files) {
            if (f.isDirectory()) collect(f, out);
            else if (f.getName().endsWith(".mp3")) out.add(f.getAbsolutePath());
        }
    }

    private static Map<String, String> form(InputStream in) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        copy(in, body);
        Map<String, String> form = new HashMap<>();
        for (String pair : body.toString("UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return form;
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
    }
}
