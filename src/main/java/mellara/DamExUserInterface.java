package mellara;

/**
 * message resp. event interface of the MellaRa presentation level
 * 
 * <br/><br/>All data items received from the game opponent are forwarded to a user 
 * interface by calling the corresponding functions. Each of these receive events
 * is acknowledged by returning an ACK/NACK indicator.
 * 
 * <br/><br/>Data to be transmitted is always prepared by the called user interface
 * and thus there is no need for additional parameter lists.
 * 
 */
public interface DamExUserInterface extends DamExMsgInterface
{	
	/**
	 * notifies a user interface process of the loss of the TCP connection
	 * 
	 * called when the listener ends because the input stream ended or failed
	 */
	public void notifyConnectionLost();
	
	/**
	 * passes debug/info message to the user interface process
	 * 
	 * @param info the message to pass
	 */
	public void showDamExInfo(String info);
}
