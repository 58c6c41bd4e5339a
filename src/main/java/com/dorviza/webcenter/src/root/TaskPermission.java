package com.dorviza.webcenter.src.root;

/**
 * Which server tasks a user or group may run on a project: tabular and template step and repeat, FTP and regenerate.
 */
public class TaskPermission implements java.io.Serializable {

    protected boolean _TabularSR = false;
    protected boolean _TemplateSR = false;
    protected boolean _Ftp = false;
    protected boolean _Generate = false;

    public boolean isTabularSR() {
        return _TabularSR;
    }

    public void setTabularSR(boolean value) {
        _TabularSR = value;
    }

    public boolean isTemplateSR() {
        return _TemplateSR;
    }

    public void setTemplateSR(boolean value) {
        _TemplateSR = value;
    }

    public boolean isFtp() {
        return _Ftp;
    }

    public void setFtp(boolean value) {
        _Ftp = value;
    }

    public boolean isGenerate() {
        return _Generate;
    }

    public void setGenerate(boolean value) {
        _Generate = value;
    }

}
