package com.galsanix.vividruntime.launcher.extension;

import com.norratro.stub.PlatformServer;

import org.junit.After;
import org.junit.Before;

/** Base of the extension tests: the platform server runs and the sample game is installed. */
abstract class GameTest {
    PlatformServer server;
    RunningGame game;

    @Before
    public void installGame() throws Exception {
        server = new PlatformServer();
        server.start();
        game = new RunningGame(server);
    }

    @After
    public void stopServer() {
        server.stop();
    }
}
