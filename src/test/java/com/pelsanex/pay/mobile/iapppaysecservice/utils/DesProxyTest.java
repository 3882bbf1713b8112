package com.pelsanex.pay.mobile.iapppaysecservice.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DesProxyTest {

    /**
     * Key state is static, so the key sequence set in one test would otherwise carry into the
     * next.
     */
    @After
    public void forgetKeys() {
        InitKeyStore.getInstance().init();
    }

    @Test
    public void desRoundTripWithRandomKey() {
        // Both bounds are 24, so the key is exactly 24 characters.
        String key = RandomUtil.randomString(24, 24);
        String secret = DesProxy.encryptDes("460001234567890", key);
        assertNotEquals("460001234567890", secret);
        assertEquals("460001234567890", DesProxy.decryptDes(secret, key));
        // A second random key must not give back the plaintext.
        assertNotEquals("460001234567890", DesProxy.decryptDes(secret, RandomUtil.randomString(24, 24)));
    }

    @Test
    public void begSessionSignVerifiesOnlyForItsBody() {
        DesProxy.ClientRsaKeys keys = DesProxy.createClientRsaKeys();
        String digest = DesProxy.md5Digest2("{\"CommandID\":1,\"MsgID\":1}");
        String sign = DesProxy.signBegMsg(digest, keys.getPrivateKey(), keys.getModuleKey());
        assertEquals(digest, DesProxy.verifySignBegMsg(sign, keys.getPublicKey(), keys.getModuleKey()));
        assertNotEquals(DesProxy.md5Digest2("{\"CommandID\":1,\"MsgID\":2}"),
                DesProxy.verifySignBegMsg(sign, keys.getPublicKey(), keys.getModuleKey()));
    }

    @Test
    public void initSignAgreesForOneKeySequence() {
        int seq = DesProxy.getEncIndex();
        DesProxy.KeyRange range = DesProxy.getKeyRange();
        String digest = DesProxy.md5Digest2("{\"CommandID\":769}");
        String sign = DesProxy.signInitMsg(digest, seq);
        assertEquals(digest, DesProxy.decInitMsg(sign, seq));
        // Take the next sequence, wrapping from max back to min, so the other sequence stays
        // inside the key range.
        int other = seq == range.getMax() ? range.getMin() : seq + 1;
        assertNotEquals(digest, DesProxy.decInitMsg(sign, other));
    }

    @Test
    public void encStringRoundTripsEncrypted() {
        InitKeyStore.getInstance().setKeySeq(DesProxy.initKey());
        PrefsHelper prefs = new PrefsHelper(RuntimeEnvironment.getApplication());
        prefs.putEncString("WaresId|ChargePoint", "trial");
        assertEquals("trial", prefs.getEncString("WaresId|ChargePoint", null));
        // Neither the key nor the plain value may appear in the stored preferences.
        assertFalse(prefs.getAll().containsKey("WaresId|ChargePoint"));
        assertFalse(prefs.getAll().containsValue("trial"));
    }
}
