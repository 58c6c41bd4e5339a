package com.dorviza.webcenter.hornetq.tunnel;

public class WCRTunnelConstants {

	public static final String CMD = "cmd";

	public static final String CREATE_CONNECTION = "createConnection";

	public static final String READ_WRITE = "readWrite";

	public static final String CLOSE = "close";

	public static final String CHECK = "check";

	public static final String CONNECTION_ID = "connectionID";

	/**
	 * we checksum each chunk
	 */
	public static final int SHA_DATA = 32;
	/**
	 * We put a counter in each chunk
	 */
	public static final int COUNTER_DATA = 16;
	/**
	 * And secure them against changes
	 */
	public static final int METADATA_BYTES = SHA_DATA + COUNTER_DATA;
	/**
	 * Maximum data per chunk.
	 */
	public static final int MAX_DATA_LENGTH = 10 * 1024 * 1024;

	/**
	 * Limit for batchsize, if we have a lot of data, split in multiple batches
	 */
	public static final int BATCH_MAX = 10 * 1024;

	public static final String TUNNELSEVLET = "hornetqtunnel.wcr";

	public static final String UTF8 = "UTF-8";

}
