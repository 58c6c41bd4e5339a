/*
 * Authenticates users and reads their attributes from an LDAP directory through JNDI, using
 * settings read once in the constructor. Each public operation first binds as the configured
 * service account (userdn and password). Searches cover the subtree under the dc part of that
 * account's DN and look for an entry that has a cn and a matching login attribute. ldapConnection
 * then binds again as the found entry with the caller's password, and takes a successful bind as
 * proof that the password is right.
 */
package com.dorviza.wcr.sso.defaultimpl;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.exceptions.LDAPConnectionException;
import com.dorviza.webcenter.log.LogMgr;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.unboundid.ldap.sdk.Filter;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.CompositeName;
import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

import org.apache.commons.configuration.PropertiesConfiguration;

class LDAPUserAuthentication {
	private final static Logger log = LogMgr.getLogger(LDAPUserAuthentication.class);

	public static final String LOOKUP_TITLE = "lookup.title";

	public static final String LOOKUP_MOBILENUMBER = "lookup.mobilenumber";

	public static final String LOOKUP_PHONENUMBER = "lookup.phonenumber";

	public static final String LOOKUP_MAILID = "lookup.mailid";

	public static final String LOOKUP_LASTNAME = "lookup.lastname";

	public static final String LOOKUP_FIRSTNAME = "lookup.firstname";
	public static final String LOOKUP_USERINITIALS = "lookup.userinitials";
	public static final String SSL_PORT_KEY = "ssl.port";

	private static final String CONTEXT_REFERRAL = "context.referral";

	private static final String CONTEXT_SECURITYPROTOCOL = "context.securityprotocol";

	private static final String CONTEXT_SECURITYAUTHENTICATION_SECURE = "context.securityauthentication.secure";

	/**
	 * Attribute names used when the matching lookup key is absent; because these statics are not
	 * final, changing one affects only instances built afterwards.
	 */
	public static String DEFAULT_USER_INITIALS = "sAMAccountName";
	public static String DEFAULT_FIRST_NAME = "givenName";
	public static String DEFAULT_LAST_NAME = "sn";
	public static String DEFAULT_MAIL_ID = "mail";
	public static String DEFAULT_PHONE_NUMBER = "telephoneNumber";
	public static String DEFAULT_MOBILE_NUMBER = "mobile";
	public static String DEFAULT_TITLE = "title";
	private static String DEFAULT_SSL_PORT = "636";
	/**
	 * With this default the connection is plain ldap unless the ssl key is exactly "1".
	 */
	private static String DEFAULT_SSL = "0";
	private static String DEFAULT_CONTEXT_SECURITYAUTHENTICATION_SECURE = "simple";
	private static String DEFAULT_CONTEXT_SECURITYPROTOCOL = "ssl";
	private static String DEFAULT_CONTEXT_REFERRAL = "follow";
		
	private final String server;
	private final String userdn;
	private final String password;
	/**
	 * Holds only the DC components of userdn; it is the base of every search and the suffix
	 * appended to a found entry's relative name.
	 */
	private final String domain;	// need this component of userdn
	private final boolean secureConn;
	/**
	 * Attribute names resolved from the lookup keys; USER_INITIALS is the attribute that every
	 * search matches the login name against.
	 */
	public final String USER_INITIALS;
    public final String FIRST_NAME;
    public final String LAST_NAME;
    public final String MAIL_ID;
    public final String PHONE_NUMBER;
    public final String MOBILE_NUMBER;
    public final String TITLE;
    public final String SSL_PORT;
	public final String contextAuth;
	public final String contextProtocol; 
	public final String contextReferral;
	

	public LDAPUserAuthentication(PropertiesConfiguration props) throws LDAPConnectionException {
		
		
		// Construction stops with an invalid-parameter error when StringUtils.checkForValue
		// rejects the server, userdn or password, in that order.
		this.server = props.getString("server");
		if (StringUtils.checkForValue(this.server) == false) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "server required");
		}
		this.userdn = props.getString("userdn");
		if (StringUtils.checkForValue(this.userdn) == false) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "domain user required");
		}
		this.password = props.getString("password");
		if (StringUtils.checkForValue(this.password) == false) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "password required");
		}
		this.domain = getDomain(userdn);	// look for any 'dc' component in full name 
		this.USER_INITIALS = props.getString(LOOKUP_USERINITIALS, DEFAULT_USER_INITIALS);
		this.FIRST_NAME = props.getString(LOOKUP_FIRSTNAME, DEFAULT_FIRST_NAME);
		this.LAST_NAME = props.getString(LOOKUP_LASTNAME, DEFAULT_LAST_NAME);
		this.MAIL_ID = props.getString(LOOKUP_MAILID, DEFAULT_MAIL_ID);
		this.PHONE_NUMBER = props.getString(LOOKUP_PHONENUMBER, DEFAULT_PHONE_NUMBER);
		this.MOBILE_NUMBER = props.getString(LOOKUP_MOBILENUMBER, DEFAULT_MOBILE_NUMBER);
		this.TITLE = props.getString(LOOKUP_TITLE, DEFAULT_TITLE);
		this.SSL_PORT = props.getString(SSL_PORT_KEY, DEFAULT_SSL_PORT);
		String ssl = props.getString("ssl", DEFAULT_SSL);
		// Only the exact string "1" enables ldaps; "true", "yes" or the default "0" all give a
		// plain connection.
		if (ssl != null && ssl.equals("1")) {
			secureConn = true;
			log.info("LDAP over secure connection");
		} else {
			secureConn = false;
			log.info("LDAP over standard connection");
		}
		this.contextAuth = props.getString(CONTEXT_SECURITYAUTHENTICATION_SECURE, DEFAULT_CONTEXT_SECURITYAUTHENTICATION_SECURE);
		this.contextProtocol = props.getString(CONTEXT_SECURITYPROTOCOL, DEFAULT_CONTEXT_SECURITYPROTOCOL);
		this.contextReferral = props.getString(CONTEXT_REFERRAL, DEFAULT_CONTEXT_REFERRAL);
	}
	
	/**
	 * Resolves a host name to its textual IP address, and a failed lookup surfaces as
	 * UnknownHostException.
	 */
	private static String getIP(String server) throws UnknownHostException {
		return InetAddress.getByName(server).getHostAddress();
	}


	/*
	 * Use a fully qualified user name - userdn - to extract the matching domain used during
	 * searches  e.g. dc=example,dc=com  (not CN=xxx,DC=example...)
	 * Parse for all 'dc' entries in given user name
	 */
	private static String getDomain(String uname) {
		// e.g. CN=admin,OU=Users,DC=example,DC=com
		String[] comp = uname.split(",");
		// Tracing CN=admin,OU=Users,DC=example,DC=com: only indexes 2 and 3 match, and index 2
		// gets a comma because it is not the last component, giving DC=example,DC=com. A userdn
		// with no dc part yields an empty string.
		StringBuilder sb = new StringBuilder();
		if (comp.length > 0) {
			for (int i=0; i<comp.length; i++) {
				// The match ignores case and leading spaces, but the component is appended
				// untrimmed, so spaces after commas in userdn stay in the result.
				if (comp[i].toLowerCase().trim().startsWith("dc")) {
					sb.append(comp[i]);
					if (i < comp.length - 1) sb.append(",");
				}
			}
		}
		return sb.toString();
	}
	
	
	private String getLDAPSserver(String serverString) throws UnknownHostException {
		String server = serverString;
		String port = null;

		// does serverString include a port?
		int colonIndex = serverString.lastIndexOf(':');
		// A colon as the last character does not count as a port, so "host:" keeps its colon in
		// the host part.
		boolean hasPort = colonIndex != -1 && colonIndex < serverString.length() - 1;
		// if secure default to the configured SSL port
		if (secureConn) {
			port = SSL_PORT;
		}
		if (hasPort) {
			server = serverString.substring(0, colonIndex);
			port = serverString.substring(colonIndex + 1);
		}
		// if secure need IP address
		if (secureConn) {
			// Secure URLs use the resolved IP, so the host is looked up on every call.
			server = getIP(server);
		}
		if (secureConn) {
			return "ldaps://" + server + ":" + port;
		} else if (port != null) {
			return "ldap://" + server + ":" + port;
		} else {
			// A plain URL without a port leaves the port choice to the JNDI provider's default.
			return "ldap://" + server;
		}
	}

	/**
	 * Builds the bind environment for the given user. The returned table is mutable, and
	 * pwdAuthenticate later overwrites its principal and credentials in place.
	 */
	private Hashtable<String, String> ldapEnvironment(String server, String user, String password) throws NamingException, UnknownHostException {
		log.info("ldapEnvironment: server = " + server);
		log.info("ldapEnvironment: user = " + user);
		log.info("ldapEnvironment: password length = " + (password != null ? "" + password.length() : "null"));
		// getLDAPSserver runs twice, once for logging and once for the URL, so a secure setup
		// resolves the host twice.
		log.info("ldapEnvironment: server normalized = " + getLDAPSserver(server));
		Hashtable<String, String> env = new Hashtable<String, String>();
		env.put("java.naming.factory.initial", "com.sun.jndi.ldap.LdapCtxFactory");
		env.put("java.naming.provider.url", getLDAPSserver(server));
		// Both branches use contextAuth; only the secure branch also sets the security protocol
		// (default ssl).
		if (secureConn) {
			env.put("java.naming.security.authentication", contextAuth);
			env.put("java.naming.security.protocol", contextProtocol);
		} else {
			env.put("java.naming.security.authentication", contextAuth);
		}
		env.put("java.naming.security.principal", user);
		// A null password is stored as an empty string because Hashtable rejects null values.
		env.put("java.naming.security.credentials", password == null ? "" : password);
		env.put("java.naming.referral", contextReferral);
		return env;
	}
	
	/**
	 * Constructing InitialDirContext contacts the server, so bad credentials or an unreachable
	 * host fail here with a NamingException.
	 */
	private DirContext ldapContext(String server, String user, String password) throws NamingException, UnknownHostException {
		DirContext dir = null;
		Hashtable<String, String> env = ldapEnvironment(server, user, password);
		dir = new InitialDirContext(env);
		return dir;
	}
	

	/*
	 * Confirm a username and password agree
	 */
	public boolean ldapConnection(String username, String password) {
		// Binds as the configured service account, not as the user; this.password belongs to that
		// account, while the password parameter is used only later by pwdAuthenticate.
		DirContext dir = null;
		boolean flag = false;
		try {
			Hashtable<String, String> env = ldapEnvironment(server, userdn, this.password);
			dir = new InitialDirContext(env);
			flag = isAuthenticated(dir, username, password, env);
		} catch (Exception e) {
			log.log(Level.SEVERE, "exception", e);
			// fall through
		} finally {
			// Closes only the service-account context; pwdAuthenticate closes its own.
			try {
				if (dir != null)
					dir.close();
			} catch (NamingException ne) {
				log.log(Level.WARNING, "exception on close", ne);
			}
		}
		return flag;
	}
	
	/**
	 * Copies every attribute of a result into a list in enumeration order; null attributes give an
	 * empty list.
	 */
	private static ArrayList<Attribute>formatAttributes(Attributes attrs) throws NamingException {
		ArrayList<Attribute> userDetails = new ArrayList<Attribute>();
		if (attrs != null) {
			NamingEnumeration<? extends Attribute> attributeEnum = attrs.getAll();
			while (attributeEnum.hasMore()) {
				Attribute attrib = attributeEnum.next();
				userDetails.add(attrib);
			}
		}
		return userDetails;
	}

	// query for user and attempt authentication
	private boolean isAuthenticated(DirContext dir, String uid, String pwd, Hashtable<String, String> env) throws Exception {
		boolean authenticated = false;
		SearchControls ctls = new SearchControls();
		ctls.setSearchScope(SearchControls.SUBTREE_SCOPE);
		// Builds the filter text with the UnboundID SDK; with the default attribute and uid jdoe
		// it reads (&(cn=*)(sAMAccountName=jdoe)).
		String filter = Filter.createANDFilter(Filter.createPresenceFilter("cn"),
				Filter.createEqualityFilter(USER_INITIALS, uid)).toString();
		try {
			// Searches under the dc suffix of userdn, so entries outside that suffix are never
			// found.
			NamingEnumeration<SearchResult> answer = dir.search(new CompositeName().add(domain), filter, ctls);
			try {
			// Only the first match is tried and any others are ignored; when nothing matches, the
			// result stays false.
			if (answer.hasMore()) {
				SearchResult sr = answer.next();
				// getName is relative to the search base, e.g. CN=Jane,OU=Users. pwdAuthenticate
				// appends domain to it to form the full DN to bind as.
				String cnameresult = sr.getName();
				Name cname = new CompositeName(cnameresult);
				String userlocation = cname.get(0);
				if (userlocation != null) {
					authenticated = pwdAuthenticate(pwd, userlocation, env);
				}
			}
			} finally {
				answer.close();
			}
		} catch (Exception e) {
			log.log(Level.WARNING, "exception during auth", e);
			// fall through
		}
		return authenticated;
	}

	// password check
	private boolean pwdAuthenticate(String pwd, String location, Hashtable<String, String> env) {
		boolean authenticated = false;
		// A null or empty password is refused before any bind, because servers may accept a simple
		// bind with a DN and an empty password as an unauthenticated bind.
		if (pwd != null && pwd.length() > 0) {
			DirContext dir = null;
			try {
				// Changes the caller's env in place, replacing the service-account principal and
				// credentials with the user's.
				env.put(Context.SECURITY_PRINCIPAL, location + "," + domain);
				env.put(Context.SECURITY_CREDENTIALS, pwd);
				dir = new InitialDirContext(env);
				// Reaching this line means the user bind succeeded; the context exists only as
				// that proof and is closed at once.
				authenticated = true;
			} catch (Exception ex) {
				log.log(Level.SEVERE, "exception during password check", ex);
				// fall through
			} finally {
				try {
					if (dir != null)
						dir.close();
				} catch (NamingException ne) {
					log.log(Level.SEVERE, "exception upon close", ne);
				}
			}
		}
		return authenticated;
	}
	
	/*
	 * Lookup connection; - does not query for existence of a particular user name. just validity of connection;
	 */
	public boolean testConnection() throws UnknownHostException, NamingException {
		// Only opens and closes a service-account bind; unlike ldapConnection, it logs failures
		// and rethrows them instead of returning false.
		boolean connectionOk = false;
		DirContext dir = null;
		try {
			dir = ldapContext(server, userdn, password);
			// A constructor never yields null, so the result is true whenever the bind succeeds.
			if (dir != null)
				connectionOk = true;
		} catch (UnknownHostException e) {
            log.log(Level.WARNING, "UnknownHostException", e);
			throw e;
		} catch (NamingException e) {
            log.log(Level.WARNING, "NamingException", e);
			throw e;
		} finally {
			if (dir != null) {
				try {
					dir.close();
				} catch (NamingException e) {
					// pass on close failures 
					log.log(Level.WARNING, "Close failed", e);
					// Close failures are rethrown as well, so even after a successful bind this
					// method can end in a NamingException.
					throw e;
				}
			}
		}
		return connectionOk;
	}
	
	/**
	 * Returns the requested attributes of the first matching entry, or an empty list when no entry
	 * matches; attributes the entry lacks do not appear.
	 */
	public ArrayList<Attribute> searchUserDetailsAD(String username) throws NamingException, UnknownHostException {
        ArrayList<Attribute> userDetails = new ArrayList<Attribute>();
        String[] attributes = { USER_INITIALS, FIRST_NAME, LAST_NAME, MAIL_ID, PHONE_NUMBER, MOBILE_NUMBER, TITLE };
		DirContext dir = null;
        // The bind happens outside the try, so a connection failure propagates directly with no
        // context to close.
        dir = ldapContext(server, userdn, password);
        try {
			// Create the search controls         
	        SearchControls ctls = new SearchControls();
	        //Specify the attributes to return
	        ctls.setReturningAttributes(attributes);
	        ctls.setSearchScope(SearchControls.SUBTREE_SCOPE);
	        // escape the user name so it cannot alter the filter
	        String filter = "(&(cn=*)(" + USER_INITIALS + "=" + Filter.encodeValue(String.valueOf(username)) + "))";
	        SearchResult sr = null;
            NamingEnumeration<SearchResult> answer = dir.search(new CompositeName().add(domain), filter, ctls);
	        try {
	        if (answer.hasMore()) {
	            sr = answer.next();
	            userDetails = formatAttributes(sr.getAttributes());
	        }
	        } finally {
	            answer.close();
	        }
		} finally {
			if (dir != null) {
				try {
					dir.close();
				} catch (NamingException e) {
					// Close failures are only logged here, unlike in testConnection.
					log.log(Level.WARNING, "Close failed", e);
				}
			}
		}
		return userDetails;
	}

	/*
	 * Search for user with LDAP query
	 */
	public boolean lookupUserAD(String uid) throws LDAPConnectionException {
		// Returns true when at least one entry matches; only USER_INITIALS is requested because no
		// attribute values are read.
		boolean flag = false;
        String[] attributes = { USER_INITIALS };
        SearchControls ctls = new SearchControls();
        ctls.setReturningAttributes(attributes);
        ctls.setSearchScope(SearchControls.SUBTREE_SCOPE);
        // escape the user id so it cannot alter the filter
        String filter = "(&(cn=*)(" + USER_INITIALS + "=" + Filter.encodeValue(String.valueOf(uid)) + "))";
        DirContext dir = null;
		try {
	        dir = ldapContext(server, userdn, password);
            NamingEnumeration<SearchResult> answer = dir.search(new CompositeName().add(domain), filter, ctls);
	        try {
	        if (answer.hasMore()) {
	        	flag = true;
	        }
	        } finally {
	            answer.close();
	        }
		} catch (Exception ex) {
	        log.log(Level.SEVERE, "lookup failed", ex);
			// Every failure becomes an LDAPConnectionException, so false means the search ran and
			// found no one.
			throw new LDAPConnectionException("LDAP connection failed: " + ex.getMessage(), ex);
		} finally {
			if (dir != null) {
				try {
					dir.close();
				} catch (NamingException e) {
					log.log(Level.WARNING, "Close failed", e);
				}
			}
		}
		return flag;
	}

}
