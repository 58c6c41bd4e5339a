package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.ejb.util.Cleanable;
import com.dorviza.webcenter.ejb.util.UserIdUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;

import jakarta.annotation.PostConstruct;
import jakarta.ejb.CreateException;
import jakarta.ejb.EJBException;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

/**
 * Stateless EJB implementation of CategoryMgr.
 */
@Stateless(mappedName = "webcenter/ejb/CategoryMgrTM")
@LocalBean()
@Remote(CategoryMgrTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class CategoryMgrTMBean implements CategoryMgrTM, Cleanable {
	// This SetupUtility will setup the environment & the context for usage
	protected EjbSetup _setupUtil = new EjbSetup();
	// Database Managers
	protected CategoryListDB _listDB = new CategoryListDB();

	/**
	 *
	 * @throws jakarta.ejb.CreateException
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
	 * Fills <I>list</I> with all objects that match the filter criteria.
	 *
	 * @param userIdentity
	 *            the identity to setup the context with
	 * @param filterList
	 *            The filter Criteria to apply to the search
	 * @returns The list filled with objects, or null if loading failed.
	 * @exception com.valvonex.wc.ejb.WebCenterRemoteException
	 *                Wrapper for any Checked exception
	 */
	@SuppressWarnings("rawtypes")
	public Vector<Category> loadList(String userIdentity, Vector filterList)
			throws WebCenterRemoteException {
		UserIdUtils.userIdCheck(userIdentity);

		Vector list = new Vector();
		boolean retval = false;

		try {
			_setupUtil.setupWebCenterContext();
		} catch (SQLException ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(
					"CONNECTIONFAILURE_TAG", ex.getMessage());
		}

		try {
			retval = _listDB
					.loadList(_setupUtil.getWebCenterContext(), list, filterList);

		} catch (IllegalArgumentException ex) {
			throw new WebCenterRemoteException(
					"ILLEGALARGUMENTEXCEPTION_TAG",
					ex.getMessage());
		} catch (SQLException ex) {
			throw new WebCenterRemoteException(
					"UNKNOWNSQLEXCEPTION_TAG", ex.getMessage());
		} catch (Exception ex) {
			throw new WebCenterRemoteException(
					"UNKNOWNEXCEPTION_TAG", ex.getMessage());
		} finally {
			_setupUtil.releaseConnections();
		}

		if (retval) {
			return list;
		} else {
			return null;
		}
	}

	/**
	 * Runs the category cleanup in one transaction and rolls it back on
	 * failure.
	 *
	 * @param age
	 *            the age
	 *
	 * @param running
	 *            flag passed on to the cleanup
	 *
	 * @exception com.valvonex.wc.ejb.WebCenterRemoteException
	 *                Wrapper for any Checked exception
	 */
	@Override
	public void cleanup(int age, AtomicBoolean running) throws WebCenterRemoteException {
		boolean doRollback;

		try {
			_setupUtil.setupWebCenterContext();
			doRollback = false;
		} catch (SQLException ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(
					"CONNECTIONFAILURE_TAG", ex.getMessage());
		}

		try {
			_setupUtil.getWebCenterContext().getConnection().setAutoCommit(false);
			CategoryListDB.cleanup(_setupUtil.getWebCenterContext(), age, running);
			_setupUtil.getWebCenterContext().getConnection().commit();
		} catch (IllegalArgumentException ex) {
			doRollback = true;
			throw new WebCenterRemoteException(
					"ILLEGALARGUMENTEXCEPTION_TAG",
					ex.getMessage());
		} catch (Exception ex) {
			doRollback = true;
			throw new WebCenterRemoteException(
					"UNKNOWNEXCEPTION_TAG", ex.getMessage());
		} finally {
			if (doRollback) {
				try {
					_setupUtil.getWebCenterContext()
							.getConnection().rollback();
				} catch (Exception ex) {
					LogMgr.getLogger().logp(Level.SEVERE, "CategoryMgrTMBean", "cleanup",
							ex.getMessage());
				}
			}
			_setupUtil.releaseConnections();
		}
	}

	/**
	 * Reads the attribute categories modified since the given time.
	 *
	 *
	 * @param modifiedSince
	 *            the time to compare against
	 *
	 * @returns A Vector of Category objects
	 * @exception com.valvonex.wc.ejb.WebCenterRemoteException
	 *                Wrapper for any Checked exception
	 */
	public Vector<Category> loadCategoryAttributeListModifiedSince(String userIdentity, long modifiedSince) throws WebCenterRemoteException {
		UserIdUtils.userIdCheck(userIdentity);
		Vector<Category> list = new Vector<Category>();
		try {
			_setupUtil.setupWebCenterContext();
		} catch (SQLException ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(
					"CONNECTIONFAILURE_TAG", ex.getMessage());
		}

		try {
			list = new AttributeCategoryMgrDB().loadListModifiedSince(
					_setupUtil.getWebCenterContext(), modifiedSince);
		} catch (IllegalArgumentException ex) {
			throw new WebCenterRemoteException(
					"ILLEGALARGUMENTEXCEPTION_TAG",
					ex.getMessage());
		} catch (SQLException ex) {
			throw new WebCenterRemoteException(
					"UNKNOWNSQLEXCEPTION_TAG", ex.getMessage());
		} catch (Exception ex) {
			throw new WebCenterRemoteException(
					"UNKNOWNEXCEPTION_TAG", ex.getMessage());
		} finally {
			_setupUtil.releaseConnections();
		}
		return list;
	}

	/**
	 * The category's mappings of attributes that are not deleted, keyed by attribute id in display
	 * order.
	 */
	public Map<String, AttributeCategory> getCategoriesByCategoryId(String userIdentity, String categoryId, boolean loadRSetName)
			throws WebCenterRemoteException {
		UserIdUtils.userIdCheck(userIdentity);
		List<AttributeCategory> attributeCategories = new ArrayList<AttributeCategory>();
		try {
			_setupUtil.setupWebCenterContext();
			_listDB.loadMemberAttributes(_setupUtil.getWebCenterContext(), categoryId, new ArrayList<Attribute>(),
					attributeCategories, loadRSetName);
		} catch (SQLException ex) {
			throw new WebCenterRemoteException(
					"UNKNOWNSQLEXCEPTION_TAG", ex.getMessage());
		} finally {
			_setupUtil.releaseConnections();
		}
		Map<String, AttributeCategory> result = new LinkedHashMap<String, AttributeCategory>();
		for (AttributeCategory attributeCategory : attributeCategories) {
			result.put(attributeCategory.getAttributeID(), attributeCategory);
		}
		return result;
	}

	@Override
	public String getLoggingName() {
		return "category";
	}

}
