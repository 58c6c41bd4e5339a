/*
 * Builds a Content-Disposition header value: attachment() starts a Builder, filename(...) sets
 * name and charset together, build() copies them into an immutable value, and toString renders it.
 * With no filename only the type is written. Otherwise the quoted filename holds an ASCII copy,
 * and filename* with the percent-encoded bytes follows only for a charset other than US-ASCII.
 */
package com.dorviza.util.web;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * The value of a Content-Disposition response header (RFC 6266). A file name is given twice: as a
 * plain ASCII filename for old clients, and as an RFC 5987 encoded filename* that keeps every
 * character.
 */
public final class ContentDispositionWeb {

    private final String type;
    private final String filename;
    private final Charset charset;

    private ContentDispositionWeb(String type, String filename, Charset charset) {
        this.type = type;
        this.filename = filename;
        this.charset = charset;
    }

    public static Builder attachment() {
        return new Builder("attachment");
    }

    /**
     * The value in the charset, percent-encoded as RFC 5987 asks: every byte but letters, digits
     * and !#$&+-.^_`|~ becomes %XX.
     */
    public static String encodeRfc5987(String value, Charset charset) {
        StringBuilder out = new StringBuilder();
        for (byte b : value.getBytes(charset)) {
            // Masking with 0xff turns a signed byte into 0..255, so a UTF-8 byte such as 0xC3 is
            // tested as 195 rather than as a negative value.
            char c = (char) (b & 0xff);
            if (c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z' || c >= '0' && c <= '9' || "!#$&+-.^_`|~".indexOf(c) >= 0) {
                out.append(c);
            } else {
                // High nibble then low nibble as upper-case hex: 195 gives 'C' and '3', so "%C3".
                out.append('%').append(Character.toUpperCase(Character.forDigit(c >> 4, 16)))
                        .append(Character.toUpperCase(Character.forDigit(c & 0xf, 16)));
            }
        }
        return out.toString();
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder(type);
        if (filename != null) {
            out.append("; filename=\"").append(asciiFallback(filename)).append('"');
            // A null or US-ASCII charset adds no filename*, which leaves only the ASCII fallback.
            if (charset != null && !StandardCharsets.US_ASCII.equals(charset)) {
                out.append("; filename*=").append(charset.name()).append("''").append(encodeRfc5987(filename, charset));
            }
        }
        return out.toString();
    }

    private static String asciiFallback(String name) {
        StringBuilder out = new StringBuilder(name.length());
        for (char c : name.toCharArray()) {
            // Controls, non-ASCII, quote and backslash become '_', so "résumé.pdf" is sent as
            // "r_sum_.pdf" and no character can end the quoted value early.
            out.append(c < 0x20 || c >= 0x7f || c == '"' || c == '\\' ? '_' : c);
        }
        return out.toString();
    }

    public static final class Builder {

        private final String type;
        private String filename;
        private Charset charset;

        private Builder(String type) {
            this.type = type;
        }

        public Builder filename(String filename, Charset charset) {
            this.filename = filename;
            this.charset = charset;
            return this;
        }

        public ContentDispositionWeb build() {
            return new ContentDispositionWeb(type, filename, charset);
        }
    }
}
