/*
 * Builds a GS1 artwork content message from text, table, graphic and barcode details that have
 * already been gathered, and uses JAXB to marshal it into formatted UTF-8 XML bytes. The public
 * generateGS1 fills the standard business document header. createArtworkContent then adds the
 * single artwork content record and its optional attribute-value list, and createPieceOfArt
 * assembles one piece of art. That piece of art holds, in order: its locales, a barcode summary,
 * copy elements, structured copy elements for tables, graphic elements, data carrier elements and
 * free-form table layouts. The free-form layouts are written only for tables that have a grid
 * layout. createPieceOfArt builds one map from language code to locale sequence out of
 * languageMap, and every copy element and free-form cell uses it, so they all refer to the same
 * locale numbers.
 */
package com.dorviza.webcenter.textcontent;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.contentmapping.types.resolved.IResolvedType;
import com.dorviza.webcenter.contentmapping.types.resolved.ResolvedVariable;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.textcontent.gs1.freeformtables.ConcatStratType;
import com.dorviza.webcenter.textcontent.gs1.freeformtables.CopyElementRefType;
import com.dorviza.webcenter.textcontent.gs1.freeformtables.FreeFormGenerator;
import com.dorviza.webcenter.textcontent.gs1.freeformtables.FreeFormTableType;
import com.dorviza.webcenter.textcontent.gs1.freeformtables.FreeFormTables;
import com.dorviza.webcenter.textcontent.gs1.freeformtables.LayoutType;
import com.dorviza.webcenter.textcontent.gs1.freeformtables.TableDataType;
import com.dorviza.webcenter.textcontent.gs1.freeformtables.TableRowType;
import com.dorviza.webcenter.textcontent.gs1.freeformtables.TableType;
import com.dorviza.webcenter.textcontent.gs1jaxb.ArtworkContentCopyElementType;
import com.dorviza.webcenter.textcontent.gs1jaxb.ArtworkContentDataCarrierDetailType;
import com.dorviza.webcenter.textcontent.gs1jaxb.ArtworkContentDataCarrierElementType;
import com.dorviza.webcenter.textcontent.gs1jaxb.ArtworkContentGraphicElementType;
import com.dorviza.webcenter.textcontent.gs1jaxb.ArtworkContentLocaleType;
import com.dorviza.webcenter.textcontent.gs1jaxb.ArtworkContentMessageType;
import com.dorviza.webcenter.textcontent.gs1jaxb.ArtworkContentPieceOfArtType;
import com.dorviza.webcenter.textcontent.gs1jaxb.ArtworkContentStructuredCopyElementType;
import com.dorviza.webcenter.textcontent.gs1jaxb.ArtworkContentType;
import com.dorviza.webcenter.textcontent.gs1jaxb.AvpList;
import com.dorviza.webcenter.textcontent.gs1jaxb.Barcode;
import com.dorviza.webcenter.textcontent.gs1jaxb.BarcodeSourceReference;
import com.dorviza.webcenter.textcontent.gs1jaxb.Barcodes;
import com.dorviza.webcenter.textcontent.gs1jaxb.ContactInformation;
import com.dorviza.webcenter.textcontent.gs1jaxb.CopyElementTypeCodeType;
import com.dorviza.webcenter.textcontent.gs1jaxb.DataCarrierElementTypeCodeType;
import com.dorviza.webcenter.textcontent.gs1jaxb.Description200Type;
import com.dorviza.webcenter.textcontent.gs1jaxb.Description80Type;
import com.dorviza.webcenter.textcontent.gs1jaxb.DocumentActionEnumerationType;
import com.dorviza.webcenter.textcontent.gs1jaxb.DocumentIdentification;
import com.dorviza.webcenter.textcontent.gs1jaxb.DocumentStatusEnumerationType;
import com.dorviza.webcenter.textcontent.gs1jaxb.EComStringAttributeValuePairList;
import com.dorviza.webcenter.textcontent.gs1jaxb.EntityIdentificationType;
import com.dorviza.webcenter.textcontent.gs1jaxb.GraphicElementTypeCodeType;
import com.dorviza.webcenter.textcontent.gs1jaxb.NonBinaryLogicEnumerationType;
import com.dorviza.webcenter.textcontent.gs1jaxb.ObjectFactory;
import com.dorviza.webcenter.textcontent.gs1jaxb.Parameter;
import com.dorviza.webcenter.textcontent.gs1jaxb.Parameters;
import com.dorviza.webcenter.textcontent.gs1jaxb.Partner;
import com.dorviza.webcenter.textcontent.gs1jaxb.PartnerIdentification;
import com.dorviza.webcenter.textcontent.gs1jaxb.PartyIdentificationType;
import com.dorviza.webcenter.textcontent.gs1jaxb.PartyReferenceType;
import com.dorviza.webcenter.textcontent.gs1jaxb.SourceReferenceType;
import com.dorviza.webcenter.textcontent.gs1jaxb.StandardBusinessDocumentHeader;
import com.dorviza.webcenter.textcontent.gs1jaxb.StructuredCopyElementTypeCodeType;
import com.dorviza.webcenter.textcontent.gs1jaxb.SymbolComponentCodeType;
import com.dorviza.webcenter.textcontent.gs1jaxb.XHTMLType;
import com.dorviza.webcenter.textcontent.util.ContentUtil;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBElement;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.Marshaller;

import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;

import org.dom4j.DocumentException;
import org.dom4j.io.DOMWriter;
import org.dom4j.io.SAXReader;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * Has no instance fields; each generateGS1 call builds its own message tree, JAXB context and
 * marshaller, and returns the finished bytes.
 */
public class ExportGS1Format {

    private static final Logger _logger = LogMgr.getLogger(ExportGS1Format.class);
    /**
     * Locale sequence given to graphic and data carrier elements whose detail has no locale id
     * that passes StringUtils.checkForValue.
     */
    private static final int INVARIANT_LOCALE_999 = 999;

    public class TextType {
        public static final String SIMPLE = "simple";
        public static final String RICHTEXT = "richtext";
    }

    /**
     * Generates the GS1 artwork content message with no version and no attribute-value list.
     */
    public byte[] generateGS1(List<DynElemRefAttribute> textContentRefAttributeList,
                              List<TableContentGS1Detail> tableGS1List,
                              List<GraphicElementGS1Detail> graphicElementGS1List,
                              List<BarcodeElementGS1Detail> allBarcodeGS1List,
                              String gs1FileName, String projectID, Map<String, TextContentLanguage> languageMap,
                              String siteHostUrl)
            throws DatatypeConfigurationException, JAXBException, SQLException, UnsupportedEncodingException {
        // Delegates with a null version, which reaches the free-form generator as its version. It
        // also passes an empty resolved-value list, so createAVPList yields no pairs and the
        // attribute-value list is left out of the XML.
        return generateGS1(textContentRefAttributeList, tableGS1List, graphicElementGS1List, allBarcodeGS1List,
                gs1FileName, projectID, languageMap, siteHostUrl, null, new ArrayList<>());
    }

    /**
     * Generates the GS1 artwork content message and returns it as bytes.
     */
    public byte[] generateGS1(List<DynElemRefAttribute> textContentRefAttributeList,
                              List<TableContentGS1Detail> tableGS1List,
                              List<GraphicElementGS1Detail> graphicElementGS1List,
                              List<BarcodeElementGS1Detail> allBarcodeGS1List,
                              String gs1FileName, String projectID, Map<String, TextContentLanguage> languageMap,
                              String siteHostUrl, String webCenterVersion, List<IResolvedType<?>> resolvedValue)
            throws DatatypeConfigurationException, JAXBException, SQLException, UnsupportedEncodingException {

        // The message object is built top-down, and each child is attached to its parent before it
        // is filled. Because JAXB only walks the tree at marshal time, values set after attaching
        // still appear in the output.
        ArtworkContentMessageType artworkContentMessageType = new ArtworkContentMessageType();
        StandardBusinessDocumentHeader standardBusinessDocumentHeader = new StandardBusinessDocumentHeader();
        artworkContentMessageType.setStandardBusinessDocumentHeader(standardBusinessDocumentHeader);
        // The header version is a fixed string and does not depend on any input.
        standardBusinessDocumentHeader.setHeaderVersion("1.0");
        // Sender Block
        Partner sender = new Partner();
        // The sender is identified by a GLN under authority "GS1". createArtworkContent reuses the
        // same constant as the artwork content source, so the header and the content name the same
        // sending party.
        PartnerIdentification pid = new PartnerIdentification();
        pid.setAuthority("GS1");
        pid.setValue(GS1Constants.SENDER_GLN);
        sender.setIdentifier(pid);
        // One contact block is added per party, filled entirely from GS1Constants.
        ContactInformation sxContactInformation = new ContactInformation();
        sxContactInformation.setContact(GS1Constants.SENDER_CONTACT);
        sxContactInformation.setEmailAddress(GS1Constants.SENDER_EMAIL_ADDRESS);
        sxContactInformation.setFaxNumber(GS1Constants.SENDER_FAX_NUMBER);
        sender.getContactInformation().add(sxContactInformation);
        standardBusinessDocumentHeader.getSender().add(sender);
        // Receiver Block
        Partner reciever = new Partner();
        // Mirrors the sender block for the receiver. createArtworkContent also uses RECEIVER_GLN
        // for the artwork content recipient.
        PartnerIdentification rxPid = new PartnerIdentification();
        rxPid.setAuthority("GS1");
        rxPid.setValue(GS1Constants.RECEIVER_GLN);
        reciever.setIdentifier(rxPid);
        ContactInformation rxcontactInformation = new ContactInformation();
        rxcontactInformation.setContact(GS1Constants.RECEIVER_CONTACT);
        rxcontactInformation.setEmailAddress(GS1Constants.RECEIVER_EMAIL_ADDRESS);
        rxcontactInformation.setFaxNumber(GS1Constants.RECEIVER_FAX_NUMBER);
        reciever.getContactInformation().add(rxcontactInformation);
        standardBusinessDocumentHeader.getReceiver().add(reciever);
        // Document Identification
        DocumentIdentification docIdentification = new DocumentIdentification();
        docIdentification.setStandard("GS1");
        // Type version "3.2" matches the document structure version that createArtworkContent sets
        // on the artwork content.
        docIdentification.setTypeVersion("3.2");
        // The caller's file name becomes the instance identifier, so two exports with the same
        // file name carry the same identifier.
        docIdentification.setInstanceIdentifier(gs1FileName);
        docIdentification.setType(GS1Constants.DOCUMENT_ID_TYPE);
        // Marks the message as carrying a single document type.
        docIdentification.setMultipleType(Boolean.FALSE);
        // The creation time is the current time in the default time zone. Each timestamp in the
        // message comes from its own calendar, so the header, content, piece of art and source
        // references can differ by a few milliseconds.
        docIdentification.setCreationDateAndTime(DatatypeFactory.newInstance()
                .newXMLGregorianCalendar(new GregorianCalendar()));
        standardBusinessDocumentHeader.setDocumentIdentification(docIdentification);

        // Now create the Artwork Content
        createArtworkContent(artworkContentMessageType, textContentRefAttributeList, tableGS1List,
                graphicElementGS1List, allBarcodeGS1List, projectID, languageMap, siteHostUrl,
                webCenterVersion, resolvedValue);

        // The JAXB context is created from the message type on every call; nested generated types
        // are bound through their references from that class.
        JAXBContext jaxbContext = JAXBContext.newInstance(ArtworkContentMessageType.class);
        Marshaller marshaller = jaxbContext.createMarshaller();
        // Formatted output indents the XML, and the encoding property makes the marshaller write
        // UTF-8 bytes into the stream.
        marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
        marshaller.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
        ObjectFactory objectFactory = new ObjectFactory();
        // The message is wrapped in the JAXBElement from ObjectFactory, which supplies the root
        // element name that the marshaller writes.
        JAXBElement<ArtworkContentMessageType> je = objectFactory
                .createArtworkContentMessage(artworkContentMessageType);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        _logger.info("Started writing to GS1 outputstream");
        long start = System.currentTimeMillis();

        // The whole document is written into an in-memory stream, so the returned array holds the
        // complete XML and its size grows with the content.
        marshaller.marshal(je, baos);

        long end = System.currentTimeMillis();
        _logger.info("Finished writing to GS1 outputstream in " + (end - start) + "ms");
        return baos.toByteArray();
    }

    /**
     * Create ArtworkContent that holds PieceOfArt, CopyElement and Barcode Element
     */
    private void createArtworkContent(ArtworkContentMessageType acmt,
                                      List<DynElemRefAttribute> textContentRefAttributeList,
                                      List<TableContentGS1Detail> tableGS1List, List<GraphicElementGS1Detail> graphicElementGS1List,
                                      List<BarcodeElementGS1Detail> allBarcodeGS1List, String projectID,
                                      Map<String, TextContentLanguage> languageMap, String siteHostUrl,
                                      String webcenterVersion, List<IResolvedType<?>> resolvedValue) throws DatatypeConfigurationException,
            SQLException, UnsupportedEncodingException {

        // Exactly one artwork content record is added per message.
        ArtworkContentType artworkContentType = new ArtworkContentType();
        acmt.getArtworkContent().add(artworkContentType);
        artworkContentType.setCreationDateTime(DatatypeFactory.newInstance()
                .newXMLGregorianCalendar(new GregorianCalendar()));
        // Every export is sent as an original document with action ADD, whatever was exported
        // before.
        artworkContentType.setDocumentStatusCode(DocumentStatusEnumerationType.ORIGINAL);
        artworkContentType.setDocumentActionCode(DocumentActionEnumerationType.ADD);
        // Kept equal to the type version "3.2" in the document identification.
        artworkContentType.setDocumentStructureVersion("3.2");

        EntityIdentificationType eit = new EntityIdentificationType();
        eit.setEntityIdentification(GS1Constants.ENTITY_IDENTIFICATION);
        artworkContentType.setArtworkContentIdentification(eit);
        // The caller's project ID is passed through unchanged as the artwork project
        // identification.
        artworkContentType.setArtworkProjectIdentification(projectID);
        // Source and recipient repeat the header's sender and receiver GLNs, adding party names
        // from GS1Constants.
        PartyReferenceType prtSource = new PartyReferenceType();
        prtSource.setGln(GS1Constants.SENDER_GLN);
        prtSource.setPartyName(GS1Constants.SENDER_PARTYNAME);
        artworkContentType.setArtworkContentSource(prtSource);
        PartyReferenceType prtRx = new PartyReferenceType();
        prtRx.setGln(GS1Constants.RECEIVER_GLN);
        prtRx.setPartyName(GS1Constants.RECEIVER_PARTYNAME);
        artworkContentType.setArtworkContentRecipient(prtRx);

        // The list is attached only when it holds at least one pair, so with no usable variables
        // the element is omitted instead of written empty.
        AvpList avpList = createAVPList(resolvedValue);
        if(!avpList.getAttributeValuePairs().isEmpty()) {
            artworkContentType.setAvpList(avpList);
        }

        // Creating PieceOfArt Block with Locale ,CopyElement and barcode
        createPieceOfArt(artworkContentType, textContentRefAttributeList, tableGS1List,
                graphicElementGS1List, allBarcodeGS1List, languageMap, siteHostUrl, webcenterVersion);
    }

    /**
     * Turns resolved values into attribute-value pairs, in input order. Only ResolvedVariable
     * entries are used, and only when both key and value pass StringUtils.checkForValue; other
     * resolved types are skipped. For example, variables (a, 1) and (b, v) followed by a
     * non-variable yield two pairs, while a variable whose value fails the check adds nothing.
     */
    private AvpList createAVPList(List<IResolvedType<?>> resolvedValue) {
        List<EComStringAttributeValuePairList> attributeValuePairs = new ArrayList<>();
        for(IResolvedType<?> resolvedType : resolvedValue) {
            if(resolvedType instanceof ResolvedVariable) {
                ResolvedVariable variable = (ResolvedVariable)resolvedType;
                String key = variable.getKey();
                String value = variable.getValue();
                if(StringUtils.checkForValue(key) && StringUtils.checkForValue((value))) {
                    attributeValuePairs.add(new EComStringAttributeValuePairList(key,value));
                }
            }
        }
        return new AvpList(attributeValuePairs);
    }

    /**
     * create PieceOfArt for GS1 Format
     */
    private void createPieceOfArt(ArtworkContentType act,
                                  List<DynElemRefAttribute> textContentRefAttributeList,
                                  List<TableContentGS1Detail> tableGS1List, List<GraphicElementGS1Detail> graphicElementGS1List,
                                  List<BarcodeElementGS1Detail> barcodeGS1List, Map<String, TextContentLanguage> languageMap,
                                  String siteHostUrl, String webCenterVersion) throws DatatypeConfigurationException,
            SQLException, UnsupportedEncodingException {

        // One piece of art per message, with a fixed version identifier "1" and the current time
        // as its version time.
        ArtworkContentPieceOfArtType artContentPieceOfArtType = new ArtworkContentPieceOfArtType();
        artContentPieceOfArtType.setVersionIdentifier("1");
        artContentPieceOfArtType.setVersionDateTime(DatatypeFactory.newInstance()
                .newXMLGregorianCalendar(new GregorianCalendar()));
        Description200Type desc = new Description200Type();
        // The piece-of-art description is always marked English and filled from a constant.
        desc.setLanguageCode("en");
        desc.setValue(GS1Constants.POA_DESCRIPTION_VALUE);
        artContentPieceOfArtType.setPieceOfArtDescription(desc);
        artContentPieceOfArtType.getPieceOfArtGroupingIdentifier().add(
                GS1Constants.POA_GROUPING_IDENTIFIER);
        Description80Type desc80 = new Description80Type();
        desc80.setLanguageCode(GS1Constants.POA_COMPONENT_DESCRIPTION_LANGUAGE);
        desc80.setValue(GS1Constants.POA_COMPONENT_DESCRIPTION_VALUE);
        EntityIdentificationType eitPoa = new EntityIdentificationType();
        eitPoa.setEntityIdentification(GS1Constants.POA_ENTITY_IDENTIFICATION);
        PartyIdentificationType pit = new PartyIdentificationType();
        pit.setGln(GS1Constants.POA_CONTENT_OWNER_GLN);
        // Attached before its lists are filled; the later additions still reach the output because
        // the parent holds the same object.
        act.getArtworkContentPieceOfArt().add(artContentPieceOfArtType);
        // Inverts languageMap into language code to locale sequence string. For example, {"1" to
        // en, "2" to fr} gives {en to "1", fr to "2"}. Each languageMap key must be a decimal
        // integer, or the BigInteger constructor throws NumberFormatException. If two entries
        // share a language code, both get locale entries, but the inverted map keeps whichever one
        // is iterated last.
        Map<String, String> localeIdLangCodeMap = new HashMap<String, String>();
        for (Map.Entry<String, TextContentLanguage> language : languageMap.entrySet()) {
            ArtworkContentLocaleType artworkContentLocaleType = new ArtworkContentLocaleType();
            artworkContentLocaleType.setLocaleSequence(new BigInteger(language.getKey()));
            artworkContentLocaleType.setLocaleIdentifier(language.getValue().getLanguageCode());
            artContentPieceOfArtType.getArtworkContentLocale().add(artworkContentLocaleType);
            localeIdLangCodeMap.put(language.getValue().getLanguageCode(), language.getKey());
        }

        // Generate the barcodes
        populateBarcodesInPieceOfArt(artContentPieceOfArtType, barcodeGS1List, siteHostUrl);

        // First we create the simple text content block.
        if (!textContentRefAttributeList.isEmpty()) {
            // Top-level text references go straight into the piece of art's own copy element list,
            // with locale sequences taken from the inverted map.
            createArtworkContentCopyElement(textContentRefAttributeList, siteHostUrl,
                    artContentPieceOfArtType.getArtworkContentCopyElement(), localeIdLangCodeMap);
        }

        // Then we create the structured copy elements block to represent table elements.
        if (!tableGS1List.isEmpty()) {
            // Each table becomes one structured copy element. Its cell texts are nested inside as
            // copy elements, built by the same helper as the top-level ones.
            for (TableContentGS1Detail tableGS1Detail : tableGS1List) {
                ArtworkContentStructuredCopyElementType artworkContentStructCopyElem = new ArtworkContentStructuredCopyElementType();
                artContentPieceOfArtType.getArtworkContentStructuredCopyElement().add(artworkContentStructCopyElem);
                // add the instance sequence to the structured copy element
                artworkContentStructCopyElem.setInstanceSequence(tableGS1Detail.getInstanceSequence());
                // The locale id key is always assumed to be 1.
                String expectedNumberOfOccurrencesString = tableGS1Detail.getExpectedNumberOfOccurrences().get("1");
                Long expectedNumberOfOccurrencesLong = 1L;
                if (StringUtils.checkForValue(expectedNumberOfOccurrencesString)) {
                    expectedNumberOfOccurrencesLong = Long.parseLong(expectedNumberOfOccurrencesString);
                }
                artworkContentStructCopyElem.setExpectedNumberOfOccurrences(BigInteger.valueOf(expectedNumberOfOccurrencesLong));
                // the structured copy element type is the table's element type, or FREE_FORM if it has a grid layout
                StructuredCopyElementTypeCodeType tableElemType = new StructuredCopyElementTypeCodeType();
                // A table with a grid layout is typed FREE_FORM. This matches the free-form table
                // created later, whose source reference names FREE_FORM with the same instance
                // sequence. Other tables keep their own element type.
                if (!StringUtils.checkForValue(tableGS1Detail.getGridLayout())) {
                    tableElemType.setValue(tableGS1Detail.getElementType());
                } else {
                    tableElemType.setValue("FREE_FORM");
                }
                // Code list agency "9" is used on every structured, graphic and copy element type
                // code in this class; barcode types use a code list URI instead.
                tableElemType.setCodeListAgencyCode("9");
                // After the type code is set, the table's copy elements are nested under this
                // structured element; none of them go into the piece of art's top-level copy list.
                artworkContentStructCopyElem.setStructuredCopyElementTypeCode(tableElemType);
                // Create individual copy elements that belong to the current table
                createArtworkContentCopyElement(tableGS1Detail.getTextContentRefAttributes(), siteHostUrl,
                        artworkContentStructCopyElem.getArtworkContentCopyElement(), localeIdLangCodeMap);
            }
        }

        // Then we add the graphic elements
        if (!graphicElementGS1List.isEmpty()) {
            // Each graphic detail yields one graphic element. Locale, occurrences and approval are
            // set first, and the reference kind is decided afterwards.
            for (GraphicElementGS1Detail graphicElementDetail : graphicElementGS1List) {
                ArtworkContentGraphicElementType artworkGraphicElement = new ArtworkContentGraphicElementType();
                artContentPieceOfArtType.getArtworkContentGraphicElement().add(artworkGraphicElement);
                artworkGraphicElement.setInstanceSequence(graphicElementDetail.getInstanceSequence());
                // Use the element's locale if set, otherwise the invariant locale 999.
                if (StringUtils.checkForValue(graphicElementDetail.getLocaleId())) {
                    // The locale id text is parsed as a decimal BigInteger, so "2" gives 2. A
                    // missing id falls back to 999, and non-numeric text throws
                    // NumberFormatException.
                    artworkGraphicElement.setLocaleSequence(new BigInteger(graphicElementDetail.getLocaleId()));
                } else {
                    artworkGraphicElement.setLocaleSequence(BigInteger.valueOf(INVARIANT_LOCALE_999));
                }

                // Graphic elements are always marked as final content, not placement-only.
                artworkGraphicElement.setForPlacementOnly(NonBinaryLogicEnumerationType.FALSE);
                // The locale id key is always assumed to be 1.
                String expectedNumberOfOccurrencesString = graphicElementDetail.getExpectedNumberOfOccurrences().get("1");
                Long expectedNumberOfOccurrencesLong = 1L;
                if (StringUtils.checkForValue(expectedNumberOfOccurrencesString)) {
                    expectedNumberOfOccurrencesLong = Long.parseLong(expectedNumberOfOccurrencesString);
                }
                artworkGraphicElement.setExpectedNumberOfOccurrences(BigInteger.valueOf(expectedNumberOfOccurrencesLong));
                // Approval is copied as TRUE or FALSE; the non-binary enumeration's third value is
                // never used here.
                if (graphicElementDetail.isContentApproved()) {
                    artworkGraphicElement.setIsContentApproved(NonBinaryLogicEnumerationType.TRUE);
                } else {
                    artworkGraphicElement.setIsContentApproved(NonBinaryLogicEnumerationType.FALSE);
                }
                // The type code is attached now and its value is filled in by the branch below. If
                // the detail has neither a symbol name nor a graphic location, the code carries
                // only agency "9" and no value, and no graphic reference is attached.
                GraphicElementTypeCodeType graphicElementTypeCodeType = new GraphicElementTypeCodeType();
                artworkGraphicElement.setGraphicElementTypeCode(graphicElementTypeCodeType);

                graphicElementTypeCodeType.setCodeListAgencyCode("9");

                // The source reference points at the document that holds the graphic, not at the
                // graphic file itself.
                SourceReferenceType srcRefType = createSourceReference(graphicElementDetail.getDocID(), graphicElementDetail.getDocVersionID(), siteHostUrl);
                artworkGraphicElement.setSourceReference(srcRefType);

                // Now create the GraphicElementReference:
                SourceReferenceType graphicElemRef = new SourceReferenceType();
                // The source name is set on the reference object, but it reaches the output only
                // if one of the branches below attaches that reference.
                String sourceName = graphicElementDetail.getSourceName();
                if (StringUtils.checkForValue(sourceName)) {
                    graphicElemRef.setSourceName(sourceName);
                }
                // A symbol name takes precedence: when both a symbol name and a location are
                // present, the element is exported as ICON and the location is ignored.
                if (StringUtils.checkForValue(graphicElementDetail.getSymbolName())) {
                    // symbol elements are exported as icons
                    graphicElementTypeCodeType.setValue("ICON");
                    // the symbol name is the reference identifier
                    String symbolName = graphicElementDetail.getSymbolName().trim();
                    // Surrounding whitespace is trimmed, so " Recycle " and "Recycle" produce the
                    // same reference identifier.
                    graphicElemRef.setReferenceIdentifier(symbolName);
                    artworkGraphicElement.setGraphicElementReference(graphicElemRef);
                } else if (StringUtils.checkForValue(graphicElementDetail.getGraphicLocation())) {
                    // Non-symbol graphics are typed DESIGN_GRAPHIC and referenced by URI, with no
                    // reference identifier.
                    graphicElementTypeCodeType.setValue("DESIGN_GRAPHIC");
                    // other graphics are referenced by their location
                    graphicElemRef.setReferenceURI(graphicElementDetail.getGraphicLocation());
                    // finally add this graphic reference
                    artworkGraphicElement.setGraphicElementReference(graphicElemRef);
                }
            }
        }

        // Generate the data carrier (barcode) elements block
        if (!barcodeGS1List.isEmpty()) {
            // Each barcode detail yields one data carrier element. It is separate from the summary
            // Barcode written earlier, which shares its instance sequence and type.
            for (BarcodeElementGS1Detail barcodeDetail : barcodeGS1List) {
                ArtworkContentDataCarrierElementType artworkBarcodeElement = new ArtworkContentDataCarrierElementType();
                artContentPieceOfArtType.getArtworkContentDataCarrierElement().add(artworkBarcodeElement);
                artworkBarcodeElement.setInstanceSequence(barcodeDetail.getInstanceSequence());
                // Use the element's locale if set, otherwise the invariant locale 999.
                if (StringUtils.checkForValue(barcodeDetail.getLocaleId())) {
                    // Same locale rule as graphics: a parsed locale id when one is present,
                    // otherwise 999.
                    artworkBarcodeElement.setLocaleSequence(new BigInteger(barcodeDetail.getLocaleId()));
                } else {
                    artworkBarcodeElement.setLocaleSequence(BigInteger.valueOf(INVARIANT_LOCALE_999));
                }
                // The locale id key is always assumed to be 1.
                String expectedNumberOfOccurrencesString = barcodeDetail.getExpectedNumberOfOccurrences().get("1");
                Long expectedNumberOfOccurrencesLong = 1L;
                if (StringUtils.checkForValue(expectedNumberOfOccurrencesString)) {
                    expectedNumberOfOccurrencesLong = Long.parseLong(expectedNumberOfOccurrencesString);
                }
                // Occurrences follow the same key "1" lookup with a default of 1, as for tables
                // and graphics.
                artworkBarcodeElement.setExpectedNumberOfOccurrences(BigInteger.valueOf(expectedNumberOfOccurrencesLong));

                DataCarrierElementTypeCodeType barcodeElementTypeCodeType = new DataCarrierElementTypeCodeType();
                artworkBarcodeElement.setDataCarrierElementTypeCode(barcodeElementTypeCodeType);
                // Barcode type codes name their code list by URI instead of by agency code.
                barcodeElementTypeCodeType
                        .setCodeListURI("urn:gs1:gdd:cl:BarCodeTypeCode");
                barcodeElementTypeCodeType.setValue(barcodeDetail.getBarcodeType());

                // Retrieve the component list: Linear and Composite components
                List<BarcodeComponent> linearComponentList = barcodeDetail.getBarcodeLinearComponentList();
                // Either component list may be null. Each non-null list adds one detail per
                // component, with linear components first. For example, two linear and one
                // composite component give three details: LINEAR_COMPONENT, LINEAR_COMPONENT, then
                // 2D_COMPOSITE_COMPONENT.
                List<BarcodeComponent> compositeComponentList = barcodeDetail.getBarcode2DCompositeComponentList();

                // ADD each linear component individually to the dataCarrierElement
                if (linearComponentList != null) {
                    for (BarcodeComponent barcodeComponent : linearComponentList) {
                        ArtworkContentDataCarrierDetailType barcodeDetailType = new ArtworkContentDataCarrierDetailType();
                        artworkBarcodeElement.getArtworkContentDataCarrierDetail().add(barcodeDetailType);
                        // Linear details get a symbol component code only when composite
                        // components also exist, so a purely linear barcode's details carry no
                        // symbol component code at all.
                        if (compositeComponentList != null && !compositeComponentList.isEmpty()) {
                            SymbolComponentCodeType componentType = new SymbolComponentCodeType();
                            // since the element inside the linear component list is of type Linear component
                            componentType.setValue("LINEAR_COMPONENT");
                            barcodeDetailType.setSymbolComponentCode(componentType);
                        }
                        // The application identifier is written only when present; the data
                        // content is always copied as given.
                        if (StringUtils.checkForValue(barcodeComponent.getApplicationIdentifier())) {
                            barcodeDetailType.setApplicationIdentifier(barcodeComponent.getApplicationIdentifier());
                        }
                        barcodeDetailType.setDataCarrierContent(barcodeComponent.getDataCarrierContent());
                        barcodeDetailType.setForPlacementOnly(NonBinaryLogicEnumerationType.FALSE);
                        barcodeDetailType.setIsHumanReadableInterpretationRequired(NonBinaryLogicEnumerationType.FALSE);
                        // Approval comes from the barcode as a whole, so all of its components
                        // share the same flag.
                        if (barcodeDetail.isContentApproved()) {
                            barcodeDetailType.setIsContentApproved(NonBinaryLogicEnumerationType.TRUE);
                        } else {
                            barcodeDetailType.setIsContentApproved(NonBinaryLogicEnumerationType.FALSE);
                        }
                    }
                }
                // ADD each 2d composite component individually to the dataCarrierElement
                if (compositeComponentList != null) {
                    for (BarcodeComponent barcodeComponent : compositeComponentList) {
                        ArtworkContentDataCarrierDetailType barcodeDetailType = new ArtworkContentDataCarrierDetailType();
                        artworkBarcodeElement.getArtworkContentDataCarrierDetail().add(barcodeDetailType);
                        // Every composite detail is labelled, unlike linear ones, because it only
                        // exists alongside a linear part.
                        SymbolComponentCodeType componentType = new SymbolComponentCodeType();
                        // since the element inside the components list is of type 2d composite component
                        componentType.setValue("2D_COMPOSITE_COMPONENT");
                        barcodeDetailType.setSymbolComponentCode(componentType);
                        if (StringUtils.checkForValue(barcodeComponent.getApplicationIdentifier())) {
                            barcodeDetailType.setApplicationIdentifier(barcodeComponent.getApplicationIdentifier());
                        }
                        barcodeDetailType.setDataCarrierContent(barcodeComponent.getDataCarrierContent());
                        if (barcodeDetail.isContentApproved()) {
                            barcodeDetailType.setIsContentApproved(NonBinaryLogicEnumerationType.TRUE);
                        } else {
                            barcodeDetailType.setIsContentApproved(NonBinaryLogicEnumerationType.FALSE);
                        }
                        barcodeDetailType.setForPlacementOnly(NonBinaryLogicEnumerationType.FALSE);
                        barcodeDetailType.setIsHumanReadableInterpretationRequired(NonBinaryLogicEnumerationType.FALSE);
                    }
                }
                // The source reference is set after all the details and uses the same document id
                // and version scheme as copy and graphic elements.
                SourceReferenceType srcRefType = createSourceReference(barcodeDetail.getDocID(), barcodeDetail.getDocVersionID(),
                        siteHostUrl);
                artworkBarcodeElement.setSourceReference(srcRefType);
            }
        }

        // The free-form section and its generator are attached whenever any table exists. If no
        // table has a grid layout, the section holds only the generator.
        if (!tableGS1List.isEmpty()) {
            FreeFormTables freeFormTables = new FreeFormTables();
            artContentPieceOfArtType.setFreeFormTables(freeFormTables);
            FreeFormGenerator freeFormGenerator = new FreeFormGenerator();
            // The version comes from the caller and is null when the short generateGS1 overload is
            // used.
            freeFormGenerator.setVersion(webCenterVersion);
            freeFormGenerator.setName("WEBCENTER");
            freeFormTables.setFreeFormGenerator(freeFormGenerator);
            for (TableContentGS1Detail tableGS1Detail : tableGS1List) {
                // tables with a grid layout are also saved in the free form tables section
                if (StringUtils.checkForValue(tableGS1Detail.getGridLayout())) {
                    createFreeFormTable(tableGS1Detail, freeFormTables, localeIdLangCodeMap, webCenterVersion);
                }
            }
        }
    }

    /**
     * Writes the barcode summary: one Barcode per detail, identified by type and instance
     * sequence, plus its technical parameters. A null or empty list returns early and leaves the
     * Barcodes element unset.
     */
    private void populateBarcodesInPieceOfArt(ArtworkContentPieceOfArtType artContentPieceOfArtType,
                                              List<BarcodeElementGS1Detail> barcodeGS1List, String siteHostUrl) throws DatatypeConfigurationException {

        if (barcodeGS1List == null || barcodeGS1List.isEmpty()) {
            return;
        }
        // The list is filled first and handed to the Barcodes object only once the loop is
        // complete.
        Barcodes barcodes = new Barcodes();
        List<Barcode> barcodeList = new ArrayList<Barcode>();

        for (BarcodeElementGS1Detail barcodeDetail : barcodeGS1List) {
            Barcode barcode = new Barcode();

            BarcodeSourceReference barcodeSourceReference = new BarcodeSourceReference();
            DataCarrierElementTypeCodeType barcodeElementTypeCodeType = new DataCarrierElementTypeCodeType();
            barcodeElementTypeCodeType.setCodeListURI("urn:gs1:gdd:cl:BarCodeTypeCode");
            // Uses the same type code list URI as the data carrier element, so the summary and the
            // element describe the same barcode type.
            barcodeElementTypeCodeType.setValue(barcodeDetail.getBarcodeType());

            barcodeSourceReference.setDataCarrierElementTypeCode(barcodeElementTypeCodeType);
            barcodeSourceReference.setInstanceSequence(barcodeDetail.getInstanceSequence());
            barcode.setBarcodeSourceReference(barcodeSourceReference);

            // Each map entry becomes one named Parameter, in the map's iteration order. A null or
            // empty map writes no Parameters element for that barcode.
            Map<String, String> techParams = barcodeDetail.getTechnicalParameters();
            if (techParams != null && !techParams.isEmpty()) {
                Parameters parameters = new Parameters();
                for (Map.Entry<String, String> entry : techParams.entrySet()) {
                    Parameter param = new Parameter();
                    param.setName(entry.getKey());
                    param.setValue(entry.getValue());
                    parameters.getParameter().add(param);
                }
                barcode.setParameters(parameters);
            }

            barcodeList.add(barcode);
        }
        // The summary keeps the order of barcodeGS1List, which is also the order of the data
        // carrier elements.
        barcodes.setBarcodeList(barcodeList);
        artContentPieceOfArtType.setBarcodes(barcodes);
    }

    /**
     * Converts a table's HTML grid layout into a GS1 free-form table. jsoup parses the layout, and
     * each td of the first table becomes a TableData. Cells that carry data-elemtype and
     * data-instance get one CopyElementRef for each locale whose copy element exists among the
     * table's text references.
     */
    private void createFreeFormTable(TableContentGS1Detail tableGS1Detail, FreeFormTables freeFormTables,
                                     Map<String, String> localeIdLangCodeMap, String webCenterVersion) {
        FreeFormTableType freeFormTable = new FreeFormTableType();
        freeFormTables.getFreeFormTable().add(freeFormTable);
        // The id is derived from the instance sequence, so instance 4 gives "FF_Table_4"; two
        // tables with the same sequence get the same id.
        freeFormTable.setId("FF_Table_" + tableGS1Detail.getInstanceSequence());
        ConcatStratType concatStratType = new ConcatStratType();
        // The concatenation strategy is fixed: named "DefaultOptimized" with " / " as the
        // delimiter.
        concatStratType.setName("DefaultOptimized");
        concatStratType.setDelimiter(" / ");
        freeFormTable.setConcatenationStrategy(concatStratType);
        com.dorviza.webcenter.textcontent.gs1.freeformtables.SourceReferenceType sourceReferenceType = new com.dorviza.webcenter.textcontent.gs1.freeformtables.SourceReferenceType();
        sourceReferenceType.setInstanceSequence(tableGS1Detail.getInstanceSequence());
        // Uses the fully qualified free-form SourceReferenceType, which differs from the imported
        // gs1jaxb type of the same simple name. It links this table to the FREE_FORM structured
        // copy element with the same instance sequence.
        sourceReferenceType.setStructuredElementTypeName("FREE_FORM");
        freeFormTable.setSourceReference(sourceReferenceType);
        LayoutType layoutType = new LayoutType();
        freeFormTable.setLayout(layoutType);
        TableType table = new TableType();
        layoutType.getTable().add(table);
        // The layout must contain a table element, since first() returns null when none is found.
        // Only the first table in the body is converted.
        Document document = Jsoup.parse(tableGS1Detail.getGridLayout());
        Element tableElement = document.body().getElementsByTag("table").first();
        // Builds lookup keys of the form localeId_instanceSequence_elementType; for example,
        // locale "2", instance 3 and type T give "2_3_T". Cell lookups below build keys the same
        // way from languageMap keys, so locale ids must use that same numbering.
        List<String> tableElements = tableGS1Detail.getTextContentRefAttributes().stream()
                .map(dynElem -> new String(dynElem.getLocaleId() + "_" + dynElem.getInstanceSequence() + "_" + dynElem.getElementType()))
                .collect(Collectors.toList());
        // convert the provided grid layout into gs1 free form table
        for (Element rowElement : tableElement.getElementsByTag("tr")) {
            // getElementsByTag searches all descendants, so rows of any nested table are also
            // visited, in document order.
            TableRowType tr = new TableRowType();
            // A row is added only when its first td is reached, so rows without td cells, such as
            // header-only rows, are left out.
            boolean isRowAdded = false;
            for (Element cell : rowElement.getElementsByTag("td")) {
                if (!isRowAdded) {
                    table.getTr().add(tr);
                    isRowAdded = true;
                }
                TableDataType td = new TableDataType();
                // A cell without data-elemtype still yields an empty TableData, which keeps later
                // cells in their column positions.
                String elementType = cell.attr("data-elemtype");
                if (!StringUtils.checkForValue(elementType)) {
                    tr.getTd().add(td);
                    continue;
                }
                // Once data-elemtype is set, data-instance must be a decimal integer; a missing or
                // non-numeric value throws NumberFormatException. Parsing also gives a canonical
                // form, so "03" matches instance 3.
                BigInteger instanceId = new BigInteger(cell.attr("data-instance"));
                // Indentation depth comes from the cell, while the symbol comes from the table's
                // custom-indentationsymbol attribute and is written only on indented cells.
                if (!cell.attr("indentationcount").isEmpty()) {
                    BigInteger indentationcount = new BigInteger(cell.attr("indentationcount"));
                    td.setIndentation(indentationcount);
                    if (!tableElement.attr("custom-indentationsymbol").isEmpty()) {
                        String indentationSymbol = new String(tableElement.attr("custom-indentationsymbol"));
                        td.setIndentationSymbol(indentationSymbol);
                    }
                }
                // Colspan is copied only when the cell has the attribute; it must be numeric.
                if (!cell.attr("colspan").isEmpty()) {
                    BigInteger colspan = new BigInteger(cell.attr("colspan"));
                    td.setColspan(colspan);
                }
                // Tries every known locale for the cell. With {en to "1", fr to "2"} and only
                // "2_3_T" among the references, a type T, instance 3 cell gets a single reference
                // with locale 2. The order of references follows the HashMap's key order, not
                // locale numbers.
                for (String langCode : localeIdLangCodeMap.keySet()) {
                    String dynEntry = localeIdLangCodeMap.get(langCode) + "_" + instanceId + "_" + elementType;
                    if (tableElements.contains(dynEntry)) {
                        CopyElementRefType copyElementRefType = new CopyElementRefType();
                        copyElementRefType.setCopyElementTypeCode(elementType);
                        copyElementRefType.setInstanceSequence(instanceId);
                        copyElementRefType.setLocaleSequence(new BigInteger(localeIdLangCodeMap.get(langCode)));
                        td.getCopyElementRef().add(copyElementRefType);
                    }
                }
                // The TableData is appended even when no locale matched, leaving an empty cell in
                // place.
                tr.getTd().add(td);
            }
        }
    }

    /**
     * Adds a copy element for each text content reference to the given list.
     */
    private void createArtworkContentCopyElement(
            List<DynElemRefAttribute> textContentRefAttributeList, String siteHostUrl,
            List<ArtworkContentCopyElementType> artworkContentCopyElementList,
            Map<String, String> localeIdLangCodeMap) throws DatatypeConfigurationException {

        // Reassigned for each reference; the list receives a new object on every pass.
        ArtworkContentCopyElementType artElementType = null;

        // Null entries are skipped without adding anything, so the output list can be shorter than
        // the input.
        for (DynElemRefAttribute textContentRefAttribute : textContentRefAttributeList) {
            if (null != textContentRefAttribute) {
                artElementType = new ArtworkContentCopyElementType();
                // Each copy element points back to its source document and version through the
                // shared source reference helper.
                SourceReferenceType srcRefType = createSourceReference(textContentRefAttribute.getDocID(),
                        textContentRefAttribute.getDocVersionID(), siteHostUrl);
                artElementType.setSourceReference(srcRefType);
                // Added to the caller's list before it is filled; the output order follows the
                // input order.
                artworkContentCopyElementList.add(artElementType);
                CopyElementTypeCodeType copyElementTypeCodeType = new CopyElementTypeCodeType();
                copyElementTypeCodeType.setCodeListAgencyCode("9");
                // The element type string is written as the copy element type code under agency
                // "9".
                copyElementTypeCodeType.setValue(textContentRefAttribute.getElementType());
                artElementType.setCopyElementTypeCode(copyElementTypeCodeType);
                // fall back to instance sequence 1 when missing or not positive
                if (textContentRefAttribute.getInstanceSequence() != null
                        && Integer.parseInt(textContentRefAttribute.getInstanceSequence() + "") > 0) {
                    // The sequence is checked by parsing its decimal string form as an int.
                    // Positive values are kept, while a missing or non-positive value becomes 1,
                    // so 0 becomes 1. A value beyond the int range makes parseInt throw
                    // NumberFormatException.
                    artElementType.setInstanceSequence(textContentRefAttribute.getInstanceSequence());
                } else {
                    artElementType.setInstanceSequence(BigInteger.valueOf(1));
                }
                // The locale comes from the reference's language code through the inverted map, so
                // fr gives "2" and then 2. The code must be one of languageMap's language codes,
                // otherwise get returns null and the BigInteger constructor throws.
                artElementType.setLocaleSequence(new BigInteger(localeIdLangCodeMap.get(textContentRefAttribute
                        .getLanguageCode())));
                // The status string goes through ContentState.valueOf; only APPROVED sets TRUE,
                // and every other status sets FALSE.
                if (ContentState.valueOf(textContentRefAttribute.getElementStatus()) == ContentState.APPROVED) {
                    artElementType.setIsContentApproved(NonBinaryLogicEnumerationType.TRUE);
                } else {
                    artElementType.setIsContentApproved(NonBinaryLogicEnumerationType.FALSE);
                }
                artElementType.setForPlacementOnly(NonBinaryLogicEnumerationType.FALSE);
                // Unlike tables, graphics and barcodes, occurrences here are looked up under the
                // element's own locale id instead of "1", with the same default of 1.
                String expectedNumberOfOccurrencesString = textContentRefAttribute.getExpectedNumberOfOccurrences().get(textContentRefAttribute.getLocaleId());
                Long expectedNumberOfOccurrencesLong = 1L;
                if (StringUtils.checkForValue(expectedNumberOfOccurrencesString)) {
                    expectedNumberOfOccurrencesLong = Long.parseLong(expectedNumberOfOccurrencesString);
                }
                artElementType.setExpectedNumberOfOccurrences(BigInteger.valueOf(expectedNumberOfOccurrencesLong));
                // Rich text and smart-name content are appended as they are, and simple text is
                // first converted by ContentUtil. Any other text type leaves an empty html
                // element.
                XHTMLType xht = new XHTMLType();
                StringBuilder xhtml = new StringBuilder();
                xhtml.append("<html>");
                if (textContentRefAttribute.getTextType() == ContentTextType.RICHTEXT) {
                    xhtml.append(textContentRefAttribute.getContent());
                } else if (textContentRefAttribute.getTextType() == ContentTextType.SIMPLE) {
                    xhtml.append(ContentUtil.convertSimpleToRichText(textContentRefAttribute.getContent()));
                } else if (textContentRefAttribute.getTextType() == ContentTextType.SMARTNAME) {
                    xhtml.append(textContentRefAttribute.getContent());
                }
                xhtml.append("</html>");

                org.w3c.dom.Element w3cElement = null;
                try {
                    // dom4j parses the wrapped string as XML, so the content must be well-formed
                    // once placed inside html. Any parse error becomes an IllegalStateException
                    // that aborts the whole export.
                    org.dom4j.Document dom4jDoc = new SAXReader().read( new StringReader(xhtml.toString()) );
                    // The dom4j document is converted to a W3C DOM because the XHTML type's any
                    // list holds DOM elements for JAXB. normalize merges adjacent text nodes and
                    // removes empty ones.
                    org.w3c.dom.Document w3cDoc = new DOMWriter().write(dom4jDoc);
                    w3cElement = w3cDoc.getDocumentElement();
                    w3cElement.normalize();
                } catch ( DocumentException e) {
                    throw new IllegalStateException("Unable to generate dom4j Document object from xhtml string", e);
                }

                // The whole html element, wrapper included, becomes the single child of the XHTML
                // text content.
                xht.getAny().add(w3cElement);
                artElementType.setTextContent(xht);
            }
        }
    }

    /**
     * Builds the source reference used by copy, graphic and data carrier elements. Every element
     * gets the fixed source name, the site host URL as reference URI, the document id as
     * identifier and the document version id as version identifier.
     */
    private SourceReferenceType createSourceReference(String docID, String docVerID, String siteHostUrl)
            throws DatatypeConfigurationException {
        SourceReferenceType srcRefType = new SourceReferenceType();
        srcRefType.setSourceName("WEBCENTER");
        srcRefType.setReferenceIdentifier(docID);
        srcRefType.setReferenceURI(siteHostUrl);
        Calendar cal = GregorianCalendar.getInstance();
        cal.setTime(new Date());
        // The version time is the moment of export, not a time read from the referenced document,
        // so repeated exports of the same version get different times.
        srcRefType.setVersionDateTime(DatatypeFactory.newInstance().newXMLGregorianCalendar(
                (GregorianCalendar) cal));
        srcRefType.setVersionIdentifier(docVerID);
        return srcRefType;
    }

}
