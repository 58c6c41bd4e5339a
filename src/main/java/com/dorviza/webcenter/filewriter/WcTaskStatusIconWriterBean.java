/*
 * Stateful bean that takes an uploaded image for one task status. open checks the status ID and
 * the image extension, checks the task management license and creates a blank icon file.
 * getOutputStream hands that file's stream to the parent writer class. The persistData hook
 * records the icon and attaches it to the status if that status loads. getResult calls the
 * parent's close and returns the icon. close is the @Remove method, so it ends the bean instance,
 * and the bean also times out after 240 idle seconds.
 */
package com.dorviza.webcenter.filewriter;

import com.dorviza.webcenter.ejb.util.auth.WCRUser;
import com.dorviza.webcenter.filestore.RemoteFile;
import com.dorviza.webcenter.src.root.Icon;
import com.dorviza.webcenter.src.root.IconDB;
import com.dorviza.webcenter.src.root.WcStatus;
import com.dorviza.webcenter.src.root.WcStatusDB;
import com.dorviza.webcenter.src.root.WcStatusesIconsGalleryCacheHelpBean;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.IconsUtils;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Remove;
import jakarta.ejb.Stateful;
import jakarta.ejb.StatefulTimeout;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.concurrent.TimeUnit;

@Stateful(name = "WcTaskStatusIconWriter")
@StatefulTimeout(unit = TimeUnit.SECONDS, value = 240)// 4 minutes. after that, time-out.
@LocalBean
@Remote(WcTaskStatusIconWriter.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class WcTaskStatusIconWriterBean extends GenericWriterBean implements WcTaskStatusIconWriter {

	/**
	 * Set by open and used by both getOutputStream and persistData, so open must be called before
	 * anything is written.
	 */
	private RemoteFile iconRemoteFile;
	private String targetStatusID;
	/**
	 * Stays null until persistData has run, and getResult returns it as is.
	 */
	private Icon icon;
	private String sourceFilename;

	@EJB
	protected WcStatusesIconsGalleryCacheHelpBean wcStatusesIconsGalleryCacheHelpBean;

	@WCRUser
	public void open(String userIdentity, String statusID, String origFileName) throws WebCenterRemoteException {
		// Both checks run before any field is assigned, so a rejected call leaves the bean's
		// fields unchanged.
		if (!IdGenerator.isIDFormat(statusID)) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
					"Invalid status ID parameter");
		}

		// Should always be an allowed image format
		if (!IconsUtils.isAllowedImageFileExtension(origFileName, IconsUtils.ImageExtensionType.ICON)) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
					"Incoming Status Icon has to be a supported image file");
		}

		this.targetStatusID = statusID;
		this.sourceFilename = origFileName;

		// The license is checked before the blank icon file is created, so without a valid license
		// no file is made.
		EjbSetup.withContextNoReturn((ctx, setupUtil) -> {

			setupUtil.validateTaskManagementLicense();

			iconRemoteFile = ctx.fileAPI().createBlankIcon(origFileName);
		});
	}

	@Override
	@Remove
	public void close() {
		// Notify subscribers to refresh the status icon gallery data
		wcStatusesIconsGalleryCacheHelpBean.setNewTimestamp();
	}

	@Override
	protected OutputStream getOutputStream() throws FileNotFoundException {
		return iconRemoteFile.openOutputStream();
	}

	@Override
	protected void onPersistFailure(AppContext ctx) {
		// Nothing to do
	}

	@Override
	protected void persistData(AppContext ctx) {
		try {
			// The icon is stored before the status is looked up, so it remains stored even when
			// the status ID does not load.
			icon = new IconDB().insertNewIcon(ctx, this.iconRemoteFile, sourceFilename);

			final WcStatus targetStatus = new WcStatus();
			final WcStatusDB statusDB = new WcStatusDB();
			if (statusDB.load(ctx, targetStatusID, targetStatus)) {
				// Only assign the Icon if the targetStatus actually exists...
				targetStatus.setIcon(icon);
				statusDB.update(ctx, targetStatus);
			}
		} catch (SQLException e) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
		} catch (Exception e) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
		}
	}

	@Override
	protected void freeResources() {
		// Nothing to do!
	}

	/**
	 * Calls the parent's close first, then returns icon, which is null unless persistData has
	 * already run.
	 */
	public Icon getResult() {
		super.close();
		return icon;
	}
}
