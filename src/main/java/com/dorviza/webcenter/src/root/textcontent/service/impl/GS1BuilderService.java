package com.dorviza.webcenter.src.root.textcontent.service.impl;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.contentmapping.types.resolved.IResolvedType;
import com.dorviza.webcenter.contentmapping.types.resolved.ResolvedBarCode;
import com.dorviza.webcenter.contentmapping.types.resolved.ResolvedText;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.ContentMgrTMBean;
import com.dorviza.webcenter.src.root.DocVerAttrValue;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocumentMgrTMBean;
import com.dorviza.webcenter.src.root.TextContentMgrTMBean;
import com.dorviza.webcenter.src.root.textcontent.service.BarcodeBuilder;
import com.dorviza.webcenter.src.root.textcontent.service.GS1BuildContext;
import com.dorviza.webcenter.src.root.textcontent.service.GS1InstanceSequenceResolver;
import com.dorviza.webcenter.src.root.textcontent.service.GraphicContentBuilder;
import com.dorviza.webcenter.src.root.textcontent.service.GraphicsFlow;
import com.dorviza.webcenter.src.root.textcontent.service.TextContentBuilder;
import com.dorviza.webcenter.textcontent.BarcodeComponent;
import com.dorviza.webcenter.textcontent.BarcodeElementGS1Detail;
import com.dorviza.webcenter.textcontent.Content;
import com.dorviza.webcenter.textcontent.ContentRequest;
import com.dorviza.webcenter.textcontent.ContentState;
import com.dorviza.webcenter.textcontent.ContentTextType;
import com.dorviza.webcenter.textcontent.DynElemRefAttribute;
import com.dorviza.webcenter.textcontent.SingleTextContent;
import com.dorviza.webcenter.textcontent.TextContent;
import com.dorviza.webcenter.textcontent.TextContentElement;
import com.dorviza.webcenter.textcontent.TextContentLanguage;
import com.dorviza.webcenter.textcontent.TextData;
import com.dorviza.webcenter.util.MultiKeyedDualHashBidiMap;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.inject.Inject;

import java.math.BigInteger;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Fills a GS1BuildContext either from referenced document versions or from content-mapping values.
 * Each document or value is handed to the barcode, text or graphic builder.
 */
public class GS1BuilderService {

    private static final Logger _logger = LogMgr.getLogger(GS1BuilderService.class);

    @Inject
    private DocumentMgrTMBean _documentMgrTMBean;
    @Inject
    protected ContentMgrTMBean _contentMgrTMBean;
    @Inject
    protected TextContentMgrTMBean _textContentMgrTMBean;
    @Inject
    private BarcodeBuilder barcodeBuilder;
    @Inject
    private TextContentBuilder textContentBuilder;
    @Inject
    private GraphicContentBuilder graphicContentBuilder;
    @Inject
    private GS1InstanceSequenceResolver instanceSequenceResolver;

    /**
     * This method takes document version ID, dynamic element ref attribute as input to seggregate the different document types like - txt, barcode, image file, etc. and then process each document type individually and set the respective details in the GS1BuildContext.
     *
     * @param context                   Object containing all required details to build GS1 Files
     * @param docVersionIdsRefPairList  documentVerionID and Element Ref from UI
     * @param graphicsFlow              GraphicsFlow instance
     * @throws WebCenterRemoteException
     */
    public void setReferencedDataInGS1Context(GS1BuildContext context, List<Pair<String, DynElemRefAttribute>> docVersionIdsRefPairList, GraphicsFlow graphicsFlow) throws WebCenterRemoteException {

        // Each pair is handled on its own. A document version that cannot be found is logged and
        // skipped, so the remaining pairs are still processed.
        for (Pair<String, DynElemRefAttribute> docVersionIdsRefPair : docVersionIdsRefPairList) {

            String docVersionId = docVersionIdsRefPair.getLeft();
            DynElemRefAttribute textContentRefAttribute = docVersionIdsRefPair.getRight();
            DocVersion docVersion = _documentMgrTMBean.findDocVersionByIdLocal(docVersionId);
            if (docVersion == null) {
                _logger.log(Level.SEVERE, "Document with version ID : " + docVersionId + " not found");
                continue;
            }

            String docID = docVersion.getDocumentID();
            _logger.info("Fetching the Content for Document with version ID : " + docVersionId);

            // If the type is BARCODE, Perform processing for generating Barcodes according to GS1 Specifications.
            boolean isBarcodeDoc = isBarcodeDocument(docVersion);
            // The barcode check runs first, so a barcode document is never sent to the text or
            // graphic path, whatever its doc type ID is.
            if (isBarcodeDoc) {
                barcodeBuilder.processBarcodes(docVersionIdsRefPair, docVersionId, textContentRefAttribute, docVersion, docID, context);
            }

            // If the document type is TEXT (docTypeID 00001_0000000019), Perform text content processing according to GS1 Specifications
            else if ("00001_0000000019".equals(docVersion.getDocTypeID())) {
                ContentRequest contentRequest = new ContentRequest(docVersionId);
                Content content = _contentMgrTMBean.getContentLocal(context.getUserID(), contentRequest);
                // When there is no content the pair is skipped, and the instance sequence
                // resolution at the end of the loop body does not run for it.
                if (null == content) {
                    continue;
                }
                // This changes the caller's attribute object in place before it reaches the text
                // builder.
                textContentRefAttribute.setElementType(content.getElementType());
                textContentBuilder.processTextContent(docVersionIdsRefPair, docVersionId, textContentRefAttribute, docVersion, docID, context, content);
            }
            // Otherwise, Perform graphic content processing according to GS1 Specifications.
            else {
                graphicContentBuilder.processGraphicContent(docVersionIdsRefPair, docVersionId, textContentRefAttribute, docVersion, docID, context, graphicsFlow);
            }
            // Runs after every pair that was processed, including barcode and graphic pairs. It
            // does not run for pairs skipped by continue.
            instanceSequenceResolver.resolve(context);
        }
    }

    /**
     * A document counts as a barcode if its content type is "barcode" or if it has an attribute
     * named BARCODE_TYPE. Attributes are loaded only when the content type alone does not decide.
     */
    private boolean isBarcodeDocument(DocVersion docVersion) {
        String docType = _contentMgrTMBean.getContentTypeLocal(docVersion);
        if ("barcode".equals(docType)) {
            return true;
        }
        Vector<DocVerAttrValue> attrs = _documentMgrTMBean.loadAttributeValuesLocal(docVersion.getDocumentID(), docVersion.getObjectID());
        for (DocVerAttrValue attr : attrs) {
            // The name is matched without regard to case, and the attribute's value is ignored.
            if ("BARCODE_TYPE".equalsIgnoreCase(attr.getAttribute().getName())) {
                return true;  // Continue with Barcode Processing
            }
        }
        return false;
    }

    /**
     * Enriches the GS1BuildContext with resolved content mapping data.
     *
     * <p>This method processes {@link ResolvedBarCode} and {@link ResolvedText} objects
     * supplied by the content-mapping typemapper service (or any other caller) and converts
     * them into GS1-compliant {@link BarcodeElementGS1Detail} and rich-text
     * {@link DynElemRefAttribute} entries, which are then stored in the supplied
     * {@link GS1BuildContext}.</p>
     *
     * <h3>Processing overview</h3>
     * <ul>
     *   <li>Resolves the parent {@code docID} either from a document version ID or from a
     *       direct project ID.</li>
     *   <li>Processes barcode entries by generating component lists, technical parameters,
     *       and instance sequences.</li>
     *   <li>Processes text entries by converting them into rich-text content elements and
     *       GS1-compatible {@link DynElemRefAttribute}s. When the context’s language map is
     *       empty, a new language entry is automatically added using index 1 as the key.</li>
     * </ul>
     *
     * <p>This method does not perform any language-index auto-generation. All language index
     * resolution is delegated to the logic inside {@code createTextContentDetailsForGS1()},
     * except for the special case where the language map is empty and language keys must
     * start from index 1.</p>
     *
     * @param context
     *        the GS1BuildContext to be populated with resolved barcode and text data
     * @param resolvedValues
     *        list of ResolvedBarCode/ResolvedText objects produced by the content-mapping
     *        typemapper service
     * @param docVerID
     *        optional document version ID used for document-based content mappings
     * @param projectID
     *        project ID used for project-level content mappings
     * @throws WebCenterRemoteException
     *         if the referenced document cannot be found or if GS1 conversion fails
     */
    public void setContentMappingResolvedDataInGS1Context(GS1BuildContext context, List<IResolvedType<?>> resolvedValues, String docVerID, String projectID) throws WebCenterRemoteException {
        // Resolve document IDs and initialize language map
        String refId;
        String versionId;

        // A non-blank document version ID takes precedence over projectID. Unlike
        // setReferencedDataInGS1Context, a version that cannot be found throws here instead of
        // being skipped.
        if (StringUtils.checkForValue(docVerID)) {
            DocVersion docVersion = _documentMgrTMBean.findDocVersionByIdLocal(docVerID);
            if (docVersion == null) {
                throw new WebCenterRemoteException(GeneralErrorTags.FILENOTFOUNDEXCEPTION_TAG, "Document with version ID : " + docVerID + " not found");
            }
            refId = docVersion.getDocumentID();
            versionId = docVerID;
        } else {
            // Without a document version, the project ID is used as both the document ID and the
            // version ID on every element created below.
            refId = projectID;
            versionId = projectID;
        }

        // The map is created lazily so that the getKeys and put calls below never operate on null.
        if (context.getLanguageMap() == null) {
            context.setLanguageMap(new MultiKeyedDualHashBidiMap());
        }

        // Track whether the language map was empty before we started adding entries
        boolean isLangMapEmpty = context.getLanguageMap().isEmpty();
        // also check if while setting ref 1st time language section should that be added or not
        int emptyLangMapLocaleSeq = 1;

        // isLangMapEmpty was captured before this loop, so when the map started empty, every new
        // language gets a key even after the first one has been added. For example, "en" and then
        // "fr" get the keys "1" and "2".
        for (IResolvedType<?> resolvedValue : resolvedValues) {
            // Handle barcode values
            if (resolvedValue instanceof ResolvedBarCode) {
                ResolvedBarCode barcode = (ResolvedBarCode) resolvedValue;

                // A barcode without both a type and a value is skipped silently and adds nothing
                // to the context.
                if (!StringUtils.checkForValue(barcode.getType()) || !StringUtils.checkForValue(barcode.getValue())) {
                    // leave barcode as not processed
                    continue;
                }

                BarcodeElementGS1Detail barcodeElement = new BarcodeElementGS1Detail();
                String barcodeType = barcode.getType();
                String barcodeValue = barcode.getValue();

                barcodeElement.setBarcodeType(barcodeType);
                barcodeElement.setBarcodeValue(barcodeValue);
                // Barcodes from content mapping always start unapproved.
                barcodeElement.setContentApproved(Boolean.FALSE);

                List<BarcodeComponent> barcodeList = barcodeBuilder.getBarcodeComponentList(barcodeType, barcodeValue);
                barcodeElement.setBarcodeLinearComponentList(barcodeList);

                barcodeElement.setDocID(refId);
                barcodeElement.setDocVersionID(versionId);

                if (barcode.getTechnicalSpecifications() != null && !barcode.getTechnicalSpecifications().isEmpty()) {
                    barcode.getTechnicalSpecifications().forEach((key, value) -> {
                        // Technical parameters with a null or empty key or value are dropped one
                        // by one; the rest are still added.
                        if (key != null && !key.isEmpty() && value != null && !value.isEmpty()) {
                            barcodeElement.addTechnicalParameter(key, value);
                        }
                    });
                }

                // Use the existing instance sequence resolver to ensure consistent sequence numbering
                BigInteger nextSeq = instanceSequenceResolver.findNextSequence(context.getAllBarcodeGS1List(), barcodeElement);
                // The sequence is computed before this element is added to the list, so the
                // element does not count itself.
                barcodeElement.setInstanceSequence(nextSeq);

                context.getAllBarcodeGS1List().add(barcodeElement);

            } else if (resolvedValue instanceof ResolvedText) {
                // Handle text contents
                ResolvedText resolvedTextContent = (ResolvedText) resolvedValue;
                // Type, language and value are all required; if any one is blank, the text is
                // skipped.
                if (!(StringUtils.checkForValue(resolvedTextContent.getType()) && StringUtils.checkForValue(resolvedTextContent.getLanguage()) && StringUtils.checkForValue(resolvedTextContent.getValue()))) {
                    // leave as not processed
                    continue;
                }

                TextContentLanguage tcl = new TextContentLanguage();
                tcl.setLanguageCode(resolvedTextContent.getLanguage());

                List<String> localeIdList = context.getLanguageMap().getKeys(tcl);

                // null means the language has no key in the map. If the map already had entries at
                // the start, text in an unmapped language is dropped rather than given a new key.
                if (localeIdList == null) {
                    // no language entry exists
                    // add only if language map was initially empty
                    if (isLangMapEmpty) {
                        // Keys are decimal strings starting at "1". The post-increment hands the
                        // current number to this language and moves the counter on for the next
                        // one.
                        context.getLanguageMap().put(String.valueOf(emptyLangMapLocaleSeq++), tcl);
                    } else {
                        continue;
                    }
                }


                TextContent textContent = SingleTextContent.create();
                textContent.setElementType(resolvedTextContent.getType());
                textContent.setType(ContentTextType.RICHTEXT);
                TextContentElement element = new TextContentElement(textContent);

                element.setLanguage(resolvedTextContent.getLanguage());
                TextData content = TextData.createEmptyRichTextData();
                content.setTextDataString(resolvedTextContent.getValue());
                element.setTextData(content);
                element.setState(ContentState.DRAFT);
                textContent.addElement(element);

                List<DynElemRefAttribute> textContentGS1Details = _textContentMgrTMBean.createTextContentDetailsForGS1(textContent, context.getLanguageMap(), null, null, refId, versionId, context.isIncludeEmptyElement(), null);

                // Only the first detail gets the instance sequence. It is computed before addAll,
                // so the details from this text are not counted.
                if (!textContentGS1Details.isEmpty()) {
                    Long instanceSeq = instanceSequenceResolver.autoGenerateInstanceSequenceTextContentMapping(context.getAllTextContentGS1List(), resolvedTextContent.getType());
                    textContentGS1Details.get(0).setInstanceSequence(BigInteger.valueOf(instanceSeq));
                }

                context.getAllTextContentGS1List().addAll(textContentGS1Details);
            }
        }
    }

}
