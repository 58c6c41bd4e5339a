/*
 * Reads a document version's TEXT_IN_DOCUMENT perspective as UTF-8 text, and cuts a snippet of
 * text around a regex match. The two getTextFromPerspectiveFile overloads differ only in taking a
 * DocVersion or its ID. Both ask PerspectiveHelper for the perspective file, read the whole
 * stream, and turn any failure into a WebCenterRemoteException naming the version.
 * getTextAroundMatchingRegex works on any string, such as the text those methods return.
 */
package com.dorviza.webcenter.renderfw.dataplugins.impl.pagecontent;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.filestore.RemoteFile;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.PerspectiveHelper;
import com.dorviza.webcenter.src.util.AppContext;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;

public class TextInDocumentPerspectiveHelper {

    private static final Logger log = LogMgr.getLogger(TextInDocumentPerspectiveHelper.class);

    /**
     * Reading out perspective file where "TEXT_IN_DOCUMENT"
     * Perspective format = UTF-8 text
     */
    public String getTextFromPerspectiveFile(AppContext ctx, DocVersion docVersion)
    {
        String perspectiveText = "";
        try {
            // make sure Perspective generation ready and return RemoteFile
            PerspectiveHelper helper = new PerspectiveHelper();
            RemoteFile perspectiveFile = helper.getPerspectiveFile(ctx, null, docVersion, "TEXT_IN_DOCUMENT", null);
            // Try-with-resources closes the stream even when reading fails; the whole file is held
            // in memory as one String.
            try (InputStream in = perspectiveFile.openInputStream()) {
                perspectiveText = IOUtils.toString(in, StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            String errorMessage = "An exception occured while trying to retrieve the perspective file to get the text in content for docversion " + docVersion.getObjectID();
            // Any exception, including a failure to produce the perspective, becomes a
            // WebCenterRemoteException tagged UNKNOWN_EXCEPTION, so no partial text is ever
            // returned.
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, errorMessage, e);
        }

        return perspectiveText;
    }

    /**
     * Reading out perspective file where "TEXT_IN_DOCUMENT"
     * Perspective format = UTF-8 text
     */
    public String getTextFromPerspectiveFile(AppContext ctx, String docVersionId)
    {
        String perspectiveText = "";
        try {
            // make sure Perspective generation ready and return RemoteFile
            PerspectiveHelper helper = new PerspectiveHelper();
            // Same read as the DocVersion overload, but PerspectiveHelper receives only the ID.
            RemoteFile perspectiveFile = helper.getPerspectiveFile(ctx, null, docVersionId, "TEXT_IN_DOCUMENT");
            try (InputStream in = perspectiveFile.openInputStream()) {
                perspectiveText = IOUtils.toString(in, StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            String errorMessage = "An exception occured while trying to retrieve the perspective file to get the text in content for docversion " + docVersionId;
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, errorMessage, e);
        }

        return perspectiveText;
    }

    /**
     * Returns a snippet of about numberOfCharsToExtract characters centred on group 1 of the first
     * case-insensitive match. The regex must define at least one capturing group, or group(1)
     * throws, and that is rethrown as a WebCenterRemoteException.
     */
    public String getTextAroundMatchingRegex(String content, String regex, int numberOfCharsToExtract)
    {
        String leftSubContent = "";
        String rightSubContent = "";
        String matchedWord = "";
        try {
            // When checkForValue rejects the regex, or when nothing matches below, the result
            // falls back to the first numberOfCharsToExtract characters of content.
            if (!StringUtils.checkForValue(regex)){
                return (content.length() <= numberOfCharsToExtract) ? content : content.substring(0, numberOfCharsToExtract);
            }

            Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CHARACTER_CLASS);

            Matcher matcher = pattern.matcher(content);
            if(matcher.find()) {
                matchedWord = matcher.group(1);
                // The text is split at the bounds of the whole match, but only group 1 is put back
                // between the halves, so any matched text outside the group is not in the result.
                leftSubContent = (matcher.start() == 0) ? "" : content.substring(0, matcher.start());
                rightSubContent = (matcher.end() == content.length()) ? "" : content.substring(matcher.end());
            } else {
                return (content.length() <= numberOfCharsToExtract) ? content : content.substring(0, numberOfCharsToExtract);
            }

            // split the remaining room evenly around the matched word
            int numberOfCharsOnLeft = Math.max(0, (numberOfCharsToExtract - matchedWord.length()) / 2);
            // Each side gets half of the room left after the group, rounded down. A limit of 20
            // and a 3-character group give 8 per side, so at most 19 characters come back; a group
            // longer than the limit gives 0 per side and a result longer than the limit.
            int numberOfCharsOnRight = Math.max(0, (numberOfCharsToExtract - matchedWord.length()) / 2);

            // Room that one side cannot use moves to the other side: with 8 per side, 30
            // characters on the left and 2 on the right, the left gets 8 + 6 = 14.
            if (leftSubContent.length() > numberOfCharsOnLeft && rightSubContent.length() < numberOfCharsOnRight) {
                // we have room to add to the left
                numberOfCharsOnLeft = numberOfCharsOnLeft + (numberOfCharsOnRight - rightSubContent.length());
            } else if (leftSubContent.length() < numberOfCharsOnLeft && rightSubContent.length() > numberOfCharsOnRight) {
                // we have room to add to the right
                numberOfCharsOnRight = numberOfCharsOnRight + (numberOfCharsOnLeft - leftSubContent.length());
            }

            // take the right most part
            int leftStart = (leftSubContent.length() <= numberOfCharsOnLeft) ? 0 : (leftSubContent.length() - numberOfCharsOnLeft);
            // The left part keeps its last characters, nearest the match, and the right part keeps
            // its first, so the snippet stays contiguous around the group.
            leftSubContent = leftSubContent.substring(leftStart, leftSubContent.length());
            // take the left most part
            int rightEnd = (rightSubContent.length() <= numberOfCharsOnRight) ? rightSubContent.length() : (numberOfCharsOnRight);
            rightSubContent = rightSubContent.substring(0,rightEnd);
        } catch (Exception e) {
            String errorMessage = "An exception occured while get text around matching regex";
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, errorMessage, e);
        }

        return leftSubContent + matchedWord + rightSubContent;
    }

}
