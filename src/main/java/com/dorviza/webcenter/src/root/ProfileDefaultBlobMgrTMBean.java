/*
 * Stateless bean with bean-managed transactions that stores and reads profile default blobs keyed
 * by their default name. Saving goes through saveImpl, which updates or inserts by default name
 * and then reads the record back. save and saveProfileDefaultBlob run it inside
 * TransactionUtil.withTransaction on the context connection, and the latter also submits a
 * ProofReportSettingsChangedEvent with the before and after records. ejbCreate runs after
 * construction and sets up the environment.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.ejb.util.auth.WCRAdmin;
import com.dorviza.webcenter.ejb.util.sql.TransactionUtil;
import com.dorviza.webcenter.eventbus.EventBusBean;
import com.dorviza.webcenter.eventbus.event.pdfdownloadoptions.ProofReportSettingsChangedEvent;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.annotation.PostConstruct;
import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

import java.sql.SQLException;
import java.util.logging.Logger;

@Stateless(name = "ProfileDefaultBlobMgrTM")
@LocalBean
@Remote(ProfileDefaultBlobMgrTM.class)
@TransactionManagement(value = TransactionManagementType.BEAN)
public class ProfileDefaultBlobMgrTMBean implements ProfileDefaultBlobMgrTM {

	protected EjbSetup _setupUtil = new EjbSetup();
	/**
	 * Shared by calls on this bean instance: saveImpl and saveProfileDefaultBlob use this DB
	 * object, while findByDefaultName creates its own.
	 */
	protected ProfileDefaultBlobDB _profileDefaultBlobDB = new ProfileDefaultBlobDB();

	private static final Logger _logger = LogMgr.getLogger(ProfileDefaultBlobMgrTMBean.class);

	@EJB
	private EventBusBean eventbus;

	@PostConstruct
	public void ejbCreate() {
		// A setup failure aborts bean creation with APP_CONTEXT_INIT_EXCEPTION.
		try {
			this._setupUtil.setupEnvironment();
		} catch (Exception ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.APP_CONTEXT_INIT_EXCEPTION, ex);
		}
	}

	@WCRAdmin
	public ProfileDefaultBlob save(final String userIdentity, final ProfileDefaultBlob object) throws WebCenterRemoteException {
		return EjbSetup.withContext(ctx -> TransactionUtil.withTransaction(_logger, ctx.getConnection(),
				t -> saveImpl(ctx, object)));
	}

	private ProfileDefaultBlob saveImpl(AppContext ctx, ProfileDefaultBlob profileDefaultBlob) throws WebCenterRemoteException {
		try {
			ProfileDefaultBlob existing = this._profileDefaultBlobDB.findByDefaultName(ctx, profileDefaultBlob.getDefaultName());
			// A missing record, or one that did not load, counts as absent and is inserted from
			// its name value, value and value format.
			boolean recordExists = (existing != null) && existing.isLoaded();

			if (recordExists) {
				this._profileDefaultBlobDB.updateProfile(ctx, profileDefaultBlob);
			} else {
				this._profileDefaultBlobDB.insert(ctx, profileDefaultBlob.getDefaultName().getValue(),
						profileDefaultBlob.getValue(), profileDefaultBlob.getValueFormat());
			}
			// Reads the record back so the caller gets the stored state after the write.
			return this._profileDefaultBlobDB.findByDefaultName(ctx, profileDefaultBlob.getDefaultName());

		} catch (IllegalArgumentException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
		} catch (SQLException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (Exception ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}
	}

	public ProfileDefaultBlob findByDefaultName(ProfileDefaultBlob.DefaultName defaultName) {
		// Uses no TransactionUtil transaction, unlike the save methods.
		return EjbSetup.withContext(ctx -> {
			ProfileDefaultBlobDB db = new ProfileDefaultBlobDB();
			return db.findByDefaultName(ctx, defaultName);
		});
	}

	@WCRAdmin
	public ProfileDefaultBlob saveProfileDefaultBlob(String userIdentity, HistoryVersionComment versionComment,
			ProfileDefaultBlob placeholder) throws WebCenterRemoteException {

		return EjbSetup.withContext(
				ctx -> TransactionUtil.withTransaction(_logger, ctx.getConnection(), t -> {
					// Reading the before record, saving and submitting the event all run in one
					// transaction. The after record starts as a copy of the stored one and then
					// takes the proof report settings from placeholder, and the event carries both
					// records.
					ProfileDefaultBlob beforeUpdate = _profileDefaultBlobDB.findByDefaultName(ctx, placeholder.getDefaultName());

					// Create after update proofreport settings history entry
					ProfileDefaultBlob afterUpdate = new ProfileDefaultBlob();
					afterUpdate.copy(beforeUpdate);
					afterUpdate.setProofReportSettings(placeholder);

					afterUpdate = saveImpl(ctx, afterUpdate);

					Operator operator = AccessControlMgr.getInstance().getOperator(userIdentity);
					eventbus.submitEvent(new ProofReportSettingsChangedEvent(ctx, operator, versionComment,
							beforeUpdate, afterUpdate));
					return afterUpdate;
				}));
	}

}
