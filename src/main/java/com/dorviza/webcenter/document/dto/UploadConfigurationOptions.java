package com.dorviza.webcenter.document.dto;

import com.dorviza.webcenter.config.ConfigData;
import com.dorviza.webcenter.config.ConfigMgrUtil;

import java.io.Serializable;
import java.util.Map;
import java.util.Vector;

/**
 * The configuration an SDK upload runs with: the extensions of graphics, digital film and viewable other
 * files, the view generation ticket and how many view files to keep, taken from the configuration the web
 * application handed to the server when the options are made.
 */
public class UploadConfigurationOptions implements Serializable {
    private static final long serialVersionUID = 1L;

    private static final String OTHER_DOC_TYPE_ID = "00001_0000000005";

    private final Vector<String> supportedDesktopGraphics;
    private final Vector<String> digitalFilmExtensions;
    private final Map<String, String> viewableOther;
    private final String viewGenerationTicket;
    private final int numberofViewFilesToKeep;
    private boolean viewsOnly;

    public UploadConfigurationOptions() {
        ConfigData config = ConfigMgrUtil.getConfiguration();
        supportedDesktopGraphics = config.getSupportedDesktopGraphicsList();
        digitalFilmExtensions = config.getDigitalFilmExtensionsList();
        viewableOther = config.getViewableOtherExtensionsMap();
        viewGenerationTicket = config.getViewGenerationTicket();
        numberofViewFilesToKeep = config.getNrViewFilesToKeep();
    }

    public Vector<String> getSupportedDesktopGraphics() {
        return supportedDesktopGraphics;
    }

    public Vector<String> getDigitalFilmExtensions() {
        return digitalFilmExtensions;
    }

    public Map<String, String> getViewableOther() {
        return viewableOther;
    }

    /** Whether a file of no specific type with this name gets views (with the viewable other licence). */
    public boolean isViewableOther(String fileName) {
        return ConfigMgrUtil.isViewableOther(OTHER_DOC_TYPE_ID, fileName);
    }

    public String getViewGenerationTicket() {
        return viewGenerationTicket;
    }

    public int getNumberofViewFilesToKeep() {
        return numberofViewFilesToKeep;
    }

    /** Whether only view files are uploaded, without a document file. */
    public boolean isViewsOnly() {
        return viewsOnly;
    }
}
