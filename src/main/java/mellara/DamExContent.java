/*
 * Sits between the user interface and DamExTransport and translates in both directions. Each send
 * method formats its arguments into a fixed-width text message whose first letter names the
 * message type, then hands it to the transport. A transport DamExException becomes a false return.
 * Incoming text arrives through notifyIncomingMessage, is routed by its first letter to a parser
 * that cuts fields at fixed column positions, and is delivered to the matching method of the user
 * interface. openConnection must succeed before any send, since sends use the stream it opens.
 */
package mellara;

import java.util.ArrayList;
import java.util.List;

/**
 * MELLARA content level of the MellaRa protocol
 */
public class DamExContent implements DamExInterface
{
    /* execution flags */
    private static final boolean io_flag = false;
    private static final String layer = "";
    
	private DamExUserInterface damExUser;	/* link to user level */	
    private DamExTransport damExTransport;  /* link to transport level */
    
    /** constructor
     * @param damExUser
     */
    public DamExContent(DamExUserInterface damExUser) {
    	this.damExUser = damExUser;
    	// The transport gets this object so its listener can call notifyIncomingMessage, and the
    	// same user interface so it can report status and a lost connection.
    	damExTransport = new DamExTransport(damExUser, this);
    }
    
    /* DamExInterface */
    
	public boolean openConnection(String host)
	{
		// Blocks until the transport is connected, either by calling host or by listening when
		// host is null.
		try {
			damExTransport.openConnection(host);
		} catch (DamExException e) {
			return false;
		}
		return true;
	}

	public void closeConnection()
	{
		damExTransport.closeConnection();
	}

	public boolean gamereq(
			int version, String initiatorName, char followerColor, 
			int thinkingTime, int numberOfMoves, 
			char startingPosition, char colorToMoveFirst, char[] position)
	{
		// Asserts are checked only when the JVM runs with assertions enabled; otherwise bad values
		// are formatted anyway, for example a name over 32 characters is not cut by %-32s and
		// shifts every later field.
		assert(0 < initiatorName.length() && initiatorName.length() <= 32);
		assert(followerColor == 'W' || followerColor == 'Z');
		assert(thinkingTime >= 0 && thinkingTime < 1000);
		assert(numberOfMoves > 0 && numberOfMoves < 1000);
		assert(startingPosition == 'A' || startingPosition == 'B');
		
		/* protocol version is always sent as 01 */
		String msg = String.format("R01%-32s%c%03d%03d%c",
		                           initiatorName, 
		                           followerColor,
		                           thinkingTime, numberOfMoves,
		                           startingPosition);
		// The fixed part is 43 characters: name at 3 to 34, colour at 35, time at 36 to 38, moves
		// at 39 to 41 and start at 42, as passGamereq reads them. For example "Ann", 'Z', 120, 75,
		// 'A' gives "R01Ann", 29 spaces, then "Z120075A".
		StringBuilder pos = new StringBuilder();
		if(startingPosition == 'B')
		{
			assert(colorToMoveFirst == 'W' || colorToMoveFirst == 'Z');
			assert(position != null && position.length == 51);
			pos.append(colorToMoveFirst);
			// Element 0 of position is never sent; squares 1 to 50 land at message offsets 44 to
			// 93, making 94 characters in all.
			for(int i=1; i<=50; i++) pos.append(position[i]);
			msg += pos;				
		}
		try {
			damExTransport.writeMsg(msg);
		} catch (DamExException e) {
			return false;
		}
		return true;	    	    
	}
	
	public boolean gameacc(String followerName, int acceptanceCode)
	{
		assert(0 < followerName.length() && followerName.length() <= 32);
		assert(0 <= acceptanceCode && acceptanceCode <= 3);
        
		// This gives 34 characters: the padded name at 1 to 32 and a single code digit at 33.
		String msg = String.format("A%-32s%1d",
		                            followerName, acceptanceCode);
		try {
			damExTransport.writeMsg(msg);
		} catch (DamExException e) {
			return false;
		}
		return true;

	}

	public boolean move(int time, int fromField, int toField, List<Integer> capturedPieces)
	{
		int numberCaptured = capturedPieces.size();
		assert(0 <= time && time <= 9999);
		assert(1 <= fromField && fromField <= 50);
		assert(1 <= toField   && toField   <= 50);
		assert(0 <= numberCaptured && numberCaptured <= 20);
		assert(capturedPieces.size() == numberCaptured);
		
		// For example time 12, from 32 to 28 with captures 23 and 19 gives "M0012322802", then
		// "23" and "19"; 20 captures make 51 characters.
		String msg = String.format("M%04d%02d%02d%02d",
		                           time, fromField, toField, numberCaptured);
		for(int i = 0; i < numberCaptured; i++)
		{
			assert(0 <= capturedPieces.get(i) && capturedPieces.get(i) <= 50);
			msg += String.format("%02d",  capturedPieces.get(i));	
		}
		
		try {
			damExTransport.writeMsg(msg);
		} catch (DamExException e) {
			return false;
		}
        return true;
	}
	
	public boolean gameend(int reason, int stopCode)
	{
		assert(0 <= reason && reason <= 3);
		assert(stopCode == 0 || stopCode == 1);
		
		// For example reason 1 with stop code 1 gives "E11".
		String msg = String.format("E%1d%1d", reason, stopCode);
		try {
			damExTransport.writeMsg(msg);
		} catch (DamExException e) {
			return false;
		}
		return true;
	}

	public boolean chat(String text)
	{
		// 126 characters plus the leading 'C' equals the transport's 127-character maximum.
		assert(text.length() <= 126);
		
		String msg = "C" + text;
		try {
			damExTransport.writeMsg(msg);
		} catch (DamExException e) {
			return false;
		}
	    return true;
	}
	
	public boolean backreq(int moveNumber, char colorToMove)
	{
		// Not range-checked here; for example move 12 with 'W' gives "B012W".
		String msg = "B" + String.format("%03d", moveNumber) + colorToMove;
		try {
			damExTransport.writeMsg(msg);
		} catch (DamExException e) {
			return false;
		}
		return true;
	}

	public boolean backacc(int backAcceptCode)
	{
		// Not padded, so the receiver, which reads only the character at index 1, expects a
		// single-digit code.
		String msg = "K" + Integer.toString(backAcceptCode);
		try {
			damExTransport.writeMsg(msg);
		} catch (DamExException e) {
			return false;
		}
		return true;
	}

	/* non-interface members */

	protected void notifyIncomingMessage(String msg)
	{
		// Runs on the transport's listener thread, which passes only non-empty messages, so every
		// user callback below runs on that thread.
		assert(msg.length() > 0);
		
		switch(msg.charAt(0))
		{
		case 'R':
			passGamereq(msg);
			break;
		case 'A':
			passGameacc(msg);
			break;
	    case 'M':
	    	passMove(msg);
	        break;
	    case 'E':
	    	passGameend(msg);
	        break;
	    case 'C':
	    	// Everything after the type letter is the chat text; nothing is parsed.
	    	damExUser.chat(msg.substring(1));
	        break;
	    case 'B':
	    	passBackreq(msg);
	    	break;
	    case 'K':
	    	passBackacc(msg);
	    	break;
		default:
			// An unknown type is only reported, in two info lines, and then dropped.
			damExUser.showDamExInfo("*** received unknown message type:");
			damExUser.showDamExInfo("" + msg);
		}		
	}
	
    /**
     * parse incoming GAMEREQ message
     * @param msg
     */
    private void passGamereq(String msg)
    {
        try
        {
        	// 51 entries keep squares at indexes 1 to 50 as on the sending side; with start 'A'
        	// they stay '\0' and the colour to move stays 'W'.
        	char[] position = new char[51];
        	// The version digits at 1 and 2 are not read; 1 is always reported.
        	int version = 1;
        	// trim removes the padding, and with it any leading or trailing spaces of the name.
        	String initiatorName = msg.substring(3, 35).trim();
        	char   followerColor = msg.charAt(35);
        	int thinkingTime = Integer.parseInt(msg.substring(36, 39));
        	int    nMoves    = Integer.parseInt(msg.substring(39, 42));
        	char   startPos  = msg.charAt(42);
        	char   playerToMove = 'W';
        	if(startPos == 'B')
        	{
        		playerToMove = msg.charAt(43);
        		for(int i=1; i<=50; i++) position[i] = msg.charAt(44+(i-1));
        	}
            // Reached only if every field parsed, so a malformed message is reported and never
            // reaches the user.
            damExUser.gamereq(version, initiatorName, 
                              followerColor, thinkingTime, nMoves,
                              startPos, playerToMove, position);
        } catch(NumberFormatException ex) {
            damExUser.showDamExInfo("*** NumberFormatException in parseMove");
        } catch(IndexOutOfBoundsException ex) {
            damExUser.showDamExInfo("*** IndexOutOfBoundsException in parseGamereq");
        }
    }

    /**
     * parse incoming GAMEACC message 
     * @param msg
     */
    private void passGameacc(String msg)
    {
        try
        {
        	String followerName = msg.substring(1, 33).trim();
        	// A single digit at index 33, right after the 32-character name.
        	int    acceptanceCode = Integer.parseInt(msg.substring(33, 34));
 
        	damExUser.gameacc(followerName, acceptanceCode);
       } catch(NumberFormatException ex) {
            damExUser.showDamExInfo("*** NumberFormatException in parseMove");
        } catch(IndexOutOfBoundsException ex) {
            damExUser.showDamExInfo("*** IndexOutOfBoundsException in parseGameacc");
        }
    }

    /**
     * parse incoming BACKREQ message
     * @param msg
     */
    private void passBackreq(String msg)
    {
        try
        {
        	// Three digits at 1 to 3, then the colour at 4.
        	int moveNumber = Integer.parseInt(msg.substring(1, 4));
        	char colorToMove = msg.charAt(4);
 
        	damExUser.backreq(moveNumber, colorToMove);
       } catch(NumberFormatException ex) {
            damExUser.showDamExInfo("*** NumberFormatException in passBackreq");
        } catch(IndexOutOfBoundsException ex) {
            damExUser.showDamExInfo("*** IndexOutOfBoundsException in passBackreq");
        }
    }

    /**
     * parse incoming BACKACC message
     * @param msg
     */
    private void passBackacc(String msg)
    {
        try
        {
        	int acceptanceCode = Integer.parseInt(msg.substring(1, 2));
        	damExUser.backacc(acceptanceCode);
       } catch(NumberFormatException ex) {
            damExUser.showDamExInfo("*** NumberFormatException in passBackacc");
        } catch(IndexOutOfBoundsException ex) {
            damExUser.showDamExInfo("*** IndexOutOfBoundsException in passBackacc");
        }
    }

    /**
     * parse incoming MOVE message
     * @param msg
     */
    private void passMove(String msg)
    {
        try
        {
            int time = 0; 	// 0: progress indicator on opponent clock not yet implemented
            int from = Integer.parseInt(msg.substring(5, 7));
            int to   = Integer.parseInt(msg.substring(7, 9));
            // The count drives the loop; a message shorter than 11 plus 2 per capture throws
            // IndexOutOfBoundsException and no move is passed on.
            int nCaptured = Integer.parseInt(msg.substring(9, 11));
            List<Integer> capturedPieces = new ArrayList<Integer>();
            capturedPieces.clear();
            for(int i = 0; i < nCaptured; i++)
            {
                // Capture i sits at 11+2i, so "…0223" plus "19" yields [23, 19].
                capturedPieces.add(Integer.parseInt(msg.substring(11+2*i, 11+2*i+2)));
            }
            damExUser.move(time, from, to, capturedPieces);
        } catch(NumberFormatException ex) {
            damExUser.showDamExInfo("*** NumberFormatException in parseMove");
        } catch(IndexOutOfBoundsException ex) {
            damExUser.showDamExInfo("*** IndexOutOfBoundsException in parseMove");
        }
    }

    /**
     * parse incoming GAMEEND message
     * @param msg
     */
    private void passGameend(String msg)
    {
        try
        {
        	// Two single digits follow the 'E', matching what gameend writes.
        	int reason = Integer.parseInt(msg.substring(1, 2));
        	int stopCode  = Integer.parseInt(msg.substring(2, 3));
 
	        damExUser.gameend(reason, stopCode);
        } catch(NumberFormatException ex) {
            damExUser.showDamExInfo("*** NumberFormatException in parseMove");
        } catch(IndexOutOfBoundsException ex) {
            damExUser.showDamExInfo("*** IndexOutOfBoundsException in parseGameend");
        }
    }

}
