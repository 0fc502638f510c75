package com.prinodex.h4j;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Assert;
import org.junit.Test;

public class R3Test {
    /**
     * NoPadding needs whole 8-byte blocks, so the text is zero-padded to 48 bytes. The cipher text
     * is then zero-padded to a 512-byte buffer.
     */
    private static byte[] encrypted(String text, byte[] key) throws Exception {
        Cipher cipher = Cipher.getInstance("Blowfish/ECB/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "Blowfish"));
        return Arrays.copyOf(cipher.doFinal(Arrays.copyOf(text.getBytes(), 48)), 512);
    }

    /** The patient text of an SD360 card, Blowfish-encrypted with the recorder key; another key gives the default text */
    @Test
    public void testDecrypt360() throws Exception {
        byte[] buf = encrypted("[Pat.0]\nIdNo=4711\nPatientName=Doe, Jane\n", R3._pass);
        // The text is decrypted in place, and its length is returned.
        int len = R3.decrypt360(buf, 48);
        Assert.assertTrue(new String(buf, 0, len).startsWith("[Pat.0]\nIdNo=4711\nPatientName=Doe, Jane"));
        buf = encrypted("[Pat.0]\nIdNo=4711\nPatientName=Doe, Jane", R3._pass);	// no line end: the last letter is kept
        Assert.assertEquals("[Pat.0]\nIdNo=4711\nPatientName=Doe, Jane", new String(buf, 0, R3.decrypt360(buf, 48)));

        buf = encrypted("[Pat.0]\nIdNo=4711\nPatientName=Doe, Jane\n", "another key".getBytes());
        len = R3.decrypt360(buf, 48);
        Assert.assertEquals("[Pat.0]\nIdNo=????\nPatientName=???\n", new String(buf, 0, len));
    }
}
