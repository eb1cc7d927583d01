// Stand-in for the changed NanoHTTPD (fi.iki.elonen) that the phone's HTTP server is built on; the JDK's HTTP server does the wire work.
package fi.iki.elonen;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.protocol.ProgressDataType;
import com.zenrivio.protocol.taskenum.TaskEnum;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A small HTTP server: subclasses answer each request in {@link #serve(IHTTPSession)}. Request
 * bodies are read on demand by {@link IHTTPSession#parseBody}: form fields go to the parameters,
 * a multipart file part is written straight to the path that {@link SavePathManager} gives (its
 * path lands in the files map under the part's name), any other body is kept as "postData".
 */
public abstract class NanoHTTPD {
    public static final String MIME_PLAINTEXT = "text/plain";
    private static final long PROGRESS_INTERVAL_MS = 300;

    private final int port;
    private HttpServer server;
    private ExecutorService executor;

    public NanoHTTPD(int port) {
        this.port = port;
    }

    public abstract Response serve(IHTTPSession session);

    public void start() throws IOException {
        // NanoHTTPD's start() sets a five-second socket read timeout and runs on daemon threads;
        // here no read timeout is set, and the cached pool's threads are not daemons.
        server = HttpServer.create(new InetSocketAddress(port), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Response response;
        try {
            response = serve(new HTTPSession(exchange));
        } catch (RuntimeException e) {
            // A RuntimeException from serve becomes a 500 whose body is the exception's text;
            // NanoHTTPD instead logs such an exception and closes the connection without an
            // answer.
            response = newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, String.valueOf(e));
        }
        // A null from serve fails at the first read of its fields, so the exchange is only closed
        // and no status is sent; NanoHTTPD answers a null response with 500.
        try {
            Headers headers = exchange.getResponseHeaders();
            // An answer without a type is sent without a Content-Type, as NanoHTTPD does.
            if (response.mimeType != null) {
                headers.set("Content-Type", response.mimeType);
            }
            for (Map.Entry<String, String> header : response.headers.entrySet()) {
                headers.set(header.getKey(), header.getValue());
            }
            boolean noBody = response.data == null || "HEAD".equals(exchange.getRequestMethod());
            // 0 tells the JDK server to send the body chunked, -1 that there is none.
            exchange.sendResponseHeaders(response.status.getRequestStatus(), noBody ? -1 : Math.max(response.length, 0));
            if (!noBody) {
                try (InputStream in = response.data; OutputStream out = exchange.getResponseBody()) {
                    copy(in, out, null);
                }
            }
        } finally {
            exchange.close();
        }
    }

    public static Response newFixedLengthResponse(Response.IStatus status, String mimeType, String text) {
        // Always encoded as UTF-8, whatever charset mimeType names; NanoHTTPD encodes with the
        // charset given in the mime type.
        byte[] bytes = text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8);
        return new Response(status, mimeType, new java.io.ByteArrayInputStream(bytes), bytes.length);
    }

    public static Response newFixedLengthResponse(Response.IStatus status, String mimeType, InputStream data, long length) {
        return new Response(status, mimeType, data, length);
    }

    public static Response newChunkedResponse(Response.IStatus status, String mimeType, InputStream data) {
        return new Response(status, mimeType, data, -1);
    }

    private static long copy(InputStream in, OutputStream out, IConsumer<Integer> onChunk) throws IOException {
        byte[] buffer = new byte[64 * 1024];
        long total = 0;
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
            total += read;
            if (onChunk != null) {
                onChunk.accept(read);
            }
        }
        return total;
    }

    public enum Method {
        GET, PUT, POST, DELETE, HEAD, OPTIONS, TRACE, CONNECT, PATCH;

        static Method lookup(String method) {
            try {
                return valueOf(method.toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException e) {
                return null;
            }
        }
    }

    public interface IHTTPSession {
        Method getMethod();

        /** Request headers, names in lower case. */
        Map<String, String> getHeaders();

        /** Query parameters, and after parseBody the form fields too. */
        Map<String, String> getParms();

        /** The decoded request path. */
        String getUri();

        void parseBody(Map<String, String> files) throws IOException;

        /** As parseBody(files), reporting an upload's progress; a cancelled upload throws CancellationException. */
        void parseBody(Map<String, String> files, IConsumer<ProgressData> progress) throws IOException;
    }

    protected static class HTTPSession implements IHTTPSession {
        private final HttpExchange exchange;
        private final Method method;
        private final String uri;
        private final Map<String, String> headers = new HashMap<>();
        private final Map<String, String> parms = new HashMap<>();

        HTTPSession(HttpExchange exchange) {
            this.exchange = exchange;
            // An unknown verb leaves method null and still reaches serve; NanoHTTPD answers such a
            // request with 400 itself, before serve is called.
            this.method = Method.lookup(exchange.getRequestMethod());
            this.uri = exchange.getRequestURI().getPath();
            for (Map.Entry<String, java.util.List<String>> header : exchange.getRequestHeaders().entrySet()) {
                headers.put(header.getKey().toLowerCase(Locale.ROOT), header.getValue().get(0));
            }
            // NanoHTTPD also puts the same address under http-client-ip; only remote-addr is set
            // here.
            headers.put("remote-addr", exchange.getRemoteAddress().getAddress().getHostAddress());
            decodeParms(exchange.getRequestURI().getRawQuery(), parms);
        }

        @Override
        public Method getMethod() {
            return method;
        }

        @Override
        public Map<String, String> getHeaders() {
            return headers;
        }

        @Override
        public Map<String, String> getParms() {
            return new HashMap<>(parms);
        }

        @Override
        public String getUri() {
            return uri;
        }

        @Override
        public void parseBody(Map<String, String> files) throws IOException {
            parseBody(files, null);
        }

        @Override
        public void parseBody(Map<String, String> files, IConsumer<ProgressData> progress) throws IOException {
            // The body is parsed whatever the method; NanoHTTPD parses form and postData bodies
            // only for POST, and saves a PUT body to a temp file under "content".
            String contentType = headers.get("content-type");
            InputStream body = exchange.getRequestBody();
            if (contentType != null && contentType.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) {
                String boundary = attribute(contentType, "boundary");
                if (boundary == null) {
                    // NanoHTTPD answers a missing boundary with a 400 response; here it is an
                    // IOException thrown to the caller.
                    throw new IOException("multipart without boundary");
                }
                new MultipartReader(this, body, boundary, files, progress).read();
            } else if (contentType != null && contentType.toLowerCase(Locale.ROOT).startsWith("application/x-www-form-urlencoded")) {
                decodeParms(readText(body), parms);
            } else {
                String text = readText(body);
                if (!text.isEmpty()) {
                    files.put("postData", text);
                }
            }
        }

        /** What the save-path function sees: the headers, then the parameters, and the uri. */
        Map<String, String> savePathParams() {
            Map<String, String> params = new HashMap<>(headers);
            params.putAll(parms);
            params.put("uri", uri);
            return params;
        }

        long contentLength() {
            try {
                return Long.parseLong(headers.get("content-length"));
            } catch (NumberFormatException e) {
                return -1;
            }
        }

        void putParm(String name, String value) {
            parms.put(name, value);
        }
    }

    /** Reads a multipart/form-data body part by part; file parts are streamed to disk. */
    private static class MultipartReader {
        private final HTTPSession session;
        private final PushbackInputStream in;
        private final byte[] delimiter;
        private final Map<String, String> files;
        private final IConsumer<ProgressData> progress;

        MultipartReader(HTTPSession session, InputStream in, String boundary, Map<String, String> files, IConsumer<ProgressData> progress) {
            this.session = session;
            this.delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            this.in = new PushbackInputStream(in, delimiter.length + 64 * 1024);
            this.files = files;
            this.progress = progress;
        }

        void read() throws IOException {
            // The body starts with the first delimiter line, without the leading CRLF.
            in.unread(new byte[]{'\r', '\n'});
            skipTo(null);
            while (true) {
                String tail = readLine();
                if (tail.startsWith("--")) {
                    return;
                }
                Map<String, String> partHeaders = new HashMap<>();
                String line;
                while (!(line = readLine()).isEmpty()) {
                    int colon = line.indexOf(':');
                    if (colon > 0) {
                        partHeaders.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
                    }
                }
                String disposition = partHeaders.get("content-disposition");
                String name = disposition == null ? null : attribute(disposition, "name");
                String fileName = disposition == null ? null : attribute(disposition, "filename");
                if (fileName == null) {
                    ByteArrayOutputStream value = new ByteArrayOutputStream();
                    skipTo(value);
                    if (name != null) {
                        session.putParm(name, new String(value.toByteArray(), StandardCharsets.UTF_8));
                    }
                } else {
                    readFile(name == null ? "file" : name, fileName);
                }
            }
        }

        private void readFile(String name, String fileName) throws IOException {
            session.putParm(name, fileName);
            Map<String, String> params = session.savePathParams();
            params.putIfAbsent("filename", fileName);
            String path = SavePathManager.getInstance().savePath(params);
            OutputStream out = null;
            if (path == null) {
                File temp = File.createTempFile("upload", null);
                // The file is kept until the JVM exits; NanoHTTPD's temp file manager deletes
                // upload files once the request has been answered.
                temp.deleteOnExit();
                path = temp.getAbsolutePath();
            } else if (path.startsWith(SavePathManager.PRIVATE_PREFIX)) {
                out = SavePathManager.getInstance().openPrivate(path);
            }
            if (out == null) {
                File parent = new File(path).getParentFile();
                if (parent != null) {
                    parent.mkdirs();
                }
                out = new FileOutputStream(path);
            }
            ProgressData data = new ProgressData();
            data.setType(ProgressDataType.receive);
            data.setTaskEnum(TaskEnum.running);
            data.setContentLength(session.contentLength());
            data.setCurrentSize(0L);
            report(data);
            long[] last = {System.currentTimeMillis(), 0};
            boolean done = false;
            try {
                skipTo(out, read -> {
                    data.setCurrentSize(data.getCurrentSize() + read);
                    long now = System.currentTimeMillis();
                    if (now - last[0] >= PROGRESS_INTERVAL_MS) {
                        data.setdSize((data.getCurrentSize() - last[1]) * 1000 / (now - last[0]));
                        last[0] = now;
                        last[1] = data.getCurrentSize();
                        report(data);
                    }
                    if (data.getTaskEnum() == TaskEnum.cancel) {
                        throw new CancellationException("upload cancelled: " + fileName);
                    }
                });
                done = true;
            } finally {
                out.close();
                if (!done) {
                    new File(path).delete();
                    if (data.getTaskEnum() != TaskEnum.cancel) {
                        data.setTaskEnum(TaskEnum.failed);
                        report(data);
                    }
                }
            }
            data.setContentLength(data.getCurrentSize());
            data.setTaskEnum(TaskEnum.succeed);
            report(data);
            // A second file part with the same name replaces the first here; NanoHTTPD keeps both,
            // storing the later one under the name followed by a count starting at 2.
            files.put(name, path);
        }

        private void report(ProgressData data) {
            if (progress != null) {
                progress.accept(data);
            }
        }

        private String readLine() throws IOException {
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) != -1 && b != '\n') {
                if (b != '\r') {
                    line.write(b);
                }
            }
            return new String(line.toByteArray(), StandardCharsets.UTF_8);
        }

        private void skipTo(OutputStream out) throws IOException {
            skipTo(out, null);
        }

        /** Copies the part's bytes to out (when given) up to the next delimiter, which it consumes. */
        private void skipTo(OutputStream out, IConsumer<Integer> onChunk) throws IOException {
            byte[] buffer = new byte[64 * 1024];
            while (true) {
                int read = in.read(buffer, 0, buffer.length);
                if (read == -1) {
                    throw new IOException("multipart body ends before its delimiter");
                }
                int match = indexOf(buffer, read, delimiter);
                if (match >= 0) {
                    write(out, buffer, match, onChunk);
                    in.unread(buffer, match + delimiter.length, read - match - delimiter.length);
                    return;
                }
                // Keep back a tail that could be the start of a delimiter split across reads.
                int keep = Math.min(delimiter.length - 1, read);
                int safe = read - keep;
                if (safe == 0) {
                    int more = in.read(buffer, read, buffer.length - read);
                    if (more == -1) {
                        throw new IOException("multipart body ends before its delimiter");
                    }
                    in.unread(buffer, 0, read + more);
                    continue;
                }
                write(out, buffer, safe, onChunk);
                in.unread(buffer, safe, keep);
            }
        }

        private static void write(OutputStream out, byte[] buffer, int length, IConsumer<Integer> onChunk) throws IOException {
            if (out != null && length > 0) {
                out.write(buffer, 0, length);
                if (onChunk != null) {
                    onChunk.accept(length);
                }
            }
        }

        private static int indexOf(byte[] data, int length, byte[] pattern) {
            outer:
            for (int i = 0; i <= length - pattern.length; i++) {
                for (int j = 0; j < pattern.length; j++) {
                    if (data[i + j] != pattern[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }
    }

    private static String readText(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out, null);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void decodeParms(String query, Map<String, String> parms) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq >= 0 ? pair.substring(0, eq) : pair;
            String value = eq >= 0 ? pair.substring(eq + 1) : "";
            parms.put(decode(name), decode(value));
        }
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return text;
        }
    }

    /** The value of a header attribute such as boundary=... or name="...". */
    private static String attribute(String header, String name) {
        for (String item : header.split(";")) {
            String part = item.trim();
            if (part.toLowerCase(Locale.ROOT).startsWith(name + "=")) {
                String value = part.substring(name.length() + 1);
                if (value.startsWith("\"") && value.endsWith("\"") && value.length() >= 2) {
                    value = value.substring(1, value.length() - 1);
                }
                return value;
            }
        }
        return null;
    }

    public static class Response {
        private final IStatus status;
        private final String mimeType;
        private final InputStream data;
        private final long length;
        private final Map<String, String> headers = new HashMap<>();

        protected Response(IStatus status, String mimeType, InputStream data, long length) {
            this.status = status;
            this.mimeType = mimeType;
            this.data = data;
            this.length = length;
        }

        public void addHeader(String name, String value) {
            headers.put(name, value);
        }

        /**
         * NanoHTTPD's IStatus also has getDescription, which it writes in the status line; here
         * the JDK server writes its own reason phrase.
         */
        public interface IStatus {
            int getRequestStatus();
        }

        public enum Status implements IStatus {
            /**
             * Only these seven codes exist here; NanoHTTPD's Status also has codes such as 201,
             * 204, 206, 301 and 304.
             */
            OK(200), BAD_REQUEST(400), UNAUTHORIZED(401), FORBIDDEN(403), NOT_FOUND(404), CONFLICT(409), INTERNAL_ERROR(500);

            private final int requestStatus;

            Status(int requestStatus) {
                this.requestStatus = requestStatus;
            }

            @Override
            public int getRequestStatus() {
                return requestStatus;
            }

            public static Status lookup(int requestStatus) {
                for (Status status : values()) {
                    if (status.requestStatus == requestStatus) {
                        return status;
                    }
                }
                return null;
            }
        }
    }
}
