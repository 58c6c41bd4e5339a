package com.dorviza.webcenter.inttune;

import com.dorviza.webcenter.log.LogMgr;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Holds the license read from the native license library (through {@link FlexData}) until
 * {@link #refreshCache()} is called. When the library cannot be loaded or the read fails, every
 * count is {@link #NO_LICENSE} and every option is off.
 */
public class LicenseCache {

	private static final Logger logger = LogMgr.getLogger(LicenseCache.class);

	/** Count of a license that is not present. */
	public static final int NO_LICENSE = -1;

	/** Count of a concurrent license whose amount is not a valid multiple. */
	public static final int INVALID_NUMBER_USERS = -2;

	/** Concurrent licenses are sold in packs of this many users (a single license is also valid). */
	public static final int VALID_MULTIPLE = 5;

	private static final LicenseCache instance = new LicenseCache();

	private volatile LicenseData licenseData = null;

	private LicenseCache() {
	}

	public static LicenseCache getInstance() {
		return instance;
	}

	/**
	 * The current license; loaded on first use and after each refresh.
	 */
	public LicenseData getLicenseData() {
		LicenseData data = licenseData;
		if (data == null) {
			synchronized (this) {
				data = licenseData;
				if (data == null) {
					data = load();
					licenseData = data;
				}
			}
		}
		return data;
	}

	/**
	 * Drops the cached license so the next check reads it again.
	 */
	public synchronized void refreshCache() {
		licenseData = null;
	}

	private static LicenseData load() {
		try {
			return new FlexData();
		} catch (Throwable t) {
			// A missing native library fails IntTune's class initialization with an Error, so
			// Throwable is caught: whatever cannot be confirmed counts as not licensed.
			logger.log(Level.SEVERE, "The license could not be read; no license is granted", t);
			return new NoLicenseData();
		}
	}

	public boolean checkOption(Option option) {
		return getLicenseData().checkOption(option);
	}

	public boolean hasCountedLicenses() {
		return getLicenseData().hasCountedLicenses();
	}

	public boolean hasConcurrentLicenses() {
		return getLicenseData().hasConcurrentLicenses();
	}

	public int getNumPkgContentMgmtLicenses() {
		return getLicenseData().getPcmLicenses();
	}

	public int getNumConcurrentLicenses() {
		return getLicenseData().getBaseLicenses();
	}

	public int getNumPowerBaseLicenses() {
		return getLicenseData().getPowerLicenses();
	}

	public int getNumEditorLicenses() {
		return getLicenseData().getEditorLicenses();
	}

	/**
	 * @param type 0 SDK, 1 admin/project manager, 2 regular, 3 project creator
	 * @return the number of named licenses of that type, {@link #NO_LICENSE} for any other type
	 */
	public int getNumberCountedLicenses(int type) {
		final LicenseData data = getLicenseData();
		switch (type) {
		case 0:
			return data.getNamedSDKLicenses();
		case 1:
			return data.getNamedAdminLicenses();
		case 2:
			return data.getNamedRegularLicenses();
		case 3:
			return data.getNamedProjectCreatorLicenses();
		default:
			return NO_LICENSE;
		}
	}

	/**
	 * The license held when none could be read: no counts and no options.
	 */
	private static class NoLicenseData implements LicenseData {

		private static final long serialVersionUID = 1L;

		@Override
		public int getBaseLicenses() {
			return NO_LICENSE;
		}

		@Override
		public int getEditorLicenses() {
			return NO_LICENSE;
		}

		@Override
		public int getPowerLicenses() {
			return NO_LICENSE;
		}

		@Override
		public int getNamedAdminLicenses() {
			return NO_LICENSE;
		}

		@Override
		public int getNamedRegularLicenses() {
			return NO_LICENSE;
		}

		@Override
		public int getNamedProjectCreatorLicenses() {
			return NO_LICENSE;
		}

		@Override
		public int getNamedSDKLicenses() {
			return NO_LICENSE;
		}

		@Override
		public boolean checkOption(Option option) {
			return false;
		}

		@Override
		public int getPcmLicenses() {
			return NO_LICENSE;
		}

		@Override
		public int getSCEditorLicenses() {
			return NO_LICENSE;
		}

		@Override
		public int getSCReviewerLicenses() {
			return NO_LICENSE;
		}

		@Override
		public int getSCConcurrentEditorLicenses() {
			return NO_LICENSE;
		}

		@Override
		public int getSCConcurrentReviewerLicenses() {
			return NO_LICENSE;
		}
	}
}
