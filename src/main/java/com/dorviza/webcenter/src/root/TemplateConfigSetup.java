/*
 * Holds a template's configuration: its template ID, a document-creation setup stored as UTF-8
 * bytes, a landing-page setup stored as a JSON array string, and a project-status lock flag. Two
 * change flags record whether the creation setup or the landing page was set since the last
 * successfulUpdate or clear, separately from the base class's _Modified. The landing-page JSON can
 * be moved in and out as gzip-compressed UTF-8 bytes, and getLandingPageXMLString rewrites it as
 * landing_page_config XML, building each URL from an entry's type and details.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.util.StringUtils;
import com.dorviza.util.io.GZipUtil;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.LandingPageUtil;
import com.dorviza.webcenter.src.util.Xml;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TemplateConfigSetup extends BaseObject implements Serializable
{
	private static final long						serialVersionUID	= -7066164728049671546L;
	private static final Logger	_logger	= LogMgr.getLogger(TemplateConfigSetup.class);

	// tags to construct the XML
	public static String DOCCREATIONOBJ_ROOT_TAG = "dls";
	public static String DOCCREATIONOBJ_SOURCETYPE_TAG = "sourceType";
	public static String DOCCREATIONOBJ_SAVEDSEARCH_TAG = "savedSearch";

	public static class docCreationObjectTypes
	{
		public static final String BROWSE = "Browse";
		public static final String SAVED_SEARCH = "SavedSearch";
		public static final String PROJECT_FOLDER = "ProjectFolder";
		public static final String DOC_TEMPLATES = "DocumentTemplates";
		public static final String CUR_PROJECT = "CurrentProject";
	}
	
	public static class LandingPageXML {
	    public static final String landingPageConfigure="landing_page_config";
        /*
         * Encloses one landing page entry
         */
        public static final String landingPage="landing_page";
        /*
         * URL enclosed within a landing page entry
         */
        public static final String url="url";
        /*
         * Roles
         */
        public static final String roles="roles";
        public static final String role="role";
    }
	
	public static class LandingPageJSON {
        public static final String role="role";
        public static final String type="type";
        public static final String details="details";
    }

    /**
     * Values read from each JSON entry's "type" and passed to LandingPageUtil.constructUrl.
     */
    public static class LandingPageType {
	    public static final short DOCUMENTS_FOLDERS=0;
	    public static final short TASKS=1;
        public static final short ATTRIBUTES=2;
        public static final short SAVED_SEARCH=3;
        public static final short APPROVAL_PAGE=4;
        public static final short BILL_OF_MATERIALS=5;
        public static final short DASHBOARD=6;
    }

    public static class LandingPageJSP {
        public static final String DOCUMENTS_FOLDERS="projdetailsdocs.jsp";
        public static final String TASKS="projdetailswctasks.jsp";
        public static final String ATTRIBUTES="projdetailsattrs.jsp";
        public static final String SAVED_SEARCH="dosavedsearch.jsp";
        public static final String APPROVAL_PAGE="projdetailsapprovers.jsp";
        public static final String BILL_OF_MATERIALS="projdetailsbom.jsp";
        public static final String DASHBOARD="dashboard.jsp";
    }


	// FIELDS
	protected String _TemplateID;
	protected byte[] _DocCreationSetupXML;
	protected String _landingPageJSON;
	protected boolean _lockProjectStatus;
	/**
	 * These flags are set by the XML and JSON setters whenever a non-null value is passed, even if
	 * it equals the current one; they do not touch _Modified.
	 */
	private boolean _landingPageSetupChanged;
    private boolean _docCreationSetupChanged;
	
	/**
	 * Starts with empty strings and an empty array rather than nulls, so hasLandingPageSetup is
	 * false and getLandingPageBinaryJson returns no bytes.
	 */
	public TemplateConfigSetup() {
		super();
		_TemplateID = "";
		_DocCreationSetupXML = new byte[0];
		_landingPageJSON = "";
		_lockProjectStatus = false;
		_landingPageSetupChanged=false;
		_docCreationSetupChanged=false;
	}

	public static class configOptions {
		public static final String DEFAULT = "default";
		public static final String CUSTOM = "custom";
		public static final String OTHERTEMPLATE = "otherTemplate";
	}

	public void successfulUpdate()
	{
		super.successfulUpdate();
		_landingPageSetupChanged=false;
		_docCreationSetupChanged=false;
	}	
	
	public void clear() {
		super.clear();
		_TemplateID = "";
		_DocCreationSetupXML = new byte[0];
		_landingPageJSON = "";
		_lockProjectStatus = false;
		_landingPageSetupChanged=false;
		_docCreationSetupChanged=false;
	}
	
	/**
	 * Copies through the setters, so the clone's two change flags end up true whenever the source
	 * holds non-null XML and JSON. The creation-setup array is assigned by reference, so the clone
	 * and the source share it.
	 */
	public static TemplateConfigSetup clone(TemplateConfigSetup setup) {
	    TemplateConfigSetup clonedSetup = new TemplateConfigSetup();
	    clonedSetup.setObjectID(setup.getObjectID());
	    clonedSetup.setLoaded(setup.isLoaded());
	    clonedSetup.setDeleted(setup.isDeleted());
	    clonedSetup.setModTimeStamp(setup.getModTimeStamp());
	    clonedSetup.setTemplateID(setup.getTemplateID());
	    clonedSetup.setCreationSetupXML(setup.getCreationSetupXML());
	    clonedSetup.setLockProjectStatus(setup.isLockProjectStatus());
	    clonedSetup.setLandingPageJSON(setup.getLandingPageJSON());
	    return clonedSetup;
	}

	// Template ID
	public String getTemplateID() {
		return _TemplateID;
	}

	/**
	 * A null ID is stored as null; _Modified is set only when the value actually changes.
	 */
	public void setTemplateID(String value) {
		if (null == value)
		{
			if (_TemplateID != null)
			{
				_TemplateID = null;
				_Modified = true;
			}
		} else
			if (_TemplateID == null || 0 != _TemplateID.compareTo(value))
			{
				_TemplateID= value;
				_Modified= true;
			}
	}

	public void setLockProjectStatus(boolean value) {
		if (_lockProjectStatus != value) {
			_lockProjectStatus = value;
			_Modified = true;
		}
	}

	public boolean isLockProjectStatus() {
		return _lockProjectStatus;
	}

	//DocCreationSetupXML
	public byte[] getCreationSetupXML() {
		return _DocCreationSetupXML;
	}

	/**
	 * Decodes the stored bytes as UTF-8; returns null only if that encoding is unavailable.
	 */
	public String getCreationSetupXMLString() {
		String s = null;
		try {
			s = new String(_DocCreationSetupXML,"UTF-8");
		} catch (UnsupportedEncodingException e) {}
		return s;
	}

	/**
	 * Converts the landing page JSON into XML. The URL of each entry is constructed from its "type" and "details".
	 * @return XML in LandingPageXML format. null if there is no landing page configuration found for a Template.
	 */
	public String getLandingPageXMLString() {
		// A null or empty JSON string yields null rather than an empty landing_page_config
		// element.
		if(_landingPageJSON != null && _landingPageJSON.length() > 0) {
			StringBuffer landingPageXML = new StringBuffer();
			
			landingPageXML.append(Xml.getBeginTag(LandingPageXML.landingPageConfigure));
			try {
				JSONArray jsonArray = new JSONArray(_landingPageJSON);
				for(int i=0; i< jsonArray.length(); i++) {
					landingPageXML.append(Xml.getBeginTag(LandingPageXML.landingPage));
					// This read is outside the inner try, so an array element that is not an
					// object makes the whole conversion fail through the outer catch.
					JSONObject json = jsonArray.getJSONObject(i);
					// A missing or invalid "type" or "role" is logged and leaves an empty
					// landing_page element, because the URL is appended only after all three
					// values are read; "details" defaults to an empty string.
					try {
						short type = (short)json.getInt(LandingPageJSON.type);
						String details = json.optString(LandingPageJSON.details , "");
						String role = json.getString(LandingPageJSON.role);
						landingPageXML.append(Xml.getFieldXml(LandingPageXML.url,  LandingPageUtil.constructUrl(type, details)));
						// The roles block is written only when the role has a value; otherwise the
						// entry holds just its url.
						if(StringUtils.checkForValue(role)) {
			                landingPageXML.append(Xml.getBeginTag(LandingPageXML.roles));
	                        landingPageXML.append(Xml.getFieldXml(LandingPageXML.role, role));
	                        landingPageXML.append(Xml.getEndTag(LandingPageXML.roles));
						}
					} catch (JSONException e) {
					    _logger.log(Level.SEVERE,"TemplateConfigSetup: getLandingPageXMLString -> Invalid JSON Object", e);
			        }
					landingPageXML.append(Xml.getEndTag(LandingPageXML.landingPage));
				}
			}catch(JSONException e) {
				// JSON that does not parse as an array is reported as an unchecked
				// WebCenterRemoteException.
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "getLandingPageXMLString", e);
			}
			landingPageXML.append(Xml.getEndTag(LandingPageXML.landingPageConfigure));
			return landingPageXML.toString();
		}
		return null;
	}

	
	/**
	 * A null argument is ignored, leaving the current bytes and the change flag unchanged.
	 */
	public void setCreationSetupXML(byte[] setupXML) {
		if(setupXML != null) {
			_DocCreationSetupXML = setupXML;
			_docCreationSetupChanged=true;
		}
			
	}
	
	public void setCreationSetupXML(String setupXML) {
		try {
			_DocCreationSetupXML = setupXML.getBytes("UTF-8");
			_docCreationSetupChanged=true;
		} catch (UnsupportedEncodingException e) {}
			
	}
	
	/**
	 * A null argument is ignored, leaving the current JSON and the change flag unchanged.
	 */
	public void setLandingPageJSON(String landingPageJSON) {
		if(landingPageJSON != null ) {
			_landingPageJSON = landingPageJSON;
			_landingPageSetupChanged=true;
		}		
	}

	//the binary form of the landing page JSON is GZipped.
	public void setLandingPageBinaryJSON(byte[] bytes) throws JSONException {
		// Reverses getLandingPageBinaryJson by unzipping and then decoding as UTF-8. Null or empty
		// input is ignored, and an unzip failure is logged with the current JSON kept.
		if(bytes!= null && bytes.length> 0){
			try {
				_landingPageJSON = new String(GZipUtil.unGzip(bytes), "UTF-8");
				_landingPageSetupChanged=true;
            } catch (UnsupportedEncodingException e) {
                _logger.log(Level.SEVERE,"setLandingPageBinaryJSON", e);
            } catch (IOException e) {
                _logger.log(Level.SEVERE,"setLandingPageBinaryJSON", e);
            }
		}
	}
	
	/**
	 * Returns an empty array when StringUtils.checkForValue rejects the JSON; otherwise returns
	 * the gzip of its UTF-8 bytes.
	 */
	public byte[] getLandingPageBinaryJson() {
		if(!StringUtils.checkForValue(_landingPageJSON)) {
			return new byte[0];
		}else {
			try {
				return GZipUtil.gzip(_landingPageJSON.getBytes("UTF-8"));
			} catch (UnsupportedEncodingException e) {
				return new byte[0];
			}
		}
		
	}
	
	public String getLandingPageJSON() {
		return _landingPageJSON;
	}
	
	public boolean hasLandingPageSetup() {
		// A length above 2 is also required, so an empty array "[]" counts as having no
		// landing-page setup.
		return  StringUtils.checkForValue(_landingPageJSON) && _landingPageJSON.length() >  2;
	}

	public boolean isLandingPageChanged() {
		return _landingPageSetupChanged;
	}

    public boolean isDocumentCreationSetupChanged() {
        return _docCreationSetupChanged;
    }
	
}
