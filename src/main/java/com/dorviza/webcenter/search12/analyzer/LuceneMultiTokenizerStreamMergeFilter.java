package com.dorviza.webcenter.search12.analyzer;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.Tokenizer;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.analysis.tokenattributes.OffsetAttribute;
import org.apache.lucene.analysis.tokenattributes.PositionIncrementAttribute;
import org.apache.lucene.analysis.tokenattributes.TypeAttribute;

/**
 * A wrapper Tokenizer to use multiple tokenizers on the same input stream.
 */
public class LuceneMultiTokenizerStreamMergeFilter extends Tokenizer {

	/**
	 * Both tokenizers are kept only so reset can hand each its own reader; tokens are always
	 * pulled from inputA and inputB.
	 */
	private Tokenizer tokenizerA;
	private Tokenizer tokenizerB;

	private TokenStream inputA;
	private TokenStream inputB;

	private boolean readingFirstStream = true;
	private boolean firstOfSecondStream = true;

	// Public attributes from TokenStream
	private final CharTermAttribute termAtt = addAttribute(CharTermAttribute.class);
	private final OffsetAttribute offsetAtt = addAttribute(OffsetAttribute.class);
	private final PositionIncrementAttribute posIncrAtt = addAttribute(PositionIncrementAttribute.class);
	private final TypeAttribute typeAtt = addAttribute(TypeAttribute.class);

	/**
	 * Each input must be the stream fed by the matching tokenizer. It is either the tokenizer
	 * itself or a filter chain on top of it.
	 */
	protected LuceneMultiTokenizerStreamMergeFilter(Tokenizer tokenizerA, TokenStream inputA, Tokenizer tokenizerB,
			TokenStream inputB) {
		super();
		this.tokenizerA = tokenizerA;
		this.inputA = inputA;
		this.tokenizerB = tokenizerB;
		this.inputB = inputB;
	}

	@Override
	public final boolean incrementToken() throws IOException {
		posIncrAtt.setPositionIncrement(1);
		//we are actually a sub tokenizer, we give it new token types ourselves always typed as word
		typeAtt.setType("word");

		// Emit all tokens of the first stream, then continue with the second stream
		if (readingFirstStream) {
			boolean foundToken = inputA.incrementToken();
			inputA.copyTo(this);

			if (foundToken) {
				return true;
			} else {
				// Stream A is not read again until reset sets this flag back to true.
				readingFirstStream = false;
				firstOfSecondStream = true; // first token of second stream, set position offset
			}
		}
		// After the first stream is exhausted, start reading terms from the second stream
		if (!readingFirstStream) {
			boolean foundToken = inputB.incrementToken();
			inputB.copyTo(this);
			if (firstOfSecondStream) {
				// This is set after copyTo so the copy does not overwrite it. The first token of
				// the second stream lands 100 positions after the last token of the first, so
				// phrase and proximity queries do not match across the two token sets.
				posIncrAtt.setPositionIncrement(100); // Position offset, make the sub terms after the
				firstOfSecondStream = false;
			}
			// main terms to avoid phrase search getting original text

			if (foundToken) {
				return true;
			} else {
				return false;
			}
		}

		return false;
	}

	@Override
	public void reset() throws IOException {
		// This must run first: Tokenizer.reset is what makes the reader passed to setReader
		// available as this.input.
		super.reset();
		// Tokenizers have been given the same input, we just read all the available input as string and hand them to
		// the tokenizers, keeping track of which stream we are processing
		List<String> lines = IOUtils.readLines(this.input);
		String fullData = StringUtils.join(lines, '\n');
		final Reader readerA = new StringReader(fullData);
		final Reader readerB = new StringReader(fullData);

		// On each tokenizer, setReader must come before reset.
		tokenizerA.setReader(readerA);
		inputA.reset();
		tokenizerB.setReader(readerB);
		inputB.reset();

		// State variables
		readingFirstStream = true;
	}

	@Override
	public void end() throws IOException {
		// Ending and closing this tokenizer also ends and closes both inner streams.
		inputA.end();
		inputB.end();
		super.end();
	}

	@Override
	public void close() throws IOException {
		inputA.close();
		inputB.close();
		super.close();
	}

}
