package com.dorviza.webcenter.cadxserver;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Hashtable;
import java.util.Vector;

public interface CadXInterface extends Remote {

	String[] getPerspectiveList( short iDesignId ) throws RemoteException;

	void generate2dView( String cutfile,  Hashtable rippingVals, short iDesignId, String pdfview ) throws RemoteException;
	
	void generate2dViewAsTiff( String pdfFile, Hashtable rippingVals, String tiff, long jobAttributes, long docAttributes ) throws RemoteException;

	void generateThumbnail( String cutfile, String png ) throws RemoteException;

	void generateMFGThumbnail( String cutfile, String png ) throws RemoteException;

	void generateDimensionedThumbnail( String cutFile, String pngName, int measUnit, int denominator ) throws RemoteException;

	public void generateOutput( String cadFile, String tempDir, String fileName ) throws RemoteException;
	
	Vector getArdROMDValues( String path,  Hashtable materialLUT, Hashtable materialGroupLUT, Hashtable substrateDataLUT, 
			Hashtable folderGroupLUT, Hashtable folderTypeLUT, Hashtable varDataLUT, Hashtable spotVals, Hashtable substrateVariableLUT,Vector csVector ) throws RemoteException;

	public void generateArd3dView( String esz, String ardLabels ) throws RemoteException;
	
	/**
	 * Convert a file to the COLLADA model format.
	 * 
	 * @param input input filename
	 * @param output output filename
	 * @throws RemoteException
	 */
	void generateArd3dViewCollada(String input, String output) throws RemoteException;
	
	/**
	 * Convert a file to the COLLADA model format, applying a graphic 
	 * overlay.
	 *  
	 * @param input input filename
	 * @param graphic graphic filename
	 * @param dx x-position of the graphic
	 * @param dy y-position of the graphic
	 * @param rotation rotation angle of the graphic
	 * @param output output filename
	 * @throws RemoteException
	 */
	void generateArd3dViewColladaGraphicsOverlay(String input, String graphic, double dx, double dy, int rotation, String output) throws RemoteException;

	Vector getMfgROMDValues( String path, Hashtable materialLUT, Hashtable materialGroupLUT, Hashtable substrateDataLUT, 
			Hashtable folderGroupLUT, Hashtable folderTypeLUT, Hashtable sqMmColumnNameLUT, Hashtable rowHeaderLUT,Vector csVector ) throws RemoteException;
	
	public void generateA3dView( String esz, String ardLabels ) throws RemoteException;
	
	/**
	 * Convert a file to the COLLADA model format.
	 * 
	 * @param input input filename
	 * @param output output filename
	 * @throws RemoteException
	 */
	void generateA3dViewCollada(String input, String output) throws RemoteException;

	public void generateA3dThumbnail( String esz, String png ) throws RemoteException;
	
	public void generateDimensionedA3dThumbnail( String cutFile, String pngName, int measUnit, int denominator ) throws RemoteException;
	
	void generateESVGView( String path, Hashtable rippingVals, String esvgFile ) throws RemoteException;
	
	void getBoardTable( String esz, String htmlFile ) throws RemoteException;
	
	void getStandardMenus( String cutfile, int designId, String format, boolean useMeasure, short compressionId, short pixWidth, String is_pblock ) throws RemoteException;
	
	void runStandard( String cutfile, int designId, String perspective, boolean useMeasure, Hashtable menuVals, String separator, String is_pblock, short compressionId, short pixWidth ) throws RemoteException;
	
	void runStandard( String cutfile, int designId, String perspective, boolean useMeasure, Hashtable menuVals, String separator, String is_pblock, short compressionId, short pixWidth, boolean useForThumbnails ) throws RemoteException;
	
	public long returnDesignType( String fileName ) throws RemoteException;

	/**
	 * Instructs the cadx server to stop.
	 * 
	 * @throws RemoteException
	 */
	public void killCadX() throws RemoteException;

	/**
	 * Turn the XML representation of a ROM file into ROMD XML.
	 * 
	 * @param xml the input XML file
	 * @return file containing the generated XML
	 * @throws RemoteException
	 */
	public String GetDocROMDXml( String xml ) throws RemoteException;

	public String GetOutputDefExt( String devId, short iDesignId ) throws RemoteException;

	public void inject( String injectableCoreCadX ) throws RemoteException;
}
