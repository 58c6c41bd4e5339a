package com.dorviza.webcenter.src.root;

/**
 * One separation film of a digital film upload: its file, its place among the films and the ink
 * it prints (ink book, ink name, ink type, display colour).
 */
public class DigitalFilm {

	private int fileOrder;
	private String path;
	private String fileName;
	private String inkBook;
	private String inkName;
	private String inkType;
	private int r;
	private int g;
	private int b;

	public int getFileOrder() {
		return fileOrder;
	}

	public void setFileOrder(int fileOrder) {
		this.fileOrder = fileOrder;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getInkBook() {
		return inkBook;
	}

	public void setInkBook(String inkBook) {
		this.inkBook = inkBook;
	}

	public String getInkName() {
		return inkName;
	}

	public void setInkName(String inkName) {
		this.inkName = inkName;
	}

	public String getInkType() {
		return inkType;
	}

	public void setInkType(String inkType) {
		this.inkType = inkType;
	}

	public int getR() {
		return r;
	}

	public void setR(int r) {
		this.r = r;
	}

	public int getG() {
		return g;
	}

	public void setG(int g) {
		this.g = g;
	}

	public int getB() {
		return b;
	}

	public void setB(int b) {
		this.b = b;
	}
}
