/*
 * Checks the byte layout that FileTransferService's SEND_FILE action puts on the wire. The test
 * listens on a loopback server socket, hands its port, the host and two file paths to the service
 * through the intent, starts the service under Robolectric and reads the one connection it
 * accepts. The stream must hold an int file count, then for each file a long length, a writeUTF
 * name without its folder and exactly that many bytes, and then end.
 */
package com.pritalia.shareapps.wifi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.DataInputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FileTransferServiceTest {

    @Test
    public void sendFileWritesCountThenLengthNameAndBytesOfEachFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File first = new File(app.getFilesDir(), "first.txt");
        File second = new File(app.getFilesDir(), "second.bin");
        Files.write(first.toPath(), "hello".getBytes("UTF-8"));
        Files.write(second.toPath(), new byte[]{1, 2, 3});

        // Port 0 picks any free port, bound to loopback only; getLocalPort below tells the service
        // which port that is.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // Accept waits at most 10 s, so a service that never connects fails the test rather
            // than hanging it.
            server.setSoTimeout(10000);
            Intent intent = new Intent(app, FileTransferService.class).setAction("SEND_FILE")
                    .putStringArrayListExtra("file_url", new ArrayList<>(Arrays.asList(first.getPath(), second.getPath())))
                    .putExtra("host", "127.0.0.1")
                    .putExtra("port", server.getLocalPort());
            Robolectric.buildService(FileTransferService.class, intent).create().startCommand(0, 1);

            try (Socket socket = server.accept();
                 DataInputStream in = new DataInputStream(socket.getInputStream())) {
                socket.setSoTimeout(10000);
                assertEquals(2, in.readInt());
                assertEquals(5L, in.readLong());
                assertEquals("first.txt", in.readUTF());
                byte[] firstBytes = new byte[5];
                in.readFully(firstBytes);
                assertArrayEquals("hello".getBytes("UTF-8"), firstBytes);
                assertEquals(3L, in.readLong());
                assertEquals("second.bin", in.readUTF());
                byte[] secondBytes = new byte[3];
                in.readFully(secondBytes);
                assertArrayEquals(new byte[]{1, 2, 3}, secondBytes);
                // A read() of -1 proves the stream closed right after the last file's bytes, with
                // nothing extra written.
                assertEquals(-1, in.read());
            }
        }
    }
}
