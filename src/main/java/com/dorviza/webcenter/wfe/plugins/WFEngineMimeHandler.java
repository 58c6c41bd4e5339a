/*
 * Splits a MIME multipart message held in a byte array into its body parts. The top-level header
 * lines are read directly from the stream until a blank line, and the content-type boundary
 * parameter is taken from them. The same stream then goes to MultipartStream, which is driven in
 * order: skipPreamble, then for each part ReadHeaderFields, readBodyData and readBoundary. Each
 * part becomes a two-element array of body bytes and content id.
 */
package com.dorviza.webcenter.wfe.plugins;

import com.dorviza.jdf.core.JDF_THttp;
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

public class WFEngineMimeHandler
{
	private static Logger sLogger = LogMgr.getLogger(WFEngineMimeHandler.class);
	
	/**
	 * Header and parameter names used as lookup keys in the tables returned by
	 * MultipartStream.ParseHeaderFields.
	 */
	private static final String sContentType			= "content-type";
	private static final String sContentID				= "content-id";
	private static final String sContentDisposition		= "content-disposition";
	private static final String sContentTransferEncoding= "content-transfer-encoding";
	private static final String sCT_boundary			= "boundary";
	private static final String sCD_filename			= "filename";
	private static final String sCT_name				= "name";


	/**
	 * Returns one Object[2] per part, holding the body as byte[] and the id as a String, or null
	 * when there are no parts; suggExt supplies extensions for generated file names.
	 */
	public Object[] Parse(byte[] bytes, String[] suggExt) throws Exception
	{
		InputStream inpStr = new ByteArrayInputStream(bytes);
		ArrayList retval = null;
		// Consumes the top-level header, so MultipartStream starts reading just after it.
		String[] headerFields = ReadHeader(inpStr);
		Hashtable header = MultipartStream.ParseHeaderFields(headerFields);
		if(sLogger.isLoggable(Level.FINE))
		{
			sLogger.fine("HeaderFields file:");
			PrH(header);
		}
		
		Hashtable ctype = (Hashtable)header.get(sContentType);
		if(ctype == null) throw new IOException(sContentType + ":not found.");
		String boundary = (String)ctype.get(sCT_boundary);
		if(boundary == null) throw new IOException(sContentType + ":no " + sCT_boundary + " found.");
		MultipartStream mps = new MultipartStream(inpStr,boundary.getBytes("UTF-8"));
		// False means no first part was found; the loop is skipped and null is returned.
		boolean nextChunk = mps.skipPreamble();
		// Starts at -1 so the first part is numbered 0.
		int chunkNr = -1;
		JDF_THttp.TResource res = null;
		sLogger.fine("skippedPreamble:found part:"+nextChunk);
		try
		{	
			while(nextChunk) {
				
				chunkNr += 1;
				//Extract the fields for this part
				String fnam = null;
				String enc = null;
				headerFields = mps.ReadHeaderFields();
				header = MultipartStream.ParseHeaderFields(headerFields);
				
				if(sLogger.isLoggable(Level.FINE))
				{
					sLogger.fine("HeaderFields part:");
					PrH(header);
				}
				Hashtable cid = (Hashtable)header.get(sContentID);
				Hashtable cdisp = (Hashtable)header.get(sContentDisposition);
				Hashtable cenc = (Hashtable)header.get(sContentTransferEncoding);
				ctype = (Hashtable)header.get(sContentType);
				if(cenc != null) enc = GetSingleEntry(cenc);
				
				// With no content-id header the id falls back to a generated one such as id_0.
				String id =  GetSingleEntry(cid);
				// the cid contains <xxx>; the brackets are stripped when the part is stored
				if(id == null) id = "id_" + chunkNr;
				if(cdisp != null) fnam = (String)cdisp.get(sCD_filename);
				if(fnam == null && ctype != null) fnam = (String)ctype.get(sCT_name);
				if(fnam == null)
				{
					fnam = "file_" + chunkNr;
					if(suggExt != null && suggExt.length > 0)
					{
						// Use the suggested extension for this part, or the last one if there are fewer
						String ext = (chunkNr < suggExt.length)?suggExt[chunkNr]:suggExt[suggExt.length - 1];
						fnam = FileUtils.safeExtensionConCat(fnam,ext);
					}
				}
				sLogger.fine("part:" + fnam);
				OutputStream output = new ByteArrayOutputStream();
				OutputStream outStr = null;
				outStr = output;
				try 
				{
					mps.readBodyData(outStr);
					Object[] arr = new Object[2];
					arr[0] = ((ByteArrayOutputStream)output).toByteArray();
					// Passed through SkipOuterChar with '<' and '>', which strip the angle
					// brackets described above.
					arr[1] = MultipartStream.SkipOuterChar(id,'<','>');
					// Created lazily, so a message with no parts returns null rather than an empty
					// array.
					if(retval == null) retval = new ArrayList(10);
					retval.add(arr);
				}
				catch (Exception e) 
				{
					throw e;
				}
				finally 
				{
					try 
					{
						// Errors on flush or close are ignored; closing a ByteArrayOutputStream
						// has no effect anyway.
						outStr.flush();
						outStr.close();
					}
					catch (Exception e) {
					}
				}   
				// Decides whether another part follows the one just read.
				nextChunk = mps.readBoundary();
				sLogger.fine("----");
			}
			return (retval != null)?retval.toArray():null;
		}
		catch(Exception ee)
		{
			throw ee;
		}
	}

	/**
	 * Reads the input stream until an empty line is found. This signals the end of the 
	 * header.
	 * Carriage returns are ignored; each non-empty line read is returned as one header field.
	 * 
	 * @param inpStr The inputstream to read from
	 * @return the header lines found, in the order they were read.
	 * @throws IOException if some IO error occurred.
	 */
	private static String[] ReadHeader(InputStream inpStr) throws IOException
	{
		ArrayList retval = new ArrayList(10);
		StringBuffer buf = new StringBuffer(120);
		int ch = 0;
		// Also stops at end of stream; a last line without a newline is still kept.
		while(ch >= 0) {
			ch = inpStr.read();
			if(ch != '\n' && ch != -1) {
				if(ch == '\r') continue;  // Just ignore
				buf.append((char)ch);
			}
			else {
				String line = buf.toString();
				buf.setLength(0);
				if(line.length() <= 0) break;
				retval.add(line);
			}
		}
		String[] rt = new String[retval.size()];
		retval.toArray(rt);
		return rt;
	}
		
	/**
	 * Logs each header key and value; called only when FINE logging is enabled.
	 */
	private static void PrH(Hashtable h)
	{
		Enumeration en = h.keys();
		while(en.hasMoreElements())
		{
			Object key = en.nextElement();
			Object val = h.get(key);
			sLogger.fine(key + " : " + val);
		}
	}
		
	/**
	 * Returns a key of the table, not a value: the last one the enumeration yields, or null for a
	 * null or empty table. With several keys, which one is returned depends on Hashtable order,
	 * which is unspecified.
	 */
	private static String GetSingleEntry(Hashtable h)
	{
		String retval = null;
		if(h != null)
		{
			Enumeration en = h.keys();
			while(en.hasMoreElements())
			{
				retval = (String)en.nextElement();
			}
		}
		return retval;
	}
}
