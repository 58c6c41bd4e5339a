/*
 * Stateless EJB that saves, looks up, marks as deleted and changes the scope of saved searches for
 * a caller given as a user identity string. Each public method rejects a bad identity, opens the
 * per-call context through _setupUtil, does its database work through SavedSearchDB, turns
 * failures into WebCenterRemoteException tags and calls releaseConnections on every exit path.
 * With bean-managed transactions, save and markAsDeleted switch off auto-commit, commit on success
 * and roll back in finally on failure. save also publishes a created or changed event on the event
 * bus, and the finders return null when nothing was loaded.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.EventBusBean;
import com.dorviza.webcenter.eventbus.event.savedsearch.SavedSearchEventFactory;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
import com.dorviza.webcenter.ejb.util.UserIdUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.savedsearch.visibility.SavedSearchVisibility;
import com.dorviza.webcenter.savedsearch.visibility.SavedSearchVisibilityMgrDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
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
 * Stateless Session Bean implementation class SavedSearch
 *
 * SavedSearch EJB events. The semantic for each of the methods is documented in
 * the EJB specification SavedSearch Database object associated with this EJB
 * session
 */

@Stateless(mappedName = "webcenter/ejb/SavedSearchTM")
@LocalBean()
@Remote(SavedSearchTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class SavedSearchTMBean implements SavedSearchTM {

	private static final Logger log = LogMgr.getLogger(SavedSearchTMBean.class);
	/**
	 * Holds the per-call web center context and its connection; each method calls
	 * setupWebCenterContext before getWebCenterContext and releaseConnections before leaving,
	 * including on failure.
	 */
	protected EjbSetup _setupUtil = new EjbSetup();

	protected SavedSearchDB _savedSearchDB = new SavedSearchDB();
	protected SavedSearchVisibilityMgrDB _savedSearchVisibilityMgrDB = new SavedSearchVisibilityMgrDB();

	/**
	 * Injected by the container; used only by save, after its commit.
	 */
	@EJB
	private EventBusBean eventbus;

	public SavedSearchTMBean() {

	}

	/**
	 * A failure in setupEnvironment is printed and fails bean creation.
	 */
	@PostConstruct
	public void ejbCreate() throws CreateException {
		try {
			// Runs once per bean instance, after injection and before any business method is
			// called on it.
			_setupUtil.setupEnvironment();
		} catch (final Exception ex) {
			System.out.println("While creating Bean " + ex.getMessage());
			throw new EJBException(ex);
		}
	}

	@Override
	public SavedSearch save(final String userIdentity, final SavedSearch object) throws WebCenterRemoteException {
		// Passes an empty HistoryVersionComment and a null source name through to the event
		// factory.
		return save(userIdentity, object, new HistoryVersionComment(), null);
	}

	@Override
	public SavedSearch save(final String userIdentity, final SavedSearch object, final HistoryVersionComment versionComment,
			final String sourceSavedSearchName) throws WebCenterRemoteException {

		// The empty-string check runs before any context is set up, so there is nothing to release
		// when it throws.
		if ((null == userIdentity) || (0 == userIdentity.length())) {
			log.severe("Invalid User Identity parameter");
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
					"Invalid User Identity parameter");
		}

		try { // wrapper for security user id validation
			_setupUtil.setupWebCenterContext();
			// Edit rights are checked only for an object that is already loaded, i.e. an update;
			// an insert goes on without this check. A null object passes here and then fails at
			// object.isLoaded() below, which the generic catch reports as UNKNOWN_EXCEPTION.
			if ((object != null) && object.isLoaded()) {
				_setupUtil.validateSavedSearchEdit(userIdentity, object.getObjectID());
			}
		} catch (final WebCenterRemoteException ex) {
			_setupUtil.releaseConnections();
			throw ex;
		} catch (final Exception x) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, x.getMessage());
		}

		boolean doRollback = false;

		try { // try for rollback

			// With auto-commit off, the load, the update or insert and the visibility save are
			// committed or rolled back as one unit.
			_setupUtil.getWebCenterContext().getConnection().setAutoCommit(false);

			final AppContext ctx = _setupUtil.getWebCenterContext();
			final Operator operator = AccessControlMgr.getInstance().getOperator(userIdentity);
			final Runnable publishEvent;
			if (object.isLoaded()) {
				// The stored state is read into a fresh object before the update, so the changed
				// event can carry both the old and the new values; swapping these two steps would
				// load the new state twice.
				final SavedSearch oldSavedSearch = new SavedSearch();
				_savedSearchDB.load(ctx, object.getObjectID(), oldSavedSearch);
				_savedSearchDB.update(ctx, object);
				final var changedEvent = SavedSearchEventFactory.createSavedSearchChangedEvent(ctx, operator, oldSavedSearch, object, versionComment, sourceSavedSearchName);
				// The event is built inside the transaction but only wrapped in a Runnable, so
				// nothing is sent until after the commit; an empty Optional from the factory means
				// no event is sent.
				publishEvent = () -> changedEvent.ifPresent(eventbus::submitEvent);
			} else {
				// The new ID comes from the context's ID generator for the current site and is
				// passed to insert, then copied into the object so the created event and the
				// visibility rows below use it.
				final String id = _setupUtil.getWebCenterContext().getIdGenerator()
						.getNextSavedSearchID(_setupUtil.getWebCenterContext().getSiteID());
				_savedSearchDB.insert(_setupUtil.getWebCenterContext(), id, object);
				object.setObjectID(id);
				final var createdEvent = SavedSearchEventFactory.createSavedSearchCreatedEvent(ctx, operator, object, versionComment, sourceSavedSearchName);
				publishEvent = () -> createdEvent.ifPresent(eventbus::submitEvent);
			}

			object.successfulUpdate();

			// Searches in a smart name context get an admin-only visibility list keyed by the
			// object's ID, written in the same transaction as the search itself.
			if (object.isSmartNameContext()) {
				final Vector<SavedSearchVisibility> adminOnlyVisDataSet = SavedSearchVisibility
						.createAdminOnlyVisibilityList(object.getObjectID());

				_savedSearchVisibilityMgrDB.saveSSVisibility(_setupUtil.getWebCenterContext(), adminOnlyVisDataSet,
						object.getObjectID());
			}

			// This is reached only when every write above succeeded; the event is published
			// only once the change is stored.
			_setupUtil.getWebCenterContext().getConnection().commit();
			// If commit throws, this line is skipped and the catch blocks mark the transaction for
			// rollback, so no event goes out for unstored data.
			publishEvent.run();

		} catch (final IllegalArgumentException ex) {
			doRollback = true;
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex.getMessage());
		} catch (final SQLException ex) {
			doRollback = true;
			log.logp(Level.SEVERE, "SavedSearchTMBean", "save", ex.getMessage());
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex.getMessage());
		} catch (final Exception ex) {
			doRollback = true;
			log.logp(Level.SEVERE, "SavedSearchTMBean", "save", ex.getMessage());
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex.getMessage());
		} finally {
			// A failing rollback is only logged, so the exception already being thrown still
			// reaches the caller, and releaseConnections runs in every case.
			try {
				if (doRollback) {
					_setupUtil.getWebCenterContext().getConnection().rollback();
				}
			} catch (final Exception ex2) {
				log.logp(Level.SEVERE, "SavedSearchTMBean", "save", ex2.getMessage());
			}
			_setupUtil.releaseConnections();
		}

		// Returns the same instance that was passed in; for an insert its object ID has now been
		// set.
		return object;

	}

	/**
	 * Looks up one saved search after checking view rights; returns null when load finds nothing
	 * and leaves the object unloaded.
	 */
	@Override
	public SavedSearch findById(final String userIdentity, final String objectId) throws WebCenterRemoteException {

		if ((null == userIdentity) || (0 == userIdentity.length())) {
			log.severe("Invalid User Identity parameter");
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
					"Invalid User Identity parameter");
		}

		final SavedSearch object = new SavedSearch();

		// Unlike save, any failure in setup or view validation, including a
		// WebCenterRemoteException, is rewrapped as UNKNOWN_EXCEPTION.
		try { // wrapper for security user id validation
			_setupUtil.setupWebCenterContext();
			_setupUtil.validateSavedSearchView(userIdentity, objectId);
		} catch (final Exception x) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, x.getMessage());
		}

		try { // try for cleanup
			_savedSearchDB.load(_setupUtil.getWebCenterContext(), objectId, object);
		} catch (final WebCenterRemoteException ex) {
			throw ex;
		} catch (final IllegalArgumentException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex.getMessage());
		} catch (final SQLException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex.getMessage());
		} catch (final Exception ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex.getMessage());
		} finally {
			_setupUtil.releaseConnections();
		}

		if (object.isLoaded() == true) {
			return object;
		} else {
			return null;
		}
	}

	/**
	 * Finds a search by name among the caller's own searches; no view check is made, but the
	 * identity must authenticate.
	 */
	@Override
	public SavedSearch findPersonalSavedSearchByName(final String userIdentity, final String savedSearchName)
			throws WebCenterRemoteException {

		if ((null == userIdentity) || (0 == userIdentity.length())) {
			log.severe("Invalid User Identity parameter");
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
					"Invalid User Identity parameter");
		}

		final SavedSearch object = new SavedSearch();

		try {
			_setupUtil.setupWebCenterContext();
		} catch (final Exception x) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, x.getMessage());
		}

		try {
			// The identity string is turned into a user ID, and the lookup is limited to that
			// user; an authentication failure ends up as UNKNOWN_EXCEPTION through the generic
			// catch.
			final String userID = AccessControlMgr.getInstance().authenticate(userIdentity).getUserId();
			_savedSearchDB.findPersonalSavedSearchByName(_setupUtil.getWebCenterContext(), savedSearchName, userID, object);
		} catch (final IllegalArgumentException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex.getMessage());
		} catch (final SQLException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex.getMessage());
		} catch (final Exception ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex.getMessage());
		} finally {
			_setupUtil.releaseConnections();
		}
		// Returns null, not an exception, when no matching search was found.
		if (object.isLoaded() == true) {
			return object;
		} else {
			return null;
		}
	}

	/**
	 * Finds a search by name without limiting it to the caller's user ID.
	 */
	@Override
	public SavedSearch findGlobalSavedSearchByName(final String userIdentity, final String savedSearchName)
			throws WebCenterRemoteException {

		// The identity is checked through UserIdUtils here instead of the inline null/empty test
		// the other methods use.
		UserIdUtils.userIdCheck(userIdentity, Level.SEVERE);
		final SavedSearch object = new SavedSearch();

		try {
			_setupUtil.setupWebCenterContext();
		} catch (final Exception x) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, x.getMessage());
		}

		// Only savedSearchName and the context reach the database call; the caller's identity
		// plays no part in the lookup.
		try {
			_savedSearchDB.findGlobalSavedSearchByName(_setupUtil.getWebCenterContext(), savedSearchName, object);
		} catch (final IllegalArgumentException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex.getMessage());
		} catch (final SQLException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex.getMessage());
		} catch (final Exception ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex.getMessage());
		} finally {
			_setupUtil.releaseConnections();
		}
		if (object.isLoaded() == true) {
			return object;
		} else {
			return null;
		}
	}

	/**
	 * Marks one saved search as deleted after checking its ID format and the caller's edit rights,
	 * inside its own transaction.
	 */
	@Override
	public void markAsDeleted(final String userIdentity, final String objectId) throws WebCenterRemoteException {

		boolean doRollback = false;

		if ((null == userIdentity) || (0 == userIdentity.length())) {
			log.severe("Invalid User Identity parameter");
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
					"Invalid User Identity parameter");
		}

		// The ID format is checked before any context is opened, so a malformed ID costs no
		// connection.
		if (!IdGenerator.isIDFormat(objectId)) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid objectId parameter");
		}

		try {
			_setupUtil.setupWebCenterContext(); // wrapper for security user id validation
			_setupUtil.validateSavedSearchEdit(userIdentity, objectId);
		} catch (final WebCenterRemoteException ex) {
			_setupUtil.releaseConnections();
			throw ex;
		} catch (final Exception x) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, x.getMessage());
		}

		try { // try for rollback

			// Auto-commit is switched off so that the rollback in finally can undo a partial
			// markAsDeleted.
			_setupUtil.getWebCenterContext().getConnection().setAutoCommit(false);

			_savedSearchDB.markAsDeleted(_setupUtil.getWebCenterContext(), objectId);

			_setupUtil.getWebCenterContext().getConnection().commit();

		} catch (final IllegalArgumentException ex) {
			doRollback = true;
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex.getMessage());
		} catch (final SQLException ex) {
			doRollback = true;
			log.logp(Level.SEVERE, "SavedSearchTMBean", "markAsDeleted", ex.getMessage());
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex.getMessage());
		} catch (final Exception ex) {
			doRollback = true;
			log.logp(Level.SEVERE, "SavedSearchTMBean", "markAsDeleted", ex.getMessage());
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex.getMessage());
		} finally {
			// As in save, a rollback failure is only logged, and connections are released whatever
			// happened.
			try {
				if (doRollback) {
					_setupUtil.getWebCenterContext().getConnection().rollback();
				}
			} catch (final Exception ex2) {
				log.logp(Level.SEVERE, "SavedSearchTMBean", "markAsDeleted", ex2.getMessage());
			}

			_setupUtil.releaseConnections();
		}
	}

	/**
	 * Changes the scope of one saved search after the same ID format and edit-rights checks as
	 * markAsDeleted.
	 */
	@Override
	public void changeSearchScope(final String userIdentity, final String objectId) throws WebCenterRemoteException {

		// don't change searchscope if the user isn't an admin or owner
		if ((null == userIdentity) || (0 == userIdentity.length())) {
			log.severe("Invalid User Identity parameter");
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
					"Invalid User Identity parameter");
		}

		if (!IdGenerator.isIDFormat(objectId)) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid objectId parameter");
		}

		try {
			_setupUtil.setupWebCenterContext();
			_setupUtil.validateSavedSearchEdit(userIdentity, objectId);
		} catch (final WebCenterRemoteException ex) {
			_setupUtil.releaseConnections();
			throw ex;
		} catch (final Exception x) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, x.getMessage());
		}

		// Uses a new SavedSearchDB rather than the _savedSearchDB field, so replacing that field
		// does not affect this method.
		final SavedSearchDB savedSearchDB = new SavedSearchDB();

		// No explicit transaction is opened here, so the change is committed according to the
		// connection's current auto-commit setting, and there is no rollback on failure.
		try { // try for cleanup
			savedSearchDB.changeSearchScope(_setupUtil.getWebCenterContext(), objectId);
		} catch (final IllegalArgumentException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex.getMessage());
		} catch (final SQLException ex) {
			log.logp(Level.SEVERE, "SavedSearchTMBean", "changeSearchScope", ex.getMessage());
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex.getMessage());
		} catch (final Exception ex) {
			log.logp(Level.SEVERE, "SavedSearchTMBean", "changeSearchScope", ex.getMessage());
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex.getMessage());
		} finally {
			_setupUtil.releaseConnections();
		}
	}

	/**
	 * Finds a search by name for the authenticated caller; which searches qualify is decided by
	 * SavedSearchDB.findSavedSearchByName with the caller's user ID.
	 */
	@Override
	public SavedSearch findSavedSearchByName(final String userIdentity, final String savedSearchName)
			throws WebCenterRemoteException {

		if ((null == userIdentity) || (0 == userIdentity.length())) {
			log.severe("Invalid User Identity parameter");
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
					"Invalid User Identity parameter");
		}

		final SavedSearch object = new SavedSearch();

		try {
			_setupUtil.setupWebCenterContext();
		} catch (final Exception x) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, x.getMessage());
		}

		try {
			// As in findPersonalSavedSearchByName, the identity is authenticated and its user ID
			// scopes the lookup; no view rights are checked.
			final String userID = AccessControlMgr.getInstance().authenticate(userIdentity).getUserId();
			_savedSearchDB.findSavedSearchByName(_setupUtil.getWebCenterContext(), savedSearchName, userID, object);
		} catch (final IllegalArgumentException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex.getMessage());
		} catch (final SQLException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex.getMessage());
		} catch (final Exception ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex.getMessage());
		} finally {
			_setupUtil.releaseConnections();
		}
		// Returns null when no search with that name was loaded for this user.
		if (object.isLoaded() == true) {
			return object;
		} else {
			return null;
		}
	}
}
