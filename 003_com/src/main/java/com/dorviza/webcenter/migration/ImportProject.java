package com.dorviza.webcenter.migration;

public class ImportProject extends ImportObject {
}
