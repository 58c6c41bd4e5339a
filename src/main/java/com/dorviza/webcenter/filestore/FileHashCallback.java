package com.dorviza.webcenter.filestore;

import com.dorviza.webcenter.src.util.EjbSetup;

public class FileHashCallback {
	 
	 /**
		 * This method must not be used other than in the FileHasher (for updating the filesize and filehash from that service)
		 */
		public static void doNotUseThisMethod(FilePointer fp) {
			EjbSetup.withContextNoReturn(ctx -> new FilePointerDB().updateFileHashAndOrSize(ctx, fp));
		}	 
}
