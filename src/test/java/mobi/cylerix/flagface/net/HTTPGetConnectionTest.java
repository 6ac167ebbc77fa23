/*
 * Tests HTTPGetConnection against a local InboxServer that serves a temporary folder holding one
 * page. Plain and gzip requests must both yield status 200 and the exact body. A missing file
 * gives 404, an error flag and no body. A raw socket server that drops the connection partway
 * through a chunked body must make execute throw and leave the response null. setUp writes the
 * page before starting the server, and tearDown stops it after each test.
 */
package mobi.cylerix.flagface.net;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import host.InboxServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class HTTPGetConnectionTest {

    private static final String PAGE = "<p>Inbox</p>";

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    private InboxServer mServer;

    @Before
    public void setUp() throws Exception {
        Files.write(new File(mFolder.getRoot(), "page.html").toPath(), PAGE.getBytes("UTF-8"));
        mServer = new InboxServer(mFolder.getRoot());
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void getGivesStatusAndBodyPlainOrGzip() throws Exception {
        // Runs the same request with the gzip flag off and then on. The decoded body must match
        // either way.
        for (boolean gzip : new boolean[]{false, true}) {
            HTTPGetConnection connection = new HTTPGetConnection(mServer.url("page.html"), gzip);
            connection.execute();
            assertEquals(200, connection.getResponseCode());
            assertFalse(connection.isError());
            assertEquals(PAGE, connection.getResponse());
        }
    }

    @Test
    public void errorStatusGivesNoBody() throws Exception {
        // No file named missing.html is written, so the server answers 404.
        HTTPGetConnection connection = new HTTPGetConnection(mServer.url("missing.html"), true);
        connection.execute();
        assertEquals(404, connection.getResponseCode());
        assertTrue(connection.isError());
        assertNull(connection.getResponse());
    }

    @Test
    public void bodyCutShortIsNotTakenAsTheResponse() throws Exception {
        // Port 0 picks a free port. The backlog is 1 and the socket listens on loopback only.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // The chunk size "c" is hexadecimal 12, the length of "<p>Inbox</p>". The client
            // therefore receives one complete chunk before the connection closes.
            new Thread(() -> {
                try (Socket socket = server.accept(); OutputStream out = socket.getOutputStream()) {
                    // Reads the request once, up to 4096 bytes, before replying.
                    socket.getInputStream().read(new byte[4096]);
                    // The connection drops after the first chunk, before the last (empty) one.
                    out.write(("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\nc\r\n" + PAGE + "\r\n").getBytes("UTF-8"));
                } catch (IOException ignored) {
                }
            }).start();
            HTTPGetConnection connection = new HTTPGetConnection("http://127.0.0.1:" + server.getLocalPort() + "/page.html", false);
            try {
                connection.execute();
                // Reaching this line means execute returned normally on a truncated body.
                fail("a cut body was taken as the response: " + connection.getResponse());
            } catch (IOException expected) {
                assertNull(connection.getResponse());
            }
        }
    }
}
