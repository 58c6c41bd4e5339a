/*
 * Parses one fixed local XML file with a SAX parser and sends every parse event to an
 * XhtmlHandler; any failure while setting up or parsing is caught and its stack trace printed.
 */
package com.dorviza.webcenter.pcm.rck.test;

import com.dorviza.webcenter.pcm.rck.parser.XhtmlHandler;

import java.io.File;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class Test {
    

    public static void main(String[] args) {
            try {
    			File inputFile = new File("C:/users/sampleuser/Desktop/test.xml");
    			SAXParserFactory factory = SAXParserFactory.newInstance();
    			// do not resolve external entities
    			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
    			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    			// Both entity features are set before this call, so the parser created here is
    			// built with those settings.
    			SAXParser saxParser = factory.newSAXParser();
    			XhtmlHandler handler = new XhtmlHandler();
    			saxParser.parse(inputFile, handler);
    	    } catch (Exception e) {
    	    	e.printStackTrace();
    	    }
	}


}
