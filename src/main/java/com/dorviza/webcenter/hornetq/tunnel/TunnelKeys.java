package com.dorviza.webcenter.hornetq.tunnel;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.Key;
import java.security.SecureRandom;
import java.util.Random;

import javax.crypto.spec.SecretKeySpec;

class TunnelKeys {
   // configure a 16 keys for encryption/MAC
   private static final int KEYLENGHT = 16;
   static final String HMAC = "HmacSHA256";
   static final String MD5 = "MD5";
   static final Key hmacKey;

   static final String AES = "AES";
   static final Key idKey;
   static final long idSalt;
   static {
      // seed for the deterministic derivation of both keys
      String seedText = "KEY_SEED_PLACEHOLDER";

      try {
         BigInteger seedVal = new BigInteger(seedText.getBytes("UTF-8"));
         byte[] keyVal = new byte[KEYLENGHT];
         // assume a long is large enough precision to be a seed for prgn
         Random sRand = new Random(seedVal.mod(BigInteger.valueOf(Long.MAX_VALUE)).longValue());
         sRand.nextBytes(keyVal);
         hmacKey = new SecretKeySpec(keyVal, HMAC);
         // generate the second key
         keyVal = new byte[KEYLENGHT];
         sRand.nextBytes(keyVal);
         idKey = new SecretKeySpec(keyVal, AES);
         idSalt = new SecureRandom().nextLong();
      } catch (UnsupportedEncodingException e) {
         // If we can't create keys, we can't do the tunnel.
         throw new RuntimeException(e);
      }
   }

}
