package com.dorviza.webcenter.color;

import com.dorviza.webcenter.exceptions.ColorBooksImportInProgressException;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the state and counters of one color import for the whole process. Only one import can run
 * at a time, and the _importInProgress flag enforces this.
 */
public class ColorImportSingleton {
	
	/**
	 * Created when the class loads, so getInstance needs no locking.
	 */
	private static final ColorImportSingleton instance = new ColorImportSingleton();
	private static final String	PANTONELIVE_OK = "OK";
	
	/*
	COLOR_IMPORT_NOT_STARTED,   module is loaded but import was not triggered yet
	COLOR_IMPORT_IN_PROGRESS, 
	COLOR_IMPORT_ABORTED,		import was canceled by user request
	COLOR_IMPORT_COMPLETED,
	COLOR_IMPORT_FAILED,
	*/
	
	public class IMPORT_STATUS {
		/**
		 * These values are sent as ColorImportState in the feedback JSON, so renumbering them
		 * changes what clients receive.
		 */
		public static final byte COLOR_IMPORT_NOT_STARTED 				= 0;
		public static final byte COLOR_IMPORT_IN_PROGRESS 				= 1;
		public static final byte COLOR_IMPORT_ABORTED 					= 2;
		public static final byte COLOR_IMPORT_COMPLETED 				= 3;
		public static final byte COLOR_IMPORT_FAILED 					= 4;
	}    
	
	// keeps stastistics about color import process
	private int _nrInkBooksTotal = 0;
	private int _nrInkBooksAdded = 0;
	private int _nrInkBooksSkipped = 0;
	private int _nrInkBooksError = 0;
	private int _nrInkBooksRemoved = 0;
	private int _nrInkBooksProcessed = 0;
	private int _nrInksAdded = 0;
	private int _nrInksSkipped = 0;
	private int _nrInksUpdated = 0;
	private int _nrInksRemoved = 0;
	private int _nrInksError = 0;
	private int _pantoneLiveStatus = 0;
	private String _pantoneLiveDetails = "";
	private boolean _isForceUpdate = false;

	
	private long _importStartedTime = 0;
	private long _importFinishedTime = 0;
	
	
	// current state of color import operation 
	private byte _actColorImportState = IMPORT_STATUS.COLOR_IMPORT_NOT_STARTED;
	
	// indicates whether or not the abort operation was requested
	private boolean	_abortRequestReceived = false;
	
	private boolean _importInProgress = false;
	private String  _connectionID = null;
	
	
	/**
	 * private constructor - singleton design pattern
	 */
	private ColorImportSingleton() {
	}
	
	
	/**
	 * Returns the instance of ColorImportSingleton.
	 */
	public static ColorImportSingleton getInstance() {
		return instance;
	}
	
	
	/**
	 * Receives the total number of books.
	 */
	public void setNrInkBooksTotal(int nrInkBooksTotal) {
		_nrInkBooksTotal = nrInkBooksTotal;
	}
	

	/**
	 * Increments the number of inks added to library
	 */
	public void incrementInkAdded() {
		_nrInksAdded++;
	}

	/**
	 * Increments/Sets the number of inks left untouched.
 	 */
	public void incrementInkSkipped() {
		_nrInksSkipped++;
	}
	
	/**
	 * Increments/Sets the number of inks left untouched.
	 */
	public void incrementInkSkipped(int nr) {
		_nrInksSkipped += nr;
	}

	/**
	 * Increments the number of inks updated.
	 */
	public void incrementInkUpdated() {
		_nrInksUpdated++;
	}

	/**
	 * Increments the number of inks that failed to import
	 */
	public void incrementInkError() {
		_nrInksError++;
	}
	

	/**
	 * Increments the number of inks removed from library
	 */
	public void incrementInkRemoved(int nr) {
		_nrInksRemoved += nr;
	}


	/**
	 * Increments the number of ink books added to library.
	 */
	public void incrementInkBookAdded() {
		_nrInkBooksAdded++;
	}

	
	/**
	 * Increments the number of ink books left untouched.
	 */
	public void incrementInkBookSkipped() {
		_nrInkBooksSkipped++;
		// A skipped book is also counted as processed here, so callers must not call
		// incrementInkBookProcessed for the same book.
		_nrInkBooksProcessed++;
	}
	

	/**
	 * This method should be invoked when all books are found to be skipped
	 * which is more efficient than invoking the same method for each skipped book.
	 */
	public void setAllBooksSkipped() {
		// Call only after setNrInkBooksTotal for the current run, because starting an import
		// resets the total to 0.
		_nrInkBooksSkipped 	   = _nrInkBooksTotal;
		_nrInkBooksProcessed   = _nrInkBooksTotal;
	}
	
	
	/**
	 * Increments the number of ink books that failed to import.
	 */
	public void incrementInkBookError() {
		_nrInkBooksError++;
	}
	

	/**
	 * Increments the number of ink books removed from library.
	 */
	public void incrementInkBookRemoved() {
		_nrInkBooksRemoved++;
	}
	

	/**
	 * Increments the number of ink books processed, regardless of SKIPPED, ADDED, ERROR or REMOVE.
	 */
	public void incrementInkBookProcessed() {
		_nrInkBooksProcessed++;
	}
	

	/**
	 * User with webconnection ID can set the import in progress, only when there is no other import in progress.
	 * User connection is kept and can be used also to determine whether the user is owner of this operation.
	 */
	public synchronized void setColorImportInProgress(String connectionID, boolean force) throws ColorBooksImportInProgressException {
		// if import in progress
		if (_importInProgress) {
			// A new start is refused until finalizeImportOperation clears the flag, even after
			// setColorImportFinished has run.
			throw new ColorBooksImportInProgressException();
		}
		
		// Cleared so that an abort request left over from an earlier run cannot mark this run
		// ABORTED.
		_abortRequestReceived = false;

		// Counters are reset only here, so the figures from the last run stay readable until the
		// next run starts.
		resetInkBooksProcessed();
		resetInksProcessed();
		resetPantoneLiveStatus();
		_actColorImportState = IMPORT_STATUS.COLOR_IMPORT_IN_PROGRESS;
		
		// starting import
		_importInProgress = true;
		_connectionID = connectionID;
		_importStartedTime = new Date().getTime();
		// Stays 0 until the run finishes, so during a run the duration is negative, for example 0
		// - 1000 = -1000.
		_importFinishedTime = 0;
		_isForceUpdate = force;
	}
	
	
	/**
	 * Notify that import was finished and return the result. Keep import in progress flag.
	 */
	public synchronized boolean setColorImportFinished(boolean importError) {
		boolean success = false;
		
		_importFinishedTime = new Date().getTime();
		
		// An abort takes precedence over errors: an aborted run that also had errors ends as
		// ABORTED, not FAILED. The abort flag is consumed here.
		if (_abortRequestReceived) {
			_actColorImportState = IMPORT_STATUS.COLOR_IMPORT_ABORTED;
			_abortRequestReceived = false;
		}
		// if either module error was triggered or ParsingError when reading Books/Inks
		else if (importError ||	(_nrInkBooksError > 0) || (_nrInksError > 0)) {
			_actColorImportState = IMPORT_STATUS.COLOR_IMPORT_FAILED;
		}
		else {
			_actColorImportState = IMPORT_STATUS.COLOR_IMPORT_COMPLETED;
			success = true;
		}
		
		return success;
	}
	
	
	/**
	 * Notify that import operation was finalized either after failure or success
	 * clear the import in progress flag and allow the other threads 
	 * to modify this singleton
	 */
	public synchronized void finalizeImportOperation() {
		// Call after setColorImportFinished. Until this runs, isColorImportInProgress stays true
		// and new imports are refused.
		_importInProgress = false;
	}
	
	
	/**
	 * This method is called by a thread which wants to know whether the
	 * color books import is in progress for a connection with given connection id
	 */
	public synchronized boolean isColorImportInProgress(String connectionID) {
		// The connection ID comparison ignores case. Once the import is finalized, this returns
		// false even for the owning connection.
		return (_importInProgress && (_connectionID != null) && _connectionID.equalsIgnoreCase(connectionID));
	}
	
	
	/**
	 * This method is called by a thread which wants to know whether the color books import
	 * was aborted for a connection with given connection id.
	 */
	public synchronized boolean isColorImportAborted(String connectionID) {
		// Stays true after finalization, until the next start replaces both the state and the
		// connection ID.
		return ((_actColorImportState == IMPORT_STATUS.COLOR_IMPORT_ABORTED) && (_connectionID != null) && _connectionID.equalsIgnoreCase(connectionID));
	}
	
	
	/**
	 * Method is called when the user aborts the import.
	 * This method has to be synchronized to avoid conflict with setColorImportInProgress method which is also synchronized
	 */
	public synchronized void setAbortRequestReceived() {
		_abortRequestReceived = true;
	}
	
	/**
	 * Records an error that occurred when trying to open the PantoneLive connection or get a response.
	 */
	public synchronized void setPantoneLiveError(int status, String details) {
		// ignore StatusCodes 400 and 404
		if ((status != 400) && (status != 404)) {
			// Codes 400 and 404 leave the earlier status unchanged. Any other code overwrites it,
			// so the last non-ignored error is the one kept.
			_pantoneLiveStatus = status;
			_pantoneLiveDetails = details;
		}
	}

	
	/**
	 * Records that code 200 (= OK) was received, unless a status is already set
	 */
	public synchronized void setPantoneLiveOk() {
		// A later success never hides an earlier recorded error. OK is stored only when no status
		// has been recorded yet.
		if (_pantoneLiveStatus == 0) {
			_pantoneLiveStatus = 200;
			_pantoneLiveDetails = PANTONELIVE_OK;
		}
	}

	
	/**
	 * Reset all information about Ink books to zero ... needs to happen before import operation starts
	 */
	private void resetInkBooksProcessed() {
		_nrInkBooksTotal = 0; 
		_nrInkBooksProcessed = 0;
		_nrInkBooksAdded = 0;
		_nrInkBooksSkipped = 0;
		_nrInkBooksError = 0;
		_nrInkBooksRemoved = 0;
	}

	
	/**
	 * Reset all information about inks to zero ... needs to happen before import operation starts
	 */
	private void resetInksProcessed() {
		_nrInksAdded = 0;
		_nrInksSkipped = 0;
		_nrInksError = 0;
		_nrInksUpdated = 0;
		_nrInksRemoved = 0;
	}

	
	/**
	 * Reset information about pantone live connection to zero before import operation kicks in
	 */
	private void resetPantoneLiveStatus() {
		_pantoneLiveStatus = 0;
		_pantoneLiveDetails = "";
	}

	
	public int getNrInkBooksTotal() {
		return _nrInkBooksTotal;
	}


	public int getNrInkBooksAdded() {
		return _nrInkBooksAdded;
	}


	public int getNrInkBooksSkipped() {
		return _nrInkBooksSkipped;
	}


	public int getNrInkBooksError() {
		return _nrInkBooksError;
	}


	public int getNrInkBooksRemoved() {
		return _nrInkBooksRemoved;
	}


	public int getNrInkBooksProcessed() {
		return _nrInkBooksProcessed;
	}


	public int getNrInksAdded() {
		return _nrInksAdded;
	}


	public int getNrInksSkipped() {
		return _nrInksSkipped;
	}

	public int getNrInksUpdated() {
		return _nrInksUpdated;
	}
	
	public int getNrInksError() {
		return _nrInksError;
	}
	
	public int getNrInksRemoved() {
		return _nrInksRemoved;
	}
	
	private int getNrInksProcessed() {
		// Sum of all ink outcomes, for example 3 added + 2 skipped + 1 failed = 6.
		return _nrInksAdded + _nrInksSkipped + _nrInksError + _nrInksUpdated + _nrInksRemoved;
	}

	public byte getColorImportState() {
		return _actColorImportState;
	}


	public long getImportStartedTime() {
		return _importStartedTime;
	}


	public long getImportFinishedTime() {
		return _importFinishedTime;
	}
	
	
	public long getImportDurationTime() {
		// For example, started 1000 and finished 4500 gives a duration of 3500 ms.
		return _importFinishedTime - _importStartedTime;
	}
	
	
	public boolean getAbortRequestReceived() {
		return _abortRequestReceived;
	}
	
	public String getPantoneLiveDetails() {
		return _pantoneLiveDetails;
	}
	/**
	 * ConnectionOK means that either PantoneLiveConnection was not yet triggered (_pantoneLiveStatus == 0)
	 * OR that connection worked alright with code 200
	 */
	public boolean isPantoneLiveConnectionOK() {
		// Because 400 and 404 are never recorded, those responses also count as OK here.
		return ((_pantoneLiveStatus == 200) || (_pantoneLiveStatus == 0));
	}
	

	public boolean isForceUpdate() {
		return _isForceUpdate;
	}

	
	/**
	 * Prepare feedback info about the current state of import
	 */
	public synchronized JSONObject getFeedbackInJSON() throws JSONException {
		JSONObject jsonObj = new JSONObject();
		
		jsonObj.put("ColorImportState"	, getColorImportState());
		jsonObj.put("LastImportStarted"		, getImportStartedTime());
		jsonObj.put("LastImportFinished"	, getImportFinishedTime());
		jsonObj.put("LastImportDuration"	, getImportDurationTime());
		jsonObj.put("PantoneLiveDetails"	, getPantoneLiveDetails());
		// The warning appears only for a forced update that recorded a status other than 0 or 200.
		jsonObj.put("ShowPantoneLiveWarning" , (_isForceUpdate && !isPantoneLiveConnectionOK()));
		
		jsonObj.put("InkBooksTotal"		, getNrInkBooksTotal());
		jsonObj.put("InkBooksProcessed"	, getNrInkBooksProcessed());
		jsonObj.put("InkBooksAdded"		, getNrInkBooksAdded());
		jsonObj.put("InkBooksSkipped"	, getNrInkBooksSkipped());
		jsonObj.put("InkBooksFailed"	, getNrInkBooksError());
		jsonObj.put("InkBooksRemoved"	, getNrInkBooksRemoved());
		
		jsonObj.put("InksAdded"			, getNrInksAdded());
		jsonObj.put("InksSkipped"		, getNrInksSkipped());
		jsonObj.put("InksFailed"		, getNrInksError());
		jsonObj.put("InksUpdated"		, getNrInksUpdated());
		jsonObj.put("InksRemoved"		, getNrInksRemoved());
		jsonObj.put("InksProcessed"		, getNrInksProcessed());
	
		return jsonObj;
	}


	public JSONObject getNotStartedInJSON() throws JSONException {
		JSONObject jsonObj = new JSONObject();
		
		// 0 is the same value as COLOR_IMPORT_NOT_STARTED.
		jsonObj.put("ColorImportState", 0);
		jsonObj.put("LastOKConnection", 0L);
		jsonObj.put("LastFailedConnection", 0L);

		return jsonObj;
	}
}
