package com.dorviza.webcenter.dao.interfaces;

/**
 * Root type of the data access object interfaces. AppContext.getDataAcessObject hands out an
 * implementation for each of them through the factory set with AppContext.setDaoFactory.
 */
public interface DBDao {
}
