/*
 * A stand-in for the app's REST server (https://api.service.example/api/), which cannot be had.
 * It was written from the app's own calls only: the paths and HTTP methods in ServiceClient, the
 * JSON that ServiceClient and JSONRenderer send, and the fields the parsers in jsonparsers/ read.
 * All state (accounts and their diaries) is kept in memory and is gone when the server stops; the
 * product catalogue is read from catalogue.json next to this file.
 *
 * Point the app at it with the system properties eetmeter.host=127.0.0.1:<port> and
 * eetmeter.https=false.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;

/**
 * HTTP front of the stand-in: a routing table of (method, path pattern, handler), the check of the
 * Authorization header, and the sending of replies. Routes live in one class per area
 * (AccountRoutes, StartRoutes, FoodRoutes, ...), each registering itself in the constructor below.
 * Handlers run one at a time while holding the lock of state().
 */
public class StandInServer {

    /**
     * The app's base path; every request path must start with it.
     */
    public static final String BASE_PATH = "/api/";

    public interface Handler {
        void handle(Call call) throws Exception;
    }

    private static class Route {
        final String method;
        final Pattern pattern;
        final boolean authenticated;
        final Handler handler;

        Route(String method, Pattern pattern, boolean authenticated, Handler handler) {
            this.method = method;
            this.pattern = pattern;
            this.authenticated = authenticated;
            this.handler = handler;
        }
    }

    private final List<Route> mRoutes = new ArrayList<>();
    private final State mState;
    private HttpServer mHttpServer;
    private ExecutorService mExecutor;

    private StandInServer() {
        mState = new State(Catalogue.load());

        AccountRoutes.register(this);
        StartRoutes.register(this);
        FoodRoutes.register(this);
        SettingsRoutes.register(this);
        NutrientRoutes.register(this);
        ExerciseRoutes.register(this);
        MnbRoutes.register(this);
        HelpRoutes.register(this);
    }

    /**
     * Starts a server on 127.0.0.1; port 0 picks a free port (see getPort()).
     */
    public static StandInServer start(int port) throws IOException {
        StandInServer server = new StandInServer();
        server.listen(port);
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        StandInServer server = start(port);
        System.out.println(server.getPort());
        System.out.flush();
    }

    private void listen(int port) throws IOException {
        mHttpServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        mHttpServer.createContext("/", this::exchange);
        mExecutor = Executors.newFixedThreadPool(4);
        mHttpServer.setExecutor(mExecutor);
        mHttpServer.start();
    }

    public int getPort() {
        return mHttpServer.getAddress().getPort();
    }

    public void stop() {
        mHttpServer.stop(0);
        mExecutor.shutdownNow();
    }

    /**
     * The accounts and the catalogue. Hold its lock while changing it from outside a handler.
     */
    public State state() {
        return mState;
    }

    /**
     * Adds a route that needs the "Basic token:deviceId" header of a logged-in device. The pattern
     * is matched, ignoring case, against the whole path after /api/ (without the query string).
     */
    public void route(String method, String pathRegex, Handler handler) {
        mRoutes.add(new Route(method, Pattern.compile(pathRegex, Pattern.CASE_INSENSITIVE), true, handler));
    }

    /**
     * Adds a route that works without the Authorization header (the app sends none on login and
     * registration, and none before a token is stored).
     */
    public void openRoute(String method, String pathRegex, Handler handler) {
        mRoutes.add(new Route(method, Pattern.compile(pathRegex, Pattern.CASE_INSENSITIVE), false, handler));
    }

    private void exchange(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            byte[] body = readAll(exchange.getRequestBody());

            if (!path.startsWith(BASE_PATH)) {
                send(exchange, 404, null);
                return;
            }
            String relativePath = path.substring(BASE_PATH.length());

            Route route = null;
            Matcher matcher = null;
            for (Route r : mRoutes) {
                if (r.method.equalsIgnoreCase(method)) {
                    Matcher m = r.pattern.matcher(relativePath);
                    if (m.matches()) {
                        route = r;
                        matcher = m;
                        break;
                    }
                }
            }

            if (route == null) {
                System.err.println("stand-in server: no route for " + method + " " + path);
                send(exchange, 404, null);
                return;
            }

            Call call = new Call(mState, method, relativePath, matcher,
                    exchange.getRequestURI().getRawQuery(), new String(body, StandardCharsets.UTF_8));

            synchronized (mState) {
                if (mState.serverMessage != null) {
                    call.replyMessage(mState.serverMessage);
                } else if (!authenticate(call, exchange.getRequestHeaders().getFirst("Authorization")) && route.authenticated) {
                    call.replyStatus(401);
                } else {
                    try {
                        route.handler.handle(call);
                    } catch (JSONException e) {
                        // A body the handler could not read.
                        System.err.println("stand-in server: bad request body for " + method + " " + path + ": " + e);
                        call.replyStatus(400);
                    }
                }
            }

            if (call.replyCode == 0) {
                System.err.println("stand-in server: no reply from the handler of " + method + " " + path);
                send(exchange, 500, null);
            } else {
                send(exchange, call.replyCode, call.replyBody);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, null);
        } finally {
            exchange.close();
        }
    }

    /**
     * Reads "Basic token:deviceId" (not Base64-encoded, as UrlConnectionHandler sends it) and sets
     * the caller's account and device. Returns false when there is no header or the token is not
     * known.
     */
    private boolean authenticate(Call call, String header) {
        if (header == null || !header.startsWith("Basic ")) {
            return false;
        }
        String value = header.substring("Basic ".length());
        int colon = value.indexOf(':');
        String token = colon < 0 ? value : value.substring(0, colon);
        Account account = mState.accountWithToken(token);
        if (account == null) {
            return false;
        }
        call.account = account;
        call.token = token;
        call.deviceId = colon < 0 ? null : value.substring(colon + 1);
        return true;
    }

    /**
     * Every reply carries a Content-Length: the app skips the parser only for a length of 0. An
     * empty body is sent as length -1, which HttpServer turns into "Content-length: 0" (a 0 there
     * would mean chunked).
     */
    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        if (body != null && body.length > 0) {
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(code, body.length);
            OutputStream os = exchange.getResponseBody();
            os.write(body);
            os.close();
        } else {
            exchange.sendResponseHeaders(code, -1);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) > 0) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }
}
