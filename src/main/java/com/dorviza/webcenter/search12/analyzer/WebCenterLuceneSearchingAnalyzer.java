package com.dorviza.webcenter.search12.analyzer;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.core.LowerCaseFilter;
import org.apache.lucene.analysis.standard.StandardTokenizer;

/**
 * Analyzer for use when searching with keywords or lucene strings, coming from query parser or escaped texts.
 * 
 * Uses {@link StandardTokenizer} followed by a {@link LowerCaseFilter}.
 */
public class WebCenterLuceneSearchingAnalyzer extends Analyzer {

	@Override
	protected TokenStreamComponents createComponents(final String fieldName) {
		final StandardTokenizer tokenizer = new StandardTokenizer();
		// This must stay in step with DEFAULT_MAX_TOKEN_LENGTH of the indexing analyzer. Query
		// text gets only standard tokens, never the whitespace ones.
		tokenizer.setMaxTokenLength(255);
		TokenStream tok = tokenizer;
		tok = new LowerCaseFilter(tok);
		return new TokenStreamComponents(tokenizer, tok);
	}

}
