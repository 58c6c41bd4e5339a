package com.dorviza.util.csv;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiPredicate;

/**
 * The contents of a CSV file: optional headers, the data rows, and the delimiter and quote it was
 * written with. Rows are numbered from 1, the header row not counted.
 */
public class CSVModel {

    private String[] headers;
    private List<String[]> data = new ArrayList<>();
    private Character delimiter;
    private Character quote;

    public String[] getHeaders() {
        return headers;
    }

    public void setHeaders(String[] headers) {
        this.headers = headers;
    }

    public List<String[]> getData() {
        return data;
    }

    public void addData(String[] row) {
        data.add(row);
    }

    public Character getDelimiter() {
        return delimiter;
    }

    public void setDelimiter(Character delimiter) {
        this.delimiter = delimiter;
    }

    public Character getQuote() {
        return quote;
    }

    public void setQuote(Character quote) {
        this.quote = quote;
    }

    /**
     * A copy with the same headers and format that holds only the rows the filter accepts.
     */
    public CSVModel cloneModel(BiPredicate<Integer, String[]> rowFilter) {
        CSVModel copy = new CSVModel();
        copy.headers = headers;
        copy.delimiter = delimiter;
        copy.quote = quote;
        copy.data = filtered(rowFilter);
        return copy;
    }

    /**
     * Keeps only the rows the filter accepts.
     */
    public void filterModel(BiPredicate<Integer, String[]> rowFilter) {
        data = filtered(rowFilter);
    }

    private List<String[]> filtered(BiPredicate<Integer, String[]> rowFilter) {
        List<String[]> kept = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            if (rowFilter.test(i + 1, data.get(i))) {
                kept.add(data.get(i));
            }
        }
        return kept;
    }
}
