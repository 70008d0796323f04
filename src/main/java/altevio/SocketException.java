package altevio;

/**
 * Checked exception in this package; it has the same simple name as java.net.SocketException, so
 * watch the imports.
 */
public class SocketException extends Exception {
	
	// need this to make warning go away
	private static final long serialVersionUID = 1L;
	
	public SocketException( ) { }
	
	public SocketException( String msg ) {
		super( msg );
	}
}
