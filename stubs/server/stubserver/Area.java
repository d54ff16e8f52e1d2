package stubserver;

/**
 * One area of the stub's endpoints (channels, streams, programme guide, player SDK config, ...).
 * Every class in package stubserver.areas that implements it, with a public no-argument
 * constructor, is registered when the server starts: adding an area is adding one class there.
 */
public interface Area {

    /** Registers this area's routes, for instance {@code routes.get("federal.tv", "/api/x", this::x)}. */
    void routes(Routes routes);

    /** Answers one request. Throwing gives a 500 answer that names the exception. */
    interface Handler {
        Answer handle(Request request) throws Exception;
    }

    /** Where an area puts its routes. */
    interface Routes {
        /**
         * Routes requests for host and path (any method) to handler. A path ending in "/*" is a
         * prefix: "/live/*" takes "/live/a/b.ts" ({@link Request#rest()} is then "a/b.ts"); an exact
         * path wins over a prefix, and a longer prefix over a shorter one. The host is written into
         * the hosts file and the certificate.
         */
        Routes get(String host, String path, Handler handler);
    }
}
