package com.dorviza.webcenter.src.root;


/**
 * The files of a document archive: the data file, its ROMD and thumbnail.
 */
public class DocArchive implements java.io.Serializable {

    private static final long serialVersionUID = 1L;

    protected String _OriginalDiskName = "";
    protected String _RomdDoc = "";
    protected String _ThumbnailDoc = "";

    public void setOriginalDiskName(String value) {
        _OriginalDiskName = value;
    }
    public void setRomdDoc(String value) {
        _RomdDoc = value;
    }
    public void setThumbnailDoc(String value) {
        _ThumbnailDoc = value;
    }

    protected String _DataDoc = "";
    protected String _DataDocName = "";

    public void setDataDoc(String path, String name) {
        _DataDoc = path;
        _DataDocName = name;
    }
}
