package com.dorviza.webcenter.shared.util;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.Encryption;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Sorted map that converts values to a requested core type on read. It also records which keys are
 * encrypted or decrypted when the map is copied with encrypt or decrypt.
 */
public class TypeAwareProperties extends TreeMap<String, Object> {
	private static final long serialVersionUID = 2654164098627998887L;
	
	private static final Logger log = LogMgr.getLogger(TypeAwareProperties.class);

	/**
	 * Returns null instead of throwing when conversion fails, because parse runs with softfail.
	 */
	private static <T> T processObject(Object o, Class<T> type) {
		if (o == null) return null;
		if (type.isAssignableFrom(o.getClass())) {
			@SuppressWarnings("unchecked")
			T out = (T) o;
			return out;
		}
		
		return JavaTypes.parse(o, type, null, true);
	}
	
	public TypeAwareProperties() {
		super();
	}
	
	/**
	 * Goes through putAll so that encryption markers come along when m is a TypeAwareProperties.
	 */
	public TypeAwareProperties(Map<? extends String, ? extends Object> m) {
		super();
		putAll(m);
	}
	
	/**
	 * Keeps m's ordering. TreeMap's SortedMap constructor does not call putAll, so the markers are
	 * copied here.
	 */
	public TypeAwareProperties(SortedMap<String, ? extends Object> m) {
		super(m);
		if (m instanceof TypeAwareProperties) {
			TypeAwareProperties t = (TypeAwareProperties) m;
			needEncryption.addAll(t.needEncryption);
		}
	}
	
	public <T> T get(String key, Class<T> type) {
		return processObject(super.get(key), type);
	}

	/**
	 * The key's encryption marker stays set after removal.
	 */
	public <T> T remove(String key, Class<T> type) {
		return processObject(super.remove(key), type);
	}
	
	public <T> T get(String key, Class<T> type, T defaultt) {
		T out = get(key, type);
		if (out == null) return defaultt;
		return out;
	}
	
	/**
	 * Values count as equal when they are equal, when one converts into the other's type and
	 * matches, or when their string forms match ignoring case. For example, Integer 5 equals
	 * String "5".
	 */
	@Override
	public boolean equals(Object o) {
		if (o == null) return false;
		if (o == this) return true;
		if (o instanceof Map<?, ?>) {
			@SuppressWarnings("unchecked")
			Map<String, Object> mo = (Map<String, Object>) o;
			if (size() != mo.size()) return false;
			
			Set<String> myKeySet = keySet();
			Set<String> moKeySet = mo.keySet();
			
			if (!myKeySet.equals(moKeySet)) return false;
			
			for (String key : myKeySet) {
				Object myVal = get(key);
				Object moVal = mo.get(key);
				if (myVal == null && moVal == null) continue;
				if (myVal == null || moVal == null) return false;
				
				// so at this point myVal is not null and moVal is not null
				if (myVal.equals(moVal)) continue;
				
				// so at this point myVal and moVal are two different objects
				// now try to process moVal into myVal's most similar type
				Object procMoVal = null;
				Class<?> myType = myVal.getClass();
				// Tries myVal's class and then its superclasses, stopping before Object, until a
				// conversion succeeds; for an Integer that means Integer, then Number.
				do {
					procMoVal = processObject(moVal, myType);
					myType = myType.getSuperclass();
				} while (procMoVal == null && myType != Object.class);
				
				// if myVal and the processed object are the same, then continue else test for string case can have null&notnull issues
				if (procMoVal != null && procMoVal.equals(myVal)) {
					continue;
				}
				
				// so at this point myVal and moVal are two different objects
				// and procMoVal does not equal myVal because its processed null or a value

				// now in the other direction
				Object procMyVal = null;
				Class<?> moType = moVal.getClass();
				do {
					procMyVal = processObject(myVal, moType);
					moType = moType.getSuperclass();
				} while (procMyVal == null && moType != Object.class);
				
				// if moVal and the processed object are the same, then continue else test for string case can have null&notnull issues
				if (procMyVal != null && procMyVal.equals(moVal)) {
					continue;
				}
				
				// so at this point myVal and moVal are two different objects
				// and procMyVal does not equal moVal because its processed null or a value

				if (processObject(myVal, String.class).equalsIgnoreCase(processObject(moVal, String.class))) continue;
				
				return false;
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Keys whose values are encrypted or decrypted on copy. A marker may name a key that is not in
	 * the map.
	 */
	private final TreeSet<String> needEncryption = new TreeSet<String>();
	
	public TypeAwareProperties encrypt(byte[] encryptionKey) {
		return encrypt(encryptionKey, new TypeAwareProperties());
	}
	
	/**
	 * Copies every entry into toLoad and encrypts the string form of marked keys. Markers carry
	 * over only when toLoad is a TypeAwareProperties.
	 */
	public <T extends Map<String, Object>> T encrypt(byte[] encryptionKey, T toLoad) {
		for (String key : keySet()) {
			if (needEncryption.contains(key))
				toLoad.put(key, encrypt(get(key, String.class), encryptionKey));
			else
				toLoad.put(key, get(key));
		}
		
		if (toLoad instanceof TypeAwareProperties) {
			TypeAwareProperties fullToLoad = (TypeAwareProperties) toLoad;
			fullToLoad.needEncryption.addAll(needEncryption);
		}
		
		return toLoad;
	}
	
	public TypeAwareProperties decrypt(byte[] encryptionKey) {
		return decrypt(encryptionKey, new TypeAwareProperties());
	}
	
	/**
	 * Mirror of encrypt: marked values are decrypted into toLoad and everything else is copied
	 * unchanged.
	 */
	public <T extends Map<String, Object>> T decrypt(byte[] encryptionKey, T toLoad) {
		for (String key : keySet()) {
			if (needEncryption.contains(key))
				toLoad.put(key, decrypt(get(key, String.class), encryptionKey));
			else
				toLoad.put(key, get(key));
		}
		
		if (toLoad instanceof TypeAwareProperties) {
			TypeAwareProperties fullToLoad = (TypeAwareProperties) toLoad;
			fullToLoad.needEncryption.addAll(needEncryption);
		}
		
		return toLoad;
	}
	
	/**
	 * Returns null after logging, so one failing value is stored as null instead of aborting the
	 * whole copy.
	 */
	private String encrypt(String data, byte[] encryptionKey) {
		try {
			return Encryption.encrypt(data, encryptionKey);
		} catch (Exception e) {
			log.logp(Level.SEVERE, null, "setPassword", "encryption problem", e);
			return null;
		}
	}
	
	private String decrypt(String data, byte[] encryptionKey) {
		try {
			return Encryption.decrypt(data, encryptionKey);
		} catch (Exception e) {
			log.logp(Level.SEVERE, null, "setPassword", "encryption problem", e);
			return null;
		}
	}

	@Override
	public void putAll(Map<? extends String, ? extends Object> map) {
		super.putAll(map);
		if (map instanceof TypeAwareProperties) {
			TypeAwareProperties t = (TypeAwareProperties) map;
			needEncryption.addAll(t.needEncryption);
		}
	}
	
	public void addEncryptionNeeded(String key) {
		needEncryption.add(key);
	}

	public boolean removeEncryptionNeeded(String key) {
		return needEncryption.remove(key);
	}
	
	/**
	 * Sets or clears the key's marker, whereas the inherited put leaves any existing marker as it
	 * is.
	 */
	public Object put(String key, Object value, boolean needEncryption) {
		Object out = super.put(key, value);
		if (needEncryption) {
			this.needEncryption.add(key);
		} else {
			this.needEncryption.remove(key);
		}
		return out;
	}

	/**
	 * Read-only view that also reflects markers added or removed later.
	 */
	public Set<String> getNeedEncryption() {
		return Collections.unmodifiableSet(needEncryption);
	}	
}
