package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.jar.JarEntry;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * A stand-in for the app's servers (its API, stream CDN, stats and counters, the player SDK's
 * config and ads): one HTTP (port 80) and HTTPS (port 443) server on a loopback address that
 * answers every host the app names, from the data under stubs/data, and logs each request.
 *
 * <p>The run points the host names at it: the JVM runs with -Djdk.net.hosts.file=F (pom.xml's
 * stub.jvm), and {@link #start()} writes F (every host to the server's address), makes a
 * certificate for those names with keytool, and makes the JVM trust it from then on (the trust
 * store system properties, the default SSLContext and HttpsURLConnection's default socket factory).
 *
 * <p>Settings, each a system property "stub.KEY" or {@link #set(String, String)}:
 * <ul>
 * <li>address: the loopback address to bind, default 127.0.0.2; when its ports are taken (another
 * worktree's run), the next addresses are tried (127.0.0.3, ...).</li>
 * <li>fail: "PATH=STATUS,..." answers every request whose path starts with PATH with that status
 * (default 500), for instance "/v1/android/light=500".</li>
 * <li>data: the data directory, default stubs/data; dir: where the certificate goes, default
 * target/stub.</li>
 * <li>the areas' own settings, read with {@link Request#setting(String, String)}.</li>
 * </ul>
 * Handlers take the time from java.time (Instant.now()), which Robolectric leaves real.
 */
public final class StubServer implements AutoCloseable {
    /** The hosts the app's own code names; the areas' routes and the data's URLs add theirs. */
    public static final List<String> APP_HOSTS = List.of(
            "federal.tv", "www.tns-counter.ru", "api.streamhub.example", "api.streaming.example", "example.com");
    private static final String AREAS = "stubserver.areas";
    private static final String STORE_PASSWORD = "stubstub";
    private static final Pattern URL_HOST = Pattern.compile("https?://([A-Za-z0-9.-]+)");

    private final List<Route> routes = new ArrayList<>();
    private final List<Logged> log = new CopyOnWriteArrayList<>();
    private final Map<String, String> settings = new ConcurrentHashMap<>();
    private final Set<String> hosts = new TreeSet<>();
    private ExecutorService executor;
    private HttpServer http;
    private HttpsServer https;
    private String address;

    /** One logged request and the status it got. */
    public record Logged(String method, String scheme, String host, String path, String query, int status,
                         List<String> notes) {
        public String url() {
            return scheme + "://" + host + path + (query == null ? "" : "?" + query);
        }
    }

    private record Route(String host, String path, boolean prefix, Area.Handler handler) {
    }

    private StubServer() {
    }

    /** Starts the server with every area of package stubserver.areas. */
    public static StubServer start() throws IOException {
        StubServer server = new StubServer();
        for (Area area : discoverAreas()) {
            area.routes(server::addRoute);
        }
        server.open();
        return server;
    }

    private Area.Routes addRoute(String host, String path, Area.Handler handler) {
        boolean prefix = path.endsWith("/*");
        routes.add(new Route(host.toLowerCase(), prefix ? path.substring(0, path.length() - 1) : path, prefix, handler));
        hosts.add(host.toLowerCase());
        return this::addRoute;
    }

    /** The address the server is bound to. */
    public String address() {
        return address;
    }

    /** Every host name pointed at the server. */
    public Set<String> hosts() {
        return Collections.unmodifiableSet(hosts);
    }

    /** The requests so far, oldest first. */
    public List<Logged> requests() {
        return Collections.unmodifiableList(log);
    }

    /** Sets a setting for this server (over the system property stub.KEY); null removes it. */
    public StubServer set(String key, String value) {
        if (value == null) {
            settings.remove(key);
        } else {
            settings.put(key, value);
        }
        return this;
    }

    public String setting(String key) {
        String value = settings.get(key);
        return value != null ? value : System.getProperty("stub." + key);
    }

    @Override
    public void close() {
        if (http != null) {
            http.stop(0);
        }
        if (https != null) {
            https.stop(0);
        }
        if (executor != null) {
            executor.shutdownNow();
        }
    }

    private void open() throws IOException {
        hosts.addAll(APP_HOSTS);
        hosts.addAll(dataHosts());
        Path dir = Paths.get(setting("dir") != null ? setting("dir") : "target/stub").toAbsolutePath();
        Path hostsFile = Paths.get(System.getProperty("jdk.net.hosts.file", dir.resolve("hosts").toString()));
        if (System.getProperty("jdk.net.hosts.file") == null) {
            System.out.println("stub: warning: run the JVM with -Djdk.net.hosts.file (pom.xml's stub.jvm)"
                    + " or the app's hosts won't reach the stub");
        }
        SSLContext tls = tls(dir);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        String first = setting("address") != null ? setting("address") : "127.0.0.2";
        byte[] octets = InetAddress.getByName(first).getAddress();
        IOException last = null;
        for (int i = 0; i < 16 && http == null; i++) {
            InetAddress inet = InetAddress.getByAddress(new byte[]{octets[0], octets[1], octets[2], (byte) (octets[3] + i)});
            if (!inet.isLoopbackAddress()) {
                throw new IOException("stub: " + first + " is not a loopback address");
            }
            try {
                https = HttpsServer.create(new InetSocketAddress(inet, 443), 64);
                https.setHttpsConfigurator(new HttpsConfigurator(tls));
                http = HttpServer.create(new InetSocketAddress(inet, 80), 64);
                address = inet.getHostAddress();
            } catch (BindException e) {
                last = e;
                if (https != null) {
                    https.stop(0);
                    https = null;
                }
            }
        }
        if (http == null) {
            throw new IOException("stub: no free loopback address from " + first, last);
        }
        // The JVM keeps its host lookups for a while, so a later server of this run takes the same address.
        System.setProperty("stub.address", address);
        https.createContext("/", exchange -> dispatch(exchange, "https"));
        http.createContext("/", exchange -> dispatch(exchange, "http"));
        https.setExecutor(executor);
        http.setExecutor(executor);
        https.start();
        http.start();
        writeHostsFile(hostsFile);
        System.out.println("stub: serving " + hosts.size() + " hosts on " + address + " (http 80, https 443)");
    }

    private void dispatch(HttpExchange exchange, String scheme) throws IOException {
        byte[] requestBody;
        try (InputStream in = exchange.getRequestBody()) {
            requestBody = in.readAllBytes();
        }
        String host = exchange.getRequestHeaders().getFirst("Host");
        host = host == null ? address : host.replaceFirst(":\\d+$", "").toLowerCase();
        Request request = new Request(exchange.getRequestMethod(), scheme, host, exchange.getRequestURI().getRawPath(),
                exchange.getRequestURI().getRawQuery(), exchange.getRequestHeaders(),
                exchange.getRemoteAddress().getAddress().getHostAddress(), requestBody, this);
        Answer answer;
        try {
            answer = answer(request);
        } catch (Exception e) {
            StringWriter trace = new StringWriter();
            e.printStackTrace(new PrintWriter(trace));
            request.note(trace.toString().trim());
            answer = Answer.error(500, e.toString());
        }
        log.add(new Logged(request.method, scheme, host, request.path, request.query, answer.status, List.copyOf(request.notes())));
        StringBuilder line = new StringBuilder("stub: ").append(request.method).append(' ').append(request.url())
                .append(" -> ").append(answer.status).append(' ').append(answer.body.length).append(" B");
        for (String note : request.notes()) {
            line.append("\nstub:   ").append(note);
        }
        System.out.println(line);
        answer.headers.forEach((k, v) -> exchange.getResponseHeaders().set(k, v));
        exchange.getResponseHeaders().set("Content-Type", answer.contentType);
        boolean noBody = request.method.equals("HEAD") || answer.body.length == 0;
        exchange.sendResponseHeaders(answer.status, noBody ? -1 : answer.body.length);
        if (!noBody) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer.body);
            }
        }
        exchange.close();
    }

    private Answer answer(Request request) throws Exception {
        String fail = setting("fail");
        if (fail != null && !fail.isBlank()) {
            for (String rule : fail.split(",")) {
                String[] parts = rule.trim().split("=", 2);
                if (!parts[0].isEmpty() && request.path.startsWith(parts[0])) {
                    request.note("failing by setting stub.fail=" + fail);
                    return Answer.error(parts.length > 1 ? Integer.parseInt(parts[1].trim()) : 500, "stub failure mode");
                }
            }
        }
        Route best = null;
        for (Route route : routes) {
            if (!route.host.equals(request.host)) {
                continue;
            }
            if (!route.prefix && route.path.equals(request.path)) {
                best = route;
                break;
            }
            if (route.prefix && request.path.startsWith(route.path)
                    && (best == null || route.path.length() > best.path.length())) {
                best = route;
            }
        }
        if (best == null) {
            return Answer.error(404, "no stub route for " + request.host + request.path);
        }
        request.rest = best.prefix ? request.path.substring(best.path.length()) : "";
        return best.handler.handle(request);
    }

    /** The hosts of the URLs in the data's text files (JSON, playlists, pages). */
    private static Set<String> dataHosts() throws IOException {
        Set<String> out = new TreeSet<>();
        if (!Files.isDirectory(Data.dir())) {
            return out;
        }
        try (var files = Files.walk(Data.dir())) {
            for (Path p : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                String name = p.getFileName().toString();
                if (name.endsWith(".json") || name.endsWith(".m3u8") || name.endsWith(".html") || name.endsWith(".xml")) {
                    Matcher m = URL_HOST.matcher(Files.readString(p, StandardCharsets.UTF_8));
                    while (m.find()) {
                        out.add(m.group(1).toLowerCase());
                    }
                }
            }
        }
        out.remove("localhost");
        return out;
    }

    /** Each host to the server's address; localhost and this machine's name to 127.0.0.1. */
    private void writeHostsFile(Path file) throws IOException {
        StringBuilder text = new StringBuilder("# written by the stub server (stubserver.StubServer)\n");
        text.append("127.0.0.1 localhost");
        Path machine = Paths.get("/etc/hostname");
        if (Files.isReadable(machine)) {
            text.append(' ').append(Files.readString(machine).trim());
        }
        text.append('\n');
        for (String host : hosts) {
            text.append(address).append(' ').append(host).append('\n');
        }
        Files.createDirectories(file.toAbsolutePath().getParent());
        Files.writeString(file, text.toString());
    }

    /**
     * The server's TLS context, from a key made by keytool for every host (dir/server.p12); its
     * certificate (dir/truststore.p12) is what the JVM trusts from now on. Both are kept while the
     * hosts stay the same.
     */
    private SSLContext tls(Path dir) throws IOException {
        Path keyStore = dir.resolve("server.p12");
        Path trustStore = dir.resolve("truststore.p12");
        Path hostsList = dir.resolve("certificate-hosts");
        String names = String.join(",", hosts);
        boolean current = Files.exists(keyStore) && Files.exists(trustStore) && Files.exists(hostsList)
                && Files.readString(hostsList).equals(names);
        if (!current) {
            Files.createDirectories(dir);
            Files.deleteIfExists(keyStore);
            Files.deleteIfExists(trustStore);
            Path cert = dir.resolve("server.crt");
            StringBuilder san = new StringBuilder("SAN=");
            for (String host : hosts) {
                san.append(san.length() > 4 ? "," : "").append("dns:").append(host);
            }
            keytool("-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=stub server", "-ext", san.toString(), "-storetype", "PKCS12",
                    "-keystore", keyStore.toString(), "-storepass", STORE_PASSWORD, "-keypass", STORE_PASSWORD);
            keytool("-exportcert", "-alias", "stub", "-keystore", keyStore.toString(), "-storepass", STORE_PASSWORD,
                    "-file", cert.toString());
            keytool("-importcert", "-noprompt", "-alias", "stub", "-file", cert.toString(), "-storetype", "PKCS12",
                    "-keystore", trustStore.toString(), "-storepass", STORE_PASSWORD);
            Files.writeString(hostsList, names);
        }
        try (InputStream keys = Files.newInputStream(keyStore); InputStream trusted = Files.newInputStream(trustStore)) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(keys, STORE_PASSWORD.toCharArray());
            // SunJSSE by name, whatever provider the app's side has first
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            kmf.init(ks, STORE_PASSWORD.toCharArray());
            SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
            context.init(kmf.getKeyManagers(), null, null);

            // the clients: okhttp reads the trust store properties for each new client, HttpsURLConnection
            // (ExoPlayer's DefaultHttpDataSource) takes the default socket factory
            System.setProperty("javax.net.ssl.trustStore", trustStore.toString());
            System.setProperty("javax.net.ssl.trustStorePassword", STORE_PASSWORD);
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
            KeyStore ts = KeyStore.getInstance("PKCS12");
            ts.load(trusted, STORE_PASSWORD.toCharArray());
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(ts);
            SSLContext client = SSLContext.getInstance("TLS");
            client.init(null, tmf.getTrustManagers(), null);
            SSLContext.setDefault(client);
            HttpsURLConnection.setDefaultSSLSocketFactory(client.getSocketFactory());
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException("stub: can't load " + keyStore, e);
        }
    }

    private static void keytool(String... args) throws IOException {
        List<String> command = new ArrayList<>();
        command.add(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString());
        Collections.addAll(command, args);
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        try {
            if (p.waitFor() != 0) {
                throw new IOException("keytool failed: " + output);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException(e);
        }
    }

    /** Every class of package stubserver.areas that implements Area, by name. */
    private static List<Area> discoverAreas() throws IOException {
        ClassLoader loader = StubServer.class.getClassLoader();
        String dir = AREAS.replace('.', '/');
        List<String> names = new ArrayList<>();
        Enumeration<URL> urls = loader.getResources(dir);
        while (urls.hasMoreElements()) {
            URL url = urls.nextElement();
            if (url.getProtocol().equals("file")) {
                String[] files = new File(url.getPath()).list();
                for (String f : files == null ? new String[0] : files) {
                    names.add(f);
                }
            } else if (url.getProtocol().equals("jar")) {
                Enumeration<JarEntry> entries = ((JarURLConnection) url.openConnection()).getJarFile().entries();
                while (entries.hasMoreElements()) {
                    String entry = entries.nextElement().getName();
                    if (entry.startsWith(dir + "/") && entry.indexOf('/', dir.length() + 1) < 0) {
                        names.add(entry.substring(dir.length() + 1));
                    }
                }
            }
        }
        Collections.sort(names);
        List<Area> areas = new ArrayList<>();
        for (String file : names) {
            if (!file.endsWith(".class") || file.contains("$")) {
                continue;
            }
            try {
                Class<?> c = Class.forName(AREAS + "." + file.substring(0, file.length() - 6), true, loader);
                if (Area.class.isAssignableFrom(c) && !c.isInterface()) {
                    areas.add((Area) c.getDeclaredConstructor().newInstance());
                }
            } catch (ReflectiveOperationException e) {
                throw new IOException("stub: can't create area " + file, e);
            }
        }
        return areas;
    }
}
