/*
 * Serves content sheet requests, handling GET and POST the same way. Each request first makes sure
 * the text, table, image, symbol and barcode content document classes have their required
 * attribute IDs set. It then builds a ContentSheetService from the request flags and the remote
 * beans found at construction, and calls exactly one of its operations. The required attribute IDs
 * are held at class level by those document classes, so a lookup done for one request is visible
 * to later ones.
 */
package com.dorviza.webcenter.servlets;

import com.dorviza.util.CollectionUtils;
import com.dorviza.webcenter.jsp.LoginMgr;
import com.dorviza.webcenter.shared.ejb.RemoteBeanFinder;
import com.dorviza.webcenter.src.docreferences.RefPropFilterTM;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.AttributeTM;
import com.dorviza.webcenter.src.root.ContentLanguagesTM;
import com.dorviza.webcenter.src.root.ContentListTM;
import com.dorviza.webcenter.src.root.ContentMgrTM;
import com.dorviza.webcenter.src.root.DocumentMgrTM;
import com.dorviza.webcenter.textcontent.ReferencedBarcodeContentDocument;
import com.dorviza.webcenter.textcontent.ReferencedImageContentDocument;
import com.dorviza.webcenter.textcontent.ReferencedSymbolContentDocument;
import com.dorviza.webcenter.textcontent.ReferencedTableContentDocument;
import com.dorviza.webcenter.textcontent.ReferencedTextContentDocument;

import jakarta.servlet.ServletException;
import jakarta.servlet.annotation.WebServlet;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.List;

/**
 * Mapped both to the bare service name and to any path below it, so requests with extra path info
 * reach the same handler.
 */
@WebServlet({"/" + ContentSheetServiceServlet.NAME, "/" + ContentSheetServiceServlet.NAME + "/*"})
public class ContentSheetServiceServlet extends HttpServlet {
    
    private static final long serialVersionUID = 2331333585324371852L;
    public static final String NAME = "ContentSheetService.wcr";
    
    private ContentMgrTM contentMgrTM;
    private AttributeTM attributeTM;
    private ContentLanguagesTM contentLanguagesTM;
    private ContentListTM contentListTM;
    private DocumentMgrTM documentMgrTM;
    private RefPropFilterTM refPropFilterTM;
    
    // Each remote bean is looked up once, when the container creates the servlet, and the same
    // references then serve every request, so these fields must not hold request state.
    public ContentSheetServiceServlet() {
        super();
        this.contentMgrTM = RemoteBeanFinder.find(ContentMgrTM.class);
        this.attributeTM = RemoteBeanFinder.find(AttributeTM.class);
        this.contentLanguagesTM = RemoteBeanFinder.find(ContentLanguagesTM.class);
        this.contentListTM = RemoteBeanFinder.find(ContentListTM.class);
        this.documentMgrTM = RemoteBeanFinder.find(DocumentMgrTM.class);
        this.refPropFilterTM = RemoteBeanFinder.find(RefPropFilterTM.class);
    }

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        doIt(request, response);
    }

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        doIt(request, response);
    }

    // The five initializations run before the service is built, so the attribute IDs are in place
    // before any service operation is called.
    private void doIt(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        final String userIdentity = LoginMgr.getLoginMgr(request.getSession()).getLoginID();
        initializeTextRequiredAttributes(userIdentity);
        initializeTableRequiredAttributes(userIdentity);
        initializeImageRequiredAttributes(userIdentity);
        initializeSymbolRequiredAttributes(userIdentity);
        initializeBarcodeRequiredAttributes(userIdentity);

        // Boolean.parseBoolean yields false for a missing parameter and for any value other than a
        // case-insensitive "true", so each flag defaults to off; for example, isCompare=yes gives
        // false.
        boolean showRerfernceScope = Boolean.parseBoolean(
        		request.getParameter("showAllReferenceScope"));
        boolean isCompare = Boolean.parseBoolean(
        		request.getParameter("isCompare"));
        boolean getTextContent = Boolean.parseBoolean(
                request.getParameter("getTextContent"));
        boolean getTableContent = Boolean.parseBoolean(
                request.getParameter("getTableContent"));

        final ContentSheetService service = new ContentSheetService(
                request, response, 
                this.documentMgrTM, 
                this.contentMgrTM, 
                this.contentListTM, 
                this.contentLanguagesTM, 
                this.refPropFilterTM,
                this.attributeTM,
                showRerfernceScope, isCompare);

        // Text content takes precedence over table content, and the compare flag only chooses
        // between the two sheet views when neither content flag is set; for example,
        // getTableContent=true with isCompare=true calls getTableContent only.
        if (getTextContent) {
            service.getTextContent();
        }
        else if (getTableContent) {
            service.getTableContent();
        }
        else if (!isCompare)
        	service.showSingleSheet();
        else
        	service.showCompareSheet();
    }

    private void initializeTextRequiredAttributes(String userIdentity) {
        List<String> requiredAttrNames = ReferencedTextContentDocument.getRequiredAttrNames();
        List<String> requiredAttrIDs = ReferencedTextContentDocument.getRequiredAttrIDs();
        // The lookup is skipped only when no attribute names are required and the ID list already
        // has a value. In every other case, including names present with IDs already set, the
        // attributes are fetched by name and the stored IDs are replaced, so this query runs on
        // each request while names are configured.
        if (requiredAttrNames.isEmpty() && CollectionUtils.checkForValue(requiredAttrIDs)) {
            return;
        }
        List<Attribute> attributes = this.attributeTM.findByNames(userIdentity, requiredAttrNames);
        ReferencedTextContentDocument.setRequiredAttrIDs(attributes);
    }

    // Same check and lookup as the text variant, applied to the table content document class.
    private void initializeTableRequiredAttributes(String userIdentity) {
        List<String> requiredAttrNames = ReferencedTableContentDocument.getRequiredAttrNames();
        List<String> requiredAttrIDs = ReferencedTableContentDocument.getRequiredAttrIDs();
        if (requiredAttrNames.isEmpty() && CollectionUtils.checkForValue(requiredAttrIDs)) {
            return;
        }
        List<Attribute> attributes = this.attributeTM.findByNames(userIdentity, requiredAttrNames);
        ReferencedTableContentDocument.setRequiredAttrIDs(attributes);
    }

    private void initializeImageRequiredAttributes(String userIdentity) {
        List<String> requiredAttrNames = ReferencedImageContentDocument.getRequiredAttrNames();
        List<String> requiredAttrIDs = ReferencedImageContentDocument.getRequiredAttrIDs();
        if (requiredAttrNames.isEmpty() && CollectionUtils.checkForValue(requiredAttrIDs)) {
            return;
        }
        List<Attribute> attributes = this.attributeTM.findByNames(userIdentity, requiredAttrNames);
        ReferencedImageContentDocument.setRequiredAttrIDs(attributes);
    }

    private void initializeSymbolRequiredAttributes(String userIdentity) {
        List<String> requiredAttrNames = ReferencedSymbolContentDocument.getRequiredAttrNames();
        List<String> requiredAttrIDs = ReferencedSymbolContentDocument.getRequiredAttrIDs();
        if (requiredAttrNames.isEmpty() && CollectionUtils.checkForValue(requiredAttrIDs)) {
            return;
        }
        List<Attribute> attributes = this.attributeTM.findByNames(userIdentity, requiredAttrNames);
        ReferencedSymbolContentDocument.setRequiredAttrIDs(attributes);
    }

    // Same pattern for barcode content; all five helpers differ only in the document class they
    // read and update.
    private void initializeBarcodeRequiredAttributes(String userIdentity) {
        List<String> requiredAttrNames = ReferencedBarcodeContentDocument.getRequiredAttrNames();
        List<String> requiredAttrIDs = ReferencedBarcodeContentDocument.getRequiredAttrIDs();
        if (requiredAttrNames.isEmpty() && CollectionUtils.checkForValue(requiredAttrIDs)) {
            return;
        }
        List<Attribute> attributes = this.attributeTM.findByNames(userIdentity, requiredAttrNames);
        ReferencedBarcodeContentDocument.setRequiredAttrIDs(attributes);
    }

}
