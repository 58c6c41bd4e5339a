/*
 * Storage contract for extension token data records, each stored with an id, parent id, key and
 * data string; every operation may throw.
 */
package com.dorviza.webcenter.wfe;

public interface ExtTokenDataPersistencyProvider {
    void InsertExtTokenData(String id, String parentId, String key, String data) throws Exception;

    void DeleteExtTokenData(String id) throws Exception;

    void UpdateExtTokenData(String id, String data) throws Exception;

    String FetchExtTokenData(String id, String key) throws Exception;
}
