package com.dorviza.webcenter.audittrail.configuration;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The records of one page of configuration history, merged from system and project history, the
 * users they name by ID, and per table how many rows were fetched and kept and where the next page
 * resumes.
 */
public class ConfigurationHistoryResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private final List<ConfigurationHistoryRecord> records = new ArrayList<>();
    private final Map<String, UserDTO> users = new HashMap<>();
    private final Stats systemHistoryStats = new Stats();
    private final Stats projectHistoryStats = new Stats();

    public List<ConfigurationHistoryRecord> getRecords() {
        return records;
    }

    public Map<String, UserDTO> getUsers() {
        return users;
    }

    public Stats getSystemHistoryStats() {
        return systemHistoryStats;
    }

    public Stats getProjectHistoryStats() {
        return projectHistoryStats;
    }

    /**
     * Adds a fetched record and counts it for its table.
     */
    public void addRecord(ConfigurationHistoryRecord historyRecord) {
        records.add(historyRecord);
        statsOf(historyRecord).count++;
    }

    /**
     * Counts a record kept on the merged page for its table.
     */
    public void incrementFilteredRecord(ConfigurationHistoryRecord historyRecord) {
        statsOf(historyRecord).filteredCount++;
    }

    private Stats statsOf(ConfigurationHistoryRecord historyRecord) {
        return historyRecord.getSource() == ConfigurationHistorySource.systemHistory ? systemHistoryStats : projectHistoryStats;
    }

    /**
     * Per history table: rows fetched (count), rows kept on the page (filteredCount), the total on
     * the first page when counts were asked for (-1 when not counted), the ID the next page starts
     * after, whether all rows were returned, and the time taken in milliseconds.
     */
    public static class Stats implements Serializable {

        private static final long serialVersionUID = 1L;

        private int count;
        private int filteredCount;
        private int totalCount = -1;
        private String lastRecord;
        private boolean complete;
        private long time;

        public int getCount() {
            return count;
        }

        public int getFilteredCount() {
            return filteredCount;
        }

        public void setFilteredCount(int filteredCount) {
            this.filteredCount = filteredCount;
        }

        public int getTotalCount() {
            return totalCount;
        }

        public void setTotalCount(int totalCount) {
            this.totalCount = totalCount;
        }

        public String getLastRecord() {
            return lastRecord;
        }

        public void setLastRecord(String lastRecord) {
            this.lastRecord = lastRecord;
        }

        public boolean isComplete() {
            return complete;
        }

        public void setComplete(boolean complete) {
            this.complete = complete;
        }

        public long getTime() {
            return time;
        }

        public void setTime(long time) {
            this.time = time;
        }
    }
}
