package com.dorviza.webcenter.src.root.lists;

public class ColumnDefinition {
}
