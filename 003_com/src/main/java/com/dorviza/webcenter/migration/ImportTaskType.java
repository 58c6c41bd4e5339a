package com.dorviza.webcenter.migration;

public class ImportTaskType extends ImportObject {
}
