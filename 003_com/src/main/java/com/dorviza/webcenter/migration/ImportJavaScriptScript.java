package com.dorviza.webcenter.migration;

public class ImportJavaScriptScript extends ImportObject {
}
