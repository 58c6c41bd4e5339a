/*
 * Indexes three items into an in-memory Lucene index: small, medium and large, with sizes 5, 10
 * and 20 and weights 0.5, 2.5 and 7.0. It then hands SearchQuery criteria to
 * SearchNumericCriteriaQueryGenerator and runs the queries it adds, all required together, against
 * that index. The tests check which items match and which criteria stay in the vector.
 */
package com.dorviza.webcenter.search12;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dorviza.webcenter.src.search.SearchQuery;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import org.apache.lucene.analysis.core.KeywordAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.DoublePoint;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.LongPoint;
import org.apache.lucene.document.StringField;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.RAMDirectory;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The numeric criteria of an index search become point range queries over the LongPoint and
 * DoublePoint fields the crawler writes: run against a small index of three items.
 */
class SearchNumericCriteriaQueryGeneratorTest {

	/**
	 * index() opens this anew for each test, over a directory holding the three items.
	 */
	private IndexSearcher searcher;

	@BeforeEach
	void index() throws Exception {
		Directory dir = new RAMDirectory();
		// The try block closes the writer before the reader opens, so the reader sees all three
		// documents.
		try (IndexWriter writer = new IndexWriter(dir, new IndexWriterConfig(new KeywordAnalyzer()))) {
			add(writer, "small", 5, 0.5);
			add(writer, "medium", 10, 2.5);
			add(writer, "large", 20, 7.0);
		}
		searcher = new IndexSearcher(DirectoryReader.open(dir));
	}

	private static void add(IndexWriter writer, String id, long size, double weight) throws Exception {
		Document doc = new Document();
		// Only the name is stored. The point fields are indexed for range queries but cannot be
		// read back, so hits are told apart by this name.
		doc.add(new StringField("db_indexDocName", id, Field.Store.YES));
		doc.add(new LongPoint("db_size", size));
		doc.add(new DoublePoint("db_weight", weight));
		writer.addDocument(doc);
	}

	private static SearchQuery numeric(String field, int type, int operator, String value) {
		SearchQuery query = new SearchQuery();
		query.setFieldName(field);
		query.setType(type);
		query.setOperator(operator);
		query.setValue(value);
		return query;
	}

	private Set<String> hits(List<Query> queries) throws Exception {
		BooleanQuery.Builder all = new BooleanQuery.Builder();
		// Each generated query becomes a MUST clause, so an item has to satisfy all of them. Ten
		// hits are more than the three items can give.
		queries.forEach(q -> all.add(q, BooleanClause.Occur.MUST));
		Set<String> ids = new HashSet<>();
		for (ScoreDoc hit : searcher.search(all.build(), 10).scoreDocs) {
			ids.add(searcher.doc(hit.doc).get("db_indexDocName"));
		}
		return ids;
	}

	@Test
	void fromAndToOfOneFieldFormOneInclusiveRangeWhateverTheirOrder() throws Exception {
		SearchQuery text = numeric("db_name", 1, 1, "x");
		// A text criterion sits between the two db_size bounds, which come with the larger value
		// first.
		Vector<SearchQuery> criteria = new Vector<>(List.of(numeric("db_size", 2, 3, "10"), text, numeric("db_size", 2, 2, "5")));
		List<Query> queries = new ArrayList<>();
		SearchNumericCriteriaQueryGenerator.createNumericRangeQueries(criteria, queries);
		// Both db_size bounds fold into one query and are removed from the vector in place, while
		// the text criterion stays.
		assertEquals(1, queries.size());
		assertEquals(List.of(text), criteria, "only the non-numeric criterion is left for the text step");
		// Sizes 5 and 10 lie within the range 5 to 10, so small and medium match. Large, at 20,
		// does not.
		assertEquals(Set.of("small", "medium"), hits(queries));
	}

	@Test
	void singleBoundsAndEqualsOnLongAndDoubleFields() throws Exception {
		List<Query> upTo = new ArrayList<>();
		SearchNumericCriteriaQueryGenerator.createNumericRangeQueries(new Vector<>(List.of(numeric("db_size", 2, 3, "10"))), upTo);
		assertEquals(Set.of("small", "medium"), hits(upTo));

		List<Query> from = new ArrayList<>();
		SearchNumericCriteriaQueryGenerator.createNumericRangeQueries(new Vector<>(List.of(numeric("db_weight", 3, 2, "2.5"))), from);
		// Medium, at exactly 2.5, is a hit, so the bound includes its own value.
		assertEquals(Set.of("medium", "large"), hits(from));

		List<Query> equals = new ArrayList<>();
		SearchNumericCriteriaQueryGenerator.createNumericRangeQueries(new Vector<>(List.of(numeric("db_size", 2, 1, "20"))), equals);
		assertEquals(Set.of("large"), hits(equals));
	}

	@Test
	void anOrGroupKeepsItsBoundsApartAndMatchesEither() throws Exception {
		SearchQuery or = new SearchQuery();
		or.setType(5);
		or.setOperator(4);
		// The OR group's two db_size bounds are 5 and 20. Kept as separate queries, they match up
		// to 5 or from 20. Merged into one range from 20 to 5, they would match nothing.
		or.setOperands(new Vector<>(List.of(numeric("db_size", 2, 3, "5"), numeric("db_size", 2, 2, "20"))));
		Vector<SearchQuery> criteria = new Vector<>(List.of(or));
		List<Query> queries = new ArrayList<>();
		SearchNumericCriteriaQueryGenerator.createNumericRangeQueries(criteria, queries);
		// The whole group leaves the criteria vector, just as the single numeric criteria do.
		assertEquals(0, criteria.size());
		assertEquals(Set.of("small", "large"), hits(queries));
	}
}
