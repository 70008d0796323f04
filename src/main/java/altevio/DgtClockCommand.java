package altevio;

/**
 * Enum of all possible commands the program can send to the reference board.
 */
public enum DgtClockCommand {
	/**
	 * The number sent for each clock command is the value given here, so the order of the
	 * constants does not matter.
	 */
	clock_beep(0),
	clock_icons(1),
	clock_message(2),
	clock_setnrun(3),
	clock_end_message(4),
	clock_version(5);
	
	private int value;
	
	private DgtClockCommand(int value){
		this.value=value;
	}
	
	public int getValue(){
		return value;
	}
	
}
