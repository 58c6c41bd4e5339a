/*
 * Serves a project's thumbnail image in chunks. A remote caller uses open and then read;
 * openAndRead serves callers that already hold a Project. Both paths release the earlier stream
 * and then go through the private open, which sets thumbnailFile only when the project is loaded
 * and has a thumbnail file. read returns null while thumbnailFile is null; otherwise
 * GenericReaderBean opens the stream on first use and returns the next block. continuesRead is
 * that same read, used for the blocks after the first.
 */
package com.dorviza.webcenter.filereader;

import com.dorviza.webcenter.ejb.util.auth.WCRUser;
import com.dorviza.webcenter.filestore.FileDoesNotExistException;
import com.dorviza.webcenter.filestore.RemoteFile;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.Permission;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectDB;
import com.dorviza.webcenter.src.util.AppContext;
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

import java.io.InputStream;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.Nullable;

/**
 * Concrete implementation of GenericReader. Enables access to a project thumbnail
 */
@Stateful(name = "ProjectThumbnailReader")
@StatefulTimeout(value = 240, unit = TimeUnit.SECONDS)
@LocalBean
@Remote(ProjectThumbnailReader.class)
@TransactionManagement(value = TransactionManagementType.BEAN)
public class ProjectThumbnailReaderBean extends GenericReaderBean implements ProjectThumbnailReader
{
    private final static Logger logger = LogMgr.getLogger(ProjectThumbnailReaderBean.class);

    /**
     * Shared by both open paths, read and getInputStream; null means the last opened project has
     * no thumbnail.
     */
    private RemoteFile thumbnailFile;

    @WCRUser
    @Nullable
    @Override
    public String open(String userIdentity, String projectID) throws WebCenterRemoteException
    {
        if (!IdGenerator.isIDFormat(projectID)) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Project ID parameter");
        }
        super.close(); // release any previously opened stream

        // Permission check, project load and thumbnail lookup all use one AppContext. A project
        // that does not load yields null rather than an error.
        return EjbSetup.<String>withContext((ctx, setupUtil) -> {

            setupUtil.validateProject(userIdentity, projectID, Permission.VIEW);
            Project project = new Project();
            new ProjectDB().load(ctx, projectID, project);

            return open(ctx, project).orElse(null);

        });
    }

    /**
     * Shared by the remote open and openAndRead. thumbnailFile is cleared first and set again only
     * when the project is loaded and its thumbnail file exists.
     */
    private Optional<String> open(AppContext ctx, Project project)
    {
        this.thumbnailFile = null;
        if (project.isLoaded()) {
            try {
                this.thumbnailFile = ctx.fileAPI()
                    .getProjectThumbnailFile(project)
                    .orElse(null);
                if(this.thumbnailFile!=null){
                    return Optional.of(this.thumbnailFile.getFileName());
                }
            } catch (FileDoesNotExistException e) {
                // A missing file is logged and treated as no thumbnail; thumbnailFile stays null.
                logger.log(Level.SEVERE, "ProjectThumbnailReaderBean::open", e);
            }
        }
        return Optional.empty();
    }

    @Override
    public byte[] read(int nrBytes)
    {
        // Returning null makes a missing thumbnail look the same as end of stream to the caller.
        if (thumbnailFile == null) {
            return null;
        }
        return super.read(nrBytes);
    }

    /**
     * Opens and reads the first block inside one context, returning null when there is no
     * thumbnail. Example: a 150,000-byte file read with nrBytes 100,000 gives at most 100,000
     * bytes here. continuesRead then returns the remainder in one or more blocks, and after that
     * null.
     */
    public byte[] openAndRead(Project project, int nrBytes) throws WebCenterRemoteException
    {
        // Closes the stream of an earlier thumbnail so the read below opens this project's file
        // from its start.
        super.close();
        return EjbSetup.<byte[]>withContext(ctx -> {
            open(ctx, project);
            return read(nrBytes);
        });
    }

    public byte[] continuesRead(int nrBytes) throws WebCenterRemoteException
    {
        return read(nrBytes);
    }

    @Override
    protected InputStream getInputStream() throws FileDoesNotExistException
    {
        if (thumbnailFile == null) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG, "Project thumbnail file could not be found");
        }
        return thumbnailFile.openInputStream();
    }

    @Remove
    @Override
    public void close() throws WebCenterRemoteException
    {
        super.close();
    }
}
