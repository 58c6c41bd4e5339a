package com.aspose.pdf;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the commercial PDF library's page (see Document): its number, size, stamps and drawings. */
public class Page {

    private final int number;
    private final PageInfo pageInfo = new PageInfo();
    private final List<Stamp> stamps = new ArrayList<>();
    private final List<Object> paragraphs = new ArrayList<>();

    Page(int number) {
        this.number = number;
    }

    public int getNumber() {
        return number;
    }

    public PageInfo getPageInfo() {
        return pageInfo;
    }

    public List<Object> getParagraphs() {
        return paragraphs;
    }

    public void addStamp(Stamp stamp) {
        stamps.add(stamp);
    }
}
