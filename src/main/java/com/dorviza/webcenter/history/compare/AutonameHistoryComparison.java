/*
 * Writes history lines for changes to a document type's autonaming settings: prefix, counter
 * length, suffix, scope, default category and default start tasks. Unlike the other comparisons it
 * starts each line with an arrow. Its second constructor accepts a caller-supplied
 * HistoryStringBuilder. Scope codes become text through DocTypeAutonamingHumanReadableUtil, and
 * category and task type IDs become names through DocTypeAutonamingHistoryWriterUtil with the
 * stored context. The entry has no name and is singular.
 */
package com.dorviza.webcenter.history.compare;

import com.dorviza.webcenter.comparator.DocTypeAutonamingComparator;
import com.dorviza.webcenter.history.HistoryStringBuilder;
import com.dorviza.webcenter.history.util.DocTypeAutonamingHistoryWriterUtil;
import com.dorviza.webcenter.history.util.DocTypeAutonamingHumanReadableUtil;
import com.dorviza.webcenter.notification.HistoryUtil;
import com.dorviza.webcenter.src.root.DocTypeAutonaming;
import com.dorviza.webcenter.src.util.AppContext;

import java.util.Optional;

public class AutonameHistoryComparison extends HistoryComparison<DocTypeAutonaming> implements DocTypeAutonamingComparator {

	/**
	 * Context used only for the category and task type name lookups.
	 */
	private final AppContext ctx;

	public AutonameHistoryComparison( AppContext ctx, DocTypeAutonaming oldValue, DocTypeAutonaming newValue, boolean isImport ) {
		super( oldValue, newValue, isImport );
		this.ctx = ctx;
	}

	/**
	 * This variant hands the given builder to the superclass, and the handlers below write to
	 * whatever builder hsb then refers to.
	 */
	public AutonameHistoryComparison( AppContext ctx, DocTypeAutonaming oldValue, DocTypeAutonaming newValue, boolean isImport, HistoryStringBuilder hsb ) {
		super( oldValue, newValue, isImport, hsb );
		this.ctx = ctx;
	}

	@Override
	public void handlePrefixDifference( DocTypeAutonaming oldAutonaming, DocTypeAutonaming newAutonaming ) {
		hsb.addNewLineWithArrow().append( HistoryUtil.getGenericFieldChangeString( "The Document autoname prefix", oldAutonaming::getPrefix, newAutonaming::getPrefix ) );
	}

	@Override
	public void handleCounterLengthDifference( DocTypeAutonaming oldAutonaming, DocTypeAutonaming newAutonaming ) {
		// Counter lengths are numbers turned into strings by concatenation with "", so 4 becomes
		// "4".
		hsb.addNewLineWithArrow().append( HistoryUtil.getGenericFieldChangeString( "The Document autoname counter length", () -> "" + oldAutonaming.getCounterLength(), () -> "" + newAutonaming.getCounterLength() ) );
	}

	@Override
	public void handleSuffixDifference( DocTypeAutonaming oldAutonaming, DocTypeAutonaming newAutonaming ) {
		hsb.addNewLineWithArrow().append( HistoryUtil.getGenericFieldChangeString( "The Document autoname suffix", oldAutonaming::getSuffix, newAutonaming::getSuffix ) );
	}

	@Override
	public void handleScopeDifference( DocTypeAutonaming oldAutonaming, DocTypeAutonaming newAutonaming ) {
		// Each side's scope code is mapped to readable text by DocTypeAutonamingHumanReadableUtil.
		hsb.addNewLineWithArrow().append( HistoryUtil.getGenericFieldChangeString( "The Document autoname scope", () -> DocTypeAutonamingHumanReadableUtil.getDocumentAutonameScope( oldAutonaming.getAutoNameScope() ), () -> DocTypeAutonamingHumanReadableUtil.getDocumentAutonameScope( newAutonaming.getAutoNameScope() ) ) );
	}

	@Override
	public void handleCategoryIDDifference( DocTypeAutonaming oldAutonaming, DocTypeAutonaming newAutonaming ) {
		// Category IDs are resolved to names inside the suppliers through the writer utility's
		// get() instance and ctx.
		hsb.addNewLineWithArrow().append( HistoryUtil.getGenericFieldChangeString( "The Default Document Category", () -> DocTypeAutonamingHistoryWriterUtil.get().getCategoryName( ctx, oldAutonaming.getCategoryID() ), () -> DocTypeAutonamingHistoryWriterUtil.get().getCategoryName( ctx, newAutonaming.getCategoryID() ) ) );
	}

	@Override
	public void handleStartTaskNewTaskTypeIDDifference( DocTypeAutonaming oldAutonaming, DocTypeAutonaming newAutonaming ) {
		// The task started for new documents and the task started for new versions are separate
		// IDs, and each is resolved to a task type name.
		hsb.addNewLineWithArrow().append( HistoryUtil.getGenericFieldChangeString( "The Default Task started for new Documents", () -> DocTypeAutonamingHistoryWriterUtil.get().getTaskTypeName( ctx, oldAutonaming.getStartTaskNewTaskTypeID() ), () -> DocTypeAutonamingHistoryWriterUtil.get().getTaskTypeName( ctx, newAutonaming.getStartTaskNewTaskTypeID() ) ) );
	}

	@Override
	public void handleStartTaskVersionTaskTypeIDDifference( DocTypeAutonaming oldAutonaming, DocTypeAutonaming newAutonaming ) {
		hsb.addNewLineWithArrow().append( HistoryUtil.getGenericFieldChangeString( "The Default Task started for new Versions", () -> DocTypeAutonamingHistoryWriterUtil.get().getTaskTypeName( ctx, oldAutonaming.getStartTaskVersionTaskTypeID() ), () -> DocTypeAutonamingHistoryWriterUtil.get().getTaskTypeName( ctx, newAutonaming.getStartTaskVersionTaskTypeID() ) ) );
	}

	@Override
	protected Optional<String> getName() {
		return Optional.empty();
	}

	@Override
	protected boolean isPlural() {
		return false;
	}
}
