package com.dorviza.wcr.ssoapi.util;

import com.dorviza.wcr.ssoapi.http.SSOHttpUtil;
import com.dorviza.webcenter.log.LogMgr;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.IOUtils;

/**
 * Class for mime multipart/form-data processing
 * This class can be used just like any other iterator.
 * However obtained Part objects and their content become invalid during the next iteration.
 * No transformations are applied on the obtained data; header keys are looked up case-insensitively.
 * Header values will be unmodified. DISCLAIMER: This implementation might not always comply with the official specification.
 */
public class MultipartProcessor implements Iterable<MultipartProcessor.Part>, Iterator<MultipartProcessor.Part> {

    private static final Logger log = LogMgr.getLogger(MultipartProcessor.class);

    /**
     * Buffer size of it's buffered inputstream
     */
    private static final int BUFSIZE = 4096;
    /**
     * Size of lookahead capability that we require to identify new multipart.
     * new multipart is identified by scanning for "\r\n--" to detect end of content <br/>
     * This is then followed by boundary string<br/>
     * 2 dashes are added to the beginning of the boundary by default
     */
    private static final int MARK_SPAN = 256;
    private static final String HEADER_SEPERATOR = "; ";
    private static final String BOUNDARY_KEY = "boundary=";
    private static final String DOUBLE_DASH = "--";
    // utils to identify blobs
    private static final int CR, LF, DASH, COLON, SPACE, TAB;
    static {
        try {
            CR = "\r".getBytes("ISO-8859-1")[0] & 0xFF;
            LF = "\n".getBytes("ISO-8859-1")[0] & 0xFF;
            DASH = "-".getBytes("ISO-8859-1")[0] & 0xFF;
            COLON = ":".getBytes("ISO-8859-1")[0] & 0xFF;
            SPACE = " ".getBytes("ISO-8859-1")[0] & 0xFF;
            TAB = "\t".getBytes("ISO-8859-1")[0] & 0xFF;
        } catch (final UnsupportedEncodingException ex) {
            log.log(Level.SEVERE, "shouldn't occur", ex);
            throw new RuntimeException(ex);
        }
    }
    private static final String QUOT = "\"";
    private static final String CONTENT_DISPOSITION = "content-disposition";
    private static final String CONTENT_TYPE = "content-type";
    private static final String NAME = "name";
    /**
     * Singleton immutable initialized set of content-types that will be treated as Strings
     * (missing content-type and multipart/form-data)
     */
    public static final Set<String> DEFAULT_STRINGABLE_CONTENTTYPES = Collections.unmodifiableSet(
            new HashSet<String>(Arrays.asList(null, "multipart/form-data")));
    /**
     * mask to truncate to the rightmost byte of an integer
     */
    private static final int BYTEMASK = 0xFF;
    private final int[] boundary;
    private final BufferedInputStream in;

    public static class FormData {

        /**
         * An immutable, case-insensitive map containing all content-disposition attributes of the FormData
         */
        public final Map<String, String> attributes;
        /**
         * represents the contentType of the FormData
         */
        public final String contentType;
        /**
         * type indicator: either STRING or BLOB. You should consult the attributes to make sure of the expected type
         */
        public final Type type;
        /**
         * value found in this FormData null if type is not equal to STRING
         */
        public final String value;
        /**
         * blob content found in this FormData null if type is not equal to BLOB
         */
        public final byte[] blob;

        public static enum Type {
            STRING, BLOB;
        }

        FormData(final Map<String, String> attributes, final String contentType, final Type type, final String value, final byte[] blob) {
            this.attributes = Collections.unmodifiableMap(attributes);
            this.type = type;
            this.value = value;
            this.blob = blob;
            this.contentType = contentType;
        }
    }

    /**
     * Resolve a part to it's FormData representation<br/>
     * This will use default stringable content types {@link #DEFAULT_STRINGABLE_CONTENTTYPES}
     */
    public static FormData parsePart(final Part part) throws IOException {
        return parsePart(part, DEFAULT_STRINGABLE_CONTENTTYPES);
    }

    /**
     * Resolve a part to it's FormData representation
     *
     * @param part the Part to processes
     * @param stringableContentTypes content-types that should be parsed to string and inserted into the value field
     * The content types given here are prefix matched. <br/>
     * stringableContentTypes may contain null, which represents missing contenttype
     * this serves as a whitelist
     * @return a FormData representative for the given part
     * @throws IOException when reading the part data fails
     */
    public static FormData parsePart(final Part part, final Collection<String> stringableContentTypes) throws IOException {
        final Map<String, String> map = new CaseInsensitiveMap<>(new HashMap<String, String>());
        final List<String> disp = part.headers.get(CONTENT_DISPOSITION);
        for (final String headerValue : disp) {
            for (final String element : headerValue.split(MultipartProcessor.HEADER_SEPERATOR)) {
                final String[] split = element.split("=", 2);
                final String key = split[0];
                String value = null;
                if (split.length == 2) {
                    value = split[1];
                    if (value.startsWith(MultipartProcessor.QUOT) && value.endsWith(MultipartProcessor.QUOT)) {
                        value = value.substring(1, value.length() - 1);
                    }
                }
                map.put(key, value);
            }
        }
        final String contentType = SSOHttpUtil.getParameter(part.headers, CONTENT_TYPE);
        FormData.Type type = FormData.Type.BLOB;
        if (contentType == null) {
            if (stringableContentTypes.contains(null)) {
                type = FormData.Type.STRING;
            }
        } else {
            for (final String stringableType : stringableContentTypes) {
                if (stringableType != null && contentType.startsWith(stringableType)) {
                    type = FormData.Type.STRING;
                }
            }
        }
        return type == FormData.Type.STRING ? new FormData(map, contentType, type, IOUtils.toString(part.getData(), "UTF-8"),
                null) : new FormData(map, contentType, type,
                null, IOUtils.toByteArray(part.getData()));
    }

    /**
     * Resolve all parts of a multipart/form-data message into a list of FormData objects Uses default stringable contenttypes
     */
    public static List<FormData> parsetoFormData(final String contentTypeHeaderValue, final InputStream in) throws IOException {
        final List<FormData> out = new java.util.ArrayList<FormData>();
        for (final Part p : new MultipartProcessor(contentTypeHeaderValue, in)) {
            out.add(MultipartProcessor.parsePart(p));
        }
        return out;
    }

    /**
     * Helper method to build a map of FormData objects keyed by their "name" attribute
     */
    public static Map<String, FormData> nameAttributeMap(final List<FormData> in) {
        final Map<String, FormData> out = new java.util.HashMap<String, FormData>();
        for (final FormData data : in) {
            out.put(data.attributes.get(NAME), data);
        }
        return out;
    }

    public class Part {

        public final Map<String, List<String>> headers;
        private final PartInputStream data;

        private Part(final Map<String, List<String>> headers) {
            data = new PartInputStream();
            this.headers = Collections.unmodifiableMap(headers);
        }

        public InputStream getData() {
            return data;
        }
    }

    public class PartInputStream extends InputStream {

        /*
         * To prevent excessive synchronizations we first perform some preliminary
         * checks so we can return -1 without having to obtain a lock.
         */
        private volatile boolean eof = false, closed = false;

        @Override
        public int read() throws IOException {
            if (closed) {
                throw new IOException("Already closed");
            }
            if (eof) {
                return -1;
            }
            synchronized (LOCK) {
                // check to make sure circumstances haven't changed
                if (closed) {
                    throw new IOException("Already closed");
                }
                if (eof) {
                    return -1;
                }
                // read normally while still looking for end of part.
                return MultipartProcessor.this.inPartRead();
            }
        }

        @Override
        public int read(final byte[] b, final int off, final int len) throws IOException {
            if (closed) {
                throw new IOException("Already closed");
            }
            if (eof) {
                return -1;
            }
            synchronized (LOCK) {
                // check to make sure circumstances haven't changed
                if (closed) {
                    throw new IOException("Already closed");
                }
                if (eof) {
                    return -1;
                }
                return super.read(b, off, len);
            }
        }

        @Override
        public long skip(final long n) throws IOException {
            if (closed) {
                throw new IOException("Already closed");
            }
            if (eof) {
                return 0;
            }
            synchronized (LOCK) {
                // check to make sure circumstances haven't changed
                if (closed) {
                    throw new IOException("Already closed");
                }
                if (eof) {
                    return 0;
                }
                return super.skip(n);
            }
        }

        @Override
        public void close() throws IOException {
            // only marks this part as closed; the underlying stream stays open
            this.closed = true;
        }
    }
    /**
     * To ensure thread safety we will be locking on this object
     */
    private final Object LOCK = new Object();
    private volatile Part current = null, next = null;
    private volatile boolean eof = false;

    /**
     * @param contentTypeHeaderValue value of the content-type header, must contain a boundary
     * @param in the multipart message body
     */
    public MultipartProcessor(final String contentTypeHeaderValue, final InputStream in) {
        // find boundary
        String boundaryStr = null;
        for (final String entry : contentTypeHeaderValue.split(";\\s*")) {
            if (entry.startsWith(MultipartProcessor.BOUNDARY_KEY)) {
                boundaryStr = entry.replaceFirst(MultipartProcessor.BOUNDARY_KEY, "");
                break;
            }
        }
        if (boundaryStr == null) {
            throw new IllegalArgumentException("a boundary must be specified in the contentTypeHeaderValue");
        }
        // trim boundary
        while (boundaryStr.endsWith(" ") || boundaryStr.endsWith("\t")) {
            boundaryStr = boundaryStr.substring(0, boundaryStr.length() - 1);
        }
        if (boundaryStr.endsWith(MultipartProcessor.QUOT)) {
            boundaryStr = boundaryStr.substring(0, boundaryStr.length() - 1);
        }
        if (boundaryStr.startsWith(MultipartProcessor.QUOT)) {
            boundaryStr = boundaryStr.substring(1, boundaryStr.length());
        }
        if (boundaryStr.isEmpty()) {
            throw new IllegalArgumentException("specified boundary cannot be empty");
        }
        try {
            final byte[] bounderyBytes = (MultipartProcessor.DOUBLE_DASH + boundaryStr).getBytes("ISO-8859-1");
            this.boundary = new int[bounderyBytes.length];
            for (int i = 0; i < bounderyBytes.length; i++) {
                this.boundary[i] = bounderyBytes[i] & BYTEMASK;
            }
        } catch (final UnsupportedEncodingException ex) {
            log.log(Level.SEVERE, "shouldn't occur", ex);
            throw new RuntimeException(ex);
        }
        this.in = new BufferedInputStream(in, BUFSIZE);
    }

    /**
     * Reads the next byte of the active part while looking for the next boundary.
     *
     * @return the next byte of the active part, or -1 when a boundary (new part or end of message) was reached
     * @throws IOException when reading the underlying stream fails
     */
    private int inPartRead() throws IOException {
        /* check for newpart */
        this.in.mark(MARK_SPAN);
        if (this.in.read() != CR || this.in.read() != LF) {
            this.in.reset();
            // we are at out first part so we continue reading as normal.
            if (this.current != null) {
                return this.in.read();
            }
        }
        for (int i = 0; i < this.boundary.length; i++) {
            if (this.boundary[i] != this.in.read()) {
                // normal read
                this.in.reset();
                return this.in.read();// normal read
            }
        }
        // boundary matched: either CRLF (new part) or "--" (end of message) follows
        final int one = this.in.read();
        if (one == CR) {
            if (this.in.read() == LF) {
                if (this.current != null) {
                    this.current.data.eof = true;
                }
                final Map<String, List<String>> helper = new CaseInsensitiveMap<String, List<String>>(new HashMap<String, List<String>>());
                int data = 0;
                boolean crArmed = false, lfArmed = false, crlfArmed = false, keymode = true; // key is read by default
                StringBuilder key = new StringBuilder(), value = new StringBuilder();
                while ((data = this.in.read()) >= 0) {
                    // first we check if we are transitioning a field // an extended value field
                    if (crlfArmed) {
                        if (data == SPACE || data == TAB) {// this means we found extended field
                            crArmed = false;
                            lfArmed = false;
                            crlfArmed = false;
                        } else if (!crArmed || data != LF) { // terminates the current field
                            final String k = key.toString();
                            final String v = value.toString();
                            if (!k.isEmpty()) {
                                List<String> list = helper.get(k);
                                if (list == null) {
                                    list = new ArrayList<String>();
                                    helper.put(k, list);
                                }
                                list.add(v);
                            } else {
                                MultipartProcessor.log.log(Level.WARNING, "Nameless header detected, with value {0}.", v);
                            }
                            // initialize the new k,v
                            key.setLength(0);
                            value.setLength(0);
                            keymode = true;// next key
                        }
                    }
                    // we can now assert that a new field/subfield has been started
                    if (crArmed && data == LF) {
                        lfArmed = true;
                    }
                    if (!lfArmed) {
                        if (data == CR) {
                            crArmed = true;
                            lfArmed = false;
                        } else {// no cr no lf --> normal character
                            crArmed = false;
                            lfArmed = false;
                            crlfArmed = false;
                            if (keymode && data == COLON) {
                                keymode = false;
                                this.in.read();// skip blank
                            } else {
                                // a single read returns one byte, decoded as ISO-8859-1
                                final String dataString = new String(new byte[] { (byte) data }, "ISO-8859-1");
                                if (keymode) {
                                    key.append(dataString);
                                } else {
                                    value.append(dataString);
                                }
                            }
                        }
                    } else {
                        if (crlfArmed) {// second CRLF in a row: end of headers
                            break;
                        } else {
                            crArmed = false;
                            lfArmed = false;
                            crlfArmed = true;
                        }
                    }
                }
                this.next = new Part(helper);
                return -1;
            }
        } else if (one == DASH && this.in.read() == DASH) {
            if (this.current != null) {
                this.current.data.eof = true;
            }
            this.eof = true;
            return -1;
        }
        this.in.reset();
        // normal read
        return this.in.read();
    }

    @Override
    public boolean hasNext() {
        synchronized (this.LOCK) {
            if (this.next == null) {
                try {
                    if (!this.eof) {
                        while (this.inPartRead() >= 0) {
                            // dump everything until it returns -1
                        }
                    }
                } catch (final IOException e) {
                    MultipartProcessor.log.log(Level.SEVERE, "failed to prepare next", e);
                    throw new RuntimeException("failed to prepare next", e);
                }
            }
            return this.next != null;
        }
    }

    @Override
    public Part next() {
        synchronized (this.LOCK) {
            if (this.current != null) {
                this.current.data.closed = true;
            }
            hasNext();
            this.current = this.next;
            this.next = null;
            return this.current;
        }
    }

    /**
     * not supported
     */
    @Override
    public void remove() {
        throw new UnsupportedOperationException("Iterator does not support remove");
    }

    @Override
    public Iterator<Part> iterator() {
        return this;
    }
}
