/*
 * Keeps one registry for the whole process that maps upper-cased tag strings to error tags, each
 * holding a default message and a language tag used to find localized text in a message map. The
 * factory methods register a tag once and return the existing one on later calls, while lookup
 * creates a tag on the fly for an unknown string. Parameterized copies and language synonyms are
 * inner Synonym instances that wrap their defining tag. Equality and hashing go through root(), so
 * a copy compares equal to the tag it came from.
 */
package com.valvonex.wc.ejb;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.shared.util.vm.StackTools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.MessageFormat;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ErrorTag implements Serializable {
	private static final long serialVersionUID = -5072076186216006490L;
	private static final Logger log = LogMgr.getLogger(ErrorTag.class);
	/**
	 * XOR-ed with the root tag's hash, so a parameterized copy hashes the same as the tag it came
	 * from.
	 */
	private static final int HASH_ROOT = -1985090707;
	/**
	 * Keys are upper-cased, so "Foo" and "FOO" share one entry.
	 */
	private static final ConcurrentHashMap<String, ErrorTag> existingTags = new ConcurrentHashMap<>();
	private final String exTag;
	private final String defaultMessage;
	private final String langTag;
	private final ErrorTag languageSynonym;

	/**
	 * Passing exTag as langTag means the tag is its own language synonym, so nothing extra is
	 * registered.
	 */
	protected static ErrorTag makeErrorTag(String exTag, String defaultMessage) {
		return makeErrorTag(exTag, defaultMessage, exTag);
	}

	protected static ErrorTag makeErrorTag(String exTag, String defaultMessage, String langTag) {
		String key = exTag.toUpperCase();
		String langKey = langTag.toUpperCase();
		ErrorTag out = existingTags.get(key);

		// A second definition is logged with a trimmed stack, and the first registration is
		// returned; the new message and language tag are dropped.
		if (out != null) {
			log.log(Level.WARNING, " tried to double define" + exTag + ", will return other one. Call from: ", StackTools.trimStack(new Throwable()));
			return out;
		}
		existingTags.putIfAbsent(key, new ErrorTag(exTag, defaultMessage, langTag));
		out = existingTags.get(key);
		// When langTag differs from exTag, the synonym is also registered under the upper-cased
		// langTag, so isErrorTag and lookup accept the language tag and yield a tag equal to out.
		if(out!=out.getLanguageSynonym()){
			existingTags.put(langKey, out.getLanguageSynonym());
		}
		return out;
	}

	/**
	 * A null string maps to UNKNOWN_EXCEPTION, and an unknown string is registered with that
	 * string as its tag, message and language tag.
	 */
	static ErrorTag lookup(String stringTag) {
		log.log(Level.INFO, "using previous style exception construction for " + stringTag + " from ", StackTools.trimStack(new Throwable()));
		if (stringTag == null) {
			return GeneralErrorTags.UNKNOWN_EXCEPTION;
		}
		String key = stringTag.toUpperCase();
		ErrorTag out = existingTags.get(key);
		if (out == null) {
			existingTags.putIfAbsent(key, new ErrorTag(stringTag, stringTag, stringTag));
			out = existingTags.get(key);
		}
		return out;
	}

	public static boolean isErrorTag(String stringTag) {
		return existingTags.get(stringTag.toUpperCase()) != null;
	}

	/**
	 * Non-static, so root() and render can reach the enclosing tag through ErrorTag.this.
	 */
	private class Synonym extends ErrorTag {
		private static final long serialVersionUID = -4953410844006579364L;
		private transient Object[] params = null;
		private final Object[] stringParams;

		/**
		 * Used for language synonyms: it has no parameters, so render returns the enclosing tag's
		 * text unchanged.
		 */
		private Synonym(String exTag, String defaultMessage, String langTag) {
			super(exTag, defaultMessage, langTag);
			params = null;
			stringParams = null;
		}

		/**
		 * Passing false skips the creation log. A Serializable argument is kept, null becomes
		 * "'null'", and anything else becomes its toString; null params give empty arrays.
		 * Example: (42, null) gives params [42, "'null'"] and stringParams ["42", "'null'"].
		 */
		private Synonym(String exTag, String defaultMessage, String langTag, Object... params) {
			super(exTag, defaultMessage, langTag, false);
			this.params = new Object[params == null ? 0 : params.length];
			stringParams = new Object[this.params.length];
			for (int i = 0; i < this.params.length; i++) {
				Object o = params[i];
				if (o instanceof Serializable) {
					this.params[i] = o;
				} else if (o == null) {
					this.params[i] = "'null'";
				} else {
					this.params[i] = o.toString();
				}
				stringParams[i] = this.params[i].toString();
			}
		}

		/**
		 * params is transient, so it is written as a separately serialized byte block preceded by
		 * its length; readObject must read the block back in the same order.
		 */
		private void writeObject(ObjectOutputStream oos) throws IOException {
			oos.defaultWriteObject();

			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bout);
			out.writeObject(params);
			out.close();
			byte[] bar = bout.toByteArray();

			oos.writeInt(bar.length);
			oos.write(bar);
		}

		/**
		 * If the nested block names a class the reader cannot load, the string forms saved at
		 * construction take its place.
		 */
		private void readObject(ObjectInputStream ois) throws ClassNotFoundException, IOException {
			ois.defaultReadObject();

			int length = ois.readInt();
			byte[] bar = new byte[length];
			ois.readFully(bar);

			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bar));
			try {
				params = (Object[]) in.readObject();
			} catch (ClassNotFoundException e) {
				log.log(Level.WARNING, "Failed to deserialize params, will replace with stringParams", e);
				params = stringParams;
				return;
			} finally {
				in.close();
			}
		}

		@Override
		public ErrorTag root() {
			return ErrorTag.this;
		}

		@Override
		public String render(Map<String, String> messagemap) {
			String msg = ErrorTag.this.render(messagemap);
			if (params != null && params.length > 0) {
				// Single quotes are doubled so apostrophes survive MessageFormat: "Can't open {0}"
				// with ["a.txt"] gives "Can't open a.txt".
				return MessageFormat.format(msg.replaceAll("'", "''"), params);
			} else {
				return msg;
			}
		}

		@Override
		public Object[] getParameters() {
			return params;
		}
	}

	/**
	 * Calling it always throws, so every instance must be built through the private constructors.
	 */
	protected ErrorTag() {
		throw new UnsupportedOperationException("This consturctor should never be invoked");
	}

	private ErrorTag(String exTag, String defaultMessage, String langTag) {
		this(exTag, defaultMessage, langTag, true);
	}

	/**
	 * Each of the three strings is checked with StringUtils.checkForValue; on failure an
	 * IllegalArgumentException is logged and thrown.
	 */
	private ErrorTag(String exTag, String defaultMessage, String langTag, boolean logCreate) {
		if (!StringUtils.checkForValue(exTag)) {
			IllegalArgumentException toThrow = new IllegalArgumentException("exTag cannot be null or emtpy");
			log.log(Level.SEVERE, "will throw", toThrow);
			throw toThrow;
		}
		if (!StringUtils.checkForValue(defaultMessage)) {
			IllegalArgumentException toThrow = new IllegalArgumentException("defaultMessage cannot be null or emtpy");
			log.log(Level.SEVERE, "will throw", toThrow);
			throw toThrow;
		}
		if (!StringUtils.checkForValue(langTag)) {
			IllegalArgumentException toThrow = new IllegalArgumentException("langTag cannot be null or emtpy");
			log.log(Level.SEVERE, "will throw", toThrow);
			throw toThrow;
		}
		this.exTag = exTag;
		this.defaultMessage = defaultMessage;
		this.langTag = langTag;
		if (logCreate)
			log.log(Level.INFO, "ExceptionTag {0} initilized with default message ''{1}'' and langtag: {2}", new Object[] { exTag, defaultMessage, langTag });
		// When both tags are equal, the tag is its own synonym; otherwise a Synonym named after
		// langTag is built, whose root is this tag.
		if (exTag.equals(langTag)) {
			languageSynonym = this;
		} else {
			languageSynonym = new Synonym(this.langTag, this.defaultMessage, this.langTag);
		}
	}

	/**
	 * Each call builds a new copy that is not registered but still equals this tag.
	 */
	public ErrorTag parameterize(Object... params) {
		return new Synonym(exTag, defaultMessage, langTag, params);
	}

	/**
	 * Falls back to the default message when the map is null or has no entry for the language tag.
	 */
	public String render(Map<String, String> messagemap) {
		String msg = null;
		if (messagemap != null) {
			msg = messagemap.get(getLanguageTag());
		}
		if (msg == null) {
			msg = defaultMessage;
		}
		return msg;
	}

	@Override
	public int hashCode() {
		return HASH_ROOT ^ root().exTag.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof ErrorTag))
			return false;
		ErrorTag other = (ErrorTag) obj;
		// Two tags are equal when their roots are the same object or when the roots' exTag strings
		// match exactly, case included.
		return root() == other.root() || root().exTag.equals(other.root().exTag);
	}

	/**
	 * This overload is chosen only when the argument's static type is Throwable. It compares
	 * against the tag of a WebCenterRemoteException; any other throwable gives false.
	 */
	public boolean equals(Throwable ex) {
		if (ex == null)
			return false;
		if (ex instanceof WebCenterRemoteException) {
			return equals(((WebCenterRemoteException) ex).getTag());
		} else {
			return false;
		}
	}

	@Deprecated
	public String getErrorCode() {
		return exTag;
	}
	
	private ErrorTag getLanguageSynonym(){
		return languageSynonym;
	}

	public String getLanguageTag() {
		return langTag;
	}

	public String getDefaultMessage() {
		return defaultMessage;
	}

	public ErrorTag root() {
		return this;
	}

	@Override
	public String toString() {
		// Uses render(null), so it always shows the default message, formatted for parameterized
		// copies.
		return "ErrorTag [" + exTag + ":" + langTag + "]: " + render(null);
	}

	/**
	 * Base tags return null rather than an empty array.
	 */
	public Object[] getParameters() {
		return null;
	}
}
