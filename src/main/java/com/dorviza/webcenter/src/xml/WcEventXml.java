package com.dorviza.webcenter.src.xml;

/**
 * Writer for events. HistoryRecordViewXml holds one; the event of a history record is written as
 * its event_id field, so no member of its own is called.
 */
public class WcEventXml extends BaseObjectXml {
}
