package main.mellara;

/**
 * Per-game protocol state; an incoming command is handled only in the state listed for it.
 */
public enum DamExStatus {

		NULL,       // not connected (or game not started yet on this side)
		INITIATED,  // must wait for GAMEACC from opponent
		MYTURN,     // engine/user must send a MOVE
		OPTURN,     // wait for opponent MOVE
		ENDPROPOSED // wait for opponent GAMEEND confirmation
}
