package com.pelsanex.mpay.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

@RunWith(RobolectricTestRunner.class)
public class PayRequestTest {

    private static String md5(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        // Pads to 32 hex digits, because BigInteger drops leading zeros.
        return String.format("%032x", new BigInteger(1, d));
    }

    @Test
    public void gameSignsItsParamsAndChecksTheResultSign() throws Exception {
        PayRequest request = new PayRequest();
        request.addParam("waresid", 2);
        request.addParam("exorderno", "ord1");
        request.addParam("price", 300);
        request.addParam("appid", "300001");
        request.addParam("quantity", 1);

        String signed = request.genSignedUrlParamString("k3y");

        // The URL lists the parameters by name, but the signvalue hashes the values in the order
        // they were added, then the key: "2"+"ord1"+"300"+"1"+"300001"+"k3y".
        assertEquals("appid=300001&exorderno=ord1&price=300&quantity=1&waresid=2&signvalue="
                + md5("2ord13001300001k3y"), signed);
        String info = "300001&2&ord1";
        // A result sign is the MD5 of key + info + key; any change in the info breaks it.
        assertTrue(PayRequest.isLegalSign(md5("k3y" + info + "k3y"), info, "k3y"));
        assertFalse(PayRequest.isLegalSign(md5("k3y" + info + "k3y"), "300001&2&ord2", "k3y"));
    }
}
