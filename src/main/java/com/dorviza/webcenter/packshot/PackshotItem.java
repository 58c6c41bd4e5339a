package com.dorviza.webcenter.packshot;

import com.dorviza.webcenter.filestore.FileDoesNotExistException;

import java.io.Serializable;
import java.util.Optional;

/**
 * One output of a packshot job, read from a job item document version: the scene and view preset
 * document versions to render with, and the GS1 values its name carries.
 */
public abstract class PackshotItem implements Serializable {
    private static final long serialVersionUID = 1L;

    private String docVersionId;
    private String scenePreset;
    private String viewPreset;
    private String gs1Angle;
    private String gs1Facing;
    private String gs1ImageType;

    /**
     * Calls back the formatter's method for this kind of item.
     */
    public abstract void format(PackshotFormatter formatter) throws FileDoesNotExistException;

    public String getDocVersionId() {
        return docVersionId;
    }

    public void setDocVersionId(String docVersionId) {
        this.docVersionId = docVersionId;
    }

    public Optional<String> getScenePreset() {
        return Optional.ofNullable(scenePreset);
    }

    public void setScenePreset(String scenePreset) {
        this.scenePreset = scenePreset;
    }

    public Optional<String> getViewPreset() {
        return Optional.ofNullable(viewPreset);
    }

    public void setViewPreset(String viewPreset) {
        this.viewPreset = viewPreset;
    }

    public Optional<String> getGS1Angle() {
        return Optional.ofNullable(gs1Angle);
    }

    public void setGS1Angle(String gs1Angle) {
        this.gs1Angle = gs1Angle;
    }

    public Optional<String> getGS1Facing() {
        return Optional.ofNullable(gs1Facing);
    }

    public void setGS1Facing(String gs1Facing) {
        this.gs1Facing = gs1Facing;
    }

    public Optional<String> getGS1ImageType() {
        return Optional.ofNullable(gs1ImageType);
    }

    public void setGS1ImageType(String gs1ImageType) {
        this.gs1ImageType = gs1ImageType;
    }
}
