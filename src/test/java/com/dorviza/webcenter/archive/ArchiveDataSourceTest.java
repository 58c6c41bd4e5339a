package com.dorviza.webcenter.archive;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.valvonex.wc.ejb.WebCenterRemoteException;

import org.junit.jupiter.api.Test;

/**
 * The archive pool is built only from complete settings (the user comes from the JDBC URL) and
 * only for a database type it knows from the URL; otherwise it stays unavailable.
 */
class ArchiveDataSourceTest {

	private static ArchiveDatabaseConfig settings(String url) {
		ArchiveDatabaseConfig settings = new ArchiveDatabaseConfig();
		settings.setJdbc(url);
		settings.setPassword("s3cr3t");
		return settings;
	}

	@Test
	void incompleteSettingsOrAnUnknownDatabaseLeaveNoPool() throws Exception {
		ArchiveDataSource ds = new ArchiveDataSource();
		ds.init(settings("jdbc:sqlserver://archive;databaseName=wcarchive"));
		assertFalse(ds.isAvailable());
		assertThrows(WebCenterRemoteException.class, ds::getConnection);

		assertThrows(WebCenterRemoteException.class, () -> ds.init(settings("jdbc:h2:mem:archive;user=sa;databaseName=archive")));
		assertFalse(ds.isAvailable());
		assertFalse(ds.getDbType().isPresent());
	}
}
