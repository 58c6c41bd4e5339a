/*
 * Splits a multipart MIME message held in a byte array into the bytes of each part. The message's
 * own headers come first and must give a content type with a boundary. After that, MultipartStream
 * walks the parts one by one. Each part gets an ID from its Content-ID header, with angle brackets
 * removed, or the generated "id_<index>". It also gets a file name from its headers or a generated
 * one with a suggested extension.
 */
package com.dorviza.webcenter.wfe.util;

import com.dorviza.util.FileUtils;
import com.dorviza.utl.mime.MultipartStream;
import com.dorviza.webcenter.log.LogMgr;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A class for parsing mime data.
 */
public class WFEngineMimeHandler {

  private static Logger sLogger = LogMgr.getLogger(WFEngineMimeHandler.class);

  private static final String sContentType = "content-type";

  private static final String sContentID = "content-id";

  private static final String sContentDisposition = "content-disposition";

  private static final String sContentTransferEncoding = "content-transfer-encoding";

  private static final String sCT_boundary = "boundary";

  private static final String sCD_filename = "filename";

  private static final String sCT_name = "name";

  /**
   * Parse mime request from bytes
   * @param suggExt extensions to use for file names without extension. Use null to keep them without extension.
   *        extensions for files are matched with file extensions by element index (0.. n for each file)
   *        if file index > length of suggExt array, the last extension is used.
   * @return array of Object[2] entries holding the part bytes and the part id, or null if no part was found
   * @throws Exception
   */
  public Object[] Parse(byte[] bytes, String suggExt[]) throws Exception {
    InputStream inpStr = new ByteArrayInputStream(bytes);
    int i = -1;
    String fnam, id;
    OutputStream outStr;
    ArrayList retval = null;
    ByteArrayOutputStream output;
    Object[] arr;
    MultipartStream mps;
    Hashtable header, ctype;
    boolean nextChunk;
    // Reads the message's own header block, up to the first blank line, before the multipart body
    // starts.
    String headerFields[] = ReadHeader(inpStr);
    header = MultipartStream.ParseHeaderFields(headerFields);
    if (sLogger.isLoggable(Level.FINE)) {
      sLogger.fine("HeaderFields file:");
      PrH(header);
    }
    ctype = (Hashtable) header.get(sContentType);
    if (ctype == null) {
      // Without a content type, and below without a boundary, the parts cannot be delimited, so
      // parsing stops with an IOException.
      throw new IOException(sContentType + ":not found.");
    }
    String boundary = (String) ctype.get(sCT_boundary);
    if (boundary == null) {
      throw new IOException(sContentType + ":no boundary found.");
    }
    // The boundary is turned into bytes as UTF-8 to match against the raw body.
    mps = new MultipartStream(inpStr, boundary.getBytes("UTF-8"));
    nextChunk = mps.skipPreamble();
    sLogger.fine("skippedPreamble:found part:" + nextChunk);
    try {
      while (nextChunk) {
        i++;
        fnam = null;
        String enc = null;
        headerFields = mps.ReadHeaderFields();
        header = MultipartStream.ParseHeaderFields(headerFields);
        if (sLogger.isLoggable(Level.FINE)) {
          sLogger.fine("HeaderFields part:");
          PrH(header);
        }
        Hashtable cid = (Hashtable) header.get(sContentID);
        Hashtable cdisp = (Hashtable) header.get(sContentDisposition);
        Hashtable cenc = (Hashtable) header.get(sContentTransferEncoding);
        ctype = (Hashtable) header.get(sContentType);
        if (cenc != null) {
          enc = GetSingleEntry(cenc);
        }
        // Content-ID is parsed as a table whose key is the ID value, so the single key is taken; a
        // missing header gives null.
        id = GetSingleEntry(cid);
        if (id == null) {
          id = "id_" + i;
        }
        if (cdisp != null) {
          fnam = (String) cdisp.get(sCD_filename);
        }
        if (fnam == null && ctype != null) // try also content type
        {
          fnam = (String) ctype.get(sCT_name);
        }
        if (fnam == null) {
          // Example: for the part at index 3 with suggExt {"pdf", "xml"}, the index is past the
          // array, so the last extension "xml" is joined to "file_3".
          fnam = "file_" + i;
          if (suggExt != null && suggExt.length > 0) {
            String ext = i < suggExt.length ? suggExt[i] : suggExt[suggExt.length - 1];
            fnam = FileUtils.safeExtensionConCat(fnam, ext);
          }
        }
        sLogger.fine("part:" + fnam);
        output = new ByteArrayOutputStream();
        outStr = null;
        outStr = output;
        try {
          mps.readBodyData(outStr);
          arr = new Object[2];
          arr[0] = output.toByteArray();
          // Each result entry is {part bytes, part ID}, with a "<...>" wrapper around the ID
          // removed.
          arr[1] = MultipartStream.SkipOuterChar(id, '<', '>');
          if (retval == null) retval = new ArrayList(10);
          retval.add(arr);
        } catch (Exception e) {
          throw e;
        } finally {
          try {
            outStr.flush();
            outStr.close();
          } catch (Exception e) {}
        }
        // readBoundary reports whether another part follows; false ends the loop after the final
        // boundary.
        nextChunk = mps.readBoundary();
        sLogger.fine("----");
      }
    } catch (Exception ee) {
      throw ee;
    }
    // A message with no parts returns null, not an empty array.
    return retval != null ? retval.toArray() : null;
  }

  private static String[] ReadHeader(InputStream inpStr) throws IOException {
    ArrayList retval = new ArrayList(10);
    String line;
    StringBuffer buf = new StringBuffer(120);
    int ch = 0;
    // Reads byte by byte, dropping '\r' and splitting lines at '\n'; an empty line or end of
    // stream ends the header block. Each byte is taken as one char, so only single-byte header
    // text survives intact.
    while (ch >= 0) {
      ch = inpStr.read();
      if (ch == '\n' || ch == -1) {
        line = buf.toString();
        buf.setLength(0);
        if (line.length() > 0) {
          retval.add(line);
        } else break;
      } else if (ch == '\r') continue;
      else buf.append((char) ch);
    }
    String rt[] = new String[retval.size()];
    retval.toArray(rt);
    return rt;
  }

  private static void PrH(Hashtable h) {
    Object key, val;
    Enumeration en = h.keys();
    while (en.hasMoreElements()) {
      key = en.nextElement();
      val = h.get(key);
      sLogger.fine(key + " : " + val);
    }
  }

  private static String GetSingleEntry(Hashtable h) {
    String retval = null;
    if (h != null) {
      Enumeration en = h.keys();
      while (en.hasMoreElements()) {
        // Returns the last key enumerated, which for a one-entry table is its only key; a null or
        // empty table gives null.
        retval = (String) en.nextElement();
      }
    }
    return retval;

  }

}
