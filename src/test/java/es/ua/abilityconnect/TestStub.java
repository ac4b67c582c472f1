package es.ua.abilityconnect;

import es.ua.abilityconnect.stubs.StubServer;

import java.io.File;
import java.net.URI;

/**
 * The stub server (stubs/) at the addresses that the build's settings give the app, started once for the whole run.
 */
public final class TestStub {

    private static StubServer stub;

    private TestStub() {
    }

    public static synchronized StubServer get() throws Exception {
        if (stub == null) {
            int httpPort = URI.create(System.getProperty("abilityconnect.server")).getPort();
            int wssPort = URI.create(System.getProperty("abilityconnect.wsserver")).getPort();
            File dir = new File(System.getProperty("javax.net.ssl.trustStore")).getParentFile();
            stub = StubServer.start(httpPort, wssPort, dir);
        }
        return stub;
    }
}
