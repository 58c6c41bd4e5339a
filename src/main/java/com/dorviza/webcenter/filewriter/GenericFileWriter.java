/*
 * Base contract for every writer here; close is redeclared without IOException.
 */
package com.dorviza.webcenter.filewriter;

import java.io.Closeable;

public interface GenericFileWriter extends Closeable {

    public void write(byte[] ar);

    @Override
    void close();
}
