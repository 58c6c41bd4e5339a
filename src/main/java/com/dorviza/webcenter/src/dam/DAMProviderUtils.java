/*
 * Loads Velocity templates from class resources into an in-memory string repository and merges
 * them with values taken from Properties. It also converts Properties to and from UTF-8 byte
 * arrays for storage. getTemplateXHTML resolves names through the engine, which finds the
 * templates that addTemplate put in the repository under their keys.
 */
package com.dorviza.webcenter.src.dam;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.VelocityUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.IOUtils;
import org.apache.velocity.VelocityContext;

public class DAMProviderUtils {

	private final static Logger log = LogMgr.getLogger(DAMProviderUtils.class);

	public final static String UTF8 = "UTF-8";

	private VelocityUtil velocity = null;

	public DAMProviderUtils() {
		velocity = new VelocityUtil();
	}

	public void addTemplate( String key, String templateName, Class<?> callerClass ) {

		// Resolved relative to the caller's class, so a name without a leading slash is looked up
		// in that class's package.
		InputStream configInStream = callerClass.getResourceAsStream( templateName );
		String configTemplateString;
		try {
			try {
				configTemplateString = IOUtils.toString( configInStream, UTF8 );
			} finally {
				configInStream.close();
			}
		} catch (IOException e) {
			log.log(Level.SEVERE, "should not occur", e);
			throw new RuntimeException( e );
		}

		velocity.repository().putStringResource( key, configTemplateString );
	}

	public String getTemplateXHTML( String templateName, Properties data ) throws Exception {

		VelocityContext vc = new VelocityContext();

		if ( data == null ) {
			data = new Properties();
		}

		// Every key and value must be a String; anything else fails the cast with a
		// ClassCastException.
		for ( Map.Entry<?, ?> entry : data.entrySet() ) {
			String key = (String) entry.getKey();
			String value = (String) entry.getValue();
			vc.put( key, value );
		}

		return velocity.templateMerge( velocity.engine().getTemplate( templateName ), vc );
	}

	public static Properties readData( byte[] blob ) {
		Properties props = new Properties();
		if ( blob != null ) {
			try {
				props.load( new InputStreamReader( new ByteArrayInputStream( blob ), UTF8 ) );
			} catch (Exception e ) {
				// A malformed blob is logged, not thrown, and the returned Properties may hold
				// entries loaded before the error.
				log.log(Level.SEVERE, "error when parsing properties", e);
			}
		}

		return props;
	}

	public static byte[] writeData( Properties in ) {
		ByteArrayOutputStream bout = new ByteArrayOutputStream();

		if ( in != null && !in.isEmpty() ) {
			try {
				OutputStreamWriter writer = new OutputStreamWriter( bout, UTF8 );
				in.store( writer, "gererated by " + DAMProviderUtils.class.getName() );
				writer.close();
			} catch ( Exception e ) {
				String msg = "error when writing properties";
				log.log(Level.SEVERE, msg, e);
				throw new RuntimeException( msg, e );
			}
		}

		// Null or empty input gives null, not an empty array; readData turns null back into an
		// empty Properties, so the pair round-trips the empty case.
		return bout.size() == 0 ? null : bout.toByteArray();

	}

}
