/*
 * Checked exception that the transport throws on network failures; DamExContent turns it into
 * false.
 */
package mellara;

/**
 * Exception class for MellaRa
 *
 */
public class DamExException extends Exception
{
	private static final long serialVersionUID = 1L;

	public DamExException()
	{
		super();
	}
	
	public DamExException(String msg)
	{
		super(msg);
	}
}
