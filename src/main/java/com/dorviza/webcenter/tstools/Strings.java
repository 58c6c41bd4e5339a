/*
 * Loads the display strings for test results from a properties file on the classpath, once, when
 * the class initializes, and serves them by enum key with positional placeholders filled in. The
 * static block reads the file and stores one entry per Key constant, using the constant's name as
 * the property key. get looks up that text and replaces each "$i" marker with the argument at
 * index i.
 */
package com.dorviza.webcenter.tstools;

import com.dorviza.webcenter.log.LogMgr;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class contains all descriptions and text strings for testing results. If new test descriptions are added the Keys enum must be modified and strings added to the property file.
 * 
 */
public class Strings {
	private static final Logger log = LogMgr.getLogger(Strings.class);

	/**
	 * The name has no leading slash, so getResourceAsStream resolves it inside this class's
	 * package.
	 */
	private static final String FILE = "strings.properties";

	// NOTE: Enum instance names are also strings properties. Property file must be edited simultaneously with the enum!
	public enum Key {
		// general
		ALL_install_drive, ALL_filestore_drive, ALL_error, ALL_failed, ALL_require_admin, ALL_require_login, ALL_require_task_management_license, UTIL_nodata, UTIL_unaccessible, UTIL_remain, UTIL_less, UTIL_more,

		// basic tools
		WCR121_TST_100_title, WCR121_TST_100_fail1, WCR121_TST_100_success,

		// Resource manager
		WCR141_TST_110_title, WCR141_TST_110_fail1, WCR141_TST_110_bad1, WCR141_TST_110_success,

		WCR141_TST_120_title, WCR141_TST_120_fail1, WCR141_TST_120_bad1, WCR141_TST_120_success,

		// DB connection
		WCR121_TST_200_title, WCR121_TST_200_fail1, WCR121_TST_200_fail2, WCR121_TST_200_success,

		// License check
		WCR121_TST_210_title, WCR121_TST_210_fail1, WCR121_TST_210_fail2, WCR121_TST_210_fail3, WCR121_TST_210_fail4, WCR141_TST_220_title, WCR141_TST_220_fail1, WCR141_TST_220_fail2, WCR141_TST_220_success, WCR121_TST_210_fail5, WCR121_TST_210_fail6, WCR121_TST_210_fail7, WCR121_TST_210_fail8, WCR121_TST_210_fail9, WCR121_TST_210_fail10, WCR121_TST_210_success, WCR121_TST_300_title, WCR121_TST_310_title,

		WCR121_TST_320_title, WCR121_TST_320_S3, WCR121_TST_320_fail1, WCR121_TST_320_success,

		// language check
		WCR121_TST_400_title, WCR121_TST_400_fail1, WCR121_TST_400_fail2, WCR121_TST_400_fail3, WCR121_TST_400_succes,

		// image cache
		WCR121_TST_500_title, WCR121_TST_500_fail1, WCR121_TST_500_fail2, WCR121_TST_500_success,

		// external tools check
		WCR121_TST_600_title, WCR121_TST_600_disabled, WCR121_TST_600_failed, WCR121_TST_600_zero, WCR121_TST_600_bad, WCR121_TST_600_success,

		// counted licenses
		WCR121_TST_700_title, WCR121_TST_700_succes1, WCR121_TST_700_succes2, WCR121_TST_700_fail1, WCR121_TST_700_bad1, WCR121_TST_700_counted_lics, WCR121_TST_700_counted_lic_error, WCR121_TST_700_users, WCR121_TST_700_counted_PCM_violation, WCR121_TST_700_number_PCM, WCR121_TST_700_wf_connections, WCR121_TST_700_lICMODOVERVIEW,

		// global variable check
		WCR14_TST_800_title, WCR14_TST_800_succes, WCR14_TST_800_failed1, WCR14_TST_800_failed2, WCR14_TST_800_failed3,

		// security
		WCR181_TST_900_title, WCR181_TST_900_succes, WCR181_TST_900_bad1, WCR181_TST_900_failed1, WCR181_TST_900_failed2,

		// license information
		WCR181_TST_1000_title, WCR181_TST_1000_success1, WCR181_TST_1000_success2, WCR181_TST_1000_failed1, WCR181_TST_1000_failed2,

		// WorkflowEngine timeout
		WCR14_WFEngineTS_project, WCR14_WFEngineTS_task, WCR14_WFEngineTS_task_id, WCR14_WFEngineTS_workflow, WCR14_WFEngineTS_workflow_id, WCR14_WFEngineTS_document, WCR14_WFEngineTS_document_version_id, WCR14_WFEngineTS_count, WCR14_WFEngineTS_deleted, WCR14_WFEngineTS_problems, WCR14_WFEngineTS_wf_problems, WCR14_WFEngineTS_task_problems, WCR14_WFEngineTS_100_title, WCR14_WFEngineTS_100_bad, WCR14_WFEngineTS_110_title, WCR14_WFEngineTS_110_bad, WCR14_WFEngineTS_120_title, WCR14_WFEngineTS_120_bad, WCR14_WFEngineTS_200_title, WCR14_WFEngineTS_200_bad, WCR14_WFEngineTS_210_title, WCR14_WFEngineTS_210_bad, WCR14_WFEngineTS_220_title, WCR14_WFEngineTS_220_bad, WCR141_WFEngineTS_230_title, WCR141_WFEngineTS_230_bad, WCR14_WFEngineTS_300_title, WCR14_WFEngineTS_300_bad, WCR14_WFEngineTS_310_title, WCR14_WFEngineTS_310_bad, WCR14_WFEngineTS_400_title, WCR14_WFEngineTS_400_bad, WCR14_WFEngineTS_410_title, WCR14_WFEngineTS_410_bad, WCR18_WFEngineTS_411_title, WCR18_WFEngineTS_411_bad, WCR181_WFEngineTS_415_title, WCR181_WFEngineTS_415_bad, WCR14_WFEngineTS_420_title, WCR14_WFEngineTS_420_bad, WCR14_WFEngineTS_500_title, WCR14_WFEngineTS_500_bad,

		// permed proc. limit
		WCR2111_TST_710_title, WCR2111_TST_710_skip, WCR2111_TST_710_success, WCR2111_TST_710_failed1, WCR2111_TST_710_bad1
	}

	/**
	 * Written only by the static block and read afterwards. Each Key maps to its property text, or
	 * to "" when the property is missing. If reading the file fails, the exception is logged and
	 * the map stays empty, so get returns null for every key when called without inserts.
	 */
	private static final Map<Key, String> stringMap = new HashMap<>();
	static {
		try {
			Properties p = new Properties();
			try (InputStream in = Strings.class.getResourceAsStream(FILE)) {
				p.load(in);
			}

			// Iterating the enum rather than the properties means unknown properties are ignored
			// and every constant gets an entry.
			for (Key k : Key.values()) {
				stringMap.put(k, p.getProperty(k.toString(), ""));
			}
		} catch (Exception e) {
			log.log(Level.SEVERE, "Failed to load TSTool strings!", e);
		}
	}

	/**
	 * Example: stored text "Found $0 of $1" with get(key, 3, 5) returns "Found 3 of 5"; markers
	 * with no matching argument stay as they are.
	 */
	public static String get(Key key, Object... insert) {
		String out = stringMap.get(key);
		// Indices are replaced from highest to lowest so that "$10" is handled before "$1". In the
		// other order, with eleven inserts, "$10" would become the text of insert 1 followed by
		// "0".
		for (int i = insert.length - 1; i >= 0; i--) {
			out = out.replace("$" + i, insert[i].toString());
		}
		return out;
	}
}
