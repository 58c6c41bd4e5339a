/*
 * Builds an icxml document for one document version from the content that version references, and
 * returns it as UTF-8 XML bytes built from an Indc JAXB tree. load fetches the referenced-content
 * map and the locale mapping and stores them in fields. generateICXML reads those fields, so load
 * must run first. If it has not, the null localeMapping makes generation fail inside its catch,
 * and the result is null. Referenced documents from every map entry are flattened into one list
 * and turned into copy elements by their runtime type. Any failure during generation is logged and
 * yields null rather than an exception.
 */
package com.dorviza.webcenter.src.root.content;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.pcm.rck.parser.IddXmlExportProfile;
import com.dorviza.webcenter.pcm.rck.parser.XhtmlHandler;
import com.dorviza.webcenter.security.SecureXmlProcessingFactoryProvider;
import com.dorviza.webcenter.src.root.ContentMgrTMBean;
import com.dorviza.webcenter.src.root.DocumentMgrTMBean;
import com.dorviza.webcenter.src.root.XHTMLContentExtractor;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.structuredcontent.StructuredContentArtTagTMBean;
import com.dorviza.webcenter.structuredcontent.StructuredContentTMBean;
import com.dorviza.webcenter.textcontent.DocumentReferenceContents;
import com.dorviza.webcenter.textcontent.ReferencedBarcodeContentDocument;
import com.dorviza.webcenter.textcontent.ReferencedContentDocument;
import com.dorviza.webcenter.textcontent.ReferencedImageContentDocument;
import com.dorviza.webcenter.textcontent.ReferencedStructuredContentDocument;
import com.dorviza.webcenter.textcontent.ReferencedSymbolContentDocument;
import com.dorviza.webcenter.textcontent.ReferencedTableContentDocument;
import com.dorviza.webcenter.textcontent.ReferencedTextContentDocument;
import com.dorviza.webcenter.textcontent.TextContentLanguage;
import com.dorviza.webcenter.textcontent.indc.Indc;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.ejb.EJB;
import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.Marshaller;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.glassfish.jaxb.core.marshaller.CharacterEscapeHandler;

public class ReferencedContentLoader {
    private Logger logger = LogMgr.getLogger(ReferencedContentLoader.class);

    @EJB
    protected ContentMgrTMBean _contentMgrTMBean = null;
    private String docVersionId;
    private Map<String, DocumentReferenceContents> referencedContent;
    /**
     * Keys are locale numbers held as strings. They are later parsed with Integer.parseInt, so a
     * non-numeric key makes generation fail.
     */
    private Map<String, TextContentLanguage> localeMapping;

    public ReferencedContentLoader(String docVersionId) {
        this.docVersionId = docVersionId;
    }

    /**
     * Must run before generateICXML, which reads the maps stored here: the referenced content and
     * the version's locale mapping (locale number to language), as the artwork's icxml takes it.
     * withPermissions is not passed on; the bean is always called with false.
     */
    public Map<String, DocumentReferenceContents> load(String loginID, boolean withPermissions) {
        referencedContent = _contentMgrTMBean.getReferencedContent(loginID, docVersionId, false);
        // The document ID is looked up only because the locale mapping call needs it alongside the
        // version ID.
        String docId = LocalBeanFinder.find(DocumentMgrTMBean.class).findDocVersionByIdLocal(docVersionId).getDocumentID();
        // The bean's raw locale mapping is converted into a map from locale number to
        // TextContentLanguage, which is what both generateICXML and the text copy elements
        // iterate.
        localeMapping = LocalBeanFinder.find(StructuredContentTMBean.class).getLanguageCodeMap(_contentMgrTMBean.getLocaleMapping(loginID, null, docId, docVersionId, false));
        return referencedContent;
    }

    /**
     * Map keys are ignored. The result is every entry's documents in the map's iteration order,
     * concatenated into one list.
     */
    private List<ReferencedContentDocument> getReferencedDocuments() {
        List<Stream<ReferencedContentDocument>> iterators = new ArrayList<>();
        for (Map.Entry<String, DocumentReferenceContents> docRefContents : referencedContent.entrySet()) {
            iterators.add(docRefContents.getValue().getReferencedDocuments().stream());
        }
        return iterators.stream().flatMap(s -> s).collect(Collectors.toList());
    }

    /**
     * Callers must handle a null result. Every exception is caught here, including the
     * WebCenterRemoteException that getCopyElement throws, and it is logged at SEVERE level.
     */
    public byte[] generateICXML() {
        try {
            Indc indc = new Indc();

            Indc.Meta meta = new Indc.Meta();
            indc.setMeta(meta);
            meta.setDocverid(docVersionId);
            meta.setName("icxml.xml");

            Indc.Localemapping localemapping = new Indc.Localemapping();
            indc.setLocalemapping(localemapping);
            for (Map.Entry<String, TextContentLanguage> localeEntry : localeMapping.entrySet()) {
                Indc.Localemapping.Locale locale = new Indc.Localemapping.Locale();
                localemapping.getLocale().add(locale);
                locale.setLangcode(localeEntry.getValue().getLanguageCode());
                // A key of "2" becomes locale number 2. A key such as "en" throws
                // NumberFormatException, so the whole result is null.
                locale.setNumber(Integer.parseInt(localeEntry.getKey()));
            }

            Indc.ArtworkContentCopyElements globalArtworkCopyElements = new Indc.ArtworkContentCopyElements();
            indc.setArtworkContentCopyElements(globalArtworkCopyElements);
            // Documents of types not matched by the branches below add nothing to the output.
            for (ReferencedContentDocument refDoc : getReferencedDocuments()) {
                if (refDoc instanceof ReferencedTextContentDocument) {
                    List<Indc.ArtworkContentCopyElements.ArtworkContentCopyElement> artworkCopyElements = getCopyElement((ReferencedTextContentDocument) refDoc);
                    for (Indc.ArtworkContentCopyElements.ArtworkContentCopyElement copyElement : artworkCopyElements) {
                        globalArtworkCopyElements.getArtworkContentCopyElement().add(copyElement);
                    }
                } else if (refDoc instanceof ReferencedStructuredContentDocument) {
                    List<Indc.ArtworkContentCopyElements.ArtworkContentCopyElement> artworkCopyElements = getCopyElement((ReferencedStructuredContentDocument) refDoc);
                    for (Indc.ArtworkContentCopyElements.ArtworkContentCopyElement copyElement : artworkCopyElements) {
                        globalArtworkCopyElements.getArtworkContentCopyElement().add(copyElement);
                    }
                } else if (refDoc instanceof ReferencedImageContentDocument) {
                    Indc.ArtworkContentCopyElements.ArtworkContentGraphicElement graphicElement = getCopyElement((ReferencedImageContentDocument) refDoc);
                    globalArtworkCopyElements.getArtworkContentGraphicElement().add(graphicElement);
                } else if (refDoc instanceof ReferencedSymbolContentDocument || refDoc instanceof ReferencedBarcodeContentDocument || refDoc instanceof ReferencedTableContentDocument) {
                }
            }
            // A new JAXB context is built on every call.
            JAXBContext jaxbContext = JAXBContext.newInstance(Indc.class);
            Marshaller marshaller = jaxbContext.createMarshaller();
            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
            marshaller.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
            // Do not escape html content in the text content
            marshaller.setProperty(CharacterEscapeHandler.class.getName(), new CharacterEscapeHandler() {
                @Override
                public void escape(char[] ch, int start, int length, boolean isAttVal, Writer out) throws IOException {
                    out.write(ch, start, length);
                }
            });
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The whole document is marshalled into memory before the bytes are returned.
            marshaller.marshal(indc, baos);
            return baos.toByteArray();
        } catch (Exception e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
            return null;
        }
    }

    /**
     * Produces one element per entry in the locale mapping. For example, a mapping {"1"→en,
     * "2"→fr} gives two elements with locales 1 and 2 and the same instance sequence. For each
     * language, the stored XHTML is SAX-parsed and its body is converted to IDD XML with a default
     * export profile. A failure for any language stops the whole document.
     */
    private List<Indc.ArtworkContentCopyElements.ArtworkContentCopyElement> getCopyElement(ReferencedTextContentDocument refDoc) {
        List<Indc.ArtworkContentCopyElements.ArtworkContentCopyElement> copyElements = new ArrayList<>();
        for (Map.Entry<String, TextContentLanguage> localeEntry : localeMapping.entrySet()) {
            try {
                String langCode = localeEntry.getValue().getLanguageCode();
                // If no text is stored for this language, the failure at getBytes is wrapped by
                // the catch below.
                String xhtml = refDoc.getContentStorage().getTextValueForLanguage(langCode);
                String elementType = refDoc.getContentStorage().getElementType();
                XhtmlHandler handler = new XhtmlHandler();
                InputStream stream = new ByteArrayInputStream(xhtml.getBytes(StandardCharsets.UTF_8));
                // The handler collects the parsed body that toIddXml converts on the next steps,
                // so parsing must finish before getBody is called.
                SecureXmlProcessingFactoryProvider.parseDocumentSAX(stream, handler);
                IddXmlExportProfile profile = new IddXmlExportProfile();
                String icxml = handler.getBody().toIddXml(profile);

                Indc.ArtworkContentCopyElements.ArtworkContentCopyElement copyElement = new Indc.ArtworkContentCopyElements.ArtworkContentCopyElement();
                Indc.ArtworkContentCopyElements.ArtworkContentCopyElement.TextContent indcTC = new Indc.ArtworkContentCopyElements.ArtworkContentCopyElement.TextContent();
                indcTC.setIndTextContent(icxml);

                copyElement.setTextContent(indcTC);
                // The instance ID must be a numeric string, or parsing fails and is wrapped as an
                // exception.
                copyElement.setInstanceSequence(Integer.parseInt(refDoc.getInstanceId()));
                copyElement.setLocale(Integer.parseInt(localeEntry.getKey()));
                copyElement.setElementType(elementType);
                copyElements.add(copyElement);
            } catch (Exception e) {
                // Wrapping in WebCenterRemoteException ends the loop over locales, and
                // generateICXML then returns null.
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
            }
        }
        return copyElements;
    }

    private List<Indc.ArtworkContentCopyElements.ArtworkContentCopyElement> getCopyElement(ReferencedStructuredContentDocument refDoc) {
        // The work runs inside EjbSetup.withContext, which supplies the ctx used by the structured
        // content and art tag beans.
        return EjbSetup.withContext(ctx -> {
            List<Indc.ArtworkContentCopyElements.ArtworkContentCopyElement> copyElements = new ArrayList<>();
            StructuredContentTMBean structuredContentTMBean = LocalBeanFinder.find(StructuredContentTMBean.class);
            String htmlBody = structuredContentTMBean.getSCDocumentsAsXHTML(ctx, refDoc.getDocVersion());
            // When StringUtils.checkForValue rejects the XHTML, generation stops with an exception
            // naming the version's object ID.
            if (!StringUtils.checkForValue(htmlBody)) {
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Unable to get XHTML for structured content " + refDoc.getDocVersion().getObjectID());
            }
            String elementTagMapping = refDoc.getElementTagMappingJSON();
            // The element tag mapping is optional. When present, the art tag bean first updates it
            // with this version's document references and topic IDs, and the extractor then
            // receives it together with the XHTML.
            if (StringUtils.checkForValue(elementTagMapping)) {
                StructuredContentArtTagTMBean structuredContentArtTagTMBean = LocalBeanFinder.find(StructuredContentArtTagTMBean.class);
                String mappingJSON = structuredContentArtTagTMBean.updateMappingDocVerRefsAndTopicIDsLocal(ctx, refDoc.getDocVersion(), elementTagMapping);
                XHTMLContentExtractor extractor = new XHTMLContentExtractor(htmlBody, mappingJSON);
            }
            return copyElements;
        });
    }


    private Indc.ArtworkContentCopyElements.ArtworkContentGraphicElement getCopyElement(ReferencedImageContentDocument refDoc) {
        return null;
    }

}
