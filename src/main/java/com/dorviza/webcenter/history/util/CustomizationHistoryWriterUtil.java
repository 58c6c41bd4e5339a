package com.dorviza.webcenter.history.util;

import com.dorviza.webcenter.customization.ImageLogo;
import com.dorviza.webcenter.history.HistoryStringBuilder;
import com.dorviza.webcenter.notification.HistoryUtil;

import java.util.Objects;

/**
 * This class is a static utility class for helping to generate the history log messages for Customization changes.
 */
public class CustomizationHistoryWriterUtil
{

    /**
     * This method appends the ImageLogo details to the provided HistoryStringBuilder.
     * It checks for changes in the URL and the image path and appends the appropriate
     * messages to the HistoryStringBuilder.
     * The label is used to identify which logo was modified.
     * @param label the String used to identify which logo was modified
     * @param hsb the HistoryStringBuilder to append the details to
     * @param oldLogo the ImageLogo before the changes
     * @param newLogo the ImageLogo after the changes
     */
    public static void appendLogoDetails(String label, HistoryStringBuilder hsb, ImageLogo oldLogo, ImageLogo newLogo) {
        // The header is written unconditionally and both logos must be non-null. If neither field
        // differs, only this header line appears.
        hsb.addNewLineWithDash().append("The ").append(label).append(" Logo was changed:");

        if(!Objects.equals(oldLogo.getHRef(), newLogo.getHRef())) {
            hsb.addNewLineWithArrow().append(HistoryUtil.getGenericFieldChangeString("The URL", oldLogo::getHRef, newLogo::getHRef));
        }

        // A relative path change is reported without its old or new values.
        if(!Objects.equals(oldLogo.getRelPath(), newLogo.getRelPath())) {
            hsb.addNewLineWithArrow().append("The image was changed");
        }
    }

}
