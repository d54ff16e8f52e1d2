package stubserver;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start command's main (pom.xml execution "start"): starts the stub server, runs the app under
 * Robolectric ({@link AppRun}), stops the server, and exits non-zero when the run failed.
 */
public final class Start {
    private Start() {
    }

    public static void main(String[] args) throws Exception {
        boolean ok;
        try (StubServer server = StubServer.start()) {
            Result result = new JUnitCore().run(AppRun.class);
            for (Failure failure : result.getFailures()) {
                System.out.println("start: the run failed: " + failure.getTrace());
            }
            System.out.println("stub: " + server.requests().size() + " requests; stopping");
            ok = result.wasSuccessful();
        }
        System.exit(ok ? 0 : 1);
    }
}
