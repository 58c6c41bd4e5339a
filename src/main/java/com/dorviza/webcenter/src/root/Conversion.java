/*
 * Holds a factor with the names of the unit it converts from and to; each setter also sets the
 * inherited _Modified flag.
 */
package com.dorviza.webcenter.src.root;


/**
 * A unit conversion factor from one unit name to another.
 */
public class Conversion extends BaseObject {

    private static final long serialVersionUID = 1L;

    /**
     * Starts at 0, so getFactor returns 0 until setFactor is called.
     */
    protected double _Factor = 0;
    protected String _FromName = "";
    protected String _ToName = "";

    public double getFactor() {
        return _Factor;
    }
    public void setFactor(double value) {
        _Factor = value;
        _Modified = true;
    }
    public String getFromName() {
        return _FromName;
    }
    public void setFromName(String value) {
        _FromName = value;
        _Modified = true;
    }
    public String getToName() {
        return _ToName;
    }
    public void setToName(String value) {
        _ToName = value;
        _Modified = true;
    }
}
