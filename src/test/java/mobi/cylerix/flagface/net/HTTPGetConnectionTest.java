package mobi.cylerix.flagface.net;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import host.InboxServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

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
        HTTPGetConnection connection = new HTTPGetConnection(mServer.url("missing.html"), true);
        connection.execute();
        assertEquals(404, connection.getResponseCode());
        assertTrue(connection.isError());
        assertNull(connection.getResponse());
    }
}
