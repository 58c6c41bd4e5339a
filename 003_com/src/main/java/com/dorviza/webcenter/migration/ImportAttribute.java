package com.dorviza.webcenter.migration;

public class ImportAttribute extends ImportObject {
}
