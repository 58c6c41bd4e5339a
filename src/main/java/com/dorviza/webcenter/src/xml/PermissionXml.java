/*
 * Serializes a Permission into one permission element with ten boolean child fields in a fixed
 * order, followed by CRLF. The whole element is built in a StringBuffer and returned as a string;
 * nothing is kept between calls.
 */
package com.dorviza.webcenter.src.xml;

import com.dorviza.webcenter.src.root.Permission;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.src.util.XmlException;

public class PermissionXml extends BaseObjectXml {
    public static final String XMLTAG = "permission";
    private static final String XMLVIEWPERMTAG = "view";
    private static final String XMLADDPERMTAG = "add";
    private static final String XMLUPDATEPERMTAG = "update";
    private static final String XMLDELETEPERMTAG = "delete";
    private static final String XMLCHECKOUTPERMTAG = "checkout";
    private static final String XMLDOWNLOADPERMTAG = "download";
    private static final String XMLCHANGEAPPROVALPERMTAG = "change_approval";
    private static final String XMLCHANGETASKPERMTAG = "change_task";
    private static final String XMLCHANGEBOMPERMTAG = "change_bom";
    private static final String XMLPROJMGRTAG = "can_manage_this_project";

    /**
     * Output element names do not all match the getter names, so XML readers must rely on the tag
     * constants above rather than the Permission method names. Every flag is always written, so a
     * false permission still appears as a field rather than being omitted.
     */
    public String getInXml(Permission permission)
            throws XmlException, InvalidParameterException {
        StringBuffer xmlBuffer = new StringBuffer();

        xmlBuffer.append(Xml.getBeginTag(XMLTAG));
        xmlBuffer.append(Xml.getFieldXml(XMLVIEWPERMTAG, permission.isView()));
        xmlBuffer.append(Xml.getFieldXml(XMLADDPERMTAG, permission.isAdd()));
        xmlBuffer.append(Xml.getFieldXml(XMLUPDATEPERMTAG, permission.isUpdate()));
        xmlBuffer.append(Xml.getFieldXml(XMLDELETEPERMTAG, permission.isDelete()));
        // The element named checkout carries the value of permission.isCheckin().
        xmlBuffer.append(Xml.getFieldXml(XMLCHECKOUTPERMTAG, permission.isCheckin()));
        xmlBuffer.append(Xml.getFieldXml(XMLDOWNLOADPERMTAG, permission.isDownload()));
        xmlBuffer.append(Xml.getFieldXml(XMLCHANGEAPPROVALPERMTAG, permission.isChangeApproval()));
        xmlBuffer.append(Xml.getFieldXml(XMLCHANGETASKPERMTAG, permission.isChangeTask()));
        xmlBuffer.append(Xml.getFieldXml(XMLCHANGEBOMPERMTAG, permission.isChangeBOM()));
        // The can_manage_this_project element carries isProjectManager(). It is the last child
        // before the end tag, and the CRLF after the end tag separates consecutive permission
        // elements when callers concatenate them.
        xmlBuffer.append(Xml.getFieldXml(XMLPROJMGRTAG, permission.isProjectManager()));
        xmlBuffer.append(Xml.getEndTag(XMLTAG));
        xmlBuffer.append("\r\n");

        return xmlBuffer.toString();
    }


}
