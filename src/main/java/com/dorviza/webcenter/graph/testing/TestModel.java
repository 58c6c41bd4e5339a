package com.dorviza.webcenter.graph.testing;

/**
 * A test data model implementation. This helps to write standalone test cases.
 * 
 */
public class TestModel extends ATestDatamodel {

}
