/*
 * Checks that the archive database settings, a map whose entries form the stored record, never
 * keep or serialize the password in plain text but still return it from getPassword. A one-time
 * setup writes a freshly generated 256-bit secret key into an Elytron properties credential store
 * in a temporary folder and points the server config dir property there, so both tests depend on
 * it running first. The tests copy entries or JSON out of one settings object into a new one to
 * play the store-and-load round trip.
 */
package com.dorviza.webcenter.archive;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;

import java.nio.file.Path;
import java.security.Security;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.wildfly.security.credential.SecretKeyCredential;
import org.wildfly.security.credential.store.CredentialStore;
import org.wildfly.security.credential.store.WildFlyElytronCredentialStoreProvider;
import org.wildfly.security.encryption.SecretKeyUtil;

/**
 * The archive database settings keep their password encrypted with the server's secret key, both
 * in the stored settings and in their JSON form, and read it back in plain text.
 */
class ArchiveDatabaseConfigTest {

	@TempDir
	static Path configDir;

	@BeforeAll
	static void serverSecretKey() throws Exception {
		// The provider must be registered before getInstance, or no provider offers the
		// PropertiesCredentialStore type.
		Security.addProvider(new WildFlyElytronCredentialStoreProvider());
		CredentialStore store = CredentialStore.getInstance("PropertiesCredentialStore");
		store.initialize(Map.of("location", configDir.resolve("secret-key-store.cs").toString(), "create", "true"), null);
		store.store("webcenter-expression-key", new SecretKeyCredential(SecretKeyUtil.generateSecretKey(256)));
		// Flush writes the key to the store file before the config dir property is set.
		store.flush();
		System.setProperty("jboss.server.config.dir", configDir.toString());
	}

	@Test
	void passwordIsStoredEncryptedAndReadBack() {
		ArchiveDatabaseConfig saved = new ArchiveDatabaseConfig();
		saved.setJdbc("jdbc:sqlserver://archive;user=wc;databaseName=wcarchive");
		saved.setPassword("s3cr3t");

		Map<String, Object> stored = new TreeMap<>();
		// Copying every entry into a plain map captures exactly what would be stored.
		saved.entrySet().forEach(e -> stored.put(e.getKey(), e.getValue()));
		assertFalse(((String) stored.get(ArchiveDatabaseConst.PASSWORD)).contains("s3cr3t"));
		ArchiveDatabaseConfig loaded = new ArchiveDatabaseConfig();
		// Putting the stored entries into a fresh object is how the stored form is read back.
		stored.forEach(loaded::put);
		assertEquals("s3cr3t", loaded.getPassword());
		assertTrue(loaded.isConfigured());

		String json = new Gson().toJson(saved);
		assertFalse(json.contains("s3cr3t"));
		assertEquals("s3cr3t", new Gson().fromJson(json, ArchiveDatabaseConfig.class).getPassword());
	}

	@Test
	void settingsWithoutPasswordAreStoredAndReadBack() {
		ArchiveDatabaseConfig saved = new ArchiveDatabaseConfig();
		// A null password must come back as null through the same entry copy.
		saved.setPassword(null);

		ArchiveDatabaseConfig loaded = new ArchiveDatabaseConfig();
		saved.entrySet().forEach(e -> loaded.put(e.getKey(), e.getValue()));
		assertNull(loaded.getPassword());
	}
}
