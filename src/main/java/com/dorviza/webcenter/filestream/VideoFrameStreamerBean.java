/*
 * Streams one named frame of a document version. It lists the version's view files and returns the
 * first one whose file name matches the requested frame name, ignoring case. If none matches, it
 * returns empty.
 */
package com.dorviza.webcenter.filestream;

import com.dorviza.webcenter.filestore.FileDoesNotExistException;
import com.dorviza.webcenter.filestore.ViewFile;
import com.dorviza.webcenter.filestore.WCRFile;
import com.dorviza.webcenter.src.util.AppContext;

import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

import java.sql.SQLException;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

@Stateless(name = "VideoFrameStreamerStub")
@LocalBean
@Remote(VideoFrameStreamerStub.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class VideoFrameStreamerBean extends AbstractThumbStreamerBean implements VideoFrameStreamerStub {

    @Override
    protected Optional<? extends WCRFile> getThumbnailFile(AppContext ctx, String docVersionId, String frameName)
            throws SQLException, FileDoesNotExistException, Exception {
        // All view files are collected into a list before any name is compared.
        List<ViewFile> viewFiles = ctx.fileAPI().views(docVersionId).getViewFiles().collect(Collectors.toList());

        for (ViewFile viewFile : viewFiles) {
            // With a null frameName, equalsIgnoreCase returns false for every file, so the result
            // is empty. With several matches, the first one in list order wins.
            if (viewFile.getFileName().equalsIgnoreCase(frameName)) {
                return Optional.of(viewFile);
            }
        }
        return Optional.empty();
    }
}
