package com.meltador.stubs;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Starts the stand-in servers (see {@link Stubs}) before the first test of the JVM; surefire runs it through the pom's
 * surefire property "listener", for `mvn test` and for the start command `mvn test -Dtest=AppHost` alike.
 */
public class StubsListener extends RunListener {
    @Override
    public void testRunStarted(Description description) {
        Stubs.ensureStarted();
    }
}
