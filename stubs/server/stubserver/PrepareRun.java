package stubserver;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Surefire's run listener: starts the stub once before the first test, so that the hosts file and the
 * trust store that the test JVM is pointed at exist before any test makes an HTTP client (the JVM reads
 * its trust store once, at the first TLS use).
 */
public class PrepareRun extends RunListener {

    @Override
    public void testRunStarted(Description description) throws Exception {
        StubServer.start().close();
    }
}
