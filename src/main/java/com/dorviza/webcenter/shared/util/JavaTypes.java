package com.dorviza.webcenter.shared.util;

import com.dorviza.webcenter.log.LogMgr;

import java.lang.reflect.Constructor;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Utility that converts arbitrary values into boxed core Java types through each type's public
 * String constructor.
 */
public final class JavaTypes {
	private static final Logger log = LogMgr.getLogger(JavaTypes.class);
	
	public static final Class<Byte> BYTE = Byte.class;
	public static final Class<Short> SHORT = Short.class;
	public static final Class<Integer> INTEGER = Integer.class;
	public static final Class<Long> LONG = Long.class;
	public static final Class<Float> FLOAT = Float.class;
	public static final Class<Double> DOUBLE= Double.class;
	public static final Class<Boolean> BOOLEAN = Boolean.class;

	private static final Map<Class<?>, Constructor<?>> typeMap = new ConcurrentHashMap<Class<?>, Constructor<?>>();
	
	static {
		// Fills the constructor cache for the seven boxed types as soon as the class loads.
		for (Class<?> c : new Class[] {
			BYTE,
			SHORT,
			INTEGER,
			LONG,
			FLOAT,
			DOUBLE,
			BOOLEAN
		}) {
			getConstructor(c);
		}
	}

	/**
	 * Returns the cached String constructor for c and looks it up by reflection on first use. It
	 * never returns null: a type without a public String constructor gets logged and rejected with
	 * IllegalArgumentException.
	 */
	private static Constructor<?> getConstructor(Class<?> c) {
		// consume heavy cost only once
		Constructor<?> out = typeMap.get(c);
		if (out != null) return out;
		synchronized(typeMap) {
			// Checks the cache again under the lock, so two threads that both missed it do not
			// both store a constructor.
			out = typeMap.get(c);
			if (out != null) return out;
			try {
				typeMap.put(c, c.getConstructor(String.class));
				return typeMap.get(c);
			} catch (Exception e) {
				String message = "a public constructor that takes a string parameter is required for this call";
				log.logp(Level.SEVERE, null, "getValueOf", message, e);
				throw new IllegalArgumentException(message, e);
			}
		}
	}

	private JavaTypes() {
		// prevent Initialization of this class
	}

	/**
	 * Parse an object to the appropriate core Java type.
	 * If o is null, then null will be returned
	 * <p>
	 * Values that are not already of the requested type are
	 * converted through their trimmed string form
	 * using the type's String constructor.
	 * <p>
	 * The real purpose of this method is not to parse Strings
	 * into core types but to save you from casting and possible
	 * type conversions if the type you expect the value to be
	 * is a core Java type.
	 * @param <T> a core Java type
	 * @param o an instance of any type
	 * @param type a core Java type to parse o into
	 * @return the parsed value, or null if o is null or has an empty string form
	 * @see String#valueOf(Object)
	 */
	public static <T> T parse(Object o, Class<T> type) {
		if (type == null) throw new IllegalArgumentException("null is not allowed as type");
		if (o == null) return null;
		// A value that already has the requested type, or a subtype of it, is returned as is.
		if (type.isAssignableFrom(o.getClass())) {
			@SuppressWarnings("unchecked")
			T out = (T) o;
			return out;
		}
			
		// String targets get the plain toString form, which is neither trimmed nor lower-cased.
		if (type == String.class) {
			@SuppressWarnings("unchecked")
			T out = (T) o.toString();
			return out;
		}
		
		// Trimming makes padded input parse, e.g. " 42 " into Integer gives 42.
		String oString = o.toString().trim();
		// Blank or whitespace-only input counts as absent and yields null rather than a parse
		// error.
		if (oString.isEmpty()) return null;
		
		Constructor<?> constructor = getConstructor(type);
		if (constructor == null) throw new IllegalArgumentException(type.getName() + "does not define a static valueOf(String) method");
		
		// A constructor failure, such as "abc" into Integer, is rethrown wrapped in
		// IllegalArgumentException.
		try {
			@SuppressWarnings("unchecked")
			T out = (T) constructor.newInstance(oString);
			return out;
		} catch (Exception e) {
			log.logp(Level.SEVERE, null, "parse", "calling string constructor failed", e);
			throw new IllegalArgumentException(e);
		}
				
	}

	/**
	 * Parse an object to the appropriate core Java type.
	 * If o is null or parses to null, then the defaultt value 
	 * will be returned.
	 * @param <T> a core Java type
	 * @param o an instance of any type
	 * @param type a core Java type to parse o into
	 * @param defaultt a default value
	 * @return the parsed value or defaultt
	 */
	public static <T> T parse(Object o, Class<T> type, T defaultt) {
		return parse(o, type, defaultt, false);
	}
	
	/**
	 * With softfail true, conversion errors also fall back to defaultt; otherwise they propagate.
	 */
	public static <T> T parse(Object o, Class<T> type, T defaultt, boolean softfail) {
		try {
			T out = parse(o, type);
			if (out == null) return defaultt;
			return out; 
		} catch (IllegalArgumentException e) {
			if (softfail) return defaultt;
			throw e;
		}
	}
}
