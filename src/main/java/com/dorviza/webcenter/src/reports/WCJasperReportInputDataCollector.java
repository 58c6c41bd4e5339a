package com.dorviza.webcenter.src.reports;

/**
 * One section of a report's display columns setup: its key, the search type whose fields it shows
 * (or "attributes", "text", "others") and the comma separated public field ids of its columns.
 */
public class WCJasperReportInputDataCollector {

    private String key;
    private String type;
    private String columns;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getColumns() {
        return columns;
    }

    public void setColumns(String columns) {
        this.columns = columns;
    }
}
