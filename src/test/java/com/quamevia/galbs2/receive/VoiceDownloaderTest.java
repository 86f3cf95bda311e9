package com.quamevia.galbs2.receive;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;

import com.quamevia.galbs2.dao.MsgBean;
import com.quamevia.galbs2.dao.impl.MsgDaoImpl;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class VoiceDownloaderTest {

    private static final byte[] VOICE = { '#', '!', 'A', 'M', 'R', '\n', 1, 2, 3 };

    private HttpServer server;

    @Before
    public void voiceServerOnLoopback() throws Exception {
        // a previous test's downloader keeps that test's folder and may count a download as running
        java.lang.reflect.Field instance = VoiceDownloader.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/voice/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                exchange.getResponseHeaders().set("Content-Type", "audio/amr");
                exchange.sendResponseHeaders(200, VOICE.length);
                OutputStream out = exchange.getResponseBody();
                out.write(VOICE);
                out.close();
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void aQueuedVoiceIsDownloadedIntoTheVoiceFolderReadableByAll() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String url = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":"
                + server.getAddress().getPort() + "/voice/abc.amr";
        MsgBean msg = new MsgBean(new Date(), MsgBean.RcvMsgType.RECV_VOICE, MsgBean.MsgState.FAILURE,
                "watch", "", 3, url, null, false);
        MsgDaoImpl.getInstance().addMsg(msg);
        // a file left from before, private to the app as Android makes them
        File file = new File(context.getDir("voice_receive", Context.MODE_PRIVATE), "abc.amr");
        Files.write(file.toPath(), new byte[0]);
        Files.setPosixFilePermissions(file.toPath(), PosixFilePermissions.fromString("rw-------"));

        VoiceDownloader.getInstance(context).enqueue(msg);
        long deadline = System.currentTimeMillis() + 10000;
        while (MsgBean.MsgState.SUCCESS.getIndex() != MsgDaoImpl.getInstance().fetchMsg(msg.getId()).getMsgState()
                && System.currentTimeMillis() < deadline) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        MsgBean stored = MsgDaoImpl.getInstance().fetchMsg(msg.getId());
        assertEquals(MsgBean.MsgState.SUCCESS.getIndex(), stored.getMsgState());
        assertEquals(file.getPath(), stored.getVoicePath());
        assertArrayEquals(VOICE, Files.readAllBytes(file.toPath()));
        assertTrue(PosixFilePermissions.toString(Files.getPosixFilePermissions(file.toPath()))
                .matches("rw-r..r--"));
    }

    @Test
    public void voicesQueuedWhileOneIsLoadingAreEachDownloaded() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String base = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":"
                + server.getAddress().getPort() + "/voice/";
        // more than the queue holds arrive before the first download has begun
        MsgBean[] msgs = new MsgBean[12];
        for (int i = 0; i < msgs.length; i++) {
            msgs[i] = new MsgBean(new Date(), MsgBean.RcvMsgType.RECV_VOICE, MsgBean.MsgState.FAILURE,
                    "watch", "", 3, base + "v" + i + ".amr", null, false);
            MsgDaoImpl.getInstance().addMsg(msgs[i]);
            VoiceDownloader.getInstance(context).enqueue(msgs[i]);
        }
        long deadline = System.currentTimeMillis() + 10000;
        for (int i = 0; i < 11; i++) {
            while (MsgBean.MsgState.SUCCESS.getIndex() != MsgDaoImpl.getInstance().fetchMsg(msgs[i].getId()).getMsgState()
                    && System.currentTimeMillis() < deadline) {
                Shadows.shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            MsgBean stored = MsgDaoImpl.getInstance().fetchMsg(msgs[i].getId());
            assertEquals(MsgBean.MsgState.SUCCESS.getIndex(), stored.getMsgState());
            assertArrayEquals(VOICE, Files.readAllBytes(new File(stored.getVoicePath()).toPath()));
        }
    }
}
