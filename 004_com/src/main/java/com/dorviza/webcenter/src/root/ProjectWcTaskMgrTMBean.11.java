package com.dorviza.webcenter.src.root;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.ejb.util.Cleanable;
import com.dorviza.webcenter.ejb.util.UserIdUtils;
import com.dorviza.webcenter.exceptions.SQLForeignKeyException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.root.view.ProjectWcTaskView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.sql.SubTransaction;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.InUseException;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

@Stateless(mappedName = "webcenter/ejb/ProjectWcTaskMgrTM")
@LocalBean
@Remote(ProjectWcTaskMgrTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class ProjectWcTaskMgrTMBean implements ProjectWcTaskMgrTM, Cleanable
{
	private static final Logger log = LogMgr.getLogger(ProjectWcTaskMgrTMBean.class);

	protected EjbSetup _setupUtil = new EjbSetup();
	ProjectWcTaskMgrDB projectWCTaskMgrDB = new ProjectWcTaskMgrDB();
	WcTaskTypeMgrDB taskTypeMgrDB = new WcTaskTypeMgrDB();

	public Pair<Integer, Vector<ProjectWcTaskView>> loadHandledProjectWcTaskListSorted(String userIdentity, String userId, Timestamp completedDate, short sortingCode,
			int maxItems) throws WebCenterRemoteException {
		UserIdUtils.userIdCheck(userIdentity);

		if (false == StringUtils.checkForValue(userId))
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User ID parameter");

		try {

			try {
				this._setupUtil.setupWebCenterContext();
			} catch (Exception ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}

			try {
				this._setupUtil.validateTaskManagementLicense();
			} catch (WebCenterRemoteException ex) {
				throw ex;
			} catch (Exception ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}

			try {

				return this.projectWCTaskMgrDB.loadHandledProjectWcTaskListSorted(this._setupUtil.getWebCenterContext(), userId, completedDate, sortingCode, maxItems);

			} catch (IllegalArgumentException ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
			} catch (SQLException ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
			} catch (Exception ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}

		} finally {
			this._setupUtil.releaseConnections();
		}

	}

	public Vector<WcStatus> loadWcStatusList(String userIdentity, Vector<Criteria> filterList) throws WebCenterRemoteException {
		UserIdUtils.userIdCheck(userIdentity);

		try {

			try {
				this._setupUtil.setupWebCenterContext();
			} catch (Exception ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}

			try {
				this._setupUtil.validateTaskManagementLicense();
			} catch (WebCenterRemoteException ex) {
				throw ex;
			} catch (Exception ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}

			Vector<WcStatus> list = new Vector<WcStatus>();

			try {
				WcStatusMgrDB mgrDB = new WcStatusMgrDB();
				mgrDB.loadStatusList(this._setupUtil.getWebCenterContext(), list, filterList);
			} catch (IllegalArgumentException ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
			} catch (SQLException ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
			} catch (Exception ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}

			if (list == null || list.size() <= 0) {
				return null;
			}

			return list;
		} finally {
			this._setupUtil.releaseConnections();
		}
	}

	public byte[] loadWcStatusImage(String userIdentity, String statusID) throws WebCenterRemoteException {
		UserIdUtils.userIdCheck(userIdentity);

		try {

			try {
				this._setupUtil.setupWebCenterContext();
			} catch (Exception ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}

			byte[] image = null;

			try {
				this._setupUtil.validateTaskManagementLicense();
			} catch (WebCenterRemoteException ex) {
				throw ex;
			} catch (Exception ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}

			try {
				WcStatusDB mgrDB = new WcStatusDB();

				image = mgrDB.loadImage(this._setupUtil.getWebCenterContext(), statusID);
			} catch (IllegalArgumentException ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
			} catch (SQLException ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
			} catch (Exception ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}

			return image;
		} finally {
			this._setupUtil.releaseConnections();
		}
	}

	public WcStatus saveWcStatus(String userIdentity, WcStatus object) throws WebCenterRemoteException {
		if (null == userIdentity || 0 == userIdentity.length()) {
			log.logp(Level.SEVERE, "ProjectWcTaskMgrTMBean", "saveWcStatus", "Invalid User Identity parameter");
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}

		try {

			try {
				this._setupUtil.setupWebCenterContext();
			} catch (SQLException ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
			}
			try {
				this._setupUtil.validateUser(userIdentity, (short) 58, (short) 3);
			} catch (WebCenterRemoteException ex) {
				throw ex;
			} catch (Exception ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}

			try {
				this._setupUtil.validateTaskManagementLicense();
			} catch (WebCenterRemoteException ex) {
				throw ex;
			} catch (Exception ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}

			boolean doRollback = false;

			WcStatusDB db = new WcStatusDB();

			try {
				AppContext ctx = this._setupUtil.getWebCenterContext();

				SubTransaction transaction = SubTransaction.getSubTransaction(ctx.getConnection());
				try {

					try {
						String id = "";

						if (!object.isLoaded()) {
							id = this._setupUtil.getWebCenterContext().getIdGenerator().getNextWcStatusID(this._setupUtil.getWebCenterContext().getSiteID());
						}

						if (object.isLoaded()) {
							db.update(this._setupUtil.getWebCenterContext(), object);
						} else {
							int maxDisplayOrder = db.getLatestDisplayOrder(this._setupUtil.getWebCenterContext());

							object.setDisplayOrder(maxDisplayOrder + 1);
							db.insert(this._setupUtil.getWebCenterContext(), id, object);
						}

						object.successfulUpdate();

						transaction.commit();
					} catch (IllegalArgumentException ex) {
						doRollback = true;
						log.log(Level.SEVERE, ex.getMessage(), ex);

						throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
					} catch (SQLException ex) {
						doRollback = true;
						log.log(Level.SEVERE, ex.getMessage(), ex);

						throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
					} catch (WebCenterRemoteException ex) {
						doRollback = true;
						log.log(Level.SEVERE, ex.getMessage(), ex);
						throw ex;
					} catch (Exception ex) {
						doRollback = true;
						log.log(Level.SEVERE, ex.getMessage(), ex);
						throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
					} finally {
						if (doRollback) {
							try {
								transaction.rollback();
							} catch (Exception ex) {
								log.log(Level.SEVERE, ex.getMessage(), ex);
							}
						}

					}

				} finally {
					transaction.close();
				}
			} catch (SQLException e) {
				log.log(Level.SEVERE, "Problem with transaction", e);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
			}

			return object;
		} finally {
			this._setupUtil.releaseConnections();
		}
	}

	public boolean isWcStatusInUse(String userIdentity, String statusID) throws WebCenterRemoteException {
		UserIdUtils.userIdCheck(userIdentity);

		if (null == statusID || 0 == statusID.length()) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid task type ID parameter");
		}

		try {

			try {
				this._setupUtil.setupWebCenterContext();
			} catch (SQLException ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}

			boolean res = false;

			try {
				this._setupUtil.validateTaskManagementLicense();
			} catch (WebCenterRemoteException ex) {
				throw ex;
			} catch (Exception ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}

			try {
				WcStatusDB statusDB = new WcStatusDB();
				res = statusDB.isWcStatusInUse(this._setupUtil.getWebCenterContext(), statusID);
			} catch (IllegalArgumentException ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
			} catch (SQLException ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
			} catch (Exception ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}
			return res;
		} finally {
			this._setupUtil.releaseConnections();
		}
	}

	public void markAsDeletedWcStatus(String userIdentity, String statusId) throws WebCenterRemoteException {
		UserIdUtils.userIdCheck(userIdentity);
		try {

			try {
				this._setupUtil.setupWebCenterContext();
			} catch (SQLException ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}

			boolean doRollback = false;
			try {
				this._setupUtil.validateTaskManagementLicense();
			} catch (WebCenterRemoteException ex) {
				throw ex;
			} catch (Exception ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}
			try {
				AppContext ctx = this._setupUtil.getWebCenterContext();

				SubTransaction transaction = SubTransaction.getSubTransaction(ctx.getConnection());
				try {

					try {
						WcStatusDB statusDB = new WcStatusDB();
						statusDB.markAsDeleted(this._setupUtil.getWebCenterContext(), statusId);

						transaction.commit();
					} catch (IllegalArgumentException ex) {
						doRollback = true;
						throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
					} catch (SQLForeignKeyException ex) {
						doRollback = true;
						throw new InUseException("TASKSTATUSINUSE_TAG", ex.getExtendedMsg());
					} catch (SQLException ex) {
						doRollback = true;
						throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
					} catch (Exception ex) {
						doRollback = true;
						throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
					} finally {
						if (doRollback) {
							try {
								transaction.rollback();
							} catch (Exception ex) {
								log.log(Level.SEVERE, ex.getMessage(), ex);
							}
						}

					}

				} finally {
					transaction.close();
				}
			} catch (SQLException e) {
				log.log(Level.SEVERE, "Problem with transaction", e);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
			}
		} finally {
			this._setupUtil.releaseConnections();
		}
	}

	public void addStatusesToTaskType(String userIdentity, Vector<String> statusListID, String taskTypeID) throws WebCenterRemoteException {
		UserIdUtils.userIdCheck(userIdentity);

		try {

			try {
				this._setupUtil.setupWebCenterContext();
			} catch (SQLException ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}

			try {
				this._setupUtil.validateTaskManagementLicense();
			} catch (WebCenterRemoteException ex) {
				throw ex;
			} catch (Exception ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}

			boolean doRollback = false;
			if (statusListID == null || statusListID.size() == 0) {
				return;
			}

			try {
				AppContext ctx = this._setupUtil.getWebCenterContext();

				SubTransaction transaction = SubTransaction.getSubTransaction(ctx.getConnection());
				try {

					try {
						this.taskTypeMgrDB.addTaskTypeStatuses(this._setupUtil.getWebCenterContext(), statusListID, taskTypeID);
						transaction.commit();
					} catch (SQLForeignKeyException ex) {
						doRollback = true;
						throw new InUseException("TASKSTATUSINUSE_TAG", ex.getExtendedMsg());
					} catch (IllegalArgumentException ex) {
						doRollback = true;
						log.log(Level.SEVERE, ex.getMessage(), ex);
						throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
					} catch (SQLException ex) {
						doRollback = true;
						log.log(Level.SEVERE, ex.getMessage(), ex);
						throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
					} catch (Exception ex) {
						doRollback = true;
						log.log(Level.SEVERE, ex.getMessage(), ex);
						throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
					} finally {
						if (doRollback) {
							try {
								transaction.rollback();
							} catch (Exception ex) {
								log.log(Level.SEVERE, ex.getMessage(), ex);
							}
						}

					}

				} finally {
					transaction.close();
				}
			} catch (SQLException e) {
				log.log(Level.SEVERE, "Problem with transaction", e);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
			}
		} finally {
			this._setupUtil.releaseConnections();
		}
	}

	public boolean isUserTaskOwnerInProject(String userIdentity, String projectID, String userID) throws WebCenterRemoteException {
		UserIdUtils.userIdCheck(userIdentity);

		if (null == userID || 0 == userID.length()) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User ID parameter");
		}

		if (null == projectID || 0 == projectID.length()) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Project ID parameter");
		}

		try {

			try {
				this._setupUtil.setupWebCenterContext();
			} catch (SQLException ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}

			boolean res = false;

			try {
				this._setupUtil.validateTaskManagementLicense();
			} catch (WebCenterRemoteException ex) {
				throw ex;
			} catch (Exception ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}

			try {
				res = this.projectWCTaskMgrDB.isOwnerOfProjectTasks(this._setupUtil.getWebCenterContext(), projectID, userID);
			} catch (IllegalArgumentException ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
			} catch (SQLException ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
			} catch (Exception ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}
			return res;
		} finally {
			this._setupUtil.releaseConnections();
		}
	}

	public boolean isUserTaskAssignee(String userIdentity, ProjectWcTask task, String userID) throws WebCenterRemoteException {
		if (!StringUtils.checkForValue(task.getObjectID())) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Task ID parameter");
		}
		if (!StringUtils.checkForValue(userID)) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User ID parameter");
		}

		try {

			try {
				this._setupUtil.setupWebCenterContext();
			} catch (SQLException ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex.getMessage());
			}

			boolean res = false;

			try {
				this._setupUtil.validateTaskManagementLicense();
			} catch (WebCenterRemoteException ex) {
				throw ex;
			} catch (Exception ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}

			try {
				res = this.projectWCTaskMgrDB.isUserTaskAssignee(this._setupUtil.getWebCenterContext(), task.getObjectID(), userID);

				if (!res) {
					res = isUserIndirectTaskAssignee(userIdentity, task, userID);
				}
			} catch (IllegalArgumentException ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
			} catch (SQLException ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
			} catch (Exception ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}
			return res;
		} finally {
			this._setupUtil.releaseConnections();
		}
	}
}
