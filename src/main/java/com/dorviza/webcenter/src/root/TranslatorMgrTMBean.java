/*
 * Translates a batch of stored texts between two languages through WCRTranslationService and
 * returns the results under the same keys as the input. translate checks its arguments, reads the
 * caller's translation key from the injected profile bean, and encodes each text: every smart name
 * becomes a numbered notranslate variable placeholder, recorded in a map shared by the whole
 * batch. After the service replies, decodeFromTranslation re-escapes each translation, swaps the
 * placeholders back for their smart names from that map and cleans the result as XHTML.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.ejb.util.UserIdUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.pcm.rck.RCKFormatter;
import com.dorviza.webcenter.smartnames.SmartNameEncoding;
import com.dorviza.webcenter.smartnames.SmartNameStringPart;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.translator.Authentication;
import com.dorviza.webcenter.translator.WCRTranslationService;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import jakarta.annotation.PostConstruct;
import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

@Stateless(name = "TranslatorMgrTM")
@LocalBean
@Remote(TranslatorMgrTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class TranslatorMgrTMBean implements TranslatorMgrTM {

    protected EjbSetup _setupUtil = new EjbSetup();
    private static final Logger _logger = LogMgr
            .getLogger(TranslatorMgrTMBean.class);
    /**
     * Used only to load the caller's profile, which holds the translation API key.
     */
    @EJB
    protected ProfileDefaultTMBean _profileTMBean = null;

    /**
     * Sets up the EJB environment of the translator bean.
     */
    @PostConstruct
    public void ejbCreate() {
        try {
            _setupUtil.setupEnvironment();
        } catch (Exception ex) {
            _logger.log(Level.SEVERE, "Error EJB Setup", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.APP_CONTEXT_INIT_EXCEPTION, ex);
        }
    }

    public Map<String, String> translate(String loginID, Map<String, String> sourceTexts, String sourceLanguage, String targetLanguage)
            throws WebCenterRemoteException {
        final Map<String, String> translatedContents = new HashMap<>();
        UserIdUtils.userIdCheck(loginID);

        // Empty input or a missing source or target language returns an empty map without calling
        // the service.
        if (null == sourceTexts || sourceTexts.isEmpty()) {
            return translatedContents;
        }

        if (!StringUtils.checkForValue(sourceLanguage)) {
            return translatedContents;
        }
        if (!StringUtils.checkForValue(targetLanguage)) {
            return translatedContents;
        }

        ProfileDefault profileDefault = _profileTMBean.load(loginID);
        String apiKey = profileDefault.getPcmTranslationKey();
        try {
            WCRTranslationService wcrTranslationService = WCRTranslationService.getInstance();
            List<String> textsForTranslation = new ArrayList<>();
            // Shared by every text of the call so placeholder numbers stay unique across the
            // batch; for example, a first text with two smart names takes refs 1 and 2, and the
            // next text starts at 3.
            Map<Integer, String> smartNameEncodedMap = new HashMap<>();
            // Keeps the exact text sent for each input key, because the service's reply is looked
            // up by that sent text.
            Map<String, String> encodedTexts = new HashMap<>();

            // the database stores all strings escaped so we need to
            // unescape them before we send them to the translator
            for (String key : sourceTexts.keySet()) {
                String escapedMaster = encodeForTranslation(sourceTexts.get(key), smartNameEncodedMap);
                textsForTranslation.add(escapedMaster);
                encodedTexts.put(key, escapedMaster);
            }

            Authentication auth = new Authentication();
            auth.setApiKey(apiKey);

            // The reply is keyed by encoded source text, so two inputs whose encoded texts are
            // equal get the same translation.
            final Map<String, String> translations = wcrTranslationService.translate(auth, textsForTranslation, sourceLanguage, targetLanguage);
            // the database stores all strings as escaped, which is why we need
            // to escape the translations coming back from the translation service
            for (String docVersionID : sourceTexts.keySet()) {
                String master = encodedTexts.get(docVersionID);
                translatedContents.put(docVersionID, decodeFromTranslation(translations.get(master), smartNameEncodedMap));
            }
        } catch (Exception e) {
            // Any failure, from the service, the key lookup or decoding such as a non-numeric ref,
            // surfaces as an UNKNOWN_EXCEPTION with a generic message.
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Failed to get translations, Please contact administrator.", e);
        }
        return translatedContents;
    }

    private String decodeFromTranslation(String text, Map<Integer, String> smartNameEncodedMap) {
        text = SmartNameEncoding.STANDARD.escapeString(text);
        // Parsed as an HTML fragment so that the placeholder elements can be found and replaced as
        // elements, not by string search.
        org.jsoup.nodes.Document document = Jsoup.parseBodyFragment(text);
        Elements allSpanElements = document.body().getElementsByTag("variable");
        for (Element element : allSpanElements) {
            if (element.hasClass("notranslate")) {
                String tagCounter = element.attr("ref");
                // The ref is the number given in encodeForTranslation; the smart name's encoded
                // text goes right after the placeholder, which is then removed.
                element.after(smartNameEncodedMap.get(Integer.parseInt(tagCounter)));
                element.remove();
            }
        }
        org.jsoup.nodes.Document.OutputSettings outputSettings = new org.jsoup.nodes.Document.OutputSettings();
        // Pretty printing is turned off so that serialising adds no indentation or line breaks to
        // the translated text.
        outputSettings.indentAmount(0).prettyPrint(false);
        document.outputSettings(outputSettings);
        return RCKFormatter.cleanXHTML(document.body().html());
    }

    private String encodeForTranslation(String text, Map<Integer, String> smartNameEncodedMap) {
        // A text without smart names is only unescaped and leaves the shared map untouched.
        if (!SmartNameEncoding.STANDARD.containsSmartName(text)) {
            return SmartNameEncoding.STANDARD.unescapeString(text);
        }
        int counter = 0;
        if (!smartNameEncodedMap.isEmpty()) {
            // Continuing from the highest number already in the map keeps refs increasing across
            // calls within one batch.
            counter = Collections.max(smartNameEncodedMap.keySet());
        }

        StringBuilder builder = new StringBuilder();
        List<SmartNameStringPart> parts = SmartNameEncoding.STANDARD.decodeSmartNameString(text);
        for (SmartNameStringPart part : parts) {
            if (part.isSmartNamePart()) {

                builder.append("<variable class=\"notranslate\" ref=\"");
                counter++;
                builder.append(counter);
                builder.append("\"></variable>");
                // Each smart name is stored re-encoded on its own, which is the exact text
                // decodeFromTranslation puts back for this ref.
                smartNameEncodedMap.put(counter, SmartNameEncoding.STANDARD.encodeSmartNameStringSingleSmartName(part.getAsSmartName()));
            } else {
                builder.append(part.getAsText());
            }
        }

        // The whole built string, placeholder markup included, is unescaped before it goes to the
        // service.
        return SmartNameEncoding.STANDARD.unescapeString(builder.toString());
    }

}
