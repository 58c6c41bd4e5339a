package com.dorviza.webcenter.textcontent;

/**
 * Fixed values ExportGS1Format writes into the header and the piece of art of a GS1 artwork
 * content message. The sending and receiving parties are not configured anywhere in the program,
 * so they are written as neutral placeholders (GLN of zeros, empty contact data).
 */
public final class GS1Constants {

	public static final String SENDER_CONTACT = "";
	public static final String SENDER_EMAIL_ADDRESS = "";
	public static final String SENDER_FAX_NUMBER = "";
	public static final String SENDER_GLN = "0000000000000";
	public static final String SENDER_PARTYNAME = "WEBCENTER";

	public static final String RECEIVER_CONTACT = "";
	public static final String RECEIVER_EMAIL_ADDRESS = "";
	public static final String RECEIVER_FAX_NUMBER = "";
	public static final String RECEIVER_GLN = "0000000000000";
	public static final String RECEIVER_PARTYNAME = "";

	public static final String DOCUMENT_ID_TYPE = "ArtworkContent";
	public static final String ENTITY_IDENTIFICATION = "ArtworkContent";

	public static final String POA_DESCRIPTION_VALUE = "Piece of Art";
	public static final String POA_GROUPING_IDENTIFIER = "1";
	public static final String POA_COMPONENT_DESCRIPTION_LANGUAGE = "en";
	public static final String POA_COMPONENT_DESCRIPTION_VALUE = "Component";
	public static final String POA_ENTITY_IDENTIFICATION = "PieceOfArt";
	public static final String POA_CONTENT_OWNER_GLN = "0000000000000";

	private GS1Constants() {
	}
}
