package com.quamevia.galbs2.request;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.SharedPreferences;

import com.quamevia.commons.util.Rc4Cipher;
import com.quamevia.galbs2.GalbsApplication;
import com.quamevia.galbs2.utils.SettingsStore;
import com.quamevia.galbs2.utils.TextEncodingUtils;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = com.quamevia.galbs2.testing.TestGalbsApplication.class)
public class RequestPacketTest {

    private static final int HEADER = 201;

    private Context context;

    @Before
    public void settingsOfAFreshApp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = context.getSharedPreferences(
                "com.android.tcd.galbs.GALBS_SPF_FILE_NAME", Context.MODE_PRIVATE);
        java.lang.reflect.Field preferences = GalbsApplication.class.getDeclaredField("preferences");
        preferences.setAccessible(true);
        preferences.set(null, prefs);
        java.lang.reflect.Field instance = SettingsStore.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        SettingsStore.getInstance().setImsi("460001234567890").commit();
        SettingsStore.getInstance().setAccount("13800138000").commit();
    }

    private static String text(byte[] b, int from, int length) {
        int end = from;
        while (end < from + length && b[end] != 0) {
            end++;
        }
        return new String(b, from, end - from, StandardCharsets.UTF_8);
    }

    @Test
    public void loginRequestHasItsCountedLengthHeaderFieldsAndAnEncryptedPassword() {
        RequestInfo info = new RequestInfo(context, ProtocolConstants.ModuleType.USER_MANAGER,
                ProtocolConstants.Command.LOGIN);
        EncryptedRequest request = new EncryptedRequest("13900000000", "secret", info);
        byte[] b = request.newWriter().toByteArray();
        ByteBuffer in = ByteBuffer.wrap(b);

        assertEquals(request.getPacketLength(), b.length);
        assertEquals(HEADER + 18 + 6, b.length);
        assertEquals(ProtocolConstants.ProductType.Galbs.getAppId(), b[0]);
        assertEquals(ProtocolConstants.ModuleType.USER_MANAGER.getModuleId(), b[1]);
        assertEquals(ProtocolConstants.Command.LOGIN.getCode(), in.getInt(2));
        assertEquals(info.getTimestamp(), text(b, 6, 14));
        assertArrayEquals(info.computeSignature(), Arrays.copyOfRange(b, 20, 36));
        // a login carries no account token
        assertArrayEquals(new byte[11], Arrays.copyOfRange(b, 36, 47));
        assertEquals("460001234567890", text(b, 47, 16));
        assertEquals(7, in.getInt(119));
        assertEquals("YOUR_API_KEY", text(b, 130, 32));

        assertEquals("13900000000", text(b, HEADER, 16));
        assertEquals(6, in.getShort(HEADER + 16));
        byte[] encrypted = Arrays.copyOfRange(b, HEADER + 18, b.length);
        assertFalse(Arrays.equals("secret".getBytes(StandardCharsets.UTF_8), encrypted));
        assertArrayEquals("secret".getBytes(StandardCharsets.UTF_8), Rc4Cipher.rc4Crypt(encrypted));
    }

    @Test
    public void voiceTextWithChineseExtraFitsItsCountAndCarriesTheAccountToken() {
        RequestInfo info = new RequestInfo(context, ProtocolConstants.ModuleType.LOCATION,
                ProtocolConstants.Command.VOICE_TALK);
        String extra = "你好 watch";
        TextPacket packet = new TextPacket(1, 2, 0, "13900000000", extra, info);
        byte[] b = packet.newWriter().toByteArray();
        ByteBuffer in = ByteBuffer.wrap(b);
        byte[] extraBytes = extra.getBytes();

        assertEquals(packet.getPacketLength(), b.length);
        assertEquals(HEADER + 7 + 11 + 4 + extraBytes.length, b.length);
        assertArrayEquals(TextEncodingUtils.encodeBcd("13800138000"), Arrays.copyOfRange(b, 36, 47));
        assertEquals(ProtocolConstants.Command.VOICE_TALK.getCode(), in.getInt(2));
        assertEquals(11, in.getInt(HEADER + 3));
        assertEquals("13900000000", text(b, HEADER + 7, 11));
        assertEquals(extraBytes.length, in.getInt(HEADER + 18));
        assertArrayEquals(extraBytes, Arrays.copyOfRange(b, HEADER + 22, b.length));
    }
}
