package com.dorviza.webcenter.jsp;

import com.dorviza.webcenter.exceptions.InvalidFilterParameter;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.filter.Parameters;
import com.dorviza.webcenter.src.root.Company;
import com.dorviza.webcenter.src.root.CompanyTM;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocumentMgrTM;
import com.dorviza.webcenter.src.root.Location;
import com.dorviza.webcenter.src.root.LocationTM;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.RestrictedSet;
import com.dorviza.webcenter.src.root.RestrictedSetMgrTM;
import com.dorviza.webcenter.src.root.RestrictedSetTM;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.IOException;
import java.util.Vector;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.logging.Logger;

import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

/**
 * Loads single objects for the web pages through the business beans. A remote failure is handed to
 * DBTMUtils.processRemoteException (logged, and shown when there is a response) and gives null.
 */
public final class DBUtils {

	private static final Logger log = LogMgr.getLogger(DBUtils.class);

	private DBUtils() {
	}

	/** Logs a missing or unusable object and shows the error tag when there is a response. */
	public static void processDBError(HttpServletResponse response, HttpSession session, String tag, String message, String id)
			throws IOException {
		log.log(Level.SEVERE, message + ": " + id);
		if (response != null) {
			JSPUtils.showErrorTag(response, session, tag);
		}
	}

	private static String loginID(HttpSession session) {
		return LoginMgr.getLoginMgr(session).getLoginID();
	}

	/** What the loader gives; null when it fails remotely, after processRemoteException with call. */
	private static <T> T load(HttpServletResponse response, HttpSession session, String call, Supplier<T> loader) throws IOException {
		try {
			return loader.get();
		} catch (WebCenterRemoteException ex) {
			DBTMUtils.processRemoteException(response, session, ex, call);
			return null;
		}
	}

	/** The restricted set with its values, or null. */
	public static RestrictedSet getRestrictedSet(HttpServletResponse response, HttpSession session, String id) throws IOException {
		RestrictedSetTM restrictedSetTM = DBTMUtils.findBean(response, session, RestrictedSetTM.class);
		return load(response, session, "RestrictedSetTM.loadRestrictedSetWithValues",
				() -> restrictedSetTM.loadRestrictedSetWithValues(loginID(session), id));
	}

	/** The restricted set with this name with its values, or null. */
	public static RestrictedSet getRestrictedSetByName(HttpServletResponse response, HttpSession session, String name) throws IOException {
		RestrictedSetMgrTM restrictedSetMgrTM = DBTMUtils.findBean(response, session, RestrictedSetMgrTM.class);
		Criteria criteria = new Criteria();
		try {
			criteria.setCategory(Parameters.Category.RESTRICTED_SETS);
			criteria.setField(2);
		} catch (InvalidFilterParameter ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, ex);
		}
		criteria.setFromValue(name);
		Vector<Criteria> filterList = new Vector<Criteria>();
		filterList.addElement(criteria);
		Vector<RestrictedSet> restrictedSets = load(response, session, "RestrictedSetMgrTM.loadList",
				() -> restrictedSetMgrTM.loadList(loginID(session), filterList));
		if (restrictedSets != null) {
			for (RestrictedSet restrictedSet : restrictedSets) {
				if (restrictedSet.getName().equals(name)) {
					return getRestrictedSet(response, session, restrictedSet.getObjectID());
				}
			}
		}
		return null;
	}

	/** The document version with its document, or null; documentMgrTM is looked up when null. */
	public static DocVersionView getDocVersionView(HttpServletResponse response, HttpSession session, DocumentMgrTM documentMgrTM, String docVersionID)
			throws IOException {
		DocumentMgrTM manager = documentMgrTM != null ? documentMgrTM : DBTMUtils.findBean(response, session, DocumentMgrTM.class);
		return load(response, session, "DocumentMgrTM.loadDocVersionViewById",
				() -> manager.loadDocVersionViewById(loginID(session), docVersionID, false));
	}

	/** The document version, or null; documentMgrTM is looked up when null. */
	public static DocVersion getDocVersion(HttpServletResponse response, HttpSession session, DocumentMgrTM documentMgrTM, String docVersionID)
			throws IOException {
		DocumentMgrTM manager = documentMgrTM != null ? documentMgrTM : DBTMUtils.findBean(response, session, DocumentMgrTM.class);
		return load(response, session, "DocumentMgrTM.findDocVersionById",
				() -> manager.findDocVersionById(loginID(session), docVersionID));
	}

	/** Every project that holds the document version, or null. */
	public static Vector<Project> getAllProjects(String loginID, HttpServletResponse response, HttpSession session, String docVersionID)
			throws IOException {
		DocumentMgrTM documentMgrTM = DBTMUtils.findBean(response, session, DocumentMgrTM.class);
		return load(response, session, "DocumentMgrTM.getDocVersionProjectList",
				() -> documentMgrTM.getDocVersionProjectList(loginID, docVersionID, false));
	}

	/** The company, or null. */
	public static Company getCompany(HttpServletResponse response, HttpSession session, String companyID) throws IOException {
		CompanyTM companyTM = DBTMUtils.findBean(response, session, CompanyTM.class);
		return load(response, session, "CompanyTM.findById",
				() -> companyTM.findById(loginID(session), companyID));
	}

	/** The location, or null. */
	public static Location getLocation(HttpServletResponse response, HttpSession session, String locationID) throws IOException {
		LocationTM locationTM = DBTMUtils.findBean(response, session, LocationTM.class);
		return load(response, session, "LocationTM.findById",
				() -> locationTM.findById(loginID(session), locationID));
	}
}
