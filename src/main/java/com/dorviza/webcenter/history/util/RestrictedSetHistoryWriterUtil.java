/*
 * Writes a restricted-set value into a history string. One attribute type ID has its value parsed
 * as a long and appended as a Timestamp; every other type is appended as its string form.
 */
package com.dorviza.webcenter.history.util;

import com.dorviza.webcenter.history.HistoryStringBuilder;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.RestrictedSetValue;

import java.sql.Timestamp;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RestrictedSetHistoryWriterUtil {
	static final Logger log = LogMgr.getLogger(RestrictedSetHistoryWriterUtil.class);

	private static RestrictedSetHistoryWriterUtil SINGLETON = null;

	/**
	 * Lazily creates the shared instance on first call.
	 */
	public static RestrictedSetHistoryWriterUtil get() {
		if (SINGLETON == null) {
			SINGLETON = new RestrictedSetHistoryWriterUtil();
		}
		return SINGLETON;
	}

	protected RestrictedSetHistoryWriterUtil() {

	}

	public void appendRestrictedSetValue(HistoryStringBuilder hsb, final RestrictedSetValue rsv,
			final String attributeTypeID) {
		// values of this attribute type are stored as epoch milliseconds
		if (Objects.equals("00001_0000000020", attributeTypeID)) {
			try {
				hsb.append(new Timestamp(Long.parseLong(rsv.getValueAsString())));
			} catch (NumberFormatException e) {
				log.log(Level.SEVERE, "RestrictedSetHistoryListener::appendRestrictedSetValue", e);
			}
		} else {
			hsb.append(rsv.getValueAsString());
		}
	}
}
