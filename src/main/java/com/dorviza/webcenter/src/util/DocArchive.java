package com.dorviza.webcenter.src.util;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * The files of a document archive, each under its perspective key ("datadoc", "romd",
 * "thumbnail", "preview", "esvg", "ticket"), with the data document's name and original disk
 * name. ArchiveGenerator packs it into a zip with a meta.xml; DocArchiveXmlHandler reads that
 * meta.xml back, and then each perspective names its entry in the zip.
 */
public class DocArchive implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    public static final String DATADOC = "datadoc";
    public static final String ROMD = "romd";
    public static final String THUMBNAIL = "thumbnail";
    public static final String PREVIEW = "preview";
    public static final String ESVG = "esvg";

    protected Hashtable<String, String> _Perspectives = new Hashtable<>();
    protected String _DataDocName = "";
    protected String _OriginalDiskName = "";
    protected boolean _IsFromUrl = false;

    /** The data document: a file (or with setIsFromUrl a URL) and the document's name. */
    public void setDataDoc(String path, String name) {
        setPerspective(DATADOC, path);
        setDocName(name);
    }

    public String getDataDoc() {
        return _Perspectives.get(DATADOC);
    }

    public void setDocName(String name) {
        _DataDocName = name == null ? "" : name;
    }

    public String getDataDocName() {
        return _DataDocName;
    }

    public void setOriginalDiskName(String value) {
        _OriginalDiskName = value == null ? "" : value;
    }

    public String getOriginalDiskName() {
        return _OriginalDiskName;
    }

    public void setRomdDoc(String path) {
        setPerspective(ROMD, path);
    }

    public void setThumbnailDoc(String path) {
        setPerspective(THUMBNAIL, path);
    }

    public void setPreview(String path) {
        setPerspective(PREVIEW, path);
    }

    public void setEsvg(String path) {
        setPerspective(ESVG, path);
    }

    public void setIsFromUrl(boolean fromUrl) {
        _IsFromUrl = fromUrl;
    }

    public boolean isFromUrl() {
        return _IsFromUrl;
    }

    /** A null or empty value removes the perspective. */
    public void setPerspective(String key, String value) {
        if (value == null || value.isEmpty()) {
            _Perspectives.remove(key);
        } else {
            _Perspectives.put(key, value);
        }
    }

    /** Perspective key to file (or, read from a meta.xml, to zip entry name). */
    public Hashtable<String, String> getPerspectives() {
        return _Perspectives;
    }

    /** True when no perspective but the data document is set. */
    public boolean archiveContainsOnlyDataDoc() {
        for (String key : _Perspectives.keySet()) {
            if (!DATADOC.equals(key)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public DocArchive clone() {
        try {
            DocArchive copy = (DocArchive) super.clone();
            copy._Perspectives = new Hashtable<>(_Perspectives);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
