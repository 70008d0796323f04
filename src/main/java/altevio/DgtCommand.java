/*
 * Gives each board command a fixed int code; callers get the code from getValue when they build a
 * message.
 */
package altevio;

/**
 * The command code must be the first byte in a message.
 */
public enum DgtCommand {
	
	DGT_CMD_CLOCK_MESSAGE( 0x2B),
	DGT_CMD_SEND_RESET( 0x40),
	DGT_CMD_SEND_CLK( 0x41),
	DGT_CMD_SEND_BRD( 0x42),
	DGT_CMD_SEND_UPDATE( 0x43),
	DGT_CMD_SEND_UPDATE_BRD( 0x44),
	DGT_CMD_RETURN_SERIALNR( 0x45),
	DGT_CMD_RETURN_BUSADDRESS( 0x46),
	DGT_CMD_SEND_TRADEMARK( 0x47),
	DGT_CMD_NO_COMMAND_1( 0x48),
	DGT_CMD_SEND_EE_MOVES( 0x49),
	DGT_CMD_NO_COMMAND_2( 0x4a),
	DGT_CMD_SEND_UPDATE_NICE( 0x4b),
	DGT_CMD_SEND_BATTERY_STATUS( 0x4c),
	DGT_CMD_SEND_VERSION( 0x4d),
	DGT_CMD_NO_COMMAND_3( 0x4f),
	DGT_CMD_SEND_BRD_50B( 0x50),
	DGT_CMD_SCAN_50B( 0x51),
	DGT_CMD_SEND_BRD_50W( 0x52),
	DGT_CMD_SCAN_50W( 0x53),
	DGT_CMD_SCAN_100( 0x54),
	DGT_CMD_RETURN_LONG_SERIALNR( 0x55);
	
	/**
	 * Set only by the constructor, so each constant keeps the one code given in its declaration.
	 */
	private int value;
	
	private DgtCommand(int value){
		this.value=value;
	}
	
	/**
	 * Returns that int unchanged. The codes stay below 0x100, so each fits in one unsigned byte.
	 */
	public int getValue(){
		return value;
	}
}
