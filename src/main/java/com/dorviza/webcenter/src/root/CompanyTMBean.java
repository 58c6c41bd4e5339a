/*
 * Implements the stateless Company EJB, which saves, finds, soft-deletes and merges companies and
 * loads their templates and locations, with locations filtered by the caller's visibility records.
 * Most public operations follow the same pattern on the shared _setupUtil helper: open a
 * web-center context with setupWebCenterContext, do the database work through CompanyDB and the
 * other DB classes, then call releaseConnections, usually in a finally block. Transactions are
 * bean-managed, so writes turn off auto-commit and then commit or roll back the JDBC connection
 * themselves. After their write commits, save (for updates) and markAsDeleted open a second
 * context to refresh the search index of the affected projects, and failures there are only
 * logged. Errors reach callers as WebCenterRemoteException carrying a GeneralErrorTags tag or a
 * specific tag string.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
import com.dorviza.util.CollectionUtils;
import com.dorviza.wcr.sso.mgmt.LoginErrorTags;
import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.ejb.util.UserIdUtils;
import com.dorviza.webcenter.ejb.util.auth.WCRAdmin;
import com.dorviza.webcenter.ejb.util.sql.TransactionUtil;
import com.dorviza.webcenter.ejb.util.sql.WTCode;
import com.dorviza.webcenter.eventbus.EventBusBean;
import com.dorviza.webcenter.eventbus.event.company.CompanyCreatedEvent;
import com.dorviza.webcenter.eventbus.event.company.CompanyInfoChangedEvent;
import com.dorviza.webcenter.exceptions.NameConflictException;
import com.dorviza.webcenter.exceptions.SQLForeignKeyException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.search12.IndexModifierBean;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.sql.SubTransaction;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.InUseException;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.security.InvalidParameterException;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import jakarta.annotation.PostConstruct;
import jakarta.ejb.CreateException;
import jakarta.ejb.EJB;
import jakarta.ejb.EJBException;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

/**
 * This is a transaction manager EJB that is responsible for the Company
 * persistence framework: companies, their locations and the search index of
 * the related projects.
 */
@Stateless(mappedName = "webcenter/ejb/CompanyTM")
@LocalBean
@Remote(com.dorviza.webcenter.src.root.CompanyTM.class)
@TransactionManagement(value = TransactionManagementType.BEAN)
public class CompanyTMBean implements CompanyTM {

	/**
	 * Logger used directly by mergeCompanies; the other methods fetch the same class logger again
	 * through LogMgr.getLogger.
	 */
	private static final Logger _logger = LogMgr.getLogger(CompanyTMBean.class);
	/**
	 * Holds the current web-center context and its connection between setupWebCenterContext and
	 * releaseConnections; the methods that use it open and release it within one call.
	 */
	protected EjbSetup _setupUtil = new EjbSetup();
	/**
	 * DB helper for company rows and their locations, shared by the methods of this instance.
	 */
	protected CompanyDB _companyDB = new CompanyDB();

	@EJB
	private IndexModifierBean indexModifier;

	@EJB
	private EventBusBean eventBus;

	/**
	 * Runs once per bean instance after injection; a failure of setupEnvironment is rethrown as
	 * EJBException, so creation of the instance fails instead of leaving it half set up.
	 */
	@PostConstruct
	public void ejbCreate() throws CreateException {
		try {
			_setupUtil.setupEnvironment();
		} catch (Exception ex) {
			System.out.println("While creating Bean " + ex.getMessage());
			throw new EJBException(ex);
		}
	}

	/**
	 * Saves Company data to the database. A duplicate company name is reported
	 * as a name conflict.
	 * 
	 * @return the saved company
	 * @param userIdentity
	 *            current user's user ID
	 * @param company
	 *            Company to save
	 * @exception WebCenterRemoteException
	 *                exception to be handled remotely
	 */
	public com.dorviza.webcenter.src.root.Company save(String userIdentity, com.dorviza.webcenter.src.root.Company company) throws WebCenterRemoteException {

		// A null or empty identity is rejected before any connection is opened, so nothing needs
		// releasing on this path.
		if (null == userIdentity || 0 == userIdentity.length())
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");

		// releaseConnections runs before the rethrow so that any partial setup is released.
		try {
			_setupUtil.setupWebCenterContext();
		} catch (SQLException ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex.getMessage());
		}

		try {

			// Existing (loaded) and new companies are validated with different third arguments to
			// validateUser; a failed check releases the connection and passes the original
			// exception through.
			if (company.isLoaded())
				_setupUtil.validateUser(userIdentity, (short) 1, (short) 3);
			else
				_setupUtil.validateUser(userIdentity, (short) 1, (short) 2);
		} catch (WebCenterRemoteException ex) {
			_setupUtil.releaseConnections();
			throw ex;
		}

		boolean updateIndex = false;
		boolean doRollback = false;

		try {

			// A new company's ID is drawn from the site's ID generator before auto-commit is
			// turned off; for updates id stays empty and is never used, because only insert
			// receives it.
			String id = "";
			if (!company.isLoaded()) {
				id = _setupUtil.getWebCenterContext().getIdGenerator().getNextCompanyID(_setupUtil.getWebCenterContext().getSiteID());
			}

			// With auto-commit off, the update or insert and the commit form one unit; any
			// exception below sets doRollback so that the finally block undoes the write.
			_setupUtil.getWebCenterContext().getConnection().setAutoCommit(false);

			if (company.isLoaded()) {
				_companyDB.update(_setupUtil.getWebCenterContext(), company);
				// Only updates trigger the index refresh further down; a newly inserted company
				// gets none.
				updateIndex = true;
			} else {
				_companyDB.insert(_setupUtil.getWebCenterContext(), id, company);
			}

			company.successfulUpdate();

			_setupUtil.getWebCenterContext().getConnection().commit();

		} catch (NameConflictException ex) {
			// A name clash is reported under its own tag rather than as a generic SQL error, and
			// it is not logged.
			doRollback = true;
			throw new WebCenterRemoteException("DUPLICATECOMPANYSHORTNAMEERROR", ex.getMessage());

		} catch (IllegalArgumentException ex) {
			doRollback = true;
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex.getMessage());

		} catch (java.sql.SQLException ex) {
			// SQL and unexpected errors are logged at SEVERE as well as returned; name conflicts
			// and illegal arguments are only returned.
			doRollback = true;
			LogMgr.getLogger(CompanyTMBean.class).logp(Level.SEVERE, "CompanyTMBean", "save", ex.getMessage());
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex.getMessage());
		}

		catch (Exception ex) {
			doRollback = true;
			LogMgr.getLogger(CompanyTMBean.class).logp(Level.SEVERE, "CompanyTMBean", "save", ex.getMessage());
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex.getMessage());
		}

		finally {
			// The rollback runs only after a failure; an error during the rollback is logged and
			// does not replace the exception already being thrown, and connections are released
			// either way.
			if (doRollback)
				try {
					_setupUtil.getWebCenterContext().getConnection().rollback();
				} catch (Exception ex2) {
					LogMgr.getLogger(CompanyTMBean.class).logp(Level.SEVERE, "CompanyTMBean", "save", ex2.getMessage());
				}

			_setupUtil.releaseConnections();
		}

		// The refresh starts only after the save has committed and its connections were released,
		// and it uses a freshly opened context, so nothing in it can undo the save.
		try {
			if (updateIndex) {
				_setupUtil.setupWebCenterContext();

				// A single criterion with category 10, field 5 and the company ID as its
				// from-value selects the projects that are loaded next.
				Vector<Criteria> filterList = new Vector<Criteria>();
				Criteria criteria = new Criteria();
				criteria.setCategory(10);
				criteria.setField(5);
				criteria.setFromValue(company.getObjectID());
				filterList.addElement(criteria);

				ProjectMgrDB lProjectMgrDB = new ProjectMgrDB();

				Vector<Project> lProjects = new Vector<Project>();
				lProjectMgrDB.loadList(_setupUtil.getWebCenterContext(), lProjects, filterList);

				// Each matching project is re-indexed; every updateProject call in this class
				// passes the two flags as false.
				for (int i = 0; i < lProjects.size(); i++)
					indexModifier.updateProject(_setupUtil.getWebCenterContext(), lProjects.elementAt(i).getObjectID(), false, false);

				// Projects reached through the company's locations are re-indexed too, using one
				// criterion per location with field 6 and that location's ID.
				CompanyDB lCompanyDB = new CompanyDB();
				Vector<Location> lLocations = new Vector<Location>();
				lCompanyDB.loadLocations(_setupUtil.getWebCenterContext(), company.getObjectID(), lLocations);
				for (int i = 0; i < lLocations.size(); i++) {
					filterList = new Vector<Criteria>();
					criteria = new Criteria();
					criteria.setCategory(10);
					criteria.setField(6);
					criteria.setFromValue(lLocations.elementAt(i).getObjectID());
					filterList.addElement(criteria);
					lProjectMgrDB.loadList(_setupUtil.getWebCenterContext(), lProjects, filterList);
					for (int j = 0; j < lProjects.size(); j++)
						indexModifier.updateProject(_setupUtil.getWebCenterContext(), lProjects.elementAt(j).getObjectID(), false, false);
				}
			}
		} catch (Exception e) {
			// Index failures are logged and the already-saved company is still returned, so
			// callers only see errors from the save itself.
			LogMgr.getLogger(CompanyTMBean.class).logp(Level.SEVERE, "CompanyTMBean", "save", e.getMessage());
			return company;

		}

		finally {
			// Connections are released here only when the refresh opened a context; otherwise they
			// were already released after the save.
			if (updateIndex)
				_setupUtil.releaseConnections();
		}

		return company;
	}

	/**
	 * Saves the company as save(userIdentity, company) does and reports it on the event bus: a new
	 * company as created, an existing one as changed, with the given comment.
	 */
	public Company save(String userIdentity, HistoryVersionComment versionComment, Company company) throws WebCenterRemoteException {
		// Whether the company is new is read before saving, so the event chosen afterwards
		// reflects the state on entry.
		boolean created = !company.isLoaded();
		// For an existing company, the stored copy is loaded first in its own context so that the
		// change event can carry both the old and the new state.
		Company oldCompany = created ? null : EjbSetup.withContext(ctx -> {
			Company stored = new Company();
			_companyDB.load(ctx, company.getObjectID(), stored);
			return stored;
		});
		// If save throws, no event is submitted.
		Company saved = save(userIdentity, company);
		EjbSetup.withContextNoReturn(ctx -> {
			// The event's operator is built from the access-control object that authenticate
			// returns for the caller's identity.
			Operator operator = new Operator(com.dorviza.webcenter.src.accesscontrol.AccessControlMgr.getInstance().authenticate(userIdentity));
			eventBus.submitEvent(created ? new CompanyCreatedEvent(ctx, operator, saved)
					: new CompanyInfoChangedEvent(ctx, operator, versionComment, oldCompany, saved));
		});
		return saved;
	}

	/**
	 * Finds Company by its ID.
	 * 
	 * @return company data or null if not found
	 * @param userIdentity
	 *            current user's user ID
	 * @param companyId
	 *            Company's ID
	 * @exception WebCenterRemoteException
	 *                exception to be handled remotely
	 */

	public Company findById(String userIdentity, String companyId) throws WebCenterRemoteException {
		// Only the identity check happens here; findByIdLocal does no identity check of its own.
		UserIdUtils.userIdCheck(userIdentity);

		return findByIdLocal(companyId);
	}

	public Company findByIdLocal(String companyId) throws WebCenterRemoteException {
		// Filled in place by load; a Company that is still not loaded after the lookup is returned
		// as null.
		Company data = new Company();

		try {
			// Unlike the name lookups, this method also maps setup failures other than
			// SQLException to a remote exception.
			_setupUtil.setupWebCenterContext();
		} catch (java.sql.SQLException ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex.getMessage());
		} catch (Exception ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex.getMessage());
		}

		try {
			_companyDB.load(_setupUtil.getWebCenterContext(), companyId, data);
		} catch (IllegalArgumentException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex.getMessage());
		} catch (java.sql.SQLException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex.getMessage());
		} catch (Exception ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex.getMessage());
		} finally {
			// Connections are released whether the load succeeded or failed, and the null check
			// below runs only after a successful load.
			_setupUtil.releaseConnections();
		}

		if (data.isLoaded())
			return data;
		else
			return null;
	}

	/**
	 * Finds Company using its name.
	 * 
	 * @return company data or null if not found
	 * @param userIdentity
	 *            current user's user ID
	 * @param name
	 *            company name
	 * @exception WebCenterRemoteException
	 *                exception to be handled remotely
	 */

	public Company findByName(String userIdentity, String name) throws WebCenterRemoteException {
		UserIdUtils.userIdCheck(userIdentity);

		try {
			_setupUtil.setupWebCenterContext();
		} catch (java.sql.SQLException ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex.getMessage());
		}

		// The name lookup fills data in place; if nothing matched, isLoaded stays false and null
		// is returned.
		Company data = new Company();
		try {
			_companyDB.findCompanyByName(_setupUtil.getWebCenterContext(), name, data);
		} catch (IllegalArgumentException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex.getMessage());
		} catch (java.sql.SQLException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex.getMessage());
		} catch (Exception ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex.getMessage());
		} finally {
			_setupUtil.releaseConnections();
		}

		if (data.isLoaded())
			return data;
		else
			return null;
	}

	/**
	 * Finds Company by its legal name.
	 * 
	 * @return company data or null if not found
	 * @param userIdentity
	 *            current user's user ID
	 * @param name
	 *            company name
	 * @exception WebCenterRemoteException
	 *                exception to be handled remotely
	 */

	public com.dorviza.webcenter.src.root.Company findByLegalName(String userIdentity, String name) throws WebCenterRemoteException {
		UserIdUtils.userIdCheck(userIdentity);

		// Same shape as findByName, but with the legal-name lookup.
		com.dorviza.webcenter.src.root.Company data = new Company();

		try {
			_setupUtil.setupWebCenterContext();
		} catch (java.sql.SQLException ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex.getMessage());
		}

		try {
			_companyDB.findCompanyByLegalName(_setupUtil.getWebCenterContext(), name, data);
		} catch (IllegalArgumentException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex.getMessage());
		} catch (java.sql.SQLException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex.getMessage());
		} catch (Exception ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex.getMessage());
		} finally {
			_setupUtil.releaseConnections();
		}

		if (data.isLoaded())
			return data;
		else
			return null;
	}

	/**
	 * Find Companies using legal name like search
	 * 
	 * @return the matched Companies
	 * @param legalName
	 *            company's legal name or part of it
	 */
	public java.util.Vector<com.dorviza.webcenter.src.root.Company> findCompaniesByLegalName(String userIdentity, String legalName) {
		UserIdUtils.userIdCheck(userIdentity);

		// Matches are appended to vData, so a caller gets an empty vector, not null, when nothing
		// matches.
		java.util.Vector<com.dorviza.webcenter.src.root.Company> vData = new Vector<com.dorviza.webcenter.src.root.Company>();

		try {
			_setupUtil.setupWebCenterContext();
		} catch (java.sql.SQLException ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex.getMessage());
		}

		try {
			// Only SQLException is mapped here; other runtime errors from the lookup propagate
			// unchanged after connections are released.
			_companyDB.findCompaniesByLegalName(_setupUtil.getWebCenterContext(), legalName, vData);
		} catch (java.sql.SQLException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex.getMessage());
		} finally {
			_setupUtil.releaseConnections();
		}

		return vData;
	}

	/**
	 * Marks Company as deleted. The deletion fails if a template belongs to
	 * the company or the company is still referenced.
	 * 
	 * @param userIdentity
	 *            current user's user ID
	 * @param companyId
	 *            company id
	 * @exception WebCenterRemoteException
	 *                exception to be handled remotely
	 */
	public void markAsDeleted(String userIdentity, String companyId) throws WebCenterRemoteException {
		if (null == userIdentity || 0 == userIdentity.length())
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");

		try {
			_setupUtil.setupWebCenterContext();
		} catch (java.sql.SQLException ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex.getMessage());
		}

		try {
			// Deletion passes its own third argument to validateUser, different from the two that
			// save uses.
			_setupUtil.validateUser(userIdentity, (short) 1, (short) 4);
		} catch (WebCenterRemoteException ex) {
			_setupUtil.releaseConnections();
			throw ex;
		}

		// Declared outside the transaction block so that the projects collected inside it are
		// still available for re-indexing after the commit.
		Vector<Project> lProjects = new Vector<Project>();

		boolean doRollback = false;

		try {
			_setupUtil.getWebCenterContext().getConnection().setAutoCommit(false);

			Vector<Criteria> filterList = new Vector<Criteria>();
			Criteria criteria = new Criteria();
			criteria.setCategory(10);
			criteria.setField(5);
			criteria.setFromValue(companyId);
			filterList.addElement(criteria);

			ProjectMgrDB lProjectMgrDB = new ProjectMgrDB();

			// Unlike save, this load includes templates, so a template owned by the company is
			// found before anything is changed.
			lProjectMgrDB.loadListProjectsAndTemplates(_setupUtil.getWebCenterContext(), lProjects, filterList);

			// The first template found aborts the deletion with COMPANYINUSE_TAG and its name, and
			// the InUseException handler below rolls back and rethrows it. Example: a template
			// named Q1 gives the message " - Q1".
			for (Project project : lProjects) {
				if (project.isTemplate()) {
					throw new InUseException("COMPANYINUSE_TAG", " - " + project.getName());
				}
			}

			CompanyDB lCompanyDB = new CompanyDB();
			Vector<Location> lLocations = new Vector<Location>();
			lCompanyDB.loadLocations(_setupUtil.getWebCenterContext(), companyId, lLocations);
			// Projects at each of the company's locations are appended to lProjects so they are
			// re-indexed along with the company's own projects.
			for (int i = 0; i < lLocations.size(); i++) {
				Vector<Project> lLocProjs = new Vector<Project>();
				filterList = new Vector<Criteria>();
				criteria = new Criteria();
				criteria.setCategory(10);
				criteria.setField(6);
				criteria.setFromValue(lLocations.elementAt(i).getObjectID());
				filterList.addElement(criteria);

				lProjectMgrDB.loadList(_setupUtil.getWebCenterContext(), lLocProjs, filterList);
				lProjects.addAll(lLocProjs);
			}

			// This is the transaction's only write; a foreign-key error from it means the company
			// is still referenced.
			_companyDB.markAsDeleted(_setupUtil.getWebCenterContext(), companyId);

			_setupUtil.getWebCenterContext().getConnection().commit();

		} catch (IllegalArgumentException ex) {
			doRollback = true;
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex.getMessage());

		} catch (SQLForeignKeyException ex) {
			// Caught before the general SQLException handler, so a referenced company is reported
			// as in use with COMPANYINUSE_TAG instead of as an unknown SQL error.
			doRollback = true;
			LogMgr.getLogger(CompanyTMBean.class).logp(Level.SEVERE, "CompanyTMBean", "markAsDeleted", ex.getMessage());
			throw new InUseException("COMPANYINUSE_TAG", ex.getMessage());
		} catch (java.sql.SQLException ex) {
			doRollback = true;
			LogMgr.getLogger(CompanyTMBean.class).logp(Level.SEVERE, "CompanyTMBean", "markAsDeleted", ex.getMessage());
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex.getMessage());
		} catch (InUseException ex) {
			// The template check above ends up here, and the exception is logged and rethrown
			// unchanged.
			doRollback = true;
			LogMgr.getLogger(CompanyTMBean.class).logp(Level.SEVERE, "CompanyTMBean", "markAsDeleted", ex.getMessage());
			throw ex;
		} catch (Exception ex) {
			doRollback = true;
			LogMgr.getLogger(CompanyTMBean.class).logp(Level.SEVERE, "CompanyTMBean", "markAsDeleted", ex.getMessage());
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex.getMessage());
		}

		finally {
			if (doRollback) {
				try {
					_setupUtil.getWebCenterContext().getConnection().rollback();
				} catch (Exception ex2) {
					LogMgr.getLogger(CompanyTMBean.class).logp(Level.SEVERE, "CompanyTMBean", "markAsDeleted", ex2.getMessage());
				}
			}

			_setupUtil.releaseConnections();
		}

		try {
			// This point is reached only after a commit, because every failure path above throws;
			// re-indexing errors are logged and not reported to the caller.
			_setupUtil.setupWebCenterContext();

			for (int i = 0; i < lProjects.size(); i++) {
				indexModifier.updateProject(_setupUtil.getWebCenterContext(), lProjects.elementAt(i).getObjectID(), false, false);
			}
		} catch (Exception e) {
			LogMgr.getLogger(CompanyTMBean.class).logp(Level.SEVERE, "CompanyTMBean", "markAsDeleted", e.getMessage());
		}

		finally {
			_setupUtil.releaseConnections();
		}
	}

	/**
	 * Load templates associated with the company.
	 * 
	 * @return the associated templates, if any
	 * @param companyId
	 *            the company's ID
	 * @exception WebCenterRemoteException
	 *                thrown for remote handling
	 */
	public Vector<Template> loadTemplates(String userIdentity, String companyId) throws WebCenterRemoteException {
		UserIdUtils.userIdCheck(userIdentity);

		Vector<Template> lTemplates = new Vector<Template>();

		// Setup components
		try {
			_setupUtil.setupWebCenterContext();
		} catch (java.sql.SQLException ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex.getMessage());
		}

		try {
			// Templates are selected with the same company criterion (category 10, field 5) that
			// save and markAsDeleted use for projects.
			Vector<Criteria> filterList = new Vector<Criteria>();
			Criteria criteria = new Criteria();
			criteria.setCategory(10);
			criteria.setField(5);
			criteria.setFromValue(companyId);
			filterList.addElement(criteria);

			TemplateMgrDB tmDB = new TemplateMgrDB();

			tmDB.loadList(_setupUtil.getWebCenterContext(), lTemplates, filterList);
		} catch (IllegalArgumentException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex.getMessage());
		} catch (java.sql.SQLException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex.getMessage());
		} catch (Exception ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex.getMessage());
		} finally {
			// release resources
			_setupUtil.releaseConnections();
		}

		return lTemplates;
	}

	/**
	 * Load all Locations associated with the company.
	 * 
	 * @return the associated locations, if any
	 * @param companyId
	 *            The company Id
	 * @exception WebCenterRemoteException
	 *                thrown for remote handling
	 */
	public java.util.Vector<Location> loadLocations(String userIdentity, String companyId) throws WebCenterRemoteException {
		// Delegates with no filter and AND mode, and the result is still narrowed by the caller's
		// visibility.
		return loadLocations(userIdentity, companyId, null, false);
	}

	/**
	 * Load the Locations that meet the filter requirements associated with the
	 * company and are visible to the user.
	 * 
	 * @return the associated locations that meet the filter requirements
	 * @param companyId
	 *            The company ID
	 * @param useOrFilter
	 *            true for OR searching filter, false for AND searching filter
	 * @param filterList
	 *            Vector of Criteria containing the filter values
	 * @exception WebCenterRemoteException
	 *                thrown for remote handling
	 */
	public java.util.Vector<Location> loadLocations(String userIdentity, String companyId, java.util.Vector<Criteria> filterList, boolean useOrFilter)
			throws WebCenterRemoteException {
		UserIdUtils.userIdCheck(userIdentity);

		Vector<Location> data = new Vector<Location>(10, 5);

		// Setup components
		try {
			_setupUtil.setupWebCenterContext();
		} catch (java.sql.SQLException ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex.getMessage());
		}

		try {
			// The filter list and the OR/AND flag go to CompanyDB, and visibility filtering is
			// then applied to the loaded result.
			_companyDB.loadLocations(_setupUtil.getWebCenterContext(), companyId, data, filterList, useOrFilter);

			data = filterLocationListWithVisibility(userIdentity, _setupUtil.getWebCenterContext(), companyId, data);

		} catch (IllegalArgumentException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex.getMessage());
		} catch (java.sql.SQLException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex.getMessage());
		} catch (Exception ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex.getMessage());
		} finally {
			// release resources
			_setupUtil.releaseConnections();
		}

		return data;
	}

	/**
	 * Returns the locations the caller may see: the full list for admins, otherwise those named in
	 * the caller's visibility records for this company, and for a non-admin with no records the
	 * full list if a manager or an empty list if not.
	 */
	private Vector<Location> filterLocationListWithVisibility(String userIdentity, AppContext ctx, String companyId,
			Vector<Location> locationFullList) throws java.sql.SQLException, Exception {
		// The identity must resolve even for an empty list, because this check runs before the
		// empty-list shortcut.
		AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);

		if (aco == null) {
			LogMgr.getLogger(CompanyTMBean.class).logp(Level.SEVERE, "CompanyMgrTMBean", "filterCompanListWithVisibility", "INVALID_IDENTITY_TAG");
			throw new WebCenterRemoteException(LoginErrorTags.INVALID_IDENTITY, "Identity tag not valid");
		}

		Vector<Location> locationFilteredList = new Vector<Location>();

		// A null or empty input list is returned as it is.
		if (locationFullList == null || locationFullList.size() == 0)
			return locationFullList;

		if (!aco.isAdmin()) {

			MgrCompanyVisDB compVisDB = new MgrCompanyVisDB();
			Vector<MgrCompanyVis> visibleLocList = new Vector<MgrCompanyVis>();
			Vector<String> visibleLocIdList = new Vector<String>();
			Vector<Criteria> filterList = new Vector<Criteria>();
			Criteria companyCriteria = new Criteria();
			// The caller's visibility records are narrowed to this company by a criterion with
			// category 37, field 3 and the company ID.
			companyCriteria.setCategory(37);
			companyCriteria.setField(3);
			companyCriteria.setFromValue(companyId);
			filterList.addElement(companyCriteria);

			compVisDB.loadByUserID(ctx, aco.getUserId(), visibleLocList, filterList);

			if (visibleLocList.size() > 0) {
				// Once any record reports an empty location the flag stays true, and locations
				// whose ID is an empty-location ID are kept too. Example: records for A and B
				// without that flag, applied to the list A, B, C, give A and B.
				boolean includesEmptyLocation = false;

				for (MgrCompanyVis mgrCompanyVis : visibleLocList) {
					if (!includesEmptyLocation) {
						includesEmptyLocation = mgrCompanyVis.hasEmptyLocation();
					}

					visibleLocIdList.add(mgrCompanyVis.getLocationID());
				}

				for (Location location : locationFullList) {
					if (visibleLocIdList.contains(location.getObjectID()) || (includesEmptyLocation && MgrCompanyVis.isEmptyLocationID(location.getObjectID()))) {
						locationFilteredList.add(location);
					}
				}
			} else {
				// Without any records, a manager sees every loaded location and any other
				// non-admin gets an empty list.
				if (aco.isMgr()) {
					locationFilteredList = locationFullList;
				}
			}

		} else {
			locationFilteredList = locationFullList;
		}

		return locationFilteredList;
	}

	@Override
	@WCRAdmin
	public void mergeCompanies(String userIdentity, String targetCompanyID, List<String> sourceCompanyIDs) throws WebCenterRemoteException {
		try {
			// Both checks run before a connection is opened. InvalidParameterException is an
			// IllegalArgumentException, so neither catch below handles it and it reaches the
			// caller directly, though the finally block still calls releaseConnections.
			if (!CollectionUtils.checkForValue(sourceCompanyIDs)) {
				throw new InvalidParameterException("The sourceCompanyIDs list cannot be empty");
			}

			if (!IdGenerator.isIDFormat(targetCompanyID)) {
				throw new InvalidParameterException("The targetCompanyID is not a valid ID");
			}

			_setupUtil.setupWebCenterContext();
			AppContext ctx = _setupUtil.getWebCenterContext();

			// The whole merge, over all source companies, runs inside this single callback on the
			// context's connection.
			TransactionUtil.withTransaction(_logger, ctx.getConnection(), new WTCode<Void>() {
				@Override
				public Void exec(SubTransaction t) throws SQLException, WebCenterRemoteException {
					try {

						// targetLocations holds the target's location names and grows as each
						// source is merged, so later sources are checked against the names already
						// moved in by earlier ones.
						Vector<Location> targetLocationList = new Vector<>();
						_companyDB.loadLocations(ctx, targetCompanyID, targetLocationList);
						Set<String> targetLocations = new HashSet<>();
						for (Location location : targetLocationList) {
							targetLocations.add(location.getName());
						}

						LocationDB locationDB = new LocationDB();

						for (String sourceCompanyID : sourceCompanyIDs) {
							// Source IDs with a bad format, or equal to the target ID, are skipped
							// silently rather than failing the merge.
							if (!IdGenerator.isIDFormat(sourceCompanyID)) {
								continue;
							}

							if (Objects.equals(sourceCompanyID, targetCompanyID)) {
								continue;
							}

							Vector<Location> sourceLocations = new Vector<>();
							_companyDB.loadLocations(ctx, sourceCompanyID, sourceLocations);
							Set<String> newLocationList = new HashSet<>();

							for (Location location : sourceLocations) {
								// rename source locations whose name already exists in the target company
								if (targetLocations.contains(location.getName())) {
									// The source company is loaded for its legal name, which is
									// appended after an underscore. Example: location Depot in a
									// company with legal name Beta becomes Depot_Beta (10
									// characters).
									Company company = new Company();
									_companyDB.load(ctx, sourceCompanyID, company);
									String newName = location.getName() + "_" + company.getLegalName();

									// A name over 120 characters aborts the whole merge with
									// INVALIDPARAMETER_TAG instead of being shortened.
									if (newName.length() > 120) {
										throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "The newly constructed name: " + newName + " for location: "
												+ location.getName() + " is longer than 120 characters");
									}

									location.setName(newName);
									locationDB.update(ctx, location);
								}
								// Names are recorded after any renaming, so the set holds the
								// names the locations will have in the target.
								newLocationList.add(location.getName());
							}

							// The database merge of this source runs only after its clashing
							// locations have been renamed.
							_companyDB.mergeCompanies(ctx, sourceCompanyID, targetCompanyID);
							targetLocations.addAll(newLocationList);
						}

					} catch (SQLException e) {
						// SQL and remote exceptions pass through unchanged, and anything else is
						// wrapped with UNKNOWN_EXCEPTION so that only the callback's declared
						// exception types leave it.
						throw e;
					} catch (WebCenterRemoteException e) {
						throw e;
					} catch (Exception e) {
						throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
					}

					return null;
				}
			});

		} catch (SQLException e) {
			// SQL errors are logged and mapped to UNKNOWNSQLEXCEPTION_TAG; remote exceptions are
			// logged and rethrown as they are.
			_logger.log(Level.SEVERE, "CompanyTMBean:mergeCompany", e);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
		} catch (WebCenterRemoteException e) {
			_logger.log(Level.SEVERE, "CompanyTMBean:mergeCompany", e);
			throw e;
		} finally {
			// This also runs when validation failed before the context was opened.
			_setupUtil.releaseConnections();
		}

	}
}
