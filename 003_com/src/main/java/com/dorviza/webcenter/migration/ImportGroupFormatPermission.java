package com.dorviza.webcenter.migration;

public class ImportGroupFormatPermission extends ImportObject {
}
