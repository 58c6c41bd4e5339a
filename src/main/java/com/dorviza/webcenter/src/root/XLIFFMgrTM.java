/*
 * Declares XLIFF export, parse and resolve calls, each in a form keyed by a session id and a Local
 * form keyed by a user id; import exists only in Local form. Exports return the file as bytes, and
 * the parse calls take such bytes back.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.textcontent.ContentWrapper;
import com.dorviza.webcenter.textcontent.TextContentConstants.XliffTranslation;
import com.dorviza.webcenter.textcontent.XLIFFTargetTextDatas;
import com.dorviza.xliff.XliffData;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.Map;
import java.util.Set;
import java.util.Vector;

public interface XLIFFMgrTM {
	final static String JNDI_NAME = "webcenter/ejb/XLIFFMgrTM";
	public byte[] exportXliff(String _xp_id_session, Vector<String> itemids, String _s_source_locale, String _s_target_locale, boolean _b_include_tenrichments_notes, boolean _b_bIgnoreDisplayData ) throws WebCenterRemoteException;
	public XliffData parseXLIFF(String _xp_id_session, byte[] _xliff_flow) throws WebCenterRemoteException;
	/**
	 * Declares no checked exception, unlike parseXLIFF, so callers get no compile-time prompt to
	 * handle failure.
	 */
	public XLIFFTargetTextDatas getParsedAndResolvedXLIFF(String idSession, byte[] byteData);
	public byte[] exportXliffLocal(String userId, Vector<String> textContentDocVerIds, String srcLang, String tgtLang,
			boolean includeMasterLanguageSignedOff, boolean includeOnlyIfTargetLanguageisAdded) throws WebCenterRemoteException;
	/**
	 * The result maps a string key to a pair of a translation set and a content wrapper; the
	 * declared Exception makes callers catch or rethrow any checked exception.
	 */
	public Map<String, Pair<Set<XliffTranslation>, ContentWrapper>> importXLIFFLocal(String userId, String userName, byte[] fileXLIFF,
			boolean isApproveTranslation, boolean isCreateTranslation) throws Exception, WebCenterRemoteException;
	public XliffData parseXLIFFLocal(byte[] fileXLIFF) throws WebCenterRemoteException;
	public XLIFFTargetTextDatas getParsedAndResolvedXLIFFLocal(String userID, byte[] fileXLIFF);


}
