package com.dorviza.webcenter.migration;

public class ImportRSet extends ImportObject {
}
