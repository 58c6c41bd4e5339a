/*
 * Keeps one in-VM tunnel per user and location, shared through the singleton instance. Credentials
 * become an opaque client ID: the password is MD5-hashed and Base64-encoded, then the username and
 * hash are framed between two salts, AES-encrypted with TunnelKeys.idKey and hex-encoded;
 * id2UsernamePass reverses this. initTunnel reuses a stored tunnel whose ID matches. Otherwise it
 * has the remote location check the ID over HTTP, then starts and stores a new
 * ClientInVMChannelServer. closeTunnel removes and stops a tunnel, and a fair read/write lock
 * guards the map.
 */
package com.dorviza.webcenter.hornetq.tunnel;

import com.dorviza.webcenter.hornetq.log.LogFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import jakarta.xml.bind.annotation.adapters.HexBinaryAdapter;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;
import org.apache.activemq.artemis.api.core.TransportConfiguration;

public class WCRTunnelManager {

   private static final Logger log = LogFactory.getLogger(WCRTunnelManager.class);

   /**
    * The constructor is private, so this is the only manager, and every tunnel lives in its one
    * map.
    */
   public final static WCRTunnelManager instance = new WCRTunnelManager();

   private static final HexBinaryAdapter hexbin = new HexBinaryAdapter();

   /**
    * compute an "hash" of the given String (passwd)
    */
   public static String passHash(String pass) {
      try {
         log.finest("will compute passHash");
         // The MD5 digest of the UTF-8 bytes is 16 bytes, which Base64 turns into a 24-character
         // string ending in "==".
         MessageDigest md = MessageDigest.getInstance(TunnelKeys.MD5);
         byte[] passwordBytes = pass.getBytes(WCRTunnelConstants.UTF8);
         byte[] hash = md.digest(passwordBytes);
         String finalOut = Base64.encodeBase64String(hash);
         log.finer("passHash succesfully computed");
         return finalOut;
      } catch (Exception e) {
         log.log(Level.SEVERE, "", e);
         // we can't recover this
         throw new RuntimeException(e);
      }
   }

   /**
    * compute a authentication/identification that the server can use to authenticate the user, note
    * that the ID is encrypted and is completely opaque to the client
    */
   public static String usernamePass2ID(String username, String passHash) {
      try {
         log.finest("will compute client id");
         // The key and salt are fixed once the class loads, and initTunnel matches tunnels by
         // comparing IDs with equals, so equal credentials must encrypt to equal IDs.
         Cipher cipher = Cipher.getInstance(TunnelKeys.AES);
         cipher.init(Cipher.ENCRYPT_MODE, TunnelKeys.idKey);
         byte[] userBytes = username.getBytes(WCRTunnelConstants.UTF8);
         byte[] passBytes = passHash.getBytes(WCRTunnelConstants.UTF8);
         // we will generate: [SALTE][lenght+username][lenght+passhash][SALT]
         ByteArrayOutputStream bout = new ByteArrayOutputStream(4 + userBytes.length + 4 + passBytes.length);
         DataOutputStream dout = new DataOutputStream(bout);
         // Plaintext layout is an 8-byte salt, 4-byte user length, user bytes, 4-byte hash length,
         // hash bytes, then the 8-byte salt again; user "bob" with a 24-character hash gives
         // 8+4+3+4+24+8 = 51 bytes.
         dout.writeLong(TunnelKeys.idSalt);
         dout.writeInt(userBytes.length);
         // Zero-length fields write only their length prefix, and id2UsernamePass mirrors this by
         // skipping the read when the length is 0.
         if (userBytes.length > 0) {
            dout.write(userBytes);
         }
         dout.writeInt(passBytes.length);
         if (passBytes.length > 0) {
            dout.write(passBytes);
         }
         dout.writeLong(TunnelKeys.idSalt);
         dout.close();
         byte[] in = bout.toByteArray();
         byte[] out = cipher.doFinal(in);
         // HexBinaryAdapter writes two hex characters per byte, so the ID's length is twice the
         // ciphertext length.
         String finalOut = hexbin.marshal(out);
         log.finer("id succesfully computed");
         return finalOut;
      } catch (NoSuchAlgorithmException e) {
         log.log(Level.SEVERE, "Cipher failure AES ???", e);
         throw new RuntimeException(e);
      } catch (NoSuchPaddingException e) {
         log.log(Level.SEVERE, "Cipher failure AES ???", e);
         throw new RuntimeException(e);
      } catch (InvalidKeyException e) {
         log.log(Level.SEVERE, "Cipher failure AES ???", e);
         throw new RuntimeException(e);
      } catch (UnsupportedEncodingException e) {
         log.log(Level.SEVERE, "Encoding failure UTF-8 ???", e);
         throw new RuntimeException(e);
      } catch (IllegalBlockSizeException e) {
         log.log(Level.SEVERE, "Cipher failure AES ???", e);
         throw new RuntimeException(e);
      } catch (BadPaddingException e) {
         log.log(Level.SEVERE, "Cipher failure AES ???", e);
         throw new RuntimeException(e);
      } catch (IOException e) {
         log.log(Level.SEVERE, "IO failure ???", e);
         throw new RuntimeException(e);
      }
   }

   /**
    * extract back the [username,pass] pair hiden in the ID.
    */
   public static String[] id2UsernamePass(String id) {
      log.finest("will decode client id");
      try {
         Cipher cipher = Cipher.getInstance(TunnelKeys.AES);
         cipher.init(Cipher.DECRYPT_MODE, TunnelKeys.idKey);
         // A failure to decode the hex or decrypt is logged and rethrown as a RuntimeException by
         // the catch blocks below.
         byte[] in = hexbin.unmarshal(id);
         byte[] out = cipher.doFinal(in);
         // read back the salt, the username and the passhash
         DataInputStream din = new DataInputStream(new ByteArrayInputStream(out));
         // The leading salt is read and discarded without checking its value, and the trailing
         // salt is never read.
         din.readLong();
         // Each length prefix sizes its array, so the fields must be read in the order
         // usernamePass2ID wrote them.
         byte[] userBytes = new byte[din.readInt()];
         if (userBytes.length > 0) {
            din.read(userBytes);
         }
         byte[] passBytes = new byte[din.readInt()];
         if (passBytes.length > 0) {
            din.read(passBytes);
         }
         // The result has the username at index 0 and the password hash at index 1.
         String[] split = new String[] { new String(userBytes, WCRTunnelConstants.UTF8), new String(passBytes,
             WCRTunnelConstants.UTF8) };
         log.finer("client id succesfully decoded");
         return split;
      } catch (NoSuchAlgorithmException e) {
         log.log(Level.SEVERE, "Cipher failure AES ???", e);
         throw new RuntimeException(e);
      } catch (NoSuchPaddingException e) {
         log.log(Level.SEVERE, "Cipher failure AES ???", e);
         throw new RuntimeException(e);
      } catch (InvalidKeyException e) {
         log.log(Level.SEVERE, "Cipher failure AES ???", e);
         throw new RuntimeException(e);
      } catch (UnsupportedEncodingException e) {
         log.log(Level.SEVERE, "Encoding failure UTF-8 ???", e);
         throw new RuntimeException(e);
      } catch (IllegalBlockSizeException e) {
         log.log(Level.SEVERE, "Cipher failure AES ???", e);
         throw new RuntimeException(e);
      } catch (BadPaddingException e) {
         log.log(Level.SEVERE, "Cipher failure AES ???", e);
         throw new RuntimeException(e);
      } catch (IOException e) {
         log.log(Level.SEVERE, "IO failure ???", e);
         throw new RuntimeException(e);
      }
   }

   /**
    * Keys come from buildKey, so each user and location pair maps to at most one tunnel.
    */
   private HashMap<String, ClientInVMChannelServer> tunnels = new HashMap<String, ClientInVMChannelServer>();

   private ReadWriteLock tunnelsLock = new ReentrantReadWriteLock(true);

   private WCRTunnelManager() {
      super();
   }

   // note this method can be called by any instance method, the lock is reentrant
   public TransportConfiguration initTunnel(String wcrLocation, String user, String pass) throws HttpResponseException,
       ClientProtocolException, IOException {
      log.finest("entering");
      // Hashing and encryption happen before any lock is taken, so concurrent callers do not wait
      // on this work.
      String passHash = passHash(pass);
      String clientID = usernamePass2ID(user, passHash);
      String key = buildKey(wcrLocation, user);
      try {
         // Fast path: a matching tunnel is returned while holding only the shared read lock.
         tunnelsLock.readLock().lock();
         ClientInVMChannelServer tunnel = tunnels.get(key);
         if (tunnel != null && tunnel.clientID.equals(clientID)) {
            return tunnel.getTransportConfiguration();
         }
      } finally {
         tunnelsLock.readLock().unlock();
      }
      try {
         // The map is read again under the write lock, because another thread may have stored or
         // replaced the tunnel after the read lock was released.
         tunnelsLock.writeLock().lock();
         ClientInVMChannelServer tunnel = tunnels.get(key);
         if (tunnel != null) {
            if (tunnel.clientID.equals(clientID)) {
               return tunnel.getTransportConfiguration();
            }
            // else kill that tunnel
            log.log(Level.WARNING, "replacing tunnel for " + key);
            // may not succeed, but we don't bother.
            tunnel.stop();
            tunnels.remove(key);
         }
         // verify that the user and pass match (if nothing throws an exception, if it does then
         // s.b. should not continue connecting forever)
         HttpAdaptor checker = new HttpAdaptor(wcrLocation, key);
         try {
            // The remote side answers with an ID that is decoded here and compared with the local
            // values; a mismatch returns null and stores nothing.
            String[] resp = WCRTunnelManager.id2UsernamePass(checker.check(clientID));
            if (!passHash.equals(resp[0]) || !user.equals(resp[1])) {
               log.log(Level.SEVERE, "unexpected response when verifing client id for " + key);
               return null;
            }
         } catch (RuntimeException | IOException e) {
            log.log(Level.SEVERE, "failed to verify client id for " + key, e);
            // Failures are logged and rethrown, so no tunnel is created, and the finally block
            // still releases the checker's resources.
            throw e;
         } finally {
            checker.closeResources();
         }
         tunnel = new ClientInVMChannelServer(wcrLocation, key, clientID);
         // The tunnel is stored only after start returns, so a start that throws leaves the map
         // without an entry for this key.
         tunnel.start();
         tunnels.put(key, tunnel);
         return tunnel.getTransportConfiguration();
      } finally {
         tunnelsLock.writeLock().unlock();
      }
   }

   /**
    * Joins user and location with "@", so user "u1" at location "wcr1" gives "u1@wcr1".
    */
   protected String buildKey(String wcrLocation, String user) {
      return user + "@" + wcrLocation;
   }

   /**
    * Removes the entry first and then stops it under the write lock; an unknown key only logs a
    * warning.
    */
   public void closeTunnel(String wcrLocation, String user) {
      try {
         String key = buildKey(wcrLocation, user);
         log.finest("will close WebCenter HornetQ tunnel to: " + key);
         tunnelsLock.writeLock().lock();
         ClientInVMChannelServer t = tunnels.remove(key);
         if (t == null) {
            log.warning("tried to close unexisting WebCenter hornetq tunnel to: " + key);
            return;
         }
         t.stop();
         log.info("closed WebCenter HornetQ tunnel to: " + key);
      } finally {
         tunnelsLock.writeLock().unlock();
      }
   }
}
