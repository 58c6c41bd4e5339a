/*
 * Streams a document version's transcoded video. It picks the first view file that
 * GraphicFileAssets.isVideo accepts and ignores the type argument. It also replaces the size limit
 * returned by getMaxThumbSize with a much larger value.
 */
package com.dorviza.webcenter.filestream;

import com.dorviza.webcenter.doctypes.GraphicFileAssets;
import com.dorviza.webcenter.filestore.FileDoesNotExistException;
import com.dorviza.webcenter.filestore.ViewFile;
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

@Stateless(name = "VideoTranscodingStreamerStub")
@LocalBean
@Remote(VideoTranscodingStreamerStub.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class VideoTranscodingStreamerBean extends AbstractThumbStreamerBean implements VideoTranscodingStreamerStub {

    /**
     * Evaluates to 104,857,600, that is 100 × 1024 × 1024.
     */
    public static final int MAX_THUMB_SIZE = 100 * 1024 * 1024;

    @Override
    protected Optional<ViewFile> getThumbnailFile(AppContext ctx, String id, String type)
            throws SQLException, FileDoesNotExistException, Exception {
        List<ViewFile> viewFiles = ctx.fileAPI().views(id).getViewFiles().collect(Collectors.toList());

        for (ViewFile file : viewFiles) {
            // The first video in list order is returned even when several exist; with no video the
            // result is empty.
            if (GraphicFileAssets.isVideo.test(file)) {
                return Optional.of(file);
            }
        }
        return Optional.empty();
    }

    /**
     * Overrides the limit that getMaxThumbSize returns in AbstractThumbStreamerBean for this bean
     * only.
     */
    @Override
    protected int getMaxThumbSize() {
        return MAX_THUMB_SIZE;
    }

}
