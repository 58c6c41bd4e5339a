package com.dorviza.util.csv;

import com.dorviza.util.CollectionUtils;
import com.dorviza.util.range.Range;
import com.dorviza.util.range.RangeParser;
import com.univocity.parsers.csv.CsvFormat;
import com.univocity.parsers.csv.CsvParser;
import com.univocity.parsers.csv.CsvParserSettings;
import com.univocity.parsers.csv.CsvWriter;
import com.univocity.parsers.csv.CsvWriterSettings;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiPredicate;
import java.util.function.Consumer;

/**
 * Static helpers that read CSV into a CSVModel and write one back out. The univocity parser and
 * writer do the CSV work.
 */
public class CSVUtil {

	private CSVUtil() {
		// Hide constructor
	}

	/**
	 * Tries to autodetect the delimiter of the CSV stream using ; , TAB and SPACE
	 * as a delimiters
	 *
	 * @return The configured settings
	 */
	public static CsvParserSettings autodetectSettings() {
		// Every parseModel overload that takes no explicit settings detects among these four
		// delimiters.
		return autodetectSettings(';', ',', '\t', ' ');
	}

	/**
	 * Tries to autodetect the delimiter of the stream using the provided
	 * delimiter list
	 *
	 * @param allowedDelimiters The list of delimiters
	 * @return The configured settings
	 */
	public static CsvParserSettings autodetectSettings(char... allowedDelimiters) {
		CsvParserSettings settings = new CsvParserSettings();
		settings.detectFormatAutomatically(allowedDelimiters);
		return settings;
	}

	/**
	 * Reads the contents of the CSV stream read from the <code>Reader</code>
	 * and calls the provided <code>Consumer</code> to do the actual processing
	 *
	 * @param settings    The <code>CSVParserSettings</code> to use to parse the CSV
	 * @param inputReader The <code>Reader</code> of the CSV stream
	 * @param lines       Used to do the actual processing
	 */
	public static void streamCsv(CsvParserSettings settings, Reader inputReader, Consumer<String[]> lines) {
		// Rows are passed to the consumer one at a time as they are parsed, so the whole input is
		// never held in memory.
		CsvParser parser = new CsvParser(settings);
		parser.beginParsing(inputReader);
		String[] nextLine;
		while ((nextLine = parser.parseNext()) != null) {
			lines.accept(nextLine);
		}
	}

	public static CSVModel parseModel(String input, CSVModelOptions options) {
		return parseModel(new StringReader(input), options);
	}

	/**
	 * Creates a <code>CSVModel</code> from a CSV stream read from the <code>Reader</code>
	 *
	 * @param inputReader The <code>Reader</code> of the CSV stream
	 * @param options     The options to be taken into account
	 * @return The created CSVModel
	 */
	public static CSVModel parseModel(Reader inputReader, CSVModelOptions options) {
		return parseModel(autodetectSettings(), inputReader, options);
	}

	/**
	 * Creates a <code>CSVModel</code> from a CSV stream read from the <code>InputStream</code>
	 *
	 * @param inputStream The <code>InputStream</code> of the CSV stream
	 * @param options     The options to be taken into account
	 * @return The created CSVModel
	 */
	public static CSVModel parseModel(InputStream inputStream, CSVModelOptions options) {
		return parseModel(autodetectSettings(), inputStream, options);
	}

	/**
	 * Writes a <code>CSVModel</code> to a <code>OutputStream</code> taking into account the
	 * specific format of the model
	 *
	 * @param model The CSVModel to write
	 * @param out   The <code>OutputStream</code> to write to
	 */
	public static void writeModel(CSVModel model, OutputStream out) {
		// A null delimiter or quote on the model keeps the CsvFormat default. A model parsed with
		// autodetection carries its detected values, so it is written back in the format it was
		// read in.
		CsvFormat format = new CsvFormat();
		if (model.getDelimiter() != null) {
			format.setDelimiter(model.getDelimiter());
		}
		if (model.getQuote() != null) {
			format.setQuote(model.getQuote());
		}
		CsvWriterSettings settings = new CsvWriterSettings();
		settings.setFormat(format);
		// Output is always UTF-8, whatever charset the input had.
		CsvWriter writer = new CsvWriter(out, StandardCharsets.UTF_8, settings);
		// A header line is written only when the model has headers. A model parsed with header
		// parsing off gets none.
		if (model.getHeaders() != null) {
			writer.writeHeaders(model.getHeaders());
		}
		for (String[] row : model.getData()) {
			writer.writeRow(row);
		}
		writer.flush();
		writer.close();
	}

	private static void parseModel(CsvParser parser, CSVModel model, CSVModelOptions options) {
		int lineCount = 0;
		List<Integer> filteredHeaderIndices = null;
		String[] nextLine;
		while ((nextLine = parser.parseNext()) != null) {
			// lineCount is incremented on every row before the header check. So only the very
			// first parsed row can become the header, and only when header parsing is on.
			// Otherwise every row, the first included, is data.
			if (lineCount++ == 0 && options.isParseHeaders()) {
				filteredHeaderIndices = parseHeaders(nextLine, model, options);
			} else {
				parseRow(nextLine, model, filteredHeaderIndices);
			}
		}
		// Read after the loop, so the model records the delimiter and quote that detection settled
		// on. writeModel reuses them.
		CsvFormat format = parser.getDetectedFormat();
		if (format != null) {
			model.setDelimiter(format.getDelimiter());
			model.setQuote(format.getQuote());
		}
	}

	/**
	 * Creates a <code>CSVModel</code> from a CSV stream read from the <code>InputStream</code>
	 *
	 * @param settings    The <code>CsvParserSettings</code> to use to parse the CSV
	 * @param inputStream The <code>InputStream</code> of the CSV stream
	 * @param options     The options to be taken into account
	 * @return The created CSVModel
	 */
	public static CSVModel parseModel(CsvParserSettings settings, InputStream inputStream, CSVModelOptions options) {
		CSVModel model = new CSVModel();
		CsvParser parser = new CsvParser(settings);
		parser.beginParsing(inputStream);
		parseModel(parser, model, options);
		return model;
	}

	/**
	 * Creates a <code>CSVModel</code> from a CSV stream read from the <code>Reader</code>
	 *
	 * @param settings    The <code>CsvParserSettings</code> to use to parse the CSV
	 * @param inputReader The <code>Reader</code> of the CSV stream
	 * @param options     The options to be taken into account
	 * @return The created CSVModel
	 */
	public static CSVModel parseModel(CsvParserSettings settings, Reader inputReader, CSVModelOptions options) {
		CSVModel model = new CSVModel();
		CsvParser parser = new CsvParser(settings);
		parser.beginParsing(inputReader);
		parseModel(parser, model, options);
		return model;
	}

	/**
	 * Creates an <code>InputStream</code> for the provided <code>CSVModel</code>
	 *
	 * @param model The <code>CSVModel</code> for which to create the stream
	 * @return An <code>InputStream</code> with the CSVModel as it content
	 */
	public static ByteArrayInputStream createInputStream(CSVModel model) {
		final byte[] data;
		// The IOException comes only from close on the ByteArrayOutputStream. The whole model is
		// buffered in memory before the stream is returned.
		try (var out = new ByteArrayOutputStream()) {
			writeModel(model, out);
			data = out.toByteArray();
		} catch (IOException ex) {
			throw new RuntimeException("Failed to write the csv model", ex);
		}
		return new ByteArrayInputStream(data);
	}

	/**
	 * Adds a parsed CSV row to the <code>CSVModel</code>
	 *
	 * @param line                  The row to add
	 * @param model                 The model to add to
	 * @param filteredHeaderIndices The indices of the headers if a filter on headers was specified
	 */
	private static void parseRow(String[] line, CSVModel model, List<Integer> filteredHeaderIndices) {
		// Null indices mean no header filter, and the row is stored as parsed. With a filter, each
		// output cell comes from the matching source column, and columns past the end of a short
		// row become null. Example: indices [0, 2] and row ["x", "y"] give ["x", null].
		if (filteredHeaderIndices != null) {
			String[] filteredLine = new String[filteredHeaderIndices.size()];

			int idx = 0;
			for (Integer headerIdx : filteredHeaderIndices) {
				filteredLine[idx++] = line.length <= headerIdx ? null : line[headerIdx];
			}
			model.addData(filteredLine);
		} else {
			model.addData(line);
		}
	}

	/**
	 * Adds the parsed CSV headers to the model
	 *
	 * @param line    The headers to add
	 * @param model   The model to add to
	 * @param options The filters to be taken into account
	 * @return The located indices of the headers to accommodate action on the data
	 */
	private static List<Integer> parseHeaders(String[] line, CSVModel model, CSVModelOptions options) {
		List<Integer> filteredHeaderIndices = null;
		// An empty limit keeps every header. Otherwise headers are kept in file order, not limit
		// order. A header that appears twice in the file is kept twice, and limit names missing
		// from the file are ignored. Example: file headers a,b,c with limit {c, a} give headers
		// [a, c] and indices [0, 2].
		if (!options.getLimitHeaders().isEmpty()) {
			List<String> filteredHeaders = new ArrayList<>();
			filteredHeaderIndices = new ArrayList<>();
			for (int i = 0; i < line.length; i++) {
				String header = line[i];
				if (options.getLimitHeaders().contains(header)) {
					filteredHeaderIndices.add(i);
					filteredHeaders.add(header);
				}
			}
			model.setHeaders(filteredHeaders.toArray(new String[0]));
		} else {
			model.setHeaders(line);
		}
		return filteredHeaderIndices;
	}

	/**
	 * Creates a copy of the source <code>CSVModel</code> filtered by the provided ranges
	 *
	 * @param sourceModel  The model on which to apply the filter
	 * @param selectedRows The ranges to apply
	 * @return The filtered CSVModel
	 */
	public static CSVModel filter(CSVModel sourceModel, String selectedRows) {
		// Row numbering is whatever cloneModel passes to the predicate.
		return sourceModel.cloneModel(rangeFilter(RangeParser.parseRanges(selectedRows)));
	}

	public static BiPredicate<Integer, String[]> rangeFilter(List<Range> ranges) {
		// When checkForValue rejects the range list, every row passes. Otherwise a row passes if
		// any range contains its row number. The row data itself is never looked at.
		return (rowNumber, data) -> !CollectionUtils.checkForValue(ranges)
				|| ranges.stream().anyMatch(range -> range.contains(rowNumber));
	}

}
