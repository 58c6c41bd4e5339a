package com.dorviza.webcenter.wfe.util.ResponseHandling;

/**
 * Class which represents an object in the response from metadata builder.
 */
public class MBAsset {
    /**
     * -1 means the response carried no id. handleSuccess treats this value as missing.
     */
    private int mbAssetId = -1;
    /**
     * Used when the response omits the field. It does not equal "Success", so it leads to the
     * failure path.
     */
    private String status = "Unknown";

    /**
     * Gets the {@link #mbAssetId}
     *
     * @return an object id
     */
    public int getMbAssetId() {
        return mbAssetId;
    }

    /**
     * Sets the value for {@link #mbAssetId}
     *
     * @param mbAssetId a new value for {@link #mbAssetId}
     */
    public void setMbAssetId(int mbAssetId) {
        this.mbAssetId = mbAssetId;
    }

    /**
     * Gets the {@link #status}
     *
     * @return a response status
     */
    public String getStatus() {
        return status;
    }

    /**
     * Sets the object response status
     *
     * @param status new value for {@link #status}
     */
    public void setStatus(String status) {
        this.status = status;
    }
}
