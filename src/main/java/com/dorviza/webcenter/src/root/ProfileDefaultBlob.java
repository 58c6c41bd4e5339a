package com.dorviza.webcenter.src.root;

/**
 * A site default too large for ProfileDefaults, stored as text under its name in
 * Profile_Default_Blob, with the format of the text (e.g. XML).
 */
public class ProfileDefaultBlob extends BaseObject {

    private static final long serialVersionUID = 1L;

    /**
     * The names the blobs are stored under.
     */
    public enum DefaultName {
        PDF_DOWNLOAD_OPTIONS;

        /** The value of the DefaultName column. */
        public String getValue() {
            return name();
        }

        /** The name whose column value is value, or null. */
        public static DefaultName fromValue(String value) {
            for (DefaultName defaultName : values()) {
                if (defaultName.getValue().equals(value)) {
                    return defaultName;
                }
            }
            return null;
        }
    }

    protected DefaultName _DefaultName = null;
    protected String _Value = null;
    protected String _ValueFormat = null;

    @Override
    public void clear() {
        super.clear();
        _DefaultName = null;
        _Value = null;
        _ValueFormat = null;
    }

    /**
     * Copies the base fields, name, value and format of base.
     */
    @Override
    public void copy(BaseObject base) {
        super.copy(base);
        if (base instanceof ProfileDefaultBlob) {
            ProfileDefaultBlob blob = (ProfileDefaultBlob) base;
            _DefaultName = blob._DefaultName;
            _Value = blob._Value;
            _ValueFormat = blob._ValueFormat;
        }
    }

    /**
     * Takes the proof report settings, value and format, of placeholder.
     */
    public void setProofReportSettings(ProfileDefaultBlob placeholder) {
        setValue(placeholder.getValue());
        setValueFormat(placeholder.getValueFormat());
    }

    public DefaultName getDefaultName() {
        return _DefaultName;
    }

    public void setDefaultName(DefaultName value) {
        _DefaultName = value;
        _Modified = true;
    }

    public String getValue() {
        return _Value;
    }

    public void setValue(String value) {
        _Value = value;
        _Modified = true;
    }

    public String getValueFormat() {
        return _ValueFormat;
    }

    public void setValueFormat(String value) {
        _ValueFormat = value;
        _Modified = true;
    }
}
