/*
 * Wraps a remote ViewServerTM bean for web-tier callers. Its methods turn the ViewerReference
 * objects the bean returns into plain relative path strings through getRelativePath, while video
 * data and folder counts pass through unchanged. The bean is looked up once per proxy instance by
 * the field initializer, and every public method delegates to it. A null reference maps to a null
 * path, and a null list maps to a null list rather than an empty one.
 */
package com.dorviza.webcenter.viewer;

import com.dorviza.webcenter.filestore.VideoViewData;
import com.dorviza.webcenter.filestore.ViewerReference;
import com.dorviza.webcenter.shared.ejb.RemoteBeanFinder;
import com.dorviza.webcenter.src.viewer.ViewServerTM;

import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

//wrapper class around ViewServerTM
public class ViewServerTMProxy {

    /**
     * Runs during construction, before the constructor body, so each new proxy performs its own
     * RemoteBeanFinder lookup.
     */
    private final ViewServerTM viewServerTM = RemoteBeanFinder.find(ViewServerTM.class);
    
    public ViewServerTMProxy(HttpServletResponse res, HttpSession session) throws IOException {
    }
    
    public String getRelativeViewDataURL(String docVersionID, int pageNo, boolean triggerTextSvgGeneration) {
        ViewerReference ref = viewServerTM.getRelativeViewDataURL(docVersionID, pageNo, triggerTextSvgGeneration);
        return getRelativePath(ref);
    }

    public String getSingleRelativeViewDataURL(String docVersionID) {
        ViewerReference ref = viewServerTM.getSingleRelativeViewDataURL(docVersionID);
        return getRelativePath(ref);
    }
    
    public VideoViewData getVideoViewData(String docVersionId) {
        return viewServerTM.getVideoViewData(docVersionId);
    }

    public int getViewFolderCount(String docVersionId) {
        return viewServerTM.getViewFolderCount(docVersionId);
    }

    /**
     * The result has the same keys as the bean's map. A null list value stays null, and each
     * reference inside a list is converted on its own, so a null reference becomes a null element.
     * Example: {"v1": [refA, null]} becomes {"v1": [pathA, null]}.
     */
    public Map<String, List<String>> getRelativeViewDataURLs(List<String> docVersionIDs, boolean triggerTextSvgGeneration) {
        Map<String, List<ViewerReference>> refMap = viewServerTM.getRelativeViewDataURLs(docVersionIDs, triggerTextSvgGeneration);
        Map<String, List<String>> result = new HashMap<>();
        for( Map.Entry<String, List<ViewerReference>> entry : refMap.entrySet() ) {
        	List<ViewerReference> refList = entry.getValue(); 
        	result.put(entry.getKey(), refList == null ? null :
        		refList.stream().map(r -> getRelativePath(r)).collect(Collectors.toList()));
        }
        return result;
    }

    public List<String> getRelativeViewDataURL(String docVersionID) {
        List<ViewerReference> refList = viewServerTM.getRelativeViewDataURL(docVersionID);
    	return refList == null ? null : 
    		refList.stream().map(r -> getRelativePath(r)).collect(Collectors.toList());
    }

    /**
     * Null-tolerant conversion shared by every public URL method.
     */
    private String getRelativePath( ViewerReference reference) {
        if ( reference == null ) {
            return null;
        } else {
            return reference.getRelativePath();
        }
    }

    private String getViewFileURI ( ViewerReference reference ) {
        if ( reference == null ) {
            return null;
        } else {
            return reference.getViewFileURI();
        }
    }
}
