package com.dorviza.webcenter.cadxserver;

import java.io.Serializable;

/**
 * The value of one user field of a design, as text and as a number; it travels to the
 * application inside the ROMD values.
 */
public class CadXUFRepresentation implements Serializable {

	private static final long serialVersionUID = 1L;

	private String textVal;
	private double numVal;

	public void setVal(String val) {
		this.textVal = val;
	}

	public void setVal(double val) {
		this.numVal = val;
	}

	public String getTextVal() {
		return textVal;
	}

	public double getNumVal() {
		return numVal;
	}

}
