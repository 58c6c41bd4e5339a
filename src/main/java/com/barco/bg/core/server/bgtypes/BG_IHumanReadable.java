package com.barco.bg.core.server.bgtypes;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StreamTokenizer;

/**
 * A type that writes itself as text into a human-readable BG stream and reads itself back from
 * it. The stream writes the type name and the braces around what the type writes.
 */
public interface BG_IHumanReadable {
    void BG_WriteTo(PrintWriter s) throws IOException;

    void BG_ReadFrom(StreamTokenizer s) throws IOException, BG_EHRSyntaxError;
}
