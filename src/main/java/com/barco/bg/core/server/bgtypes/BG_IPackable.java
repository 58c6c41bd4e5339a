package com.barco.bg.core.server.bgtypes;

import java.io.IOException;

/**
 * A type that packs its content into a BG stream and unpacks it from one.
 */
public interface BG_IPackable {
    void BG_Pack(BG_IOutputStream out) throws IOException;

    void BG_UnPack(BG_IInputStream in) throws IOException;
}
