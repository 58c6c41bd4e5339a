/*
 * Converts Properties to and from UTF-8 bytes in the standard properties text format, with null
 * bytes standing for an empty set in both directions.
 */
package com.dorviza.wcr.sso.defaultimpl;

import com.dorviza.webcenter.log.LogMgr;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

class SSODefaultUtil {

	private final static Logger log = LogMgr.getLogger(SSODefaultUtil.class);
	
	/**
	 * A null blob gives empty Properties; a parse failure is logged and swallowed, keeping
	 * whatever was loaded before it.
	 */
	static Properties read(byte[] blob) {
		Properties props = new Properties();
		try {
			if (blob != null) {
				InputStreamReader fis = new InputStreamReader(new ByteArrayInputStream(blob), "UTF-8");
				props.load(fis);
			}
		} catch (Exception e) {
			log.log(Level.SEVERE, "error when parsing properties", e);
			// swallow exception
			// fall through
		}
		return props;
	}

	static byte[] write(Properties in) {
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		try {
			// Null or empty input writes nothing, so null is returned instead of an empty array.
			if (in != null && in.isEmpty() == false) {
				OutputStreamWriter fos = new OutputStreamWriter(bout, "UTF-8");
				in.store(fos, "gererated by " + SSODefaultUtil.class.getName());
				// Closing the writer flushes its buffered characters into bout; the size check
				// below depends on that.
				fos.close();
			}
		} catch (Exception e) {
			String msg = "error when writing properties";
			log.log(Level.SEVERE, msg, e);
			throw new RuntimeException(msg, e);
		}
		return bout.size() == 0 ? null : bout.toByteArray();
	}

}
