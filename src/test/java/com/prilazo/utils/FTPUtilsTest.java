/*
 * Starts an embedded FTP server on a free local port before each test, with one user whose home is
 * a temporary folder, and stops it after. Transfers go through FTPUtils.FTPFiles, which returns
 * one result string for each file. The tests check those strings as well as the files on both
 * sides.
 */
package com.prilazo.utils;

import static org.junit.jupiter.api.Assertions.*;

import com.prilazo.Machine;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FTPUtilsTest {
    @TempDir
    Path home;
    @TempDir
    Path local;
    private FtpServer server;
    private int port;

    @BeforeEach
    void startServer() throws Exception {
        // freePort closes its socket before returning, so another process could take the port
        // before the server binds to it.
        port = Machine.freePort();
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setPort(port);
        listener.setServerAddress("127.0.0.1");
        factory.addListener("default", listener.createListener());
        UserManager users = new PropertiesUserManagerFactory().createUserManager();
        BaseUser user = new BaseUser();
        user.setName("alice");
        user.setPassword("secret");
        user.setHomeDirectory(home.toString());
        // WritePermission lets the user upload into its home folder.
        user.setAuthorities(List.of(new WritePermission()));
        users.save(user);
        factory.setUserManager(users);
        server = factory.createServer();
        server.start();
    }

    @AfterEach
    void stopServer() {
        server.stop();
    }

    /**
     * Every file goes to or from the inbox folder under the user's home. The other flags of
     * FTPFiles are passed as fixed values, and only activeMode varies.
     */
    private String[] transfer(String password, String[] files, boolean[] puts, boolean activeMode) throws Exception {
        String[] dirs = new String[files.length];
        java.util.Arrays.fill(dirs, "inbox");
        return FTPUtils.FTPFiles("127.0.0.1", "alice", password, files, dirs, puts, true, activeMode, port, false, false);
    }

    @Test
    void putsAndGetsFilesInARemoteFolder() throws Exception {
        Files.createDirectory(home.resolve("inbox"));
        Files.writeString(home.resolve("inbox/remote.txt"), "from the server");
        File upload = Files.writeString(local.resolve("upload.bin"), "to the server").toFile();
        String fetched = local.resolve("remote.txt").toString();

        // Each puts entry picks upload (true) or download (false) for the file at the same index.
        // A download lands at the local path given, with the same name as the remote file.
        String[] results = transfer("secret", new String[] {upload.getPath(), fetched, local + "/missing.txt"},
                new boolean[] {true, false, true}, true);
        assertEquals(FTPUtils.SUCCESS, results[0]);
        assertEquals(FTPUtils.SUCCESS, results[1]);
        // A missing local file fails only its own entry, with the error code followed by " - " and
        // detail, while the other two still succeed.
        assertTrue(results[2].startsWith(FTPUtils.NO_SOURCE_FILE_ERR + " - "), results[2]);
        assertEquals("to the server", Files.readString(home.resolve("inbox/upload.bin")));
        assertEquals("from the server", Files.readString(Path.of(fetched)));

        // With activeMode false, downloading a file that the server lacks gives its own error
        // code.
        results = transfer("secret", new String[] {local + "/absent.txt"}, new boolean[] {false}, false);
        assertTrue(results[0].startsWith(FTPUtils.UNKNOWN_GET_ERR_OR_GET_SOURCE_NON_EXISTANT + " - "), results[0]);
    }

    @Test
    void wrongPasswordGivesLoginError() throws Exception {
        // A failed login gives the same error for every file in the request.
        String[] results = transfer("wrong", new String[] {"a", "b"}, new boolean[] {true, false}, false);
        assertTrue(results[0].startsWith(FTPUtils.CANNOT_LOGIN_ERR + " - "), results[0]);
        assertEquals(results[0], results[1]);
        // One file with two direction flags is rejected as invalid parameters.
        assertTrue(transfer("secret", new String[] {"a"}, new boolean[] {true, false}, false)[0].startsWith(FTPUtils.INVALID_PARAMETERS));
    }
}
