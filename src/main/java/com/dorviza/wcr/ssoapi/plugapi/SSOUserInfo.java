package com.dorviza.wcr.ssoapi.plugapi;

import com.dorviza.webcenter.log.LogMgr;

import java.io.Serializable;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * serializable user information
 */
public class SSOUserInfo implements Serializable {

    private static final Logger log = LogMgr.getLogger(SSOUserInfo.class);
    
	/**
	 * Kept fixed so serialized instances stay readable across builds.
	 */
	private static final long serialVersionUID = -3835115922402849227L;

	/**
	 * JSON keys written by toJSON; note the mixed case of "eMail", which JSON readers must match
	 * exactly.
	 */
	public static final String EMAIL = "eMail";
	public static final String FIRST_NAME = "firstName";
	public static final String LAST_NAME = "lastName";
	public static final String USER_NAME = "userName";
	public static final String PHONE_NUMBER = "phoneNumber";
	public static final String MOBILE_NUMBER = "mobileNumber";
	public static final String TITLE = "title";
	public static final String EXTRA = "extra";

	public final String eMail;
	public final String firstName;
	public final String lastName;
	public final String userName;
	public final String phoneNumber;
	public final String mobileNumber;
	public final String title;

	/**
	 * json serialized as string
	 */
	public final String extra;

	/**
	 * convenience constructor. "glues" user together
	 *
	 * @param user
	 *            the user
	 */
	public SSOUserInfo(SSOUser user) {
		// Throws NullPointerException on a null user; the user's function becomes title.
		this(user.getEmail(), user.getFirstName(), user.getLastName(), user.getName(), user.getPhoneNumber(),
				user.getMobileNumber(), user.getFunction());
	}

	/**
	 * glues with running the default constructor not providing any extra data
	 * 
	 * @param eMail
	 * @param firstName
	 * @param lastName
	 * @param userName
	 * @param phoneNumber
	 * @param mobileNumber
	 * @param title
	 * @see #SSOUserInfo(String, String, String, String, String, String, String,
	 *      JSONObject)
	 */
	public SSOUserInfo(String eMail, String firstName, String lastName, String userName, String phoneNumber,
			String mobileNumber, String title) {
		this(eMail, firstName, lastName, userName, phoneNumber, mobileNumber, title, null);
	}

	/**
	 * @param eMail
	 * @param firstName
	 * @param lastName
	 * @param userName
	 * @param phoneNumber
	 * @param mobileNumber
	 * @param title
	 * @param extra
	 *            possibly <code>null</code>, never mutate as it may be a hard
	 *            reference
	 */
	public SSOUserInfo(String eMail, String firstName, String lastName, String userName, String phoneNumber,
			String mobileNumber, String title, JSONObject extra) {

		this.eMail = eMail;
		this.firstName = firstName;
		this.lastName = lastName;
		this.userName = userName;
		this.phoneNumber = phoneNumber;
		this.mobileNumber = mobileNumber;
		this.title = title;
		// Kept as a string so the class stays serializable (JSONObject is not) and later changes
		// to the passed object do not show here.
		this.extra = extra == null ? null : extra.toString(); // causes clone
	}

	public JSONObject toJSON() throws JSONException {
		final JSONObject out = new JSONObject();
		try {
			out.put(EMAIL, this.eMail);
			out.put(FIRST_NAME, this.firstName);
			out.put(LAST_NAME, this.lastName);
			out.put(USER_NAME, this.userName);
			out.put(PHONE_NUMBER, this.phoneNumber);
			out.put(MOBILE_NUMBER, this.mobileNumber);
			out.put(TITLE, this.title);
			// Re-parsed on every call, so each result gets its own copy. org.json drops keys put
			// with null, so null fields are absent from the output.
			out.put(EXTRA, this.extra == null ? null : new JSONObject(this.extra));

			return out;
		} catch (JSONException e) {
			log.log(Level.SEVERE,"issue when serializing to json" , e);
			throw e;
		}
	}

	@Override
	public String toString() {
		try {
			// Indented by two spaces; never throws, any failure becomes the returned text.
			return this.toJSON().toString(2);
		} catch (Exception e) {
			return "Failed to serialize: " + e.toString();
		}
	}

}
