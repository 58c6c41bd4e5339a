/*
 * Replaces a project's thumbnail. open checks the project ID and extension, validates the caller
 * against the project, and creates a blank thumbnail file, which the inherited write fills.
 * getResult runs the base close, which stores the file as the project thumbnail in a transaction,
 * deletes the file on rollback and updates the project's search index after the save. It then
 * returns the project with the new file set. The bean's own close saves nothing, so getResult must
 * come before it.
 */
package com.dorviza.webcenter.filewriter;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.ejb.util.auth.WCRUser;
import com.dorviza.webcenter.filestore.RemoteFile;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.search12.IndexModifierBean;
import com.dorviza.webcenter.src.root.Permission;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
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
import java.util.logging.Level;
import java.util.logging.Logger;

@Stateful(name = "ProjectThumbnailWriter")
@StatefulTimeout(unit = TimeUnit.SECONDS, value = 240)
@LocalBean
@Remote(ProjectThumbnailWriter.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class ProjectThumbnailWriterBean extends GenericWriterBean implements ProjectThumbnailWriter
{
    private static final Logger logger = LogMgr.getLogger(ProjectThumbnailWriterBean.class);

    private Project targetProj;

    private RemoteFile thumbnailFile;

    @EJB
    private IndexModifierBean indexModifier;

    @WCRUser
    public void open(String userIdentity, String projectID, String thumbnailExt) throws WebCenterRemoteException
    {
        if (! IdGenerator.isIDFormat(projectID))
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Project ID parameter");

        if (! StringUtils.checkForValue(thumbnailExt))
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Thumbnail Extension parameter");

        EjbSetup.withContextNoReturn((ctx, setupUtil) ->
        {
            // Validates the user against the project for UPDATE permission; the returned project
            // is kept for persistData and getResult.
            targetProj = setupUtil.validateProjectMgrAndGetProject(ctx, userIdentity,
                                                                   projectID, Permission.UPDATE);

            // Adds a leading dot when it is missing: png becomes .png, while .png stays as given.
            String extension = (thumbnailExt.charAt(0) ==  '.')
                                ? thumbnailExt
                                : "." + thumbnailExt;
            // The file is created before any bytes arrive; write later opens its output stream
            // through getOutputStream.
            this.thumbnailFile = ctx.fileAPI().createBlankProjectThumbnail("ptn_", extension);
        });
    }

    @Override
    protected OutputStream getOutputStream() throws FileNotFoundException
    {
        return this.thumbnailFile.openOutputStream();
    }

    @Override
    @Remove
    public void close()
    {
        // persisting is done in getResult
    }

    @Override
    protected void onPersistFailure(final AppContext ctx)
    {
        // Removes the thumbnail file when the save transaction rolls back, so the file is not left
        // without a project pointing to it.
        this.thumbnailFile.delete(ctx);
    }

    @Override
    protected void persistData(AppContext ctx)
    {
        try
        {
            new ProjectDB().setProjectThumbnail(ctx, targetProj.getObjectID(), this.thumbnailFile);
        }
        catch(SQLException e)
        {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        }
    }

    @Override
    protected void afterPersist(AppContext ctx)
    {
        try
        {
            // Updates the project in the search index once the thumbnail has been saved.
            this.indexModifier.updateProject(ctx, this.targetProj.getObjectID(), false, false);
        }
        catch(Exception e)
        {
            //Commit has been done ....
            logger.log(Level.SEVERE, "ProjectThumbnailWriterBean::afterPersistsInDBCommit", e);
        }
    }

    @Override
    protected void freeResources()
    {
    }

    public Project getResult()
    {
        super.close();
        // The returned project object is updated in memory to carry the new thumbnail file.
        this.targetProj.setThumbnailFile(this.thumbnailFile);
        return this.targetProj;
    }
}
