/*
 * Loads every license count and option flag once, in the constructor, and serves them from final
 * fields afterwards. Each count comes from loadFromFlex, which passes a random value to a native
 * IntTune check and subtracts its result from a value mixed from that random value and a
 * per-license constant. Most options instead compare a similar mix with the native bit check,
 * while two options read feature flags. Each loaded value is stored with the time its load took,
 * and the constructor logs the full set through toString.
 */
package com.dorviza.webcenter.inttune;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.IntTune;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Holds information about the current license
 */
class FlexData implements LicenseData {

	private static final long serialVersionUID = 1L;

	/**
	 * Used as both count and duration when one of base or power is set aside, so toString shows it
	 * as "-1 (took -1ms)".
	 */
	private static final int NO_LICENSE = -1;

	private static final Logger logger = LogMgr.getLogger(FlexData.class);

	/**
	 * Each count keeps the value loaded in the constructor together with its load time, and none
	 * of them change afterwards.
	 */
	private final TimeData<Integer> powerLicenses;
	private final TimeData<Integer> baseLicenses;
	private final TimeData<Integer> editorLicenses;

	private final TimeData<Integer> namedAdminLicenses;
	private final TimeData<Integer> namedRegularLicenses;
	private final TimeData<Integer> namedProjectCreatorLicenses;
	private final TimeData<Integer> namedSDKLicenses;

	private final TimeData<Integer> scEditorLicenses;
	private final TimeData<Integer> scReviewerLicenses;
	private final TimeData<Integer> scConcurrentEditorLicenses;
	private final TimeData<Integer> scConcurrentReviewerLicenses;

	/**
	 * The constructor puts an entry here for every Option constant, then wraps the map so it
	 * cannot be modified.
	 */
	private final Map<Option, TimeData<Boolean>> optionMap;

	private final TimeData<Integer> pcmLicenses;

	/**
	 * Pairs a loaded value with the milliseconds its load took, so the startup log can show which
	 * loads were slow.
	 */
	private class TimeData<T extends Serializable> implements Serializable {

		private static final long serialVersionUID = 1L;

		private final T value;
		private final long duration;

		/**
		 * Times only the supplier's call; if the supplier throws, the exception propagates and no
		 * instance is made.
		 */
		public TimeData(Supplier<T> supl) {
			long start = System.currentTimeMillis();
			this.value = supl.get();
			this.duration = System.currentTimeMillis() - start;
		}

		/**
		 * Takes a value already computed elsewhere together with a measured duration or a
		 * placeholder.
		 */
		public TimeData(T value, long duration) {
			this.value = value;
			this.duration = duration;
		}

		public T value() {
			return value;
		}

		@Override
		public String toString() {
			return value + " (took " + duration + "ms)";
		}

	}

	/**
	 * Loads run one after another in this order; the finally block logs the total time and the
	 * toString output once loading ends.
	 */
	public FlexData() {
		long start = System.currentTimeMillis();
		try {
			// Concurrent Algorithms
			final TimeData<Integer> tmpPowerLicenses = new TimeData<>(this::loadConcurrentPowerLicenses);
			final TimeData<Integer> tmpBaselicenses = new TimeData<>(this::loadConcurrentBaseLicenses);
			// Base and power exclude each other: a positive power count turns base into -1, and
			// the reverse also holds. For example, power 10 and base 0 keep power at 10 and set
			// base to -1. If both are positive, both end up -1.
			baseLicenses = (tmpPowerLicenses.value() > 0) ? new TimeData<>(NO_LICENSE, NO_LICENSE) : tmpBaselicenses;
			powerLicenses = (tmpBaselicenses.value() > 0) ? new TimeData<>(NO_LICENSE, NO_LICENSE) : tmpPowerLicenses;
			editorLicenses = new TimeData<>(this::loadConcurrentEditorLicenses);
	
			// Counted algorithms
			namedAdminLicenses = new TimeData<>(this::loadNamedAdminLicenses);
			namedRegularLicenses = new TimeData<>(this::loadNamedRegularLicenses);
			namedProjectCreatorLicenses = new TimeData<>(this::loadNamedProjectCreatorLicenses);
			namedSDKLicenses = new TimeData<>(this::loadNamedSDKLicenses);
	
			// Options
			final Map<Option, TimeData<Boolean>> tmpMap = new HashMap<>();
			// The duration is measured around loadOption here because the boolean is computed
			// right away rather than through the supplier constructor.
			for (final Option option : Option.values()) {
				final long optionStart = System.currentTimeMillis();
				tmpMap.put(option, new TimeData<>(loadOption(option), System.currentTimeMillis() - optionStart));
			}
			optionMap = Collections.unmodifiableMap(tmpMap);
	
			pcmLicenses = new TimeData<>(this::loadPCMLicenses);
	
			scEditorLicenses = new TimeData<>(this::loadSCEditorLicenses);
			scReviewerLicenses = new TimeData<>(this::loadSCReviewerLicenses);
			scConcurrentEditorLicenses = new TimeData<>(this::loadSCConcurrentEditorLicenses);
			scConcurrentReviewerLicenses = new TimeData<>(this::loadSCConcurrentReviewerLicenses);
		} finally {
			logger.log(Level.INFO, "Finished Updating License cache in " + (System.currentTimeMillis() - start) + "ms\n" + this);
		}

	}

	/**
	 * The getters return values cached at construction and never call the native checks again.
	 */
	@Override
	public int getPowerLicenses() {
		return powerLicenses.value();
	}

	@Override
	public int getBaseLicenses() {
		return baseLicenses.value();
	}

	@Override
	public int getEditorLicenses() {
		return editorLicenses.value();
	}

	@Override
	public int getNamedAdminLicenses() {
		return namedAdminLicenses.value();
	}

	@Override
	public int getNamedRegularLicenses() {
		return namedRegularLicenses.value();
	}

	@Override
	public int getNamedProjectCreatorLicenses() {
		return namedProjectCreatorLicenses.value();
	}

	@Override
	public int getNamedSDKLicenses() {
		return namedSDKLicenses.value();
	}

	@Override
	public int getPcmLicenses() {
		return pcmLicenses.value();
	}

	@Override
	public int getSCEditorLicenses() {
		return scEditorLicenses.value();
	}

	@Override
	public int getSCReviewerLicenses() {
		return scReviewerLicenses.value();
	}

	@Override
	public int getSCConcurrentEditorLicenses() {
		return scConcurrentEditorLicenses.value();
	}

	@Override
	public int getSCConcurrentReviewerLicenses() {
		return scConcurrentReviewerLicenses.value();
	}

	@Override
	public boolean checkOption(Option option) {
		// The constructor fills every Option constant, so get finds an entry and the unboxing has
		// a value.
		return optionMap.get(option).value();
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("Concurrent Licenses: ");
		sb.append("\n\tConcurrent Base Licenses: " + baseLicenses);
		sb.append("\n\tConcurrent Power Licenses: " + powerLicenses);
		sb.append("\n\tEditor Licenses: " + editorLicenses);

		sb.append("\nNamed Licenses: ");
		sb.append("\n\tNamed Admin Licenses: " + namedAdminLicenses);
		sb.append("\n\tNamed Reguler Licenses: " + namedRegularLicenses);
		sb.append("\n\tNamed Project Creator Licenses: " + namedProjectCreatorLicenses);
		sb.append("\n\tNamed SDK Licenses: " + namedSDKLicenses);

		sb.append("\nOptions:");
		// Options are listed in ascending bit order rather than in the hash map's order.
		optionMap.keySet().stream().sorted((a,b)-> a.bit() - b.bit()).forEach((option) -> {
			sb.append("\n\t").append(option).append(" ").append(optionMap.get(option));
		});

		sb.append("\n\tPCM Licenses: " + pcmLicenses);

		sb.append("\nStructured Content Licenses: ");
		sb.append("\n\tReviewer Licenses: " + scReviewerLicenses);
		sb.append("\n\tEditor Licenses: " + scEditorLicenses);
		sb.append("\n\tConcurrent Reviewer Licenses: " + scConcurrentReviewerLicenses);
		sb.append("\n\tConcurrent Editor Licenses: " + scConcurrentEditorLicenses);

		return sb.toString();
	}

	/**
	 * Returns 1, or any multiple of VALID_MULTIPLE, unchanged, and that includes zero and negative
	 * multiples. Other positive counts are logged and replaced by INVALID_NUMBER_USERS, and the
	 * remaining non-positive values become NO_LICENSE.
	 */
	private int checkConcurrentLicense(String humanReadable, int value) {
		if (value % LicenseCache.VALID_MULTIPLE == 0 || value == 1) {
			return value;
		} else if (value > 0) {
			logger.log(Level.WARNING, "Invalid Concurrent license '" + humanReadable + "' amount: " + value);
			return LicenseCache.INVALID_NUMBER_USERS;
		} else {
			return LicenseCache.NO_LICENSE;
		}
	}

	/**
	 * Loads a license from the license flex server. Obfuscation is in place but mighty weak. If you wish to obfuscate,
	 * then please use a better algorithm
	 *
	 * @param humanReadable human readable name for the license
	 * @param nativeCall the callback of the native method to use
	 * @param bitmask static bitmask for the specific license.
	 * @return the value for the license
	 */
	private int loadFromFlex(final String humanReadable, final Function<Integer, Integer> nativeCall,
			final int bitmask) {
		logger.log(Level.FINE,
				"Started loading license " + humanReadable);
		long start = System.currentTimeMillis();
		int value = LicenseCache.NO_LICENSE;
		try {
			// The generator is seeded with the current time, so each load draws a fresh value; the
			// same value goes to the native call and drives the mixing below.
			Random rg = new Random(System.currentTimeMillis());
			int rval = rg.nextInt();
			logger.log(Level.FINE, "Started native call for " + humanReadable);
			final int flexReturn = nativeCall.apply(rval);
			logger.log(Level.FINE, "Finished native call for " + humanReadable);
			logger.log(Level.FINE, "Started mashing for " + humanReadable);
			// The mix starts from the constant ORed with the random value. Each of the 32 rounds
			// shifts by the random value's low four bits, with a minimum of 1. Even rounds XOR in
			// a left shift and odd rounds an arithmetic right shift, and the random value moves
			// right one bit per round; a low nibble of 0 therefore shifts by 1.
			int x = bitmask | rval;
			for (int i = 0; i < 32; i++) {
				boolean op = (i & 0x01) == 0x01;
				int numshift = Math.max(rval & 0x0f, 1);
				x = op ? (x ^ (x >> numshift)) : (x ^ (x << numshift));
				rval >>= 1;
			}
			logger.log(Level.FINE, "Finished mashing for " + humanReadable);
			// The count is the mix minus the native result, so a native result equal to the mix
			// gives a count of 0.
			value = x - flexReturn;
			return value;
		} finally {
			// If the native call throws, this log still runs and shows the initial NO_LICENSE
			// value.
			logger.log(Level.FINE,
				"Finished loading license '" + humanReadable + "(" + value + ")' duration: " + (System.currentTimeMillis() - start) + "ms");

		}
	}

	private int loadConcurrentPowerLicenses() {
		String humanReadable = "Concurrent Power License";
		return checkConcurrentLicense(humanReadable,
				loadFromFlex(humanReadable, IntTune.instance::powerBaseCheck, 89047253));
	}

	private int loadConcurrentBaseLicenses() {
		String humanReadable = "Concurrent Base License";
		return checkConcurrentLicense(humanReadable, loadFromFlex(humanReadable, IntTune.instance::userCheck, 97026767));
	}

	private int loadConcurrentEditorLicenses() {
		// Unlike base and power, the editor count is not passed through checkConcurrentLicense.
		return loadFromFlex("Concurrent Editor License", IntTune.instance::editorCheck, 87045341);
	}

	private int loadNamedAdminLicenses() {
		return loadFromFlex("Named Admin License", IntTune.instance::countedAdminPMCheck, 1548965501);
	}

	private int loadNamedRegularLicenses() {
		return loadFromFlex("Named Regulare License", IntTune.instance::countedRegularCheck, 948654829);
	}

	private int loadNamedProjectCreatorLicenses() {
		return loadFromFlex("Named Project Creator License", IntTune.instance::countedCreatorCheck, 275604541);
	}

	private int loadNamedSDKLicenses() {
		return loadFromFlex("Named SDK License", IntTune.instance::countedSDKCheck, 1238867551);
	}

	private boolean loadOption(final Option option) {
		logger.log(Level.FINE,
				"Started checking Option " + option);
		long start = System.currentTimeMillis();
		boolean value = false;
		try {
			// These two options take their value from feature flags, and every other option goes
			// through the native bit check.
			if (option == Option.REPLACE_ME_FEATURE_FLAG) {
				value = loadHasFeature(option);
			} else if (option == Option.CB_WC_CLOUD_VIDEO) {
				value = FeatureFlag.WC_CLOUD_VIDEO.value();
			} else {
				value = loadOptionFromInttune(option);
			}
			return value;
		} finally {
			logger.log(Level.FINE,
					"Finished checking Option '" + option + "(" + value + ")' duration: " + (System.currentTimeMillis() - start)
							+ "ms");
		}
	}

	private boolean loadHasFeature(final Option option) {
		return FeatureFlag.REPLACE_ME.value();
	}

	private boolean loadOptionFromInttune(final Option option) {
		Random rg = new Random(System.currentTimeMillis());
		int rval = rg.nextInt();
		logger.log(Level.FINE, "Started native call for " + option);
		int retval = IntTune.instance.checkOptBit(option.bit(), rval);
		logger.log(Level.FINE, "Finished native call for " + option);
		logger.log(Level.FINE, "Started mashing for " + option);

		// Uses the same mixing as loadFromFlex, but with a fixed start constant and the shift
		// directions swapped: odd rounds shift left and even rounds shift right.
		int x = 0x10001DB3 | rval;
		for (int i = 0; i < 32; i++) {
			boolean op = (i & 0x01) == 0x01;
			int numshift = Math.max(rval & 0x0f, 1);
			x = op ? (x ^ (x << numshift)) : (x ^ (x >> numshift));
			rval >>= 1;
		}
		logger.log(Level.FINE, "Finished mashing for " + option);
		// The option is on only when the native result equals the mix exactly; any other return
		// means off.
		final boolean value = retval == x;
		return value;
	}

	private int loadPCMLicenses() {
		// Like the counted licenses, the PCM count is returned without the concurrent multiple
		// check.
		return loadFromFlex("PCM License", IntTune.instance::pkgContentMgmtCheck, 70123499);
	}

	private int loadSCEditorLicenses() {
		return loadFromFlex("Structured Content Editors", IntTune.instance::countedSCMEditorCheck, 892948781);
	}

	private int loadSCReviewerLicenses() {
		return loadFromFlex("Structured Content Editors", IntTune.instance::countedSCMReviewerCheck, 798385639);
	}

	private int loadSCConcurrentEditorLicenses() {
		return loadFromFlex("Concurrent Structured Content Editors", IntTune.instance::countedConcurrentSCMEditorCheck, 491052421);
	}

	private int loadSCConcurrentReviewerLicenses() {
		return loadFromFlex("Concurrent Structured Content Reviewers", IntTune.instance::countedConcurrentSCMReviewerCheck,
				817194383);
	}


}
