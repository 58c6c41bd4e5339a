package com.dorviza.webcenter.migration;

public class ImportProjectStatus extends ImportObject {
}
