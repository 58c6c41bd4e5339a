/*
 * Works out page bounds from a record total, a 1-based page number and a page size.
 */
package com.dorviza.webcenter.src.util;

public class PagingUtility {

	/**
	 * Example: total 25, page 3, size 10 gives 30, which is capped to 25.
	 */
	public static int calculateMaxRecord(long totalMessages, int pageNumber, int pageSize) {
        int maxRecord = pageNumber * pageSize;
        if (new Long(totalMessages).intValue() >= maxRecord) {
            return maxRecord;
        } else {
            return new Long(totalMessages).intValue();
        }
    }

    /**
     * Example: total 25, page 3, size 10 gives 25 - 20 = 5; pages past the end return pageSize.
     */
    public static int calculatePageSize(long totalMessages, int pageNumber, int pageSize) {
        int maxRecord = pageNumber * pageSize;
        int messages = new Long(totalMessages).intValue();
        if (messages >= maxRecord) {
            return pageSize;
        } else {
        	if(messages > pageSize * (pageNumber - 1)) {
        		return messages - pageSize * (pageNumber - 1);
        	}else {
        		return pageSize;
        	}
        }
    }
}
