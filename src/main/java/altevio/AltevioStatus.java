package altevio;

/**
 * tells whose turn it is.
 */
public enum AltevioStatus {
	/**
	 * Only DISCONNECTED is named for the link; the other three say whose turn it is.
	 */
	DISCONNECTED(), USER_TO_MOVE(), COMPUTER_THINKING(), COMPUTER_MOVE_MUST_BE_MADE()
}
