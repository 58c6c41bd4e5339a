/*
 * Fills in missing GS1 instance sequences and expected-occurrence maps for text, table, barcode
 * and graphic elements, changing the objects in place. For each kind, getFilledDynElemRefAttribute
 * first completes the list of (docVersionID, attribute) pairs. It copies values between pairs that
 * share a docVersionID, or it picks the lowest free sequence for the element type. The element
 * list is then filled from that completed list. Text and table elements and
 * getAutoFilledInstanceSequence match pairs by docVersionID through
 * getUniqueFilledDynElemRefAttribute; barcodes take pairs by list position, and graphics search
 * the image or symbol pairs depending on whether a symbol name is set.
 */
package com.dorviza.webcenter.src.root.textcontent.service;

import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.textcontent.BarcodeElementGS1Detail;
import com.dorviza.webcenter.textcontent.DynElemRefAttribute;
import com.dorviza.webcenter.textcontent.GraphicElementGS1Detail;
import com.dorviza.webcenter.textcontent.TableContentGS1Detail;

import java.math.BigInteger;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Fills in missing instance sequences and expected numbers of occurrences of GS1 elements.
 */
public class GS1InstanceSequenceResolver {
	/**
	 * Auto generate and fill out Instance Sequence and Number of Occurrences value.
	 *
	 * @param context Build context which save all {@link DynElemRefAttribute} that required to be processed.
	 */
	public void resolve(GS1BuildContext context){
		//// fill out text instance sequence and expected number of occurrence
		resolveText(context.getAllTextContentGS1List(), context.getAllTextInstanceSequence());
		//// fill out table instance sequence and expected number of occurrence
		resolveTable(context.getAllTableGS1List(), context.getAllTableInstanceSequence());
		//// fill out barcode instance sequence and expected number of occurrence
		resolveBarcode(context.getAllBarcodeGS1List(), context.getAllBarCodeInstanceSequence());
		//// fill out graphic instance sequence and expected number of occurrence
		resolveGraphic(context.getAllGraphicGS1List(), context.getAllImageInstanceSequence(), context.getAllSymbolInstanceSequence());
	}

	/**
	 * Fills each text element that lacks an instance sequence or has an empty occurrence map,
	 * using the completed text pairs; elements that already have both values are left untouched.
	 */
	private void resolveText(List<DynElemRefAttribute> allTextContentGS1List,
			List<Pair<String, DynElemRefAttribute>> instanceSeq) {
		// The pairs are completed in place before use, so every pair holds an instance sequence by
		// the time it serves as a source.
		List<Pair<String,DynElemRefAttribute>> allFilledText = getFilledDynElemRefAttribute(instanceSeq);
		for (int i = 0; i < allTextContentGS1List.size(); i++){
			if((allTextContentGS1List.get(i).getInstanceSequence()==null || allTextContentGS1List.get(i).getExpectedNumberOfOccurrences().isEmpty())) {
				// Finds the first pair with the same docVersionID that agrees on whichever of
				// sequence or occurrence map the element already has; if it has neither, any pair
				// of that docVersionID qualifies.
				Pair<String,DynElemRefAttribute> uniquePair = getUniqueFilledDynElemRefAttribute(allFilledText,allTextContentGS1List.get(i).getDocVersionID(),allTextContentGS1List.get(i).getExpectedNumberOfOccurrences(),allTextContentGS1List.get(i).getInstanceSequence());
				//// fill out text instance sequence
				if (allTextContentGS1List.get(i).getInstanceSequence()==null){
					// With no matching pair the sequence defaults to 1, so a text element whose
					// docVersionID appears in no pair gets sequence 1.
					BigInteger instanceSequence = uniquePair==null ? BigInteger.valueOf(1l) : uniquePair.getRight().getInstanceSequence();
					allTextContentGS1List.get(i).setInstanceSequence(instanceSequence);
				}
				//// fill out text number of occurence
				if (allTextContentGS1List.get(i).getExpectedNumberOfOccurrences().isEmpty()){
					// Without a match, the element's own empty map is written back, so its
					// occurrences stay empty.
					Map<String, String> expectedNumberOfOccurrences = (uniquePair
							!=null ? uniquePair.getRight().getExpectedNumberOfOccurrences():allTextContentGS1List.get(i).getExpectedNumberOfOccurrences());
					allTextContentGS1List.get(i).setExpectedNumberOfOccurrences(expectedNumberOfOccurrences);

				}
			}
		}
	}

	/**
	 * Follows the same steps as the text case, applied to table details and the table pairs.
	 */
	private void resolveTable(List<TableContentGS1Detail> allTableGS1List,
			List<Pair<String, DynElemRefAttribute>> instanceSeq) {
		List<Pair<String,DynElemRefAttribute>> allFilledTable = getFilledDynElemRefAttribute(instanceSeq);
		for (int i = 0; i < allTableGS1List.size(); i++){
			if((allTableGS1List.get(i).getInstanceSequence()==null || allTableGS1List.get(i).getExpectedNumberOfOccurrences().isEmpty())) {
				// The current values are read before any setter runs, so the lookup sees the
				// element as it arrived.
				String docVersionID = allTableGS1List.get(i).getDocVersionID();
				Map<String, String> expectedNumberOfOccurences = allTableGS1List.get(i).getExpectedNumberOfOccurrences();
				BigInteger instSequence = allTableGS1List.get(i).getInstanceSequence();
				Pair<String,DynElemRefAttribute> uniquePair = getUniqueFilledDynElemRefAttribute(allFilledTable,docVersionID,expectedNumberOfOccurences,instSequence);
				//// fill out table instance sequence
				if (allTableGS1List.get(i).getInstanceSequence()==null){
					BigInteger instanceSequence = uniquePair==null ? BigInteger.valueOf(1l) : uniquePair.getRight().getInstanceSequence();
					allTableGS1List.get(i).setInstanceSequence(instanceSequence);
				}
				//// fill out table number of occurence
				if (allTableGS1List.get(i).getExpectedNumberOfOccurrences().isEmpty()){
					Map<String, String> expectedNumberOfOccurrences = (uniquePair
							!=null ? uniquePair.getRight().getExpectedNumberOfOccurrences():allTableGS1List.get(i).getExpectedNumberOfOccurrences());
					allTableGS1List.get(i).setExpectedNumberOfOccurrences(expectedNumberOfOccurrences);

				}
			}
		}
	}

	/**
	 * Barcodes are paired with entries by position, not by docVersionID: barcode i takes its
	 * values from completed pair i.
	 */
	private void resolveBarcode(List<BarcodeElementGS1Detail> allBarcodeGS1List,
			List<Pair<String, DynElemRefAttribute>> instanceSeq) {
		List<Pair<String,DynElemRefAttribute>> allFilledBarcode = getFilledDynElemRefAttribute(instanceSeq);
		// The loop stops at the shorter list, so with 3 barcodes and 2 pairs the third barcode is
		// left unchanged.
		for (int i = 0; i < allFilledBarcode.size() && i<allBarcodeGS1List.size(); i++) {
			//// fill out barcode instance sequence
			if (allBarcodeGS1List.get(i).getInstanceSequence() == null) {
				// This value is not null, because getFilledDynElemRefAttribute gives every pair an
				// instance sequence.
				BigInteger instanceSequence = allFilledBarcode.get(i).getRight().getInstanceSequence();
				allBarcodeGS1List.get(i).setInstanceSequence(instanceSequence);
			}
			//// fill out barcode number of occurence
			if (allBarcodeGS1List.get(i).getExpectedNumberOfOccurrences().isEmpty()) {
				// The pair's map can still be empty if no pair with its docVersionID had
				// occurrences; the barcode then stays empty.
				Map<String, String> expectedNumberOfOccurrences = allFilledBarcode.get(i).getRight().getExpectedNumberOfOccurrences();
				allBarcodeGS1List.get(i).setExpectedNumberOfOccurrences(expectedNumberOfOccurrences);
			}
		}
	}

	/**
	 * Graphic elements without a symbol name draw from the image pairs and those with one draw
	 * from the symbol pairs; both branches follow the same rules.
	 */
	private void resolveGraphic(List<GraphicElementGS1Detail> allGraphicGS1List,
			List<Pair<String, DynElemRefAttribute>> allImageInstanceSequence, List<Pair<String, DynElemRefAttribute>> allSymbolInstanceSequence) {
		// The two lists are completed separately, so image sequences and symbol sequences are each
		// numbered only against their own list.
		List<Pair<String,DynElemRefAttribute>> allFilledImage = getFilledDynElemRefAttribute(allImageInstanceSequence);
		List<Pair<String,DynElemRefAttribute>> allFilledSymbol = getFilledDynElemRefAttribute(allSymbolInstanceSequence);
		for (GraphicElementGS1Detail graphicsElementGS1Detail : allGraphicGS1List) {
			if (graphicsElementGS1Detail.getSymbolName() == null && (graphicsElementGS1Detail.getInstanceSequence() == null || graphicsElementGS1Detail.getExpectedNumberOfOccurrences().isEmpty())) {
				// Every pair with the element's docVersionID is visited, but each value is written
				// only while it is still missing, so the first pair that supplies a value wins.
				for (Pair<String,DynElemRefAttribute> pair : allFilledImage) {
					String docVersionId = graphicsElementGS1Detail.getDocVersionID();
					String docVersionIdCheck = pair.getLeft();

					//// fill out graphics instance sequence and number of occurrence
					if (docVersionId.equals(docVersionIdCheck)) {
						//// fill out graphics instance sequence
						if (graphicsElementGS1Detail.getInstanceSequence() == null) {
							Map<String, String> expectedNumberOfOccurrences = graphicsElementGS1Detail.getExpectedNumberOfOccurrences();
							Map<String, String> expectedNumberOfOccurrencesCheck = pair.getRight().getExpectedNumberOfOccurrences();
							BigInteger instanceSequence = pair.getRight().getInstanceSequence();
							// Maps are compared by their toString text, so equal contents listed
							// in a different iteration order would not match; an empty element map
							// accepts any pair.
							if (expectedNumberOfOccurrences.toString().equals(expectedNumberOfOccurrencesCheck.toString())||expectedNumberOfOccurrences.isEmpty()) {
								graphicsElementGS1Detail.setInstanceSequence(instanceSequence);
							}
						}
						//// fill out  graphics number of occurrence
						if (graphicsElementGS1Detail.getExpectedNumberOfOccurrences().isEmpty()) {
							BigInteger instanceSequence = graphicsElementGS1Detail.getInstanceSequence();
							BigInteger instanceSequenceCheck = pair.getRight().getInstanceSequence();
							// This step runs after the sequence step, so a sequence just copied
							// from this pair makes it match; sequences are compared as long
							// values.
							if (instanceSequence.longValue() == instanceSequenceCheck.longValue()) {
								Map<String, String> expectedNumberOfOccurrences = pair.getRight().getExpectedNumberOfOccurrences();
								graphicsElementGS1Detail.setExpectedNumberOfOccurrences(expectedNumberOfOccurrences);
							}
						}
					}
				}
			}
			else if(graphicsElementGS1Detail.getSymbolName() != null && (graphicsElementGS1Detail.getInstanceSequence()==null || graphicsElementGS1Detail.getExpectedNumberOfOccurrences().isEmpty())){
				// Works the same way as the image branch above, but searches the symbol pairs.
				for (Pair<String, DynElemRefAttribute> pair : allFilledSymbol) {
					String docVersionId = graphicsElementGS1Detail.getDocVersionID();
					String docVersionIdCheck = pair.getLeft();

					//// fill out graphics instance sequence and number of occurrence
					if (docVersionId.equals(docVersionIdCheck)) {
						//// fill out graphics instance sequence
						if (graphicsElementGS1Detail.getInstanceSequence() == null) {
							Map<String, String> expectedNumberOfOccurrences = graphicsElementGS1Detail.getExpectedNumberOfOccurrences();
							Map<String, String> expectedNumberOfOccurrencesCheck = pair.getRight().getExpectedNumberOfOccurrences();
							BigInteger instanceSequence = pair.getRight().getInstanceSequence();
							if (expectedNumberOfOccurrences.toString().equals(expectedNumberOfOccurrencesCheck.toString())||expectedNumberOfOccurrences.isEmpty()) {
								graphicsElementGS1Detail.setInstanceSequence(instanceSequence);
							}
						}
						//// fill out  graphics number of occurrence
						if (graphicsElementGS1Detail.getExpectedNumberOfOccurrences().isEmpty()) {
							BigInteger instanceSequence = graphicsElementGS1Detail.getInstanceSequence();
							BigInteger instanceSequenceCheck = pair.getRight().getInstanceSequence();
							if (instanceSequence.longValue() == instanceSequenceCheck.longValue()) {
								Map<String, String> expectedNumberOfOccurrences = pair.getRight().getExpectedNumberOfOccurrences();
								graphicsElementGS1Detail.setExpectedNumberOfOccurrences(expectedNumberOfOccurrences);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Completes the given pairs in place and returns the same list. A pair missing a sequence
	 * first borrows one from a pair of the same docVersionID whose map matches or is empty on
	 * either side; otherwise it gets the lowest free number for its element type. A pair with an
	 * empty map then borrows the map of a same-docVersionID pair whose sequence is compatible.
	 */
	public List<Pair<String,DynElemRefAttribute>> getFilledDynElemRefAttribute(List<Pair<String, DynElemRefAttribute>> allElementInstanceSequence){
		for (int i = 0; i<allElementInstanceSequence.size();i++){
			String docVersionID = allElementInstanceSequence.get(i).getLeft();
			BigInteger instanceSequence = allElementInstanceSequence.get(i).getRight().getInstanceSequence();
			Map<String, String> expectedNumberOfOccurrences = allElementInstanceSequence.get(i).getRight().getExpectedNumberOfOccurrences();

			//// fill out element instance sequence
			if(instanceSequence==null){
				// Stays true unless a donor pair is found, in which case no new number is
				// generated.
				boolean autoGenerateInstSeq = true;
				for (int j = 0;j<allElementInstanceSequence.size();j++ ){
					String docVersionIDCheck = allElementInstanceSequence.get(j).getLeft();
					BigInteger instanceSequenceCheck = allElementInstanceSequence.get(j).getRight().getInstanceSequence();
					Map<String, String> expectedNumberOfOccurrencesCheck = allElementInstanceSequence.get(j).getRight().getExpectedNumberOfOccurrences();

					// Only pairs that already hold a sequence can donate; when j equals i the pair
					// is skipped, because its own sequence is still null.
					if(docVersionID.equals(docVersionIDCheck)&&instanceSequenceCheck!=null){
						// Two pairs are compatible when their maps print the same or either map is
						// empty; the empty side is then filled from the other, so both pairs share
						// the sequence and, where one had it, the map.
						if((expectedNumberOfOccurrences.toString().equals(expectedNumberOfOccurrencesCheck.toString()))||expectedNumberOfOccurrencesCheck.isEmpty()||expectedNumberOfOccurrences.isEmpty()) {
							allElementInstanceSequence.get(i).getRight().setInstanceSequence(instanceSequenceCheck);
							if(expectedNumberOfOccurrencesCheck.isEmpty()){
								allElementInstanceSequence.get(j).getRight().setExpectedNumberOfOccurrences(expectedNumberOfOccurrences);
							}
							if(expectedNumberOfOccurrences.isEmpty()){
								allElementInstanceSequence.get(i).getRight().setExpectedNumberOfOccurrences(expectedNumberOfOccurrencesCheck);
							}
							autoGenerateInstSeq = false;
							break;
						}

					}
				}
				if(autoGenerateInstSeq){
					// The numbering counts pairs already handled earlier in this loop: two
					// same-type pairs with different docVersionIDs and no sequences get 1 and then
					// 2, provided no other pair of that type holds those values.
					Long instSeqCount = autoGenerateInstanceSequence(allElementInstanceSequence, allElementInstanceSequence.get(i).getRight());
					allElementInstanceSequence.get(i).getRight().setInstanceSequence(BigInteger.valueOf(instSeqCount));
				}
			}
			// Re-read here because the block above may have changed this pair's sequence and map.
			instanceSequence = allElementInstanceSequence.get(i).getRight().getInstanceSequence();
			expectedNumberOfOccurrences = allElementInstanceSequence.get(i).getRight().getExpectedNumberOfOccurrences();
			//// fill out element number of occurrence
			if(expectedNumberOfOccurrences.isEmpty()){
				for (int j = 0;j<allElementInstanceSequence.size();j++ ){
					String docVersionIDCheck = allElementInstanceSequence.get(j).getLeft();
					BigInteger instanceSequenceCheck = allElementInstanceSequence.get(j).getRight().getInstanceSequence();
					Map<String, String> expectedNumberOfOccurrencesCheck = allElementInstanceSequence.get(j).getRight().getExpectedNumberOfOccurrences();
					// A donor needs the same docVersionID, a non-empty map, and a sequence that
					// equals this one or is missing; sequences compare as long values, so 2
					// matches 2 but not 3.
					if(docVersionID.equals(docVersionIDCheck)&&(!expectedNumberOfOccurrencesCheck.isEmpty())&&(instanceSequenceCheck==null||instanceSequence == null||instanceSequence.longValue()==instanceSequenceCheck.longValue())){
							allElementInstanceSequence.get(i).getRight().setExpectedNumberOfOccurrences(expectedNumberOfOccurrencesCheck);
							// A donor that still lacks a sequence is given this pair's sequence,
							// which keeps the two pairs consistent.
							if(instanceSequenceCheck == null){
								allElementInstanceSequence.get(j).getRight().setInstanceSequence(instanceSequence);
							}
							if(instanceSequence == null){
								allElementInstanceSequence.get(i).getRight().setInstanceSequence(instanceSequenceCheck);
							}
							break;
					}
				}
			}
		}
		return allElementInstanceSequence;
	}

	/**
	 * Returns the lowest positive sequence not held by any pair whose element type equals the
	 * given attribute's, ignoring case; for example, existing sequences 1, 2 and 4 yield 3.
	 */
	private Long autoGenerateInstanceSequence(List<Pair<String, DynElemRefAttribute>> allElementInstanceSequence, DynElemRefAttribute right) {
		List<Pair<String, DynElemRefAttribute>> matchingElementTypeDRA = allElementInstanceSequence
				.stream()
				.filter(entry -> entry.getRight().getElementType().equalsIgnoreCase(right.getElementType()))
				.collect(Collectors.toList());

		Long instSeqCount = 1L;
		while (checkInstanceSequenceExisting(matchingElementTypeDRA,instSeqCount)){
			instSeqCount++;
		}
		return instSeqCount;
	}

	/**
	 * Returns the lowest Instance Sequence value not yet used by an element of the given type.
	 *
	 * @param allTextContentGS1List list of  {@link DynElemRefAttribute} that required to be processed.
	 * @param elementType element type whose instance sequences are considered.
	 * @return the first free instance sequence, starting at 1.
	 */
	public Long autoGenerateInstanceSequenceTextContentMapping(List<DynElemRefAttribute> allTextContentGS1List, String elementType) {
		// Element types are compared ignoring case, so "Text" and "TEXT" share one numbering.
		List<DynElemRefAttribute> matchingElementTypeDRA = allTextContentGS1List
				.stream()
				.filter(entry -> entry.getElementType().equalsIgnoreCase(elementType))
				.collect(Collectors.toList());

		// Counting starts at 1 and rises until a value is unused, so existing sequences 1 and 3
		// give 2.
		Long instSeqCount = 1L;
		while (checkInstanceSequenceExistingContentMapping(matchingElementTypeDRA,instSeqCount)){
			instSeqCount++;
		}
		return instSeqCount;
	}

	/**
	 * Returns first matching {@link DynElemRefAttribute} pair element;
	 *
	 * @param allElementInstanceSequence List {@link DynElemRefAttribute} pair elements with docVersionId mapping.
	 * @param docVersionID docVersionId that is used for matching.
	 * @param expectedNumberOfOccurrences Map of expectedNumberOfOccurrence.
	 * @param instantSequence instantSequence to match.
	 * @return the first matching pair, or null if none matches.
	 */
	public Pair<String, DynElemRefAttribute> getUniqueFilledDynElemRefAttribute(
			List<Pair<String, DynElemRefAttribute>> allElementInstanceSequence, String docVersionID, Map<String, String> expectedNumberOfOccurrences,
			BigInteger instantSequence) {
		// Pairs are tested in list order, and the first pair that satisfies any one of the three
		// rules below is returned.
		for(Pair<String, DynElemRefAttribute> pair : allElementInstanceSequence){
			if(Objects.equals(pair.getLeft(), docVersionID)){
				// BigInteger equality compares numeric value, so a stored 2 matches a requested 2.
				if(instantSequence!=null && Objects.equals(pair.getRight().getInstanceSequence(), instantSequence)){
					return pair;
				}
				// Here occurrence maps are compared by entry equality, unlike the toString
				// comparison used while filling.
				if(expectedNumberOfOccurrences!=null && !expectedNumberOfOccurrences.isEmpty() &&Objects.equals(pair.getRight().getExpectedNumberOfOccurrences(),expectedNumberOfOccurrences)){
					return pair;
				}
				// With neither a sequence nor occurrences to match on, the first pair of that
				// docVersionID in the list is taken.
				if(instantSequence==null&& (expectedNumberOfOccurrences==null || expectedNumberOfOccurrences.isEmpty())){
					return pair;
				}
			}
		}
		return null;
	}

	/**
	 * A linear scan; entries without a sequence never count as using a value.
	 */
	private boolean checkInstanceSequenceExisting(List<Pair<String, DynElemRefAttribute>> allElementInstanceSequence, Long instSeq) {
		boolean instSeqExists = false;
		for(Pair<String, DynElemRefAttribute> entry : allElementInstanceSequence){
			// The stored value is reduced to a primitive long and compared with the unboxed
			// instSeq.
			if (entry.getRight().getInstanceSequence()!= null && entry.getRight().getInstanceSequence().longValue()==instSeq){
				instSeqExists = true;
				break;
			}
		}
		return instSeqExists;
	}

	/**
	 * Makes the same check as checkInstanceSequenceExisting over plain attributes, returning as
	 * soon as a match is found.
	 */
	private boolean checkInstanceSequenceExistingContentMapping(List<DynElemRefAttribute> allTextContentGS1List, Long instSeq) {
		for(DynElemRefAttribute entry : allTextContentGS1List){
			if (entry.getInstanceSequence()!= null && entry.getInstanceSequence().longValue()==instSeq){
				return true;
			}
		}
		return false;
	}

    /**
     * Returns the lowest positive sequence not used by any barcode in the list, whatever its type;
     * for example, sequences 1, 2 and 4 give 3, and an empty list gives 1.
     */
    public BigInteger findNextSequence(List<BarcodeElementGS1Detail> allBarcodeGS1List, BarcodeElementGS1Detail barcodeElement) {
        // A set folds duplicate sequences together, and null sequences are filtered out before
        // collecting.
        Set<BigInteger> usedSeqs = allBarcodeGS1List.stream()
                .map(DynElemRefAttribute::getInstanceSequence)
                .filter(Objects::nonNull)
                .collect(Collectors.toSet());

        BigInteger candidateSeq = BigInteger.ONE;
        while (usedSeqs.contains(candidateSeq)) {
            candidateSeq = candidateSeq.add(BigInteger.ONE);
        }

        return candidateSeq;
    }

	/**
	 * Applies the same filling as for text and table elements to any content list; both given
	 * lists are changed in place, and allRefContent itself is returned.
	 */
	public List<DynElemRefAttribute> getAutoFilledInstanceSequence(List<Pair<String, DynElemRefAttribute>> allContentInstanceSequence, List<DynElemRefAttribute> allRefContent) {
		List<Pair<String,DynElemRefAttribute>> allFilledText = getFilledDynElemRefAttribute(allContentInstanceSequence);
		for (int i = 0; i < allRefContent.size(); i++){
			if((allRefContent.get(i).getInstanceSequence()==null || allRefContent.get(i).getExpectedNumberOfOccurrences().isEmpty())) {
				String docVersionID = allRefContent.get(i).getDocVersionID();
				Map<String, String> expectedNumberOfOccurences = allRefContent.get(i).getExpectedNumberOfOccurrences();
				BigInteger instSequence = allRefContent.get(i).getInstanceSequence();
				Pair<String,DynElemRefAttribute> uniquePair = getUniqueFilledDynElemRefAttribute(allFilledText,docVersionID,expectedNumberOfOccurences,instSequence);
				//// fill out text instance sequence
				if (allRefContent.get(i).getInstanceSequence()==null){
					// Elements with no matching pair get sequence 1.
					BigInteger instanceSequence = uniquePair==null ? BigInteger.valueOf(1l) : uniquePair.getRight().getInstanceSequence();
					allRefContent.get(i).setInstanceSequence(instanceSequence);
				}
				//// fill out text number of occurence
				if (allRefContent.get(i).getExpectedNumberOfOccurrences().isEmpty()){
					Map<String, String> expectedNumberOfOccurrences = (uniquePair
							!=null ? uniquePair.getRight().getExpectedNumberOfOccurrences():allRefContent.get(i).getExpectedNumberOfOccurrences());
					allRefContent.get(i).setExpectedNumberOfOccurrences(expectedNumberOfOccurrences);

				}
			}
		}
		return allRefContent;
	}
}
