package mellara;

/**
 * Interface of MellaRa presentation level
 * 
 * <br/><br/>All data items received from the game opponent are forwarded to a user 
 * interface by calling the corresponding functions. Each of these receive messages
 * is acknowledged by returning an ACK/NACK indicator.
 * 
 * <br/><br/>Data to be transmitted is always prepared by the called user interface
 * and thus there is no need for additional parameter lists.
 * 
 */
public interface DamExInterface extends DamExMsgInterface
{
	/**
	 * Open a TCP connection to the game opponent
	 * 
	 * <br/><br/>If host is null, MellaRa performs passive open, i.e. waits for a
	 * calling client.
	 * The application is suspended until a TCP connection is established.
	 * 
	 * <br/><br/>Applications not waiting for a connection to be established should run their own thread.
	 * 
     * @param host host name or IP address of the game opponent, or null to wait for a call
	 * @return flag indicating whether connection could be opened
	 */
	public boolean openConnection(String host);
	
	/**
	 * Closes a previously opened TCP connection to the game opponent
	 * 
	 */
	public void closeConnection();	
	
}
