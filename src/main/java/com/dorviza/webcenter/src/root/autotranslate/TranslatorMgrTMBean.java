package com.dorviza.webcenter.src.root.autotranslate;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.ejb.util.UserIdUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.pcm.rck.RCKFormatter;
import com.dorviza.webcenter.src.root.ProfileDefault;
import com.dorviza.webcenter.smartnames.SmartNameEncoding;
import com.dorviza.webcenter.smartnames.SmartNameStringPart;
import com.dorviza.webcenter.src.root.ContentLanguagesTMBean;
import com.dorviza.webcenter.src.root.ProfileDefaultTMBean;
import com.dorviza.webcenter.src.root.TranslatorMgrTM;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.textcontent.TextContentLanguageSet;
import com.dorviza.webcenter.translator.Authentication;
import com.dorviza.webcenter.translator.WCRTranslationService;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.annotation.PostConstruct;
import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * TranslatorMgrTM bean implementation.
 * 
 */
@Stateless(name = "TranslatorMgrTM")
@LocalBean
@Remote(TranslatorMgrTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class TranslatorMgrTMBean implements TranslatorMgrTM {

	/**
	 * Utility for doing application initialization.
	 */
	protected EjbSetup _setupUtil = new EjbSetup();

	/**
	 * Logger
	 */
	private static final Logger _logger = LogMgr.getLogger(TranslatorMgrTMBean.class);

	@EJB
	protected ProfileDefaultTMBean _profileTMBean = null;
	
	@EJB
	protected ContentLanguagesTMBean _contentLanguagesTMBean = null;

	/**
	 * Sets up the application environment after construction.
	 */
	@PostConstruct
	public void ejbCreate() {
		try {
			_setupUtil.setupEnvironment();
		} catch (Exception ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.APP_CONTEXT_INIT_EXCEPTION, ex);
		}
	}
	
	
	/**
	 * Returns an empty map, never null, when there are no texts or either language has no value.
	 */
	@Override
	public Map<String, String> translate(String loginID, Map<String, String> sourceTexts,
			String sourceLanguage, String targetLanguage) throws WebCenterRemoteException {
		
		final Map<String, String> translatedContents = new HashMap<String, String>();
		_logger.log(Level.INFO, "starting to translate the statements");
		
		// The user id is checked before the early returns, so a bad id fails even for empty input.
		UserIdUtils.userIdCheck(loginID);

		if(null == sourceTexts || sourceTexts.isEmpty()){
			return translatedContents;
		}
		if (!StringUtils.checkForValue(sourceLanguage)){
			return translatedContents;
		}

		if (!StringUtils.checkForValue(targetLanguage)){
			return translatedContents;
		}
		TextContentLanguageSet allLanguages  = _contentLanguagesTMBean.getAllLanguages();
		if(allLanguages!= null) {
			// Codes go to the service as given when no language set is loaded.
			sourceLanguage = allLanguages.resolveIsoLanguageCode(sourceLanguage);
			targetLanguage = allLanguages.resolveIsoLanguageCode(targetLanguage);
		}

		ProfileDefault profileDefault  = _profileTMBean.load(loginID);
		String apiKey = profileDefault.getPcmTranslationKey();

		
		
		try {
			WCRTranslationService wcrTranslationService = WCRTranslationService.getInstance();
			
			List<String> textsForTranslation = new ArrayList();
			// One counter map is shared by all texts, so every ref number is unique across the
			// whole request.
			Map<Integer, String>smartNameEncodedMap = new HashMap<Integer, String>();
			Map<String, String> maskedTexts = new HashMap<String, String>();
			
			for(String key: sourceTexts.keySet()){
				String escapedMaster = maskSmartnamesForTranslation(sourceTexts.get(key), smartNameEncodedMap);
				textsForTranslation.add(escapedMaster);
				// The masked text is kept because the service result is keyed by the text that was
				// sent. The lookup below uses the same masked text. Identical texts share one
				// translation.
				maskedTexts.put(key, escapedMaster);
			}
			
			Authentication auth = new Authentication();
			auth.setApiKey(apiKey);
			Map<String, String> translations = wcrTranslationService.translate(auth, 
				textsForTranslation, 
				sourceLanguage, 
				targetLanguage);
	
			for(String docVersionID: sourceTexts.keySet()){
				String master = maskedTexts.get(docVersionID);
				translatedContents.put(docVersionID, unmaskSmartnamesFromTranslation(translations.get(master), smartNameEncodedMap));
			}
			
			return translatedContents;
			
		} catch (Exception e) {
			// An invalid key is recognised only by this message text. That error is logged without
			// being attached, while every other failure keeps its cause.
			if(e.getMessage() != null && e.getMessage().contains("API key not valid")){
				_logger.log(Level.SEVERE, "API key not valid", e);
				throw new WebCenterRemoteException(TranslatorErrorTags.INVALID_API_KEY_EXCEPTION, 
						"Failed to get translations because the api key is invalid. Please contact administrator");
			}else{
				throw  new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, 
						"Failed to translate statements due to an unexpected error. Please try again later or contact your administrator.", e);
			}
		}
	}

	
	
	/**
	 * Process the translated string, puts back all the smart names that are
	 * found in it.
	 * 
	 * @param text the translated text containing the masking tags
	 * @param smartNameEncodedMap the encoded smart names by tag counter
	 * @return the cleaned text with the smart names restored
	 */
	private String unmaskSmartnamesFromTranslation(String text, Map<Integer, String> smartNameEncodedMap) {
		// The translated text is parsed as HTML so the service's copies of the variable tags can
		// be found again.
		Document document = Jsoup.parseBodyFragment(text);
		Elements allSpanElements = document.body().getElementsByTag("variable");
		for (Element element : allSpanElements) {
			if (element.hasClass("notranslate")) {
				String tagCounter = element.attr("ref");
				// The smart name is inserted after the tag before the tag is removed, so it lands
				// where the tag was. The ref must be a number present in the map.
				element.after(smartNameEncodedMap.get(Integer.parseInt(tagCounter)));
				element.remove();
			}
		}
		Document.OutputSettings outputSettings = new Document.OutputSettings();
		// Pretty printing is off, so no line breaks or indentation are added to the translated
		// text.
		outputSettings.indentAmount(0).prettyPrint(false);
		document.outputSettings(outputSettings);
		return RCKFormatter.clean(document.body().html());
	}

	/**
	 * Replaces the smartnames in the string with tags that have no translate tag
	 * 
	 * @param text the source text
	 * @param smartNameEncodedMap receives the encoded smart names by tag counter
	 * @return the text with the smart names masked
	 */
	private String maskSmartnamesForTranslation(String text, Map<Integer, String> smartNameEncodedMap) {

		// Text without smart names is returned unchanged and adds nothing to the map.
		if (!SmartNameEncoding.STANDARD.containsSmartName(text)) {
			return text;
		}

		int counter = 0;
		// For example, if the first text produced refs 1 and 2, the next text's first tag gets 3.
		if (!smartNameEncodedMap.isEmpty()) {
			// in case this is called for different master statements with in the same
			// iteration,
			// we need to continue to increase the counter after last one.
			counter = Collections.max(smartNameEncodedMap.keySet());
		}

		StringBuilder builder = new StringBuilder();
		List<SmartNameStringPart> parts = SmartNameEncoding.STANDARD.decodeSmartNameString(text);
		for (SmartNameStringPart part : parts) {
			if (part.isSmartNamePart()) {
				builder.append("<variable class=\"notranslate\" ref=\"");
				// Incremented before use, so refs start at 1.
				counter++;
				builder.append(counter);
				builder.append("\"></variable>");

				smartNameEncodedMap.put(counter,
						SmartNameEncoding.STANDARD.encodeSmartNameStringSingleSmartName(part.getAsSmartName()));
			} else {
				// Plain text is escaped so it can sit next to the HTML tags.
				builder.append(SmartNameEncoding.STANDARD.escapeString(part.getAsText()));
			}
		}
		return builder.toString();
	}

}
