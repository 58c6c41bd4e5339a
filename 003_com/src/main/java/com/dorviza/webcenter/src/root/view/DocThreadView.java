package com.dorviza.webcenter.src.root.view;


public class DocThreadView implements java.io.Serializable {

    private static final long serialVersionUID = 1L;



}
