/*
 * Stateless remote EJB that serves the smart name dictionary. One call returns the smart names of
 * a single section, picked by a case-insensitive name match. The other call lists every section as
 * a pair of name and language tag. Both calls reject a blank identity and authenticate the token
 * through AccessControlMgr before reading anything. Only the per-section call sets up the
 * WebCenter context, because each section resolves its names against it, and that call releases
 * connections in a finally block.
 */
package com.dorviza.wcr.smartname;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.smartnames.SmartName;
import com.dorviza.webcenter.smartnames.SmartNameDictionary;
import com.dorviza.webcenter.smartnames.SmartNameDictionary.Section;
import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.InvalidIdentityRemoteException;
import com.valvonex.wc.ejb.InvalidRemoteParameterException;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import jakarta.annotation.PostConstruct;
import jakarta.ejb.CreateException;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

@Stateless(mappedName = "webcenter/ejb/SmartNameDictionaryService")
@LocalBean
@Remote(SmartNameDictionaryService.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class SmartNameDictionaryServiceBean implements
		SmartNameDictionaryService {

	/**
	 * Helper shared by every call on this bean instance. The environment is set up once at
	 * creation, and getSmartNamesForSection sets up and releases the context on each call.
	 */
	protected EjbSetup _setupUtil = new EjbSetup();
	private static final Logger log = LogMgr
			.getLogger(SmartNameDictionaryServiceBean.class);

	@PostConstruct
	public void ejbCreate() throws CreateException {
		// Setup errors are printed and rethrown, so bean creation fails because of
		// them.
		try {
			/* EJB configuration */
			_setupUtil.setupEnvironment();

		} catch (Exception ex) {
			System.out.println("While creating Bean " + ex.getMessage());
			throw (CreateException) new CreateException("While creating Bean "
					+ ex.getMessage()).initCause(ex);
		}
	}

	public List<SmartName> getSmartNamesForSection(String userIdentity,
			String sectionName) {
		// This check sits outside the try, so a blank identity fails before any context is set up
		// and the finally release does not run.
		if (!StringUtils.checkForValue(userIdentity)) {
			throw new InvalidRemoteParameterException(
					"Invalid user Identity parameter");
		}
		try {

			// Set WebCenter context
			_setupUtil.setupWebCenterContext();

			// Authenticate user based on identity token
			if (null == AccessControlMgr.getInstance().authenticate(
					userIdentity)) {
				log.logp(Level.SEVERE, "SmartNameDictionaryServiceBean",
						"getSmartNamesForSection", "INVALID_IDENTITY_TAG");
				throw new InvalidIdentityRemoteException(
						"Identity tag not valid");
			}

			// Loop through all sections to select the one matching the
			// sectionName
			Section selectedSection = null;
			// The first match wins. A null sectionName matches nothing, because
			// equalsIgnoreCase(null) is false, so it ends in the "no section" error below.
			for (Section section : SmartNameDictionary.SECTIONS) {
				if (section.getName().equalsIgnoreCase(sectionName)) {
					selectedSection = section;
					break;
				}
			}

			// return that specific section or throw exception if no
			// section
			if (selectedSection != null) {
				// The list is built against the context set up above, and connections are released
				// in finally only after it returns.
				return selectedSection.getSmartNames(_setupUtil
						.getWebCenterContext());
			} else {
				log.logp(
						Level.SEVERE,
						"SmartNameDictionaryServiceBean",
						"getSmartNamesForSection",
						"No smart name section exists in the dictionary with name: \""
								+ sectionName + "\"");
				// This is thrown inside the try but comes out unchanged through the
				// WebCenterRemoteException catch, so it keeps its illegal-argument tag.
				throw new WebCenterRemoteException(
						GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG,
						"No smart name section exists in the dictionary with name: \""
								+ sectionName + "\"");
			}
		} catch (IllegalArgumentException ex) {

			// The catches are ordered so that IllegalArgumentException gets its own tag and remote
			// exceptions pass through. Anything else reaching the last catch is reported as a
			// connection failure.
			throw new WebCenterRemoteException(
					GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
		} catch (WebCenterRemoteException ex) {

			throw ex;
		} catch (Exception ex) {
			throw new WebCenterRemoteException(
					GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		} finally {
			// Turn off EJB connections
			_setupUtil.releaseConnections();
		}
	}

	/**
	 * Authenticates the token but builds the list only from the static section table, so no
	 * context setup or release is done.
	 */
	public List<Pair<String, String>> getAllSmartNameDictionarySections(
			String userIdentity) {
		if (!StringUtils.checkForValue(userIdentity)) {
			throw new InvalidRemoteParameterException(
					"Invalid user Identity parameter");
		}

		// Authenticate user based on identity token
		if (null == AccessControlMgr.getInstance().authenticate(userIdentity)) {
			log.logp(Level.SEVERE, "SmartNameDictionaryServiceBean",
					"getSmartNamesForSection", "INVALID_IDENTITY_TAG");
			throw new InvalidIdentityRemoteException("Identity tag not valid");
		}

		// Create empty list
		List<Pair<String, String>> sections = new ArrayList<Pair<String, String>>();

		// Create Pair objects for all smart name dictionary sections
		for (Section section : SmartNameDictionary.SECTIONS) {
			// Pairs follow SECTIONS order. The first element is the name that
			// getSmartNamesForSection matches against.
			sections.add(new Pair<String, String>(section.getName(), section
					.getLangTag()));
		}
		return sections;
	}
}
