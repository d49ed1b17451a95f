/*
 * Stands in for the upgrade server that com.valdafen.utils.upgrade asks (UpgradeServerConstants.SERVER_URL):
 * a POST {"ifid":"ApkDetail",...,"pkgName":["<package>"]} is answered with the newest version of the package
 * it was started with, and the APK named in that answer is served by GET, honouring "Range: bytes=<n>-".
 * By hand: java -cp target/test-classes com.zalverex.asuszenflash.stubs.UpgradeServer <port> <apk> <ver> <name> <log> [package]
 */
package com.zalverex.asuszenflash.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;

public class UpgradeServer {

    public String pkg;
    public int ver;
    public String vershow;
    public String verdes;
    private final File mApk;
    private final HttpServer mServer;

    public UpgradeServer(int port, String pkg, File apk, int ver, String vershow, String verdes) throws IOException {
        this.pkg = pkg;
        this.ver = ver;
        this.vershow = vershow;
        this.verdes = verdes;
        mApk = apk;
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/", this::handle);
        mServer.setExecutor(Executors.newCachedThreadPool());
        mServer.start();
    }

    /** the version request's URL, for UpgradeServerConstants.setSERVER_URL */
    public String url() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/interface/clientService.jsp";
    }

    public void stop() {
        mServer.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            if ("POST".equals(ex.getRequestMethod())) {
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                String answer = !body.contains("\"" + pkg + "\"") ? "{\"err\":1,\"bd\":{}}"
                        : "{\"err\":0,\"bd\":{\"apkList\":[{\"ver\":\"" + ver + "\",\"url\":\"http://127.0.0.1:"
                        + mServer.getAddress().getPort() + "/" + mApk.getName() + "\",\"size\":\"" + mApk.length()
                        + "\",\"verdes\":\"" + verdes + "\",\"vershow\":\"" + vershow + "\"}]}}";
                byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
                ex.getResponseHeaders().set("Content-Type", "text/json; charset=UTF-8");
                ex.sendResponseHeaders(200, bytes.length);
                ex.getResponseBody().write(bytes);
                return;
            }
            String range = ex.getRequestHeaders().getFirst("Range");
            // Only the start of the range is read, so "bytes=0-99" still gets the rest of the
            // file, where HTTP would send 100 bytes.
            long start = range == null ? 0 : Long.parseLong(range.replaceAll("bytes=(\\d+)-.*", "$1"));
            long length = mApk.length();
            if (start >= length && length > 0) {
                ex.sendResponseHeaders(416, -1);
                return;
            }
            if (range != null) {
                ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + (length - 1) + "/" + length);
            }
            ex.sendResponseHeaders(range == null ? 200 : 206, length - start);
            try (RandomAccessFile file = new RandomAccessFile(mApk, "r")) {
                file.seek(start);
                OutputStream out = ex.getResponseBody();
                byte[] buffer = new byte[8192];
                for (int n; (n = file.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            }
        } catch (IOException e) {
            // the client went away part-way (it reads only the Content-Length first)
        } finally {
            ex.close();
        }
    }

    public static void main(String[] args) throws IOException {
        UpgradeServer server = new UpgradeServer(Integer.parseInt(args[0]),
                args.length > 5 ? args[5] : "com.zalverex.asuszenflash", new File(args[1]),
                Integer.parseInt(args[2]), args[3], args[4]);
        System.out.println("upgrade server at " + server.url());
    }
}
