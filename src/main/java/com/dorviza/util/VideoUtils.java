/*
 * Builds and reads the XML metadata string that describes a video. getROMDString writes a metadata
 * block with a placeholder transcoding URL, the MIME type, size, frame interval and an empty pages
 * element. getFrames builds a pages element that lists frame URLs with timestamps, and
 * getFrameInterval reads the interval back from such a string. The empty pages element equals
 * VIDEO_FRAMES_PLACEHOLDER, so a caller can locate it by that constant.
 */
package com.dorviza.util;

import com.dorviza.webcenter.doctypes.GraphicFileAssets;
import com.dorviza.webcenter.filestore.ViewFile;
import com.dorviza.webcenter.log.LogMgr;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.FilenameUtils;

public class VideoUtils {

    private static final Logger logger = LogMgr.getLogger(VideoUtils.class);

    public static final String VIDEO_TRANSCODING_PLACEHOLDER = "VIDEO_TRANSCODING_URL";
    public static final String VIDEO_FRAMES_PLACEHOLDER = "<pages></pages>";

    public static String getROMDString(ViewFile viewFile, int width, int height, int frameInterval) {

        StringBuilder sb = new StringBuilder();

        sb.append("<metadata>");

        sb.append("<type>/video/direct-video-url</type>");

        sb.append("<transcoding>");

        // The URL is the literal VIDEO_TRANSCODING_PLACEHOLDER text, not an address. Width and
        // height are written twice: inside transcoding and at top level.
        sb.append("<url>").append(VIDEO_TRANSCODING_PLACEHOLDER).append("</url>");
        sb.append("<mime>").append(getMimeType(viewFile)).append("</mime>");

        sb.append("<size>");
        sb.append("<width>").append(width).append("</width>");
        sb.append("<height>").append(height).append("</height>");
        sb.append("</size>");

        sb.append("</transcoding>");

        sb.append("<size>");
        sb.append("<width>").append(width).append("</width>");
        sb.append("<height>").append(height).append("</height>");
        sb.append("</size>");

        sb.append("<frameInterval>").append(frameInterval).append("</frameInterval>");

        sb.append("<pages></pages>");

        sb.append("</metadata>");

        return sb.toString();

    }

    public static String getMimeType(ViewFile viewFile) {
        if (GraphicFileAssets.isVideo.test(viewFile)) {
            // The subtype is the lower-cased file extension: "clip.MP4" gives "video/mp4". Files
            // that fail the video test get application/octet-stream with a warning.
            return "video/" + org.apache.commons.io.FilenameUtils.getExtension(viewFile.getFileName()).toLowerCase();
        } else {
            logger.log(Level.WARNING, "Unknown video file extension for file: " + viewFile.getFileName() + ", defaulting to application/octet-stream");
            return "application/octet-stream";
        }
    }

    public static String getFrames(List<String> frameURLs, int frameInterval) {
        StringBuilder sb = new StringBuilder();
        sb.append("<pages>");
        for (int i = 0; i < frameURLs.size(); i++) {
            sb.append("<page>");
            sb.append("<url>").append(frameURLs.get(i)).append("</url>");
            // Each timestamp is the frame index times the interval, so with interval 5 three
            // frames get 0, 5 and 10.
            sb.append("<timestamp>").append(i * frameInterval).append("</timestamp>");
            sb.append("</page>");
        }
        sb.append("</pages>");
        return sb.toString();
    }

    public static int getFrameInterval(String data) {
        try {
            // Only the first opening and closing tags are used, and data must not be null. Missing
            // or misordered tags, or text that parseInt rejects such as surrounding spaces, give
            // -1.
            int startIndex = data.indexOf("<frameInterval>");
            int endIndex = data.indexOf("</frameInterval>");
            if (startIndex < 0 || endIndex < 0 || startIndex >= endIndex) {
                logger.log(Level.WARNING, "Unable to get frame interval from the XML data");
                return -1;
            } else {
                return Integer.parseInt(data.substring(startIndex + "<frameInterval>".length(), endIndex));
            }
        } catch (NumberFormatException e) {
            logger.log(Level.WARNING, "Unable to get frame interval", e);

            return -1;
        }
    }

    public static String getEmptyROMD() {
        return "<metadata></metadata>";
    }
}
