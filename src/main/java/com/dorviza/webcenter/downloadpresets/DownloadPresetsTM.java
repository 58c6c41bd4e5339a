/*
 * Declares per-user download preset operations: listing presets, saving one for a perspective and
 * returning a string, deleting, fetching by id, and removing a preset's perspectives.
 */
package com.dorviza.webcenter.downloadpresets;

import java.util.List;

public interface DownloadPresetsTM {
    public static final String JNDI_NAME = "DownloadPresetsTM";

    List<DownloadPresetsData> loadPresets(String userId) ;


    String savePreset(String userId, DownloadPresetsData preset, String perspectiveId) throws Exception;

    void deletePreset(String userId, DownloadPresetsData downloadPresetsData, String downloadPresetsId) throws Exception;

    DownloadPresetsData getPresetById(String userId, String downloadPresetsId);

    /**
     * Deletes all perspectives related to the download preset
     */
    void deletePerspectivesForPreset(String userId, String presetId);
}
