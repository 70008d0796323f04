package mellara;

import java.util.List;

/**
 * Message resp. event interface of the MellaRa presentation level
 * 
 * <br/><br/>All data items received from the game opponent are forwarded to a user 
 * interface by calling the corresponding functions. Each of these receive events
 * is acknowledged by returning an ACK/NACK indicator.
 * 
 * <br/><br/>Data to be transmitted is always prepared by the called user interface
 * and thus there is no need for additional parameter lists.
 * 
 */
public interface DamExMsgInterface
{
	/**
	 * creates, transmits and receives a GAMEREQ message
	 * 
	 * @param version: protocol version, currently 1
	 * @param initiatorName: TCP address resp. name of initiator
	 * @param followerColor: color of follower ('W'/'Z')
	 * @param thinkingTime: thinking time (0-999)
	 * @param numberOfMoves: number of moves (1-999)
	 * @param startingPosition: 'A' or 'B'
	 * @param colorToMoveFirst: color to move next, when startingPosition == 'B' ('W'/'Z')
	 * @param position: starting position of squares 1-50 in position[1..50], when startingPosition == 'B'
	 * @return flag indicating whether the message was received by the follower
	 */
	public boolean gamereq(int version, String initiatorName, char followerColor, 
			int thinkingTime, int numberOfMoves,
			char startingPosition, char colorToMoveFirst, char[] position);

	/**
	 * creates, transmits and receives a GAMEACC message
	 * 
	 * @param followerName: TCP address resp. name of follower
	 * @param acceptanceCode (0=Accept   1=Redirect   2=ActiveRefuse   3=PassiveRefuse)
	 * @return flag indicating whether the message was received by the initiator
	 */
    public boolean gameacc(String followerName,
			int    acceptanceCode);
    
	/**
	 * creates, transmits and receives a MOVE message
	 * 
	 * @param time: optional progress indictor 
	 * @param fromField: from square (1-50)
	 * @param toField: to square (1-50)
	 * @param capturedPieces: vector (1-50) of captured pieces
	 * @return flag indicating whether the message was received by the game opponent
	 */
	public boolean move(int time, int fromField, int toField,             // optional progress indicator
    		List<Integer> capturedPieces);
	

	/**
	 * creates, transmits and receives a GAMEEND message
	 * 
	 * @param reason: reason for ending the game (0=Done 1=Resign 2=AdjourReq 3=DrawReq)
	 * @param stopCode: subcode for WP (0=Win   1=Pass)
	 * @return flag indicating whether the message was received by the game opponent
	 */
	public boolean gameend(
			int    reason,       // enum{ Done, Resign, AdjourReq, DrawReq } 
			int    stopCode);    // enum{ Win, Pass }
	
	/**
	 * creates, transmits and receives a CHAT message
	 * 
	 * @param text: the message to be transmitted
	 * @return flag indicating whether the message was received by the game opponent
	 */
	public boolean chat(String text);

	/**
	 * creates, transmits and receives a MOVEBACK request interactionMsg
	 * 
	 * @param moveNumber: number of move to go back to (1-999)
	 * @param colorToMove: player to resume game ('W'/'Z')
	 * @return flag indicating whether the message was received by the game opponent
	 */
	public boolean backreq(int    moveNumber,
			char colorToMove);    // defines which color is to move again 
	
	/**
	 * creates, transmits and receives a MOVEBACK acknowledge interactionMsg
	 * 
	 * @param backAcceptCode: (0=Accept   1=Expire   2=AcceptUndoOnly   3=PassiveRefuse)
	 * @return flag indicating whether the message was received by the game opponent
	 */
	public boolean backacc(int    backAcceptCode);       
}
