/*
 * Writes the contents of one history record view as XML fields: the event id, operator id,
 * optional event date, and old and new values. It then adds nested operator and delegator elements
 * when the view resolves those users. The result has no enclosing element, so the caller must wrap
 * it.
 */
package com.dorviza.webcenter.src.xml;

import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.view.HistoryRecordView;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.src.util.XmlException;

import java.io.IOException;

public class HistoryRecordViewXml extends BaseObjectXml {

    /**
     * Instance fields rather than static constants, so each object carries its own tag names.
     */
    protected String XMLEVENTIDTAG = "event_id";
    protected String XMLOPERATORIDTAG = "operator_id";
    protected String XMLEVENTDATETAG = "event_date";
    protected String XMLOLDVALUETAG = "old_value";
    protected String XMLNEWVALUETAG = "new_value";
    protected String XMLOPERATORTAG = "operator";
    protected String XMLDELEGATORTAG="delegator";
    /**
     * Shared by the operator and delegator blocks; each block wraps its simple user info plus a
     * deleted flag.
     */
    UserXml _userXml = new UserXml();
    WcEventXml _eventXml = new WcEventXml();

    protected String getHistoryViewInXml (HistoryRecordView historyView) throws IOException, XmlException, InvalidParameterException {
        User operator = historyView.getOperator();
        StringBuffer xmlBuffer = new StringBuffer();
        xmlBuffer.append(Xml.getFieldXml(XMLEVENTIDTAG, historyView.getHistory().getEventID()));
        // The operator id is always taken from the history entry, while the operator element below
        // is written only when the view has a resolved User.
        xmlBuffer.append(Xml.getFieldXml(XMLOPERATORIDTAG, historyView.getHistory().getOperator().getOperatorId()));
        // A null event date leaves out the event_date element rather than writing an empty one.
        if (historyView.getHistory().getEventDate() != null) {
            xmlBuffer.append(Xml.getFieldXml(XMLEVENTDATETAG, historyView.getHistory().getEventDate()));
        }
        xmlBuffer.append(Xml.getFieldXml(XMLOLDVALUETAG, historyView.getHistory().getOldValue()));
        xmlBuffer.append(Xml.getFieldXml(XMLNEWVALUETAG, historyView.getHistory().getNewValue()));
        if (operator != null) {
            xmlBuffer.append(Xml.getBeginTag(XMLOPERATORTAG));
            xmlBuffer.append(_userXml.getSimpleInfoInXml(operator));
            xmlBuffer.append(Xml.getFieldXml("deleted",operator.isDeleted()));
            xmlBuffer.append(Xml.getEndTag(XMLOPERATORTAG));
        }
        User delegator = historyView.getDelegator();
        if(delegator!=null){
            xmlBuffer.append(Xml.getBeginTag(XMLDELEGATORTAG));
            xmlBuffer.append(_userXml.getSimpleInfoInXml(delegator));
            xmlBuffer.append(Xml.getFieldXml("deleted",delegator.isDeleted()));
            xmlBuffer.append(Xml.getEndTag(XMLDELEGATORTAG));
        }

        return xmlBuffer.toString();
    }
}
