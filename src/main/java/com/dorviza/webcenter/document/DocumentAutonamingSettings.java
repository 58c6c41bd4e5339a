/*
 * Holds the five values that drive automatic document naming: an unresolved name, the original
 * document extension, a scope, a counter length and a doc-type-exclusive flag. They are set once
 * in the constructor and only read back through getters. The class is Serializable, so an instance
 * can be stored or sent as a whole.
 */
package com.dorviza.webcenter.document;

import java.io.Serializable;
import java.util.Objects;

public class DocumentAutonamingSettings implements Serializable {
	private static final long serialVersionUID = 1L;
	private String unresolvedName;
    private String origDocExtension;
    private int scope;
    private int counterLength;
    private boolean docTypeExclusiveAutonaming;

    public DocumentAutonamingSettings(String unresolvedName, String origDocExtension, int scope, int counterLength, boolean doctypeExclusiveAutonaming) {
        this.unresolvedName = unresolvedName;
        this.origDocExtension = origDocExtension;
        this.scope = scope;
        this.counterLength = counterLength;
        this.docTypeExclusiveAutonaming = doctypeExclusiveAutonaming;
    }
    
    @Override
    public boolean equals(Object obj) {
    	if (obj == null) {
    		return false;
    	}
    	
    	// The instanceof test also accepts subclasses, so a subclass instance holding the same
    	// five values compares equal.
    	if (obj instanceof DocumentAutonamingSettings) {
    		DocumentAutonamingSettings orig = (DocumentAutonamingSettings) obj;
    		return Objects.equals(orig.unresolvedName, this.unresolvedName)
    		    && Objects.equals(this.origDocExtension, orig.origDocExtension) 
    		    && this.scope == orig.scope
    		    && this.counterLength == orig.counterLength
    		    && this.docTypeExclusiveAutonaming == orig.docTypeExclusiveAutonaming;
    	}
    	
    	return false;
    }
    
    @Override
    public int hashCode() {
    	// Hashes only the name, extension and scope. This still agrees with equals, since equal
    	// objects share those three values, but settings that differ only in counter length or the
    	// exclusive flag get the same hash.
    	return Objects.hash(this.unresolvedName, this.origDocExtension, this.scope);
    }
    
    public String getUnresolvedName() {
        return this.unresolvedName;
    }

    public String getOrigDocExtension() {
        return this.origDocExtension;
    }

    public int getScope() {
        return this.scope;
    }

    public int getCounterLength() {
        return counterLength;
    }
    
    public boolean isDocTypeExclusiveAutonaming() {
        return docTypeExclusiveAutonaming;
    }
}
