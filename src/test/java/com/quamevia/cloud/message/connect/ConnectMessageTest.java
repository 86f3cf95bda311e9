package com.quamevia.cloud.message.connect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import org.junit.Test;

public class ConnectMessageTest {

    private static String text(byte[] b, int from, int length) {
        int end = from;
        while (end < from + length && b[end] != 0) {
            end++;
        }
        return new String(b, from, end - from, StandardCharsets.UTF_8);
    }

    @Test
    public void connectMessageHasTheSizeItCountsAndItsFieldsInPlace() throws Exception {
        ConnectMessage message = new ConnectMessage(0x01020304, "product", "project", "460001234567890");
        byte[] b = message.encode().toByteArray();
        ByteBuffer in = ByteBuffer.wrap(b);

        assertEquals(message.computeSize(), b.length);
        assertEquals(2, in.getInt(0));
        assertEquals(0x01020304, in.getInt(4));
        assertEquals(1, b[8]);
        assertEquals("product", text(b, 9, 16));
        assertEquals("project", text(b, 25, 16));
        assertEquals("460001234567890", text(b, 41, 16));
        assertArrayEquals(new byte[] { 1, 1, 0 }, Arrays.copyOfRange(b, 57, 60));
        int timestampLength = in.getInt(60);
        assertEquals(b.length - 80, timestampLength);
        String timestamp = text(b, 64, timestampLength);
        assertEquals(String.valueOf(Long.parseLong(timestamp)), timestamp);

        byte[] signature = MessageDigest.getInstance("MD5").digest(
                ("product" + "project" + timestamp + "460001234567890" + "SIGN_KEY_PLACEHOLDER")
                        .getBytes(StandardCharsets.UTF_8));
        assertArrayEquals(signature, Arrays.copyOfRange(b, 64 + timestampLength, b.length));
    }
}
