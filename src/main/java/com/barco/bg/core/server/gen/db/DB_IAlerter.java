package com.barco.bg.core.server.gen.db;

/**
 * Told about database problems that need someone's attention.
 */
public interface DB_IAlerter {
    void Alert(String msg, Throwable t);
}
