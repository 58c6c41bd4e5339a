/*
 * Runs a standalone RMI server that gives local clients access to a native CAD-X engine through
 * one shared CadXJNIImpl instance. main loads conf/cadxserver.properties and binds the server in a
 * registry that listens on loopback only. It then calls the web server's injection servlet and
 * initializes the native instances with the password that inject stored. Each CAD-X operation
 * locks the shared _cadx object and arms an execution timer that ends the process if the call
 * outlives its timeout. It usually opens a design with retries, turns nonzero native return codes
 * into exceptions, and in finally closes any design it opened and disarms the timer. Failures
 * reach the client as RemoteException, and an optional daemon thread ends the process at midnight
 * after a configured number of days.
 */
package com.dorviza.webcenter.cadxserver;

import com.dorviza.util.ConnectionUtil;
import com.dorviza.webcenter.log.LogMgr;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMIClientSocketFactory;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.UUID;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Main CAD-X Server implementation
 * 
 */
public class CadXServer extends UnicastRemoteObject implements CadXInterface {
	
	private static final Logger log = LogMgr.getLogger(CadXServer.class);

	/**
	 * Directory, relative to the working directory, that loadProperties reads the property file
	 * from.
	 */
	public static final String CONF = "conf";
	/**
	 * File name looked up inside CONF by main. The getters below read connectionurl, rmiPort,
	 * rmiObjectName, restartInNDays and executionTimerTimeout from it.
	 */
	private String PROPERTYFILE = "cadxserver.properties";

	// CAD-X specific tags
	private static final String INJECTION_SERVLET = "Injection.loc";
	/**
	 * Query string for the injection request; injectMe joins connectionurl, a slash,
	 * INJECTION_SERVLET, a question mark and this value.
	 */
	private static final String INJECTION_SERVLET_PARAM = "user=cadx";
	
	// The registry and this server accept connections from this machine only
	private static final RMIServerSocketFactory LOOPBACK = port -> new ServerSocket(port, 0, InetAddress.getLoopbackAddress());

	/**
	 * User name passed, together with the injected password, to each of the three Init*Instance
	 * calls in initCadX.
	 */
	private static final String CADXUSER = "CADX";
	/**
	 * Holds the password delivered through inject. It starts null, and compareAndSet lets only the
	 * first delivery store a value. initCadX reads it, so inject must have been called before
	 * initCadX or null is passed to the native init calls.
	 */
	private AtomicReference<String> CADXPASSWORD = new AtomicReference<String>();

	// Our instance and its properties
	private static CadXServer server = null;
	/**
	 * Set by loadProperties; until then every property getter throws NullPointerException, so
	 * loadProperties must run first.
	 */
	private Properties _properties = null;
	
	/**
	 * Native engine shared by all remote calls and also used as their lock. It is created in
	 * initCadX; before that, synchronized(_cadx) throws NullPointerException, so remote calls
	 * arriving earlier fail.
	 */
	private CadXJNIImpl	_cadx = null;
	/**
	 * Timer thread of the call that currently holds the _cadx lock. Every shown start and
	 * interrupt happens inside that lock, so one field serves all methods.
	 */
	private Thread _executionTimer = null;
	/**
	 * Seconds, read again from the properties on every startExecutionTimer call; a value of 0 or
	 * less means no timer thread is started.
	 */
	private int _executionTimerTimeout = 0;
	
	/**
	 * Passed to CadXSTDOpenStandard so the standard is located by its file name.
	 */
	private short SEARCH_BY_FILENAME = 0;
	private short SEARCH_BY_KEY = 1;
	private short SEARCH_BY_FILENAME_IN_TABLE = 2;
	private short ALL_MENUS = 1;
	private short ALL_VISIBLE_MENUS = 2;
	/**
	 * Menu selection and plot option that getStandardMenus passes to CadXSTDGetIQMenuXML.
	 */
	private short MINIMAL_MENUS = 3;
	private short GET_DOC_PLOTS = 1;
	/**
	 * Table kinds requested by getBoardTable: the flat listing first, then the hierarchy.
	 */
	private short TABLE_BOARD = 0;
	private short TABLE_BOARD_HIER = 1;
		
	/**
	 * Constructor.
	 */
	public CadXServer() throws RemoteException { }
	/**
	 * Exports on the given port; with port 0, RMI picks a free port.
	 */
	public CadXServer(int port) throws RemoteException {
		super(port);
	}
	/**
	 * main uses this form with port 0, default client sockets and LOOPBACK, so the exported object
	 * accepts connections only from the local machine.
	 */
	public CadXServer(int port, RMIClientSocketFactory csf, RMIServerSocketFactory ssf) throws RemoteException { 
		super(port, csf, ssf);
	}
	
	
	/**
	 * MAIN->Load the properties, start RMI, inject this instance into the CAD-X web server and
	 * initialize CAD-X.
	 * @param args
	 */
	public static void main(String[] args) {
		// The steps run in a fixed order. Properties supply the RMI name and port, the registry
		// binding makes the server reachable, and injection runs before initCadX, which reads the
		// stored password. Any exception prints its message and exits with status 1, so no
		// half-initialized server stays registered.
		try {
			// Create instance and load properties
			server = new CadXServer(0, null, LOOPBACK);
			server.loadProperties(server.PROPERTYFILE);
			System.out.println("Loaded properties...");
			
			// Init our RMI Registry
			server.initRMIRegistry(server.getRMIObjectName(), server.getRMIPort());
			System.out.println("Initialized RMI...");
			
			// Inject to the CAD-X web server
			server.injectMe();
			System.out.println("CAD-X succesfully injected with new password...");

			// Init 
			server.initCadX();
			System.out.println("Initialized CAD-X...");
			

			// A restartInNDays of 0 or less disables the scheduled restart. An absent or
			// non-numeric value makes Integer.valueOf throw, and the catch below turns that into
			// exit status 1.
			if ( server.getRestartValue() > 0 ) {
				// Start a daemon thread which will end this process after the configured number of days
				server.startMemoryThread(server.getRestartValue());
				System.out.println("Started restart thread...");
			}
			
		} 
		catch ( Exception e ) {
			System.out.println("main(): " + e.getMessage());
			e.printStackTrace();
			System.exit(1);
		}
	}
	
	/**
	 * Return the CAD-X outputs list.
	 */
	public String[] getPerspectiveList(short shownInType)
	throws RemoteException {
		// No design is opened for this query; the result is whatever list the native call returns.
		String[] outputs = null;
		// Holding _cadx serializes every native call on the single shared engine. The timer is
		// armed inside the lock, so time spent waiting for the lock does not count toward the
		// timeout.
		synchronized (_cadx)  {
			startExecutionTimer();
			try { 
				outputs = _cadx.GetOutputsTypeList(shownInType);
			} catch ( Exception e ) {
				log.log(Level.SEVERE, "Failed", e);
				// The client receives only the message in a RemoteException; the full stack trace
				// stays in the server log.
				throw new RemoteException(e.getMessage());
			} finally {
				// Disarming in finally stops a completed or failed call from being killed later by
				// its own timer.
				interruptExecutionTimer();
			}
		}
		return outputs;
	}
	
	/**
	 * GetOutputDefExt
	 */
	public java.lang.String GetOutputDefExt(String perspectiveName,
		short sampleType)
		throws RemoteException  
	{
		String ext;
		// Same lock-and-timer pattern as getPerspectiveList; the extension is whatever the native
		// call returns for this perspective and sample type.
		synchronized (_cadx)  {
			startExecutionTimer();
			try {
				ext = _cadx.GetOutputDefExt(perspectiveName, sampleType);
			} catch ( Exception e ) {
				log.log(Level.SEVERE, "Failed", e);
				throw new RemoteException(e.getMessage());
			} finally {
				interruptExecutionTimer();
			}
		}
		return ext;
	}
	
	/**
	 * Generate a 2D view of the designName.
	 */
	public void generate2dView(String designName, Hashtable overlays, short side, String viewName)
	throws RemoteException {
		fileWait(designName);
		synchronized ( _cadx ) {
			startExecutionTimer();
			
			// Set only after openDesign succeeds, so finally never calls CloseDesign for a design
			// that failed to open.
			boolean lOpen = false;
			
			try {
				openDesign(designName);
				lOpen = true;
				
				// Try to set the correct side
				if ( side == 1 || side == 2 )
					_cadx.SetPrintSide(side);
				
				// Follow overlay configuration
				if ( null != overlays && overlays.size() > 0 ) {
					
					// Overlay settings replace rather than add. The first call, which its error
					// text describes as disabling all classes, runs before each key/value pair is
					// applied. A null or empty table skips this block and leaves the overlay state
					// as it is after opening.
					if ( 0 != _cadx.SetOverlayClass(0, (short)0) ) {
						throw new Exception("Unable to disable all overlay classes for " + designName + ": " + _cadx.ReturnErrorString());
					}
					Enumeration keys = overlays.keys();
					while (keys.hasMoreElements()) {
						// Keys and values must be Short. Any other type throws ClassCastException,
						// which the generic catch turns into a RemoteException.
						Short overlayClass = (Short)keys.nextElement();
						Short value = (Short)overlays.get(overlayClass);
						
						if ( 0 != _cadx.SetOverlayClass(overlayClass.shortValue(), value.shortValue()) ) {
							throw new Exception("Unable to enable overlay class for " + designName + ": " + _cadx.ReturnErrorString());
						}
					} 
				}
				
				// Write out the print out
				if ( 0 != _cadx.SaveAsBitmap((short)2, viewName, (short)500, (short)500) )
					throw new RemoteException("Unable to generate the bitmap for " + designName + ": " + _cadx.ReturnErrorString());
			}
			catch ( UnsatisfiedLinkError e ) {
				// UnsatisfiedLinkError is an Error, not an Exception, so it needs its own catch.
				// Without it, an absent native method would escape as an unchecked error instead
				// of a RemoteException.
				throw new RemoteException("Unable to find CAD-X native methods");
			}
			catch ( Exception e ) {
				log.log(Level.SEVERE, "Failed", e );
				throw new RemoteException(e.getMessage());					
			}
			finally {
				// CloseDesign runs before the timer is disarmed, so a hanging close still counts
				// against the timeout.
				if ( lOpen )
					_cadx.CloseDesign();
				interruptExecutionTimer();
			}
		}
	}
	
	
	/**
	 * Generate a ESVG view of the sourceFilename.
	 */
	public void generateESVGView(String sourceFilename, Hashtable overlays, String ouputFilename)
	throws RemoteException {
		fileWait(sourceFilename);
		synchronized ( _cadx ) {
			startExecutionTimer();

			// Same open, overlay, save and close sequence as generate2dView, but without side
			// selection. Errors are reported with e.toString(), so the exception class name also
			// reaches the client.
			boolean isOpen = false;
			
			try {
				openDesign(sourceFilename);
				isOpen = true;
				
				// Follow overlay configuration
				if ( null != overlays && overlays.size() > 0 ) {
					
					if ( 0 != _cadx.SetOverlayClass(0, (short)0) ) {
						throw new Exception("Unable to disable all overlay classes for " + sourceFilename + ": " + _cadx.ReturnErrorString());
					}
					Enumeration keys = overlays.keys();
					while (keys.hasMoreElements()) {
						Short overlayClass = (Short)keys.nextElement();
						Short value = (Short)overlays.get(overlayClass);
						
						if ( 0 != _cadx.SetOverlayClass(overlayClass.shortValue(), value.shortValue()) ) {
							throw new Exception("Unable to enable overlay class for " + sourceFilename + ": " + _cadx.ReturnErrorString());
						}
					} 
				}

				if ( 0 != _cadx.SaveAsESVG(ouputFilename) ) {
					throw new Exception("Unable to generate ESVG data for " + sourceFilename + ": " + _cadx.ReturnErrorString());
				}
			}
			catch ( UnsatisfiedLinkError e ) {
				// The message includes the error itself, which names the native method that could
				// not be linked.
				throw new RemoteException("Native method not found: " + e);
			}
			catch ( Exception e ) {
				log.log(Level.SEVERE, "Failed", e );
				throw new RemoteException(e.toString());					
			}
			finally {
				if ( isOpen )
					_cadx.CloseDesign();
				interruptExecutionTimer();
			}
		}
	}

	/**
	 * Same as above, but now a tiff will be generated as the thumbnail
	 */
	public void generate2dViewAsTiff(String designName, Hashtable overlays, String viewName, long width, long height)
	throws RemoteException {
		fileWait(designName);
		synchronized ( _cadx ) {
			startExecutionTimer();

			boolean lOpen = false;
			
			// width and height arrive as long but are cast to short for SaveAsBitmap. Values up to
			// 32767 pass unchanged; for example, 40000 becomes -25536.
			try {
				openDesign(designName);
				lOpen = true;
				
				// Follow overlay configuration
				if ( null != overlays && overlays.size() > 0 ) {
					
					if ( 0 != _cadx.SetOverlayClass(0, (short)0) ) {
						throw new Exception("Unable to disable all overlay classes for " + designName + ": " + _cadx.ReturnErrorString());
					}
					Enumeration keys = overlays.keys();
					while (keys.hasMoreElements()) {
						Short overlayClass = (Short)keys.nextElement();
						Short value = (Short)overlays.get(overlayClass);
						
						if ( 0 != _cadx.SetOverlayClass(overlayClass.shortValue(), value.shortValue()) ) {
							throw new Exception("Unable to enable overlay class for " + designName + ": " + _cadx.ReturnErrorString());
						}
					} 
				}

				// Write out thumget as TIFF
				if ( 0 != _cadx.SaveAsBitmap((short)3, viewName, (short)width, (short)height) )
					throw new RemoteException("Unable to generate the bitmap for " + designName + ": " + _cadx.ReturnErrorString());
			}
			catch ( UnsatisfiedLinkError e ) {
				throw new RemoteException("Unable to find CAD-X native methods");
			}
			catch ( Exception e ) {
				log.log(Level.SEVERE, "Failed", e );
				throw new RemoteException(e.getMessage());					
			}
			finally {
				if ( lOpen )
					_cadx.CloseDesign();
				interruptExecutionTimer();
			}
		}
	}

	
	/**
	 * Generate a thumbnail of the designName. The thumbnail will be generated as a jpeg with a default size.
	 */
	public void generateThumbnail(String designName, String thumbnailName)
	throws RemoteException {
		fileWait(designName);
		synchronized ( _cadx ) {
			startExecutionTimer();

			boolean lOpen = false;
			
			try {
				openDesign(designName);
				lOpen = true;
				
				// According to its error text, this call switches on all overlay classes before
				// the default JPEG is rendered. The views above instead follow the caller's table.
				if ( 0 != _cadx.SetOverlayClass(-1, (short)1) ) {
					throw new Exception("Unable to enable all overlay classes for " + designName + ": " + _cadx.ReturnErrorString());
				}
				
				if ( 0 != _cadx.GenerateDefaultJPEGThumbnail(thumbnailName) ) {
					throw new Exception("Unable to generate the thumbnail for " + designName + ": " + _cadx.ReturnErrorString());
				}
			}
			catch ( UnsatisfiedLinkError e ) {
				throw new RemoteException("Unable to find CAD-X native methods");
			}
			catch ( Exception e ) {
				log.log(Level.SEVERE, "Failed", e );
				throw new RemoteException(e.getMessage());					
			}
			finally {
				if ( lOpen )
					_cadx.CloseDesign();
				interruptExecutionTimer();
			}
		}
	}
	
	/**
	 * Generate a MFG thumbnail
	 */
	public void generateMFGThumbnail(String mfgName, String thumbnailName)
		throws RemoteException 
	{
		fileWait(mfgName);
		synchronized ( _cadx ) {
			startExecutionTimer();
			
			boolean lOpen = false;
			try {
				openDesign(mfgName);
				lOpen = true;
				// Unlike the other thumbnails, the overlay classes are left as they are after
				// opening, and the size is fixed at 100 by 100.
				if ( 0 != _cadx.SaveAsThumbnail((short)1, thumbnailName, (short)100, (short)100) )
					throw new Exception("Unable to generate the thumbnail for " + mfgName + ": " + _cadx.ReturnErrorString());
			}
			catch ( UnsatisfiedLinkError e ) {
				throw new RemoteException("Unable to find CAD-X native methods");
			}
			catch ( Exception e ) {
				log.log(Level.SEVERE, "Failed", e );
				throw new RemoteException(e.getMessage());					
			}
			finally {
				if ( lOpen )
					_cadx.CloseDesign();
				interruptExecutionTimer();
			}
		}
	}
	
	/**
	 * @see CadXInterface#generateDimensionedThumbnail(java.lang.String, java.lang.String, int, int)
	 */
	public void generateDimensionedThumbnail(String designName, String thumbnailName, int width, int height)
	throws RemoteException {
		fileWait(designName);
		synchronized ( _cadx ) {
			startExecutionTimer();

			boolean lOpen = false;
			
			try {
				openDesign(designName);
				lOpen = true;
				
				// Same as generateThumbnail, except that the caller supplies the JPEG width and
				// height as int.
				if ( 0 != _cadx.SetOverlayClass(-1, (short)1) ) {
					throw new Exception("Unable to enable all overlay classes for " + designName + ": " + _cadx.ReturnErrorString());
				}
				
				if ( 0 != _cadx.GenerateDefaultDimensionedJPEGThumbnail(thumbnailName, width, height) ) {
					throw new Exception("Unable to generate the thumbnail for " + designName + ": " + _cadx.ReturnErrorString());
				}
			}
			catch ( UnsatisfiedLinkError e ) {
				throw new RemoteException("Unable to find CAD-X native methods");
			}
			catch ( Exception e ) {
				log.log(Level.SEVERE, "Failed", e );
				throw new RemoteException(e.getMessage());					
			}
			finally {
				if ( lOpen )
					_cadx.CloseDesign();
				interruptExecutionTimer();
			}
		}
	}

	/**
	 * Call CAD-X output on the given design using the given perspective and store the main output under the filename.
	 */
	public void generateOutput(String designName, String outputName, String perspName) throws RemoteException {
		fileWait(designName);
		synchronized ( _cadx ) {
			startExecutionTimer();

			// Same open, close and timer handling as the view generators; no overlay state is
			// changed before OutputDesign runs.
			boolean lOpen = false;
			
			try {
				openDesign(designName);
				lOpen = true;
				if ( 0 != _cadx.OutputDesign(outputName,(short)1,perspName) ) {
					throw new Exception("Unable to run output " + outputName + "for design " + designName + ": " + _cadx.ReturnErrorString());
				}
			}
			catch ( UnsatisfiedLinkError e ) {
				throw new RemoteException("Unable to find CAD-X native methods");
			}
			catch ( Exception e ) {
				log.log(Level.SEVERE, "Failed", e );
				throw new RemoteException(e.getMessage());					
			}
			finally {
				if ( lOpen )
					_cadx.CloseDesign();
				interruptExecutionTimer();
			}
		}		
	}
	
	/**
	 * Design Manufacturing data is asked
	 */
	public Vector getArdROMDValues(String designName,
		Hashtable textVars,Hashtable numVars,
		Hashtable textExprs,Hashtable numExprs,
		Hashtable textCodes,Hashtable numCodes, 
		Hashtable UFs, Hashtable characteristics,
		Vector printItems)
	throws RemoteException {
		
		fileWait(designName);
		synchronized ( _cadx ) {
			startExecutionTimer();
			// Each table arrives keyed by the names to look up, and its values are replaced in
			// place. The tables then go back inside the returned Vector. That is how results reach
			// an RMI client, because RMI passes these arguments as serialized copies.
			boolean lOpen = false;
			try {
				openDesign(designName);
				lOpen = true;
				
				// Unit code of the open design; it becomes element 0 of the result.
				short fileUnitType = _cadx.GetUnit();
				
				// put on a key that is already present only replaces its value, so the key
				// enumeration stays valid while the table is updated. A null text result is stored
				// as an empty string.
				if ( null != textVars && textVars.size() > 0 ) {
					java.util.Enumeration e = textVars.keys();
					while (e.hasMoreElements()) {
						String textVar = (String)e.nextElement();
						String textVal = _cadx.ReturnTextVariable(textVar);
						if ( null == textVal ) textVal = "";
						textVars.put(textVar,textVal);
					}
				}
				
				if ( null != numVars && numVars.size() > 0 ) {
					java.util.Enumeration e = numVars.keys();
					while (e.hasMoreElements()) {
						String numVar = (String)e.nextElement();
						double numVal = _cadx.ReturnNumericVariable(numVar);
						// A result of -2 is stored as 0; any other value, including other
						// negatives, is kept as returned.
						if ( numVal == -2 )
							numVal = 0;
						numVars.put(numVar, new Double(numVal));
					}
				}
				
				if ( null != textExprs && textExprs.size() > 0 ) {
					java.util.Enumeration e = textExprs.keys();
					while (e.hasMoreElements()) {
						String textExpr = (String)e.nextElement();
						String textVal = _cadx.EvalTextExpression(textExpr);
						if ( null == textVal ) textVal = "";
						textExprs.put(textExpr,textVal);
					}
				}
				
				// Numeric expression results are stored unchanged, with no mapping of -2.
				if ( null != numExprs && numExprs.size() > 0 ) {
					java.util.Enumeration e = numExprs.keys();
					while (e.hasMoreElements()) {
						String numExpr = (String)e.nextElement();
						double numVal = _cadx.EvalNumericExpression(numExpr);
						numExprs.put(numExpr, new Double(numVal));
					}
				}
				 
				if ( null != textCodes && textCodes.size() > 0 ) {
					java.util.Enumeration e = textCodes.keys();
					while (e.hasMoreElements()) {
						String textCode = (String)e.nextElement();
						String textVal = _cadx.ReturnTextCode4Param(textCode);
						if ( null == textVal ) textVal = "";
						textCodes.put(textCode,textVal);
					}
				}

				if ( null != numCodes && numCodes.size() > 0 ) {
					java.util.Enumeration e = numCodes.keys();
					while (e.hasMoreElements()) {
						String numCode= (String)e.nextElement();
						double numVal = _cadx.ReturnNumericCode4Param(numCode);
						if ( numVal == -2 )
							numVal = 0;
						numCodes.put(numCode, new Double(numVal));
					}
				}
				
				
				
				// User Fields
				if ( null != UFs ) {
					// User fields are rebuilt from scratch rather than looked up by key.
					// DBREC.USRFD.NUM gives the count n, and fields 1 to n are read through names
					// such as DBREC.USRFD.U1.KEYID and DBREC.USRFD.U1.VAL$.
					UFs.clear();
					int count = (int)_cadx.ReturnNumericVariable("DBREC.USRFD.NUM");
					for ( int i = 1; i <= count; i++ ) {
						StringBuffer buf = new StringBuffer();
						buf.append("DBREC.USRFD.U").append(i).append(".KEYID");
						int id = (int)_cadx.ReturnNumericVariable(buf.toString());
						
						buf.setLength(0);
						buf.append("DBREC.USRFD.U").append(i).append(".VAL$");
						// Each entry receives both the text value and its NUM(...) evaluation
						// through two setVal overloads. Entries are keyed by the field's integer
						// KEYID, so duplicate ids keep the last field read.
						CadXUFRepresentation val = new CadXUFRepresentation();
						val.setVal(_cadx.ReturnTextVariable(buf.toString()));
						val.setVal(_cadx.EvalNumericExpression("NUM(" + buf.toString() + ")"));
						UFs.put(new Integer(id), val);
					}
				}

				// Characteristics
				if ( null != characteristics ) {
					// Characteristics map each style code to its name; a code that appears twice
					// keeps the later name.
					characteristics.clear();
					int count = (int)_cadx.ReturnNumericVariable("DBREC.STYLS.NUM");
					for ( int i = 1; i <= count; i++ ) {						
						StringBuffer buf = new StringBuffer();
						buf.append("DBREC.STYLS.S").append(i).append(".NAME$");
						String name = _cadx.ReturnTextVariable(buf.toString());
						
						buf.setLength(0);
						buf.append("DBREC.STYLS.S").append(i).append(".CODE$");
						String code = _cadx.ReturnTextVariable(buf.toString());
						
						characteristics.put(code, name);
					}
				}
				
				// Get the printitems
				if ( null != printItems ) {
					// Print items are flattened into alternating name and id entries: item i goes
					// to indexes 2(i-1) and 2(i-1)+1. For 3 items the Vector holds 6 entries, with
					// names at 0, 2 and 4 and ids at 1, 3 and 5.
					printItems.clear();
					
					// The count comes from the code lookup #NITEMS, while each item's fields come
					// from the TYPES.I<i> variables.
					int	printItemCnt = (int)_cadx.ReturnNumericCode4Param("#NITEMS");
					for ( int i = 1; i <= printItemCnt; i++) {
						
						StringBuffer buf = new StringBuffer();
						buf.append("TYPES.I").append(i).append(".NAME$");
						String piName = _cadx.ReturnTextVariable(buf.toString());
						
						buf.setLength(0);
						buf.append("TYPES.I").append(i).append(".ID");
						
						int piID = (int)_cadx.ReturnNumericVariable(buf.toString());
						
						int pos = (i-1)*2;
						printItems.add(pos,piName);
						printItems.add(pos + 1,new Integer(piID));
					}
				}
				
				// The result order is fixed and callers index into it. 0 is the unit, 1 to 6 are
				// the variable, expression and code tables, 7 the user fields, 8 the
				// characteristics and 9 the print items. A null argument stays null at its
				// position.
				Vector v = new Vector();
				v.add(new Short(fileUnitType));
				v.add(textVars);
				v.add(numVars);
				v.add(textExprs);
				v.add(numExprs);
				v.add(textCodes);
				v.add(numCodes);
				v.add(UFs);
				v.add(characteristics);
				v.add(printItems);
				
				return v;
			}
			catch ( UnsatisfiedLinkError e ) {
				throw new RemoteException("Unable to find CAD-X native methods");
			}
			catch ( Exception e ) {
				log.log(Level.SEVERE, "Failed", e );
				throw new RemoteException(e.getMessage());					
			}
			finally {
				if ( lOpen )
					_cadx.CloseDesign();
				interruptExecutionTimer();
			}
		}
	}
	
	/**
	 * Generate a 3d VRML Object
	 */
	public void generateArd3dView(String designName, String viewName)
		throws RemoteException 
	{
		fileWait(designName);
		
		synchronized ( _cadx ) {
			startExecutionTimer();
			
			boolean lOpen = false;
			
			try {
				openDesign(designName);
				lOpen = true;
				
				// According to its error text, this call turns overlay classes on before the VRML
				// export.
				if ( 0 != _cadx.SetOverlayClass(0, (short)1) ) {
					throw new Exception("Unable to enable all overlay classes for " + designName + ": " + _cadx.ReturnErrorString());
				}
			
				if ( 0 != _cadx.SaveAs3DVRML(viewName) ) {
					// Only the file-name part of designName goes into the error message.
					File f = new File(designName);
					throw new Exception("Unable to generate the VRML for " + f.getName() + ": " + _cadx.ReturnErrorString());
				}
			}
			catch ( UnsatisfiedLinkError e ) {
				throw new RemoteException("Unable to find CAD-X native methods");
			}
			catch ( Exception e ) {
				log.log(Level.SEVERE, "Failed", e );
				throw new RemoteException(e.getMessage());					
			}
			finally {
				if ( lOpen )
					_cadx.CloseDesign();
				interruptExecutionTimer();
			}
		}
	}
	
	/**
	 * Manufacturing data is asked
	 */
	public Vector getMfgROMDValues(String designName,
		Hashtable textVars,Hashtable numVars,
		Hashtable textExprs,Hashtable numExprs,
		Hashtable textCodes,Hashtable numCodes, 
		Hashtable UFs,Vector printItems)
		throws RemoteException 
	{
		fileWait(designName);
		
		synchronized ( _cadx ) {
			startExecutionTimer();
			
			boolean lOpen = false;
			
			try {
				openDesign(designName);
				lOpen = true;
				
				short unit = _cadx.GetUnit();
				
				if ( null != textVars && textVars.size() > 0 ) {
					java.util.Enumeration e = textVars.keys();
					while (e.hasMoreElements()) {
						String textVar = (String)e.nextElement();
						String textVal = _cadx.ReturnTextVariable(textVar);
						if ( null == textVal ) textVal = "";
						textVars.put(textVar,textVal);
					}
				}
				
				if ( null != numVars && numVars.size() > 0 ) {
					java.util.Enumeration e = numVars.keys();
					while (e.hasMoreElements()) {
						String numVar = (String)e.nextElement();
						double numVal = _cadx.ReturnNumericVariable(numVar);
						if ( numVal == -2 )
							numVal = 0;
						numVars.put(numVar, new Double(numVal));
					}
				}
				
				if ( null != textExprs && textExprs.size() > 0 ) {
					java.util.Enumeration e = textExprs.keys();
					while (e.hasMoreElements()) {
						String textExpr = (String)e.nextElement();
						String textVal = _cadx.EvalTextExpression(textExpr);
						if ( null == textVal ) textVal = "";
						textExprs.put(textExpr,textVal);
					}
				}
				
				if ( null != numExprs && numExprs.size() > 0 ) {
					java.util.Enumeration e = numExprs.keys();
					while (e.hasMoreElements()) {
						String numExpr = (String)e.nextElement();
						double numVal = _cadx.EvalNumericExpression(numExpr);
						numExprs.put(numExpr, new Double(numVal));
					}
				}
				 
				if ( null != textCodes && textCodes.size() > 0 ) {
					java.util.Enumeration e = textCodes.keys();
					while (e.hasMoreElements()) {
						String textCode = (String)e.nextElement();
						String textVal = _cadx.ReturnTextCode4Param(textCode);
						if ( null == textVal ) textVal = "";
						textCodes.put(textCode,textVal);
					}
				}

				if ( null != numCodes && numCodes.size() > 0 ) {
					java.util.Enumeration e = numCodes.keys();
					while (e.hasMoreElements()) {
						String numCode= (String)e.nextElement();
						double numVal = _cadx.ReturnNumericCode4Param(numCode);
						if ( numVal == -2 )
							numVal = 0;
						numCodes.put(numCode, new Double(numVal));
					}
				}
				
				// Maps each embedded design's upper-cased NAME$ to its ONAME$ path, so print items
				// can find a path by name regardless of case. The count comes from LAY.N1UPS, and
				// a count of zero or less leaves the table empty.
				Hashtable pathTable = new Hashtable(); 
				// get all the embedded files of the design and store the path in hashtable
				int embeddedDesNumber = (int)_cadx.ReturnNumericVariable("LAY.N1UPS");
				if (embeddedDesNumber > 0){
					for ( int i = 1; i <= embeddedDesNumber; i++ ) {
						StringBuffer varPathBuff = new StringBuffer();
						varPathBuff.append("LAY.FIL").append(i).append(".ONAME$");
						String pathName = _cadx.ReturnTextVariable(varPathBuff.toString());
						
						StringBuffer varNameBuff = new StringBuffer();
						varNameBuff.append("LAY.FIL").append(i).append(".NAME$");
						String name = _cadx.ReturnTextVariable(varNameBuff.toString()).toUpperCase();						
						pathTable.put(name,pathName);
					}
				}
				// Getting the Manufacturing info from the CADX`s print item(s).
				// The MFG item has 4 values: Filename, Printitem, Number Of Piece, Filepath.
				if ( null != printItems ) { // check for non-null printitems object is passed to the server..				
					// clear the printitems                    		
					printItems.clear();
					// get the total number of printitems
					int	printItemCnt = (int)_cadx.ReturnNumericCode4Param("#NITEMS");
					for ( int i = 1; i <= printItemCnt; i++) {
						// SetCodeForPrintitem points the # code lookups below at item i. A nonzero
						// return skips that item without failing the call.
						int errCode = _cadx.SetCodeForPrintitem(i, false);
						if ( 0 == errCode ){
							// check if the number up > 0 
							int	numberUp = (int)_cadx.ReturnNumericCode4Param("#NUPP");
							// Only items with a positive #NUPP are recorded, each as four entries:
							// design name, print item name, count and path. The Vector length
							// therefore stays a multiple of 4; if items 1 and 3 qualify, item 3
							// starts at index 4.
							if ( numberUp > 0 ){
								// skipped print items leave no gap, so append at the end
								int pos = printItems.size();
								String desName = _cadx.ReturnTextCode4Param("#W$");
						    	String printItemName = _cadx.ReturnTextCode4Param("#ITEM$");						    	
						    	// A design name with no embedded-file entry gets an empty path.
						    	String pathName = (String)pathTable.get(desName.toUpperCase());
						    	if(pathName == null){
						    		pathName = "";
						    	}
						    	printItems.add(pos,desName); // add file name
						    	printItems.add(pos + 1,printItemName); // add printitem name
								printItems.add(pos + 2,new Integer(numberUp)); // add number up
								printItems.add(pos + 3,pathName); // add file path. This vector should contain the multiple of 4 elements
							}					    					    		    	
						}										
					}
					// Switches the code lookups back after the last print item was selected. It
					// runs only when printItems is non-null, the only case in which items were
					// selected.
					_cadx.SetCodeForManufacturing(); // restore state
				}
				
				// User Fields
				if ( null != UFs ) {					
					UFs.clear();
					int count = (int)_cadx.ReturnNumericVariable("DBREC.USRFD.NUM");
					for ( int i = 1; i <= count; i++ ) {
						StringBuffer buf = new StringBuffer();
						buf.append("DBREC.USRFD.U").append(i).append(".KEYID");
						int id = (int)_cadx.ReturnNumericVariable(buf.toString());
						
						buf.setLength(0);
						buf.append("DBREC.USRFD.U").append(i).append(".VAL$");
						CadXUFRepresentation val = new CadXUFRepresentation();
						val.setVal(_cadx.ReturnTextVariable(buf.toString()));
						val.setVal(_cadx.EvalNumericExpression("NUM(" + buf.toString() + ")"));
						UFs.put(new Integer(id), val);
					}
				}
				
				// Same layout as getArdROMDValues without the characteristics table: 0 is the
				// unit, 1 to 6 the lookup tables, 7 the user fields and 8 the print items.
				Vector v = new Vector();
				v.add(new Short(unit));
				v.add(textVars);
				v.add(numVars);
				v.add(textExprs);
				v.add(numExprs);
				v.add(textCodes);
				v.add(numCodes);
				v.add(UFs);
				v.add(printItems);
				
				return v;
			}
			catch ( UnsatisfiedLinkError e ) {
				throw new RemoteException("Unable to find CAD-X native methods");
			}
			catch ( Exception e ) {
				log.log(Level.SEVERE, "Failed", e );
				throw new RemoteException(e.getMessage());					
			}
			finally {
				if ( lOpen )
					_cadx.CloseDesign();
				interruptExecutionTimer();
			}
		}
	}
	
	/**
	 * Generate a 3d VRML Object
	 */
	public void generateA3dView(String designName, String viewName)
		throws RemoteException 
	{
		fileWait(designName);
		
		synchronized ( _cadx ) {
			startExecutionTimer();
		
			try {
				// The A3D call takes the file name directly, so no openDesign or CloseDesign is
				// involved; the engine lock and the timer still apply.
				if ( 0 != _cadx.A3DGenerate3DVRML(designName, viewName) ) {
					throw new Exception("Unable to generate VRML for " + designName + ": " + _cadx.ReturnErrorString());
				}
			}
			catch ( UnsatisfiedLinkError e ) {
				throw new RemoteException("Unable to find CAD-X native methods");
			}
			catch ( Exception e ) {
				log.log(Level.SEVERE, "Failed", e );
				throw new RemoteException(e.getMessage());					
			}
			finally {
				interruptExecutionTimer();
			}
		}
	}

	/**
	 * Generate a 3d Thumbnail
	 */
	public void generateA3dThumbnail(String designName, String viewName)
		throws RemoteException 
	{
		fileWait(designName);
		
		synchronized ( _cadx ) {
			startExecutionTimer();
		
			try {
				if ( 0 != _cadx.A3DGenerateDefaultJPEGThumbnail(designName, viewName) ) {
					throw new Exception("Unable to generate thumbnail for " + designName + ": " + _cadx.ReturnErrorString());
				}
			}
			catch ( UnsatisfiedLinkError e ) {
				throw new RemoteException("Unable to find CAD-X native methods");
			}
			catch ( Exception e ) {
				log.log(Level.SEVERE, "Failed", e );
				throw new RemoteException(e.getMessage());					
			}
			finally {
				interruptExecutionTimer();
			}
		}
	}
	
	/**
	 * Variant of generateA3dThumbnail with a caller-chosen JPEG width and height; locking and
	 * error handling are the same.
	 */
	public void generateDimensionedA3dThumbnail(String designName, String viewName, int width, int height)
	throws RemoteException {
		fileWait(designName);
		
		synchronized ( _cadx ) {
			startExecutionTimer();
		
			try {
				if ( 0 != _cadx.A3DGenerateDefaultDimensionedJPEGThumbnail(designName, viewName, width, height) ) {
					throw new Exception("Unable to generate thumbnail for " + designName + ": " + _cadx.ReturnErrorString());
				}
			}
			catch ( UnsatisfiedLinkError e ) {
				throw new RemoteException("Unable to find CAD-X native methods");
			}
			catch ( Exception e ) {
				log.log(Level.SEVERE, "Failed", e );
				throw new RemoteException(e.getMessage());					
			}
			finally {
				interruptExecutionTimer();
			}
		}
	}

	/**
	 * Get the board table xml
	 */
	public void getBoardTable(String xmlBoardFileName, String xmlTreeFileName)
	throws RemoteException {
		// Writes two XML files without opening a design. The hierarchical file is written only if
		// the flat one succeeded.
		synchronized ( _cadx ) {
			startExecutionTimer();
			
			try {
				// Get the Board table listing
				if ( 0 != _cadx.GetBoardTableXml(TABLE_BOARD, xmlBoardFileName) ) {
					throw new Exception("Unable to get board table: " + _cadx.ReturnErrorString());
				}
				
				// Get the Board table (hierarchical)
				if ( 0 != _cadx.GetBoardTableXml(TABLE_BOARD_HIER, xmlTreeFileName) ) {
					throw new Exception("Unable to get board table hierarchy: " + _cadx.ReturnErrorString());
				}
			}
			catch ( UnsatisfiedLinkError e ) {
				throw new RemoteException("Unable to find CAD-X native methods");
			}
			catch ( Exception e ) {
				log.log(Level.SEVERE, "Failed", e );
				throw new RemoteException(e.getMessage());					
			}
			finally {
				interruptExecutionTimer();
			}
			
		}
	}

	/**
	 * Builds the parameter set name from two choices. unitsM 0 with isCorrugated true gives
	 * "Corrugated - Inch - Single design parameters". Any nonzero unitsM gives Metric, so 1 with
	 * false gives "Folding Carton - Metric - Single design parameters".
	 */
	private String getParameterSetName(int unitsM, boolean isCorrugated)
	{
    	String parameterSetName = null;		
	
    	if (isCorrugated) {
			parameterSetName = "Corrugated - ";
		} else {
			parameterSetName = "Folding Carton - ";
		}
		
		if (unitsM == 0) {
			parameterSetName += "Inch - ";
		} else {
			parameterSetName += "Metric - ";
		}
		
		parameterSetName += "Single design parameters";
		
		return parameterSetName;
	}
	
	/**
	 * Returns a random UUID name in the directory of path, followed by the extension if one is
	 * given. "/data/out/a.jpg" with ".ard" becomes "/data/out/<uuid>.ard". Only File.separatorChar
	 * counts as a separator; a path without one yields the separator followed by the UUID.
	 */
	private String getTempNameFromFilePath(String path, String extension )
	{
		int slashpos = path.lastIndexOf(File.separatorChar);
		String retval = "";
		
		if ( slashpos != -1 ) {
			retval = path.substring(0,slashpos);
		}
		
		retval = retval + File.separator + UUID.randomUUID().toString();
		
		if ( extension != null )
			retval = retval + extension;
		
		return retval;
	}
	
	public void getStandardMenus(String standardFileName, int unitsM, String boardID, boolean isCorrugated, short width, short height, String zipFileName)
	throws RemoteException {
    	fileWait(standardFileName);
    	
    	// Opens the standard and has the engine write the menu XML and pictures into a new
    	// UUID-named directory beside the zip. Every file in that directory is then packed into
    	// zipFileName, and the directory is removed.
    	synchronized ( _cadx ) {
			startExecutionTimer();
			try {
				// Open the standard
				String parameterSetName = getParameterSetName(unitsM, isCorrugated);

				// The standard is found by file name and opened with the units, the board and the
				// parameter set name built above.
				if ( 0 != _cadx.CadXSTDOpenStandard(standardFileName, SEARCH_BY_FILENAME, (short)unitsM, boardID, parameterSetName) ) {
					throw new Exception("Unable to get open standard " + standardFileName + ": " + _cadx.CadXSTDGetError());
				}
				
				// A UUID name gives each call its own directory, so files left over from an
				// earlier run cannot end up in this zip.
				String dirname = getTempNameFromFilePath(zipFileName, null);
				File tmpDir = new File(dirname);
				if ( ! tmpDir.exists() ) {
					if ( ! tmpDir.mkdirs() ) {
						throw new Exception("Could not create the temporary directory " + tmpDir.getAbsolutePath());
					}
				}
				
				// Strip the .zip and add a .xml to get the xml file name
				int slashpos = zipFileName.lastIndexOf(File.separatorChar); 
				// The XML name is the zip's base name with .xml: "/tmp/out/menus.zip" gives
				// "menus.xml" inside the temporary directory. A name without a dot simply gets
				// .xml appended.
				int dotpos = zipFileName.lastIndexOf('.');
				String xmlFileName = null;
				if ( dotpos != -1 ) {
					xmlFileName = zipFileName.substring(slashpos+1, dotpos);
				}
				else {
					xmlFileName = zipFileName.substring(slashpos+1);
				}
				xmlFileName = xmlFileName + ".xml";
				xmlFileName = tmpDir.getAbsolutePath() + File.separator + xmlFileName;
				
				// Get all menus and pictures  for the parameters
				if ( 0 != _cadx.CadXSTDGetIQMenuXML(xmlFileName, MINIMAL_MENUS, GET_DOC_PLOTS, width, height) ) {
					throw new Exception("Unable to get menus for standard " + standardFileName + ": " + _cadx.CadXSTDGetError());
				}
				
				/**
				 * Compress all the stuff into the required zip file
				 */
				FileOutputStream	zipfos = null;
				ZipOutputStream		zipzos = null;
				FileInputStream		fis = null;
				
				try {
					File zipFile = new File(zipFileName);
					// createNewFile returns false if the file already exists. The FileOutputStream
					// below truncates it, so an existing zip is overwritten.
					zipFile.createNewFile();
					zipfos = new FileOutputStream(zipFile);
					zipzos = new ZipOutputStream(zipfos);
					
					// Process each file and stream it into the zip.
					File[] entries = tmpDir.listFiles();
					// Entries are stored flat under their file names. Each file is deleted right
					// after it is added, so the cleanup in finally only finds files left behind by
					// a failure.
					int sz = entries.length;
					for ( int j = 0; j < sz; j++ ) {
						fis = new FileInputStream(entries[j]);
						ZipEntry zipEntry = new ZipEntry(entries[j].getName());
						zipzos.putNextEntry(zipEntry);
		
						// Transfer bytes from the file to the zip file
						final int INPUT_BUFFERSIZE = 16 * 8192;
						byte[] buffer = new byte[INPUT_BUFFERSIZE];
						int bytesRead;
						while ((bytesRead = fis.read(buffer)) != -1) {
							zipzos.write(buffer, 0, bytesRead);
						}
		
						// Complete the entry
						zipzos.closeEntry();
						fis.close();
						// Clearing fis marks it as closed, so finally does not close it a second
						// time.
						fis = null;
						
						// Now remove the temp file
						entries[j].delete();
					}
				}
				finally {
					// finish writes the zip's central directory. Streams close in this order: the
					// zip stream, the file stream, then any input stream left open by a failure.
					if ( null != zipzos ) {
			        	zipzos.finish();
			            zipzos.close();
					}
			        
			        if ( null != zipfos )
			        	zipfos.close();
			        
	                if ( null != fis )
	                    fis.close();
	                    
	                // Delete any files left
	                File[] entries = tmpDir.listFiles();
	                int sz = entries.length;
	                
	                for ( int j = 0; j < sz; j++ )
	                	entries[j].delete();
	                    
	                // Remove the tmp directory
	                tmpDir.delete();
				}
			}
			catch ( UnsatisfiedLinkError e ) {
				throw new RemoteException("Unable to find CAD-X native methods");
			}
			catch ( Exception e ) {
				log.log(Level.SEVERE, "Failed", e );
				throw new RemoteException(e.getMessage());					
			}
			finally {
				interruptExecutionTimer();
			}
		}
	}
	
	
	/**
	 * Overload that keeps the parametric data in the saved design.
	 */
	public void runStandard(String standardFileName, int unitsM, String boardID, boolean isCorrugated, Hashtable standardVars, String retDesignFileName, String retJPEGFileName, short width, short height)
	throws RemoteException {
		runStandard(standardFileName, unitsM, boardID, isCorrugated, standardVars, retDesignFileName, retJPEGFileName, width, height, false);
	}
	
	public void runStandard(String standardFileName, int unitsM, String boardID, boolean isCorrugated, Hashtable standardVars, String retDesignFileName, String retJPEGFileName, short width, short height, boolean stripParametrics)
	throws RemoteException {
    	fileWait(standardFileName);
    	
    	synchronized ( _cadx ) {
			startExecutionTimer();
			
			// lOpen tracks a design that CloseDesign must close, and tempFileUsed marks saveName
			// as a temporary file to delete. saveName is the design the JPEG is rendered from.
			boolean lOpen = false;
			boolean tempFileUsed = false;
			String saveName = null;
			
			try {
				// Open the standard
				String parameterSetName = getParameterSetName(unitsM, isCorrugated);

				if ( 0 != _cadx.CadXSTDOpenStandard(standardFileName, SEARCH_BY_FILENAME, (short)unitsM, boardID, parameterSetName) ) {
					throw new Exception("Unable to get open standard " + standardFileName + ": " + _cadx.CadXSTDGetError());
				}
				
				// Runs the opened standard with the caller's variable table; this step must follow
				// CadXSTDOpenStandard.
				if ( 0 != _cadx.CadXSTDRunStandardWithVars(standardVars) ) {
					throw new Exception("Cannot run standard " + standardFileName + ": " + _cadx.CadXSTDGetError());
				}

				// Save the resulting design if requested
				if ( retDesignFileName != null ) {
					saveName = retDesignFileName;
					
					if ( 0 != _cadx.CadXSTDSave(saveName) ) {
						throw new Exception("Cannot save standard " + standardFileName + " to file " + saveName + " : " + _cadx.CadXSTDGetError());
					}
						
					// Stripping works on the saved design: it is reopened through the ordinary
					// design calls, rebuild is disabled, and it is saved back over the same file.
					// The design stays open so the JPEG step below can reuse it.
					if ( stripParametrics ) {
						// Strip the parametric data
						openDesign(saveName);
						lOpen = true;

						if ( 0 != _cadx.DisableRebuild(true) ) {
							throw new RemoteException("Unable to strip parametrics from " + saveName + ": " + _cadx.ReturnErrorString());
						}

						if ( 0 != _cadx.SaveDesign("", (short)1, saveName) ) {
							throw new Exception("Unable to save design " + saveName + " to strip parametricx: " + _cadx.ReturnErrorString());
						}
					}
				}

				// If no design file was requested, the result is saved as a temporary .ard beside
				// the JPEG; retJPEGFileName "/out/p.jpg" gives "/out/<uuid>.ard".
				if ( retJPEGFileName != null ) {
					if ( saveName == null ) {
						saveName = getTempNameFromFilePath(retJPEGFileName, ".ard");
						
						if ( 0 != _cadx.CadXSTDSave(saveName) ) {
							throw new Exception("Cannot save standard " + standardFileName + " to file " + saveName + " : " + _cadx.CadXSTDGetError());
						}
						
						// Set only after the save succeeds, so finally deletes the temporary file
						// only when it was written.
						tempFileUsed = true;
					}
					
					// If we don't have a cadx design loaded, load it

					if ( !lOpen ) {
						openDesign(saveName);
						lOpen = true;
					}
					
					if ( 0 != _cadx.GenerateDefaultDimensionedJPEGThumbnail(retJPEGFileName, width, height) ) {
						throw new RemoteException("Unable to generate the bitmap for " + retJPEGFileName + ": " + _cadx.ReturnErrorString());
					}
				}
			}
			catch ( CadXRunStandardException e ) {
				log.log(Level.SEVERE, "Failed", e );
				// Caught before the general handler, so the client message adds the standard name
				// and the engine's CadXSTDGetError text.
				throw new RemoteException("Cannot run standard " + standardFileName + ": " + e.getMessage() + ": " +  _cadx.CadXSTDGetError());	
			}
			catch ( UnsatisfiedLinkError e ) {
				throw new RemoteException("Unable to find CAD-X native methods");
			}
			catch ( Exception e ) {
				log.log(Level.SEVERE, "Failed", e );
				throw new RemoteException(e.getMessage());					
			}
			finally {
				if ( lOpen )
					_cadx.CloseDesign();
				
				// The temporary design is deleted after CloseDesign, once the engine no longer has
				// it open.
				if ( tempFileUsed ) {
					File saveTmp = new File(saveName);
					saveTmp.delete();
				}
				
				interruptExecutionTimer();
			}
		}
	}
	
	/**
	 * Implements remote call.
	 * @return long
	 */
	public long returnDesignType(String designName) throws RemoteException {
		long desType = 0;

		fileWait(designName);	
		
		synchronized ( _cadx ) {
			startExecutionTimer();
			
			boolean lOpen = false;
			
			try {
				// Open the file
				openDesign(designName);
				lOpen = true;
				// The name is passed even though the design is already open; opening it first is
				// what the finally block later closes.
				desType = _cadx.ReturnDesignType(designName);
			}
			catch ( UnsatisfiedLinkError e ) {
				throw new RemoteException("Unable to find CAD-X native methods");
			}
			catch ( Exception e ) {
				log.log(Level.SEVERE, "Failed", e );
				throw new RemoteException(e.getMessage());					
			}
			finally {
				if ( lOpen )
					_cadx.CloseDesign();
				interruptExecutionTimer();
			}
		}
		
		return desType;
	}

	// ----------------------------------------------------------------------------------
	// Helper functions
	// ----------------------------------------------------------------------------------
	
	/**
	 * Load properties... duh!
	 */
	protected void loadProperties(String propFile) throws Exception {

		// A new Properties object replaces any earlier one before loading. The file is read from
		// CONF relative to the working directory, and try-with-resources closes the stream.
		try { 
			_properties = new Properties();
			try ( FileInputStream in = new FileInputStream(new File(CONF, propFile)) ) {
				_properties.load(in);
			}
		}
		catch ( IOException e ) {
			// An IOException, including an absent file, and any other failure are both rethrown as
			// plain Exception, with messages that tell the two cases apart.
			log.log(Level.SEVERE, "Failed", e );
			throw new Exception("Unable to find properties file: " + e.getMessage());
		}
		catch ( Exception e ) {
			log.log(Level.SEVERE, "Failed", e );
			throw new Exception("Error reading properties files: " + e.getMessage());
		}
	}

	/**
	 * Set up RMI.
	 * @param name
	 * @param port
	 * @throws Exception
	 */
	protected void initRMIRegistry(String name, int port) throws Exception
	{
		// The registry is created in this process on the configured port and, like the server
		// object, listens only on loopback. rebind replaces any object already bound under the
		// same name.
		try {
			// Create our security manager; runtimes from Java 24 on refuse to install one
			try {
				// If the runtime refuses a security manager, startup continues without one and
				// only logs the reason.
				System.setSecurityManager(new CadXServerSecurityManager(port));
			} catch ( UnsupportedOperationException e ) {
				log.info("No security manager on this runtime: " + e.getMessage());
			}
			
			// Create a registry and register the CAD-X server
			Registry reg = null;
			reg = LocateRegistry.createRegistry(port, null, LOOPBACK);
			reg.rebind(name, this);
			
			// Since the rebind succeded... all is well in RMI land
			
		} catch ( Exception e ) {
			log.log(Level.SEVERE, "Failed", e );
			throw new Exception("Unable to initialize RMI: " + e.getMessage());
		}
	}
	
	/**
	 * Inject this instance into the CAD-X web server by calling its injection servlet.
	 * @throws Exception
	 */
	protected void injectMe() throws Exception
	{
		// Get the application server details
		String connectionURL = _properties.getProperty("connectionurl");
		
		HttpURLConnection conn = null;

		try {	
			// A null connectionurl produces a URL starting with "null/", which has no protocol and
			// fails as MalformedURLException.
			URL url = new URL(connectionURL + "/" + INJECTION_SERVLET + "?" + INJECTION_SERVLET_PARAM); 			
			conn = (HttpURLConnection)url.openConnection();
			ConnectionUtil.setURLConnectionTimeouts(conn);
			conn.setRequestMethod("GET");
			conn.connect();
			InputStream in = conn.getInputStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF8"));
			// Only the first response line is checked. End of stream raises an IOException, and a
			// line containing <error> is a failed injection; anything else counts as success.
			String response = reader.readLine();
			if ( response == null )
				 throw new IOException("Unexpected end of stream reached.");
			
			if ( response.contains("<error>") ) {
				throw new Exception("Failed to inject new password into CADX. Message: " + response);
			}
		}
		finally {
			// disconnect runs whether the request succeeded or not.
			if ( conn != null ) {
				conn.disconnect();
			}
		}
	}
	
	@Override
	public void inject(String password) throws RemoteException {
		// Only the first password is kept, because compareAndSet succeeds only while the value is
		// still null. Any later call, whatever password it carries, ends the process through
		// killCadX.
		if ( !CADXPASSWORD.compareAndSet(null,password) ) {
			// Restart server
			killCadX();
		}
	}
	
	/**
	 * Initialize CAD-X
	 * @throws Exception 
	 */
	protected void initCadX() throws Exception
	{
		_cadx = new CadXJNIImpl();
		
		if ( null == _cadx ) 
			throw new Exception("Unable to create CadX class");

		// The same URL used for injection is passed to each native init, together with CADX and
		// the stored password.
		String url = _properties.getProperty("connectionurl");
		
		long resp = 0;
		
		System.out.println("InitCadXInstance...");

		// The three instances are created in order, and each nonzero result aborts startup with
		// its code. The interactive mode is set last, only after all three succeeded.
		resp = _cadx.InitCadXInstance(url,CADXUSER,CADXPASSWORD.get());
		if ( 0 != resp )
			throw new Exception("Unable to instantiate CAD-X COM instance ("+resp+")");

		System.out.println("InitDefaultsInstance...");
		
		resp = _cadx.InitDefaultsInstance(url,CADXUSER,CADXPASSWORD.get());
		if ( 0 != resp )
			throw new Exception("Unable to instantiate CAD-X defaults COM instance ("+resp+")");

		System.out.println("InitCadXStandardInstance...");

		resp =_cadx.InitCadXStandardInstance(url,CADXUSER,CADXPASSWORD.get());
		if ( 0 != resp )
			throw new Exception("Unable to instantiate CadXStandard COM instance ("+resp+")");

		System.out.println("SetInteractiveMode...");
				
		_cadx.SetInteractiveMode((short)2);
	}
	
	/**
	 * Start the execution timer
	 */
	protected void startExecutionTimer() {
		// Reads executionTimerTimeout on every call, so an absent or non-numeric value throws
		// NumberFormatException at each CAD-X call.
		_executionTimerTimeout = getExecutionTimerTimeout();
		if ( _executionTimerTimeout > 0 ) {
			// If the timer thread is not interrupted within the timeout, it calls System.exit(1).
			_executionTimer = new Thread(new ExecutionTimer(_executionTimerTimeout));
			_executionTimer.start();
		}
		else {
			_executionTimer = null;
		}
	}

	/**
	 * Cancel the execution timer
	 */
	protected void interruptExecutionTimer() {
		// Interrupting wakes the timer's sleep, so its run method returns without exiting.
		// Clearing the field afterwards lets the next call start its own timer.
		if ( null != _executionTimer && _executionTimer.isAlive() )
			_executionTimer.interrupt();
		_executionTimer = null;
	}

	/**
	 * Helper class that ends the process after a given number of days
	 *
	 */
	class MemoryTest implements Runnable {
		
		/**
		 * Milliseconds to sleep before the midnight wait begins.
		 */
		long _exitInMs = 0; 
		
		/**
		 * Constructor.
		 * @param restartDays
		 */
		public MemoryTest(int restartDays) {
			// Computed in long arithmetic: 30 days is 2,592,000,000 ms, which is larger than the
			// largest int.
			_exitInMs = restartDays*24L*60L*60L*1000L;
		}
		
		
		/**
		 * Kill the server after x days, at the following midnight, once no CAD-X call is running.
		 */
		public void run() {
			try {
				// Sleep as long as requested
				Thread.sleep(_exitInMs);
				
				// Compute the time left until midnight
				Calendar cal = Calendar.getInstance();
				int h = cal.get(Calendar.HOUR_OF_DAY);
				int m = cal.get(Calendar.MINUTE);
				
				// Rounds up to the next full hour. At 14:30, h becomes 15 and the sleep is 9*60+30
				// = 570 minutes, ending at midnight; at 14:00, m becomes 60 and the sleep is
				// 10*60+0 = 600 minutes. Seconds are ignored, so the wake-up can come up to a
				// minute after midnight.
				if ( m > 0 )
					h++;
				else
					m = 60;
				
				// Sleep until midnight
				Thread.sleep(((24 - h)*60+(60-m))*60*1000);
				
				// Wait for any running CAD-X call to finish, then kill the process
				synchronized ( _cadx ) {
					// Taking the _cadx lock waits until the running locked CAD-X call releases it,
					// so the process does not exit in the middle of one.
					System.exit(1);
				}
					
			}
			catch ( Exception e ) {
				
			}
		}
	}
	
	/**
	 * Helper class to guard the execution time of certain methods of this server. In case the
	 * timeout is exceeded, the server will die.
	 *
	 */
	class ExecutionTimer implements Runnable {
		
		/**
		 * Seconds to wait. A non-positive argument leaves it at 0, and run then returns at once
		 * without exiting.
		 */
		private int _timeout = 0;
		/**
		 * Set when the sleep was interrupted, that is, when the guarded call finished in time.
		 */
		private boolean _bInterrupted = false;

		public ExecutionTimer(int timeout) {
			if ( timeout > 0 )
				_timeout = timeout;
		}
		
		public boolean isInterrupted() {
			return _bInterrupted;
		}
		
		public void run() {
			boolean bTerminateGracefully = true;
			
			try { 
				if ( _timeout > 0 ) {
					Thread.sleep(_timeout*1000);
					// Reaching this line means the full timeout passed without an interrupt, so
					// the process is ended below.
					bTerminateGracefully = false;
				}
			} catch ( InterruptedException e ) { 
				bTerminateGracefully = true;
				_bInterrupted = true;
			} catch ( Exception e ) {
				// Any other failure while waiting also ends the process.
				bTerminateGracefully = false;
			} 
			
			if ( ! bTerminateGracefully )
				System.exit(1);
		}
	}
	
	/**
	 * Helper method to start a daemon thread that ends the process after the given number of days
	 * @param restartDays
	 * @throws Exception
	 */
	protected void startMemoryThread(int restartDays) throws Exception {
		
		Thread thread = new Thread(new MemoryTest(restartDays));
		// As a daemon, this thread does not keep the JVM running on its own.
		thread.setDaemon(true);
		thread.start();
	}
	
	
	/**
	 * Return the RMI port.
	 */
	protected int getRMIPort() {
		// Throws NumberFormatException when rmiPort is absent or not a number; main then exits
		// with status 1.
		return Integer.valueOf(_properties.getProperty("rmiPort")).intValue();
	}
	
	/**
	 * Return the RMI object name.
	 */
	protected String getRMIObjectName() {
		return _properties.getProperty("rmiObjectName");
	}
	
	/**
	 * Return the restart days value for this instance
	 * @return
	 */
	protected int getRestartValue() {
		return Integer.valueOf(_properties.getProperty("restartInNDays")).intValue();
	}
	
	/**
	 * Return the execution timer timeout in seconds.
	 */
	protected int getExecutionTimerTimeout() {
		return Integer.valueOf(_properties.getProperty("executionTimerTimeout")).intValue();
	}
	
	public void killCadX() throws RemoteException {
		// Exits the whole JVM with status 1, ending the registry and any running call; inject uses
		// it when a second password arrives.
		System.exit(1);
	}

	/* (non-Javadoc)
	 * @see CadXInterface#generateArd3dViewCollada(java.lang.String, java.lang.String)
	 */
	public void generateArd3dViewCollada(String sourceFilename, String viewName) throws RemoteException {
		// Delegates with no graphics file, so the origin and orientation arguments are not used.
		generateArd3dViewCollada(sourceFilename, null, 0, 0, 0, viewName);
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see CadXInterface#generateArd3dViewColladaGraphicsOverlay(java.lang.String, java.lang.String, double, double, int, java.lang.String)
	 */
	public void generateArd3dViewColladaGraphicsOverlay(String designName, String graphicsName, double orgX, double orgY, int orientation, String viewName)
			throws RemoteException {
		generateArd3dViewCollada(designName, graphicsName, orgX, orgY, orientation, viewName);
	}
	
	private void generateArd3dViewCollada(String sourceFilename, String graphicsFilename, double orgX, double orgY, int orientation, String viewName)
	throws RemoteException {
		fileWait(sourceFilename);
		
		synchronized ( _cadx ) {
			startExecutionTimer();

			boolean isOpen = false;
			
			try {
				openDesign(sourceFilename);
				isOpen = true;
				

				// Graphics are registered only when a file is given; the origin is converted
				// first.
				if ( graphicsFilename != null ) {
					short fileUnitType = _cadx.GetUnit();
					
					// When GetUnit returns 2, the origin is divided by 25.4, the
					// millimetres-per-inch factor, so 254.0 becomes 10.0. Other unit codes leave
					// the origin unchanged.
					if ( fileUnitType == 2 ) {
						orgX = orgX / 25.4;
						orgY = orgY / 25.4;
					}

					long clip = 4; // Clip at the sheet border
					double dpi = 72; // Use a default dpi of 72 (pixels)
					// orientation packs the side and the rotation. Values of 4 and above select
					// side 1 and values below 4 select side 2, while the low two bits give the
					// rotation. So 6 gives side 1 with rotation 2, and 3 gives side 2 with
					// rotation 3.
					long side = orientation >= 4?1:2;
					long rotation = orientation & 3;
					long mirror = 0;
					boolean bClip = true;
					boolean bScaleToFit = false;
						
					if ( 0 != _cadx.RegisterBitmapSide(graphicsFilename, "", clip, rotation, orgX, orgY, dpi, side, mirror, bClip, bScaleToFit) ) {
						throw new Exception("Unable to register graphics for " + sourceFilename + ": " + _cadx.ReturnErrorString());
					}
				}

				short incGraphics = 1; // Always try to include the graphics
				short graphicsRes = 2; // Same size as 3D object
				short bitmapType = 1; // jpeg
				short jpegQuality = 80;
				
				// On failure, the export is retried without graphics only when no graphics file
				// was registered. The || short-circuits, so when graphicsFilename is set the retry
				// is skipped and the call fails.
				if ( 0 != _cadx.SaveAs3DCollada(viewName, incGraphics, graphicsRes, bitmapType, jpegQuality) ) {
					incGraphics = 0; // Some other error occured. Use default and skip graphics
					
					if ( graphicsFilename != null || 0 != _cadx.SaveAs3DCollada(viewName, incGraphics, graphicsRes, bitmapType, jpegQuality) ) {
						throw new Exception("Unable to generate Collada data for " + sourceFilename + ": " + _cadx.ReturnErrorString());
					}
				}
			}
			catch ( UnsatisfiedLinkError e ) {
				throw new RemoteException("Native method not found: " + e);
			}
			catch ( Exception e ) {
				log.log(Level.SEVERE, "Failed", e );
				throw new RemoteException(e.toString());					
			}
			finally {
				if ( isOpen )
					_cadx.CloseDesign();
				interruptExecutionTimer();
			}
		}
		
	}


	/**
	 * Generate a 3d Collada Object
	 */
	public void generateA3dViewCollada(String designName, String viewName)
		throws RemoteException 
	{
		fileWait(designName);
		
		synchronized ( _cadx ) {
			startExecutionTimer();
		
			try {
				// Same graphics size, bitmap type and JPEG quality as the design Collada export,
				// but the engine takes the file name directly, without openDesign.
				short graphicsRes = 2; // Same size as 3D object
				short bitmapType = 1; // jpeg
				short jpegQuality = 80;
				if ( 0 != _cadx.A3DGenerate3DCollada(designName, viewName, graphicsRes, bitmapType, jpegQuality) ) {
					throw new Exception("Unable to generate VRML for " + designName + ": " + _cadx.ReturnErrorString());
				}
			}
			catch ( UnsatisfiedLinkError e ) {
				throw new RemoteException("Unable to find CAD-X native methods");
			}
			catch ( Exception e ) {
				log.log(Level.SEVERE, "Failed", e );
				throw new RemoteException(e.getMessage());					
			}
			finally {
				interruptExecutionTimer();
			}
		}
	}
	
	/**
	 * Get the HTML like ROMD info in XML for the given designName.
	 */
	public String GetDocROMDXml(String designName) throws RemoteException {

		fileWait(designName);
		
		synchronized (_cadx) {
			
			String retval = null;
			startExecutionTimer();
			boolean lOpen = false;
			
			try {
				openDesign(designName);
				lOpen = true;
				// The XML is read while the design opened just before is still open, before
				// finally closes it.
				retval = _cadx.GetDocROMDXml();
			}
			catch ( UnsatisfiedLinkError e ) {
				throw new RemoteException("Unable to find CAD-X native methods");
			}
			catch ( Exception e ) {
				log.log(Level.SEVERE, "Failed", e );
				throw new RemoteException(e.getMessage());					
			}
			finally {
				if ( lOpen )
					_cadx.CloseDesign();
				interruptExecutionTimer();
			}
			
			return retval;
		}
	}
	
	/**
	 * Open the given design on cadx. This method will retry a number of times before failing
	 * @param designName
	 * @throws Exception
	 */
	private void openDesign(String designName) throws Exception {
		// OpenDesign is tried up to 10 times, with a 1-second pause after each failure except the
		// last. A design that never opens throws after 10 calls and about 9 seconds, and each
		// earlier failure is logged as a warning. This runs inside the caller's lock and timer, so
		// the retry delay counts toward the timeout.
		int attemptsLeft = 10;
			while ( 0 != _cadx.OpenDesign(designName, (short)0) ) {
			if ( --attemptsLeft  <= 0 )
				throw new Exception("Unable to open design " + designName + ": " +  _cadx.ReturnErrorString());
			log.warning("Failed to open design (will retry) " + designName + ": " +  _cadx.ReturnErrorString());
			Thread.sleep(1000);
			if ( attemptsLeft <= 0 )
				break;
		}
	}
	
	private void fileWait(String designName) throws RemoteException {
	}

}
