/*
 * Serves a perspective of a document version to one client session. The open methods check VIEW
 * permission, ask PerspectiveHelper for the file and keep it in perspectiveFile, which
 * getInputStream then reads. When the helper reports isDeleteFileAfterClose, freeResources deletes
 * that file once the session closes.
 */
package com.dorviza.webcenter.filereader;

import com.dorviza.webcenter.document.dto.DownloadConfiguration;
import com.dorviza.webcenter.ejb.util.auth.WCRUser;
import com.dorviza.webcenter.filestore.FileDoesNotExistException;
import com.dorviza.webcenter.filestore.RemoteFile;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.Permission;
import com.dorviza.webcenter.src.root.PerspectiveHelper;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Remove;
import jakarta.ejb.Stateful;
import jakarta.ejb.StatefulTimeout;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

/**
 * The bean is stateful, so the perspectiveFile set by open stays with this client until close is
 * called or the session has been idle for 240 seconds.
 */
@Stateful(name="DefaultPerspectiveReader")
@StatefulTimeout(unit = TimeUnit.SECONDS, value = 240)
@LocalBean
@Remote(DefaultPerspectiveReader.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class DefaultPerspectiveReaderBean extends GenericPerspectiveReaderBean implements DefaultPerspectiveReader
{
	/**
	 * One helper per session; freeResources asks the same instance whether the fetched file is to
	 * be deleted after close.
	 */
	private PerspectiveHelper helper = new PerspectiveHelper();
	/**
	 * Stays null until an open succeeds; getInputStream refuses to read while it is null.
	 */
	private RemoteFile perspectiveFile = null;

	@Override
	protected InputStream getInputStream() throws FileDoesNotExistException
	{
        // A read before any successful open raises an illegal-state error and does not return an
        // empty stream.
        if(perspectiveFile == null)
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG, "The perspective file could not be found");
		return perspectiveFile.openInputStream();
	}

    @WCRUser
	public DownloadConfiguration open(String userIdentity, DownloadConfiguration config)
	{
        String perspectiveName = getPerspectiveName(config);
        return EjbSetup.withContext((ctx, setupUtil) -> {
            // Only VIEW permission is required here.
            setupUtil.validateDocVersionCombined(userIdentity, config.getVersion().getObjectID(),Permission.VIEW);
            // No project and no options are passed for this overload.
            perspectiveFile = helper.getPerspectiveFile(ctx, null, config.getVersion(), perspectiveName, null);
			updateConfiguration(config, perspectiveFile);
			return config;
        });

	}

	@WCRUser
	public String open(String userIdentity, DocVersion docVersion, String projectId, String perspectiveName, HashMap<String, Object>options) throws WebCenterRemoteException
	{

	    if (null == docVersion){
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Document Version");
	    }


        // A project id that is not in ID format is ignored rather than rejected: it becomes null,
        // so no project check runs and the helper gets no project.
        String parsedProjectID = IdGenerator.isIDFormat(projectId) ? projectId : null;

        return EjbSetup.withContext((ctx, setupUtil) -> {

            // check permission
            if(IdGenerator.isIDFormat(parsedProjectID)){
                // The project is validated before the version, and only when a well-formed project
                // id was given.
                setupUtil.validateProject(userIdentity, parsedProjectID,Permission.VIEW);
            }

            setupUtil.validateDocVersionCombined(userIdentity, docVersion.getObjectID(),Permission.VIEW);

            // The helper may return null; open then returns null and does not throw.
            perspectiveFile = helper.getPerspectiveFile(ctx, parsedProjectID, docVersion, perspectiveName, options);
            if (perspectiveFile != null)
                return perspectiveFile.getFileName();

            return null;
        });
	}

	@Override
	protected void freeResources() throws IOException
	{
		// The delete runs inside a fresh context; if the helper does not ask for deletion, the
		// file is kept.
		if(helper.isDeleteFileAfterClose())
			EjbSetup.withContextNoReturn(perspectiveFile::delete);
	}

	@Override
    @Remove
	public void close() throws WebCenterRemoteException
	{
		// The container removes this stateful instance once close returns.
		super.close();
	}
}
