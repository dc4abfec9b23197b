/*
 * Checks HttpUtils' two fetch methods against a local FolderServer. Both must return the body with
 * every \n and \r removed but spaces kept. Both must also return an empty string, rather than
 * throw, when nothing listens on the port.
 */
package com.valtevan.photo.effect.editor.injuryphotoeditor;

import static org.junit.Assert.assertEquals;

import com.valtevan.photo.effect.editor.injuryphotoeditor.network.HttpUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;

import server.FolderServer;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void bothFetchesReturnTheBodyWithoutLineBreaks() throws Exception {
        // Mixes \n and \r\n; the expected string drops both but keeps the space after "b".
        Files.writeString(new File(folder.getRoot(), "page").toPath(), "{\"a\":\n1,\r\n\"b\": 2}\n");
        FolderServer server = new FolderServer(folder.getRoot());
        try {
            assertEquals("{\"a\":1,\"b\": 2}", HttpUtils.fetch(new URL(server.url("/page"))));
            assertEquals("{\"a\":1,\"b\": 2}", HttpUtils.fetchWithHttpClient(server.url("/page")));
        } finally {
            server.stop();
        }
    }

    @Test
    public void bothFetchesReturnEmptyWhenNothingAnswers() throws Exception {
        int port;
        // Opening and then closing a socket on port 0 yields a port that was free and now has no
        // listener.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        assertEquals("", HttpUtils.fetch(new URL("http://127.0.0.1:" + port + "/page")));
        assertEquals("", HttpUtils.fetchWithHttpClient("http://127.0.0.1:" + port + "/page"));
    }
}
