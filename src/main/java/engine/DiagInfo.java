package engine;

import shared.Constants_;
import shared.Util_;

/**
 * Information about the diagonals through each square in board coordinates, where moving along 
 * a diagonal corresponds to index steps of {+5,-5} or {+6,-6}. 
 * <br/>For a given square i (0<=i<54), the fields hold the squares on the diagonal in the respective 
 * direction. Bit i itself is not included. 
 */
public final class DiagInfo {

	/**
	 * One entry per square index 0 to 53, ghost squares included, filled by init.
	 */
	public static final DiagInfo[] diagInfo = new DiagInfo[54];
		
	private static Boolean initialized = false;
	
	/** Bit-level representation of squares on the diagonal going up to the left. */
	public long upLeft;
	/** Bit-level representation of squares on the diagonal going up to the right. */
	public long upRight;
	/** Bit-level representation of squares on the diagonal going down to the left. */
	public long downLeft;
	/** Bit-level representation of squares on the diagonal going down to the right. */
	public long downRight = 0L;

	// Initialize diagonal information
	public static void init(){
		// init must run once before move generation, which reads diagInfo directly.
		assert !initialized;
		for (int i = 0; i < 54; i++) {
			diagInfo[i] = new DiagInfo(i);
		}
		initialized = true;
	}
	
	// constructor calculates values
	private DiagInfo(int fromIndex){
		// initialize on zero's
		downLeft = 0;
		upRight = 0;
		upLeft = 0;
		// Ghost squares keep all four diagonals empty.
		if(Util_.isGhostSquare(fromIndex)) return;
		long from=Constants_.mask_1_norm[fromIndex];
		long to;
		
		// MASK_BB_LEGAL: all board squares, without the ghost squares
		for(to=from>>6; (to>0) && ((to&Constants_.MASK_BB_LEGAL)==to); to=to>>6){
			upLeft^=to;
		}
		
		for(to=from>>5; (to>0) && ((to&Constants_.MASK_BB_LEGAL)==to); to=to>>5){
			upRight^=to;
		}

		// No to>0 test is needed here: a left shift that leaves the mask fails the mask check and
		// ends the loop.
		for(to=from<<5; ((to&Constants_.MASK_BB_LEGAL)==to); to=to<<5){
			downLeft^=to;
		}
		
		for(to=from<<6; ((to&Constants_.MASK_BB_LEGAL)==to); to=to<<6){
			downRight^=to;
		}

	}

	private static void print(){
		for(int i=0; i<54; i++){
			if(Util_.isGhostSquare(i)) continue;
			System.out.println("square " + Constants_.map_norm_ext[i]);
			Util_.printBB(diagInfo[i].upLeft);
			Util_.printBB(diagInfo[i].upRight);
			Util_.printBB(diagInfo[i].downLeft);
			Util_.printBB(diagInfo[i].downRight);
			Util_.printBB(diagInfo[i].upLeft|diagInfo[i].upRight|diagInfo[i].downLeft|diagInfo[i].downRight);
			System.out.println();
		}
	}

}
