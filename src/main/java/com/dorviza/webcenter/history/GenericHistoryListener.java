/*
 * Shared persistence path for history listeners. Each default method obtains an EJB context, runs
 * inside TransactionUtil.withTransaction on its connection and builds the message. It then wraps
 * the message with the event into a SystemHistory, draws the next site-scoped ID and inserts the
 * record. executewithinTransaction builds the text through a constructor given an
 * AuditableObjectWriterUtil, whereas compareWithinTransaction lets a comparison resolve it.
 * Implementers supply only getHistoryTypeLabel.
 */
package com.dorviza.webcenter.history;

import com.dorviza.webcenter.audittrail.system.SystemHistory;
import com.dorviza.webcenter.ejb.util.sql.TransactionUtil;
import com.dorviza.webcenter.eventbus.event.SystemEvent;
import com.dorviza.webcenter.history.compare.HistoryComparison;
import com.dorviza.webcenter.history.system.SystemHistoryComparatorConstructor;
import com.dorviza.webcenter.history.system.SystemHistoryDB;
import com.dorviza.webcenter.history.system.SystemHistoryRecordConstructor;
import com.dorviza.webcenter.history.util.AuditableObjectWriterUtil;
import com.dorviza.webcenter.history.util.SystemHistoryFactory;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.notification.HistoryUtil;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.logging.Logger;

interface GenericHistoryListener<S extends SystemEvent, T> {

	/**
	 * Interface fields are implicitly static and final, so this one logger serves every
	 * implementer and is handed to TransactionUtil.
	 */
	static final Logger log = LogMgr.getLogger(GenericHistoryListener.class);

	/**
	 * Each call creates a fresh writer util labelled with getHistoryTypeLabel(event) and the
	 * shared date format.
	 */
	default void executewithinTransaction(S event, SystemHistoryRecordConstructor<T> constructor)  {
		EjbSetup.withContextNoReturn((ctx) -> TransactionUtil.withTransaction(log, ctx.getConnection(), (t) -> {
			try {
				// The pattern uses h, which counts hours 1-12, so 12:30 PM renders as "12:30 PM".
				HistoryStringBuilder hsb = constructor.getHistoryMessage(ctx, new AuditableObjectWriterUtil(getHistoryTypeLabel(event), HistoryUtil.DATEFORMAT));
				// The record is created only after the message is complete, and
				// getNextSystemHistoryID is called only after that, so a failure while building
				// the text draws no ID.
				SystemHistory history = SystemHistoryFactory.createSystemEvent(event, hsb.toString());
				String id = ctx.getIdGenerator().getNextSystemHistoryID(ctx.getSiteID());
				new SystemHistoryDB().insert(ctx, id, history);
				return null;
			} catch (WebCenterRemoteException e) {
				throw e;
			} catch (SQLException e) {
				throw e;
			} catch (Exception e) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
			}
		}));
	}

	default void compareWithinTransaction(S event, SystemHistoryComparatorConstructor<T> constructor) {
		EjbSetup.withContextNoReturn((ctx) -> TransactionUtil.withTransaction(log, ctx.getConnection(), (t) -> {
			try {

				// construct receives the same context, so it runs inside the open transaction, and
				// the label is applied afterwards in resolve.
				HistoryComparison<?> compare = constructor.construct(ctx);

				HistoryStringBuilder hsb = compare.resolve(getHistoryTypeLabel(event));

				SystemHistory history = SystemHistoryFactory.createSystemEvent(event, hsb.toString());
				String id = ctx.getIdGenerator().getNextSystemHistoryID(ctx.getSiteID());
				new SystemHistoryDB().insert(ctx, id, history);
				return null;
			} catch (WebCenterRemoteException e) {
				throw e;
			} catch (SQLException e) {
				throw e;
			} catch (Exception e) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
			}
		}));
	}

	/**
	 * The only abstract method; its result labels every record that both default methods write.
	 */
	String getHistoryTypeLabel(S event);
}
