package engine;

import shared.Constants_;
import shared.Util_;

/**
 * Methods for generating legal moves from a given position.
 */
public final class Generator {

	private Node[] mySuccessors;
	/** number of moves generated so far. */
	private int nMoves;
	/** Maximum number of captured pieces. */
	private int maxCaptured;

	public Generator(){
	}
	
	/**
	 * Generate moves from the provided position.
	 * Captures are generated first, starting with the kings; if no captures were found, 
	 * simple moves are generated.
	 * @param currentPosition the current board
	 * @param newSuccessors nodes that receive the moves that are generated.
	 * @param allMoves flag true if all moves from the position are to be generated; false if only capture 
	 * moves are to be generated. 
	 * @return the number of generated moves
	 */
	public final int generateMoves(Node currentPosition,Node[] newSuccessors, boolean allMoves){
		// bitboards have the normalized coordinates
		long bbOppPiece,bbOwnPiece,bbOwnKing,bbOwnMan;
		// initialize
		mySuccessors = newSuccessors;
		nMoves = 0;
		maxCaptured = 0;
		if (currentPosition.player > 0){ // white to move
			bbOppPiece = currentPosition.bbBlack;
			bbOwnPiece = currentPosition.bbWhite;
			bbOwnKing = bbOwnPiece & currentPosition.bbKing;
			bbOwnMan = bbOwnPiece & ~bbOwnKing;
			// bbEmpty excludes the ghost bits
			long bbEmpty = ~(bbOppPiece|bbOwnPiece|Constants_.MASK_BB_ILLEGAL);
			// white king captures
			genKingCaptures(Constants_.WHITE_KING_CAPT,bbOwnKing,bbOppPiece,bbEmpty);
			// white man captures
			genManCaptures(Constants_.WHITE_MAN_CAPT,bbOwnMan,bbOppPiece,bbEmpty);
			// Captures are compulsory: if any exist, or only captures were asked for, simple moves
			// are skipped.
			if (nMoves>0 || !allMoves){
				finalizeCaptureMoves();
				return nMoves;
			}
			genWhiteKingMoves(bbOwnKing,bbEmpty);
			genWhiteManMoves(bbOwnMan,bbEmpty);
		} else { // black to move
			bbOwnPiece = currentPosition.bbBlack;
			bbOppPiece = currentPosition.bbWhite;
			bbOwnKing = bbOwnPiece & currentPosition.bbKing;
			bbOwnMan = bbOwnPiece & ~bbOwnKing;
			long bbEmpty = ~(bbOppPiece|bbOwnPiece|Constants_.MASK_BB_ILLEGAL);
			// black king captures
			genKingCaptures(Constants_.BLACK_KING_CAPT,bbOwnKing,bbOppPiece,bbEmpty);
			// black man captures
			genManCaptures(Constants_.BLACK_MAN_CAPT,bbOwnMan,bbOppPiece,bbEmpty);
			if (nMoves> 0 || !allMoves){
				// captures were found (or only captures requested), so finalize and return
				finalizeCaptureMoves();
				return nMoves;
			}
			genBlackKingMoves(bbOwnKing,bbEmpty);
			genBlackManMoves(bbOwnMan,bbEmpty);
		}
		return nMoves;
	}

	private void genKingCaptures(int type,long bbOwnKing,long bbOppPiece,long bbEmpty){
		long myBbOwnKing=bbOwnKing;
		while(myBbOwnKing!=0){
			long from=Long.lowestOneBit(myBbOwnKing);
			// The king's own square counts as empty so a capture path may pass through or end on
			// it.
			genKingCaptures(type,from,from,bbOppPiece,bbEmpty^from,0,0);
			myBbOwnKing^=from;
		}
	}

	/**
	 * Returns true if this call or a deeper one added a move, so the caller records a capture only
	 * when the sequence cannot go on.
	 */
	private boolean genKingCaptures(int type,long from,long next,long bbOppPiece,long bbEmpty,long bbCaptured, int nCaptured){
		// number of moves stamp
		final int stamp_nMoves=nMoves;
		final int nextIndex=Util_.long2index(next);
		DiagInfo diag=DiagInfo.diagInfo[nextIndex];
		if((diag.upLeft & bbOppPiece & (~bbCaptured))!=0){
			// new jump possible 'upLeft'
			// find the last emptySquare on the diagonal
			long myking=next;
			// Slides over empty squares to the first occupied square on this diagonal.
			while((myking & bbEmpty) != 0){
				myking = myking >> 6;
			}
			// opposing piece bit location
			if((myking&bbOppPiece)!=0 && (myking&bbCaptured)==0){
				long mycapt=myking;
				myking = myking >> 6;
				while((myking & bbEmpty) != 0){
					// increase capture number
					int nCaptplus=nCaptured+1;
					// as a default, assume we are going to capture another one
					long bbCaptplus=bbCaptured|mycapt;
					// Every empty square beyond the captured piece is a possible landing square,
					// and each one is tried.
					if (!genKingCaptures(type,from,myking,bbOppPiece,bbEmpty,bbCaptplus,nCaptplus)){
						addCapture(type,bbCaptplus,nCaptplus,from,myking);
					}
					myking = myking >> 6;
				}
			}
		}
		if ((diag.upRight & bbOppPiece & (~bbCaptured)) != 0){
			// jump upRight
			long myking=next;
			while((myking & bbEmpty) != 0){
				myking = myking >> 5;
			}
			if ((myking&bbOppPiece)!=0 && (myking&bbCaptured)==0){
				long mycapt=myking;
				myking = myking >> 5;
				while ((myking & bbEmpty) != 0){
					// increase capture number
					int nCaptplus=nCaptured+1;
					// as a default, assume we are going to capture another one
					long bbCaptplus=bbCaptured|mycapt;
					if (!genKingCaptures(type,from,myking,bbOppPiece,bbEmpty,bbCaptplus,nCaptplus)){
						addCapture(type,bbCaptplus,nCaptplus,from,myking);
					}
					myking = myking >> 5;
				}
			}
		}
		if ((diag.downLeft & bbOppPiece & (~bbCaptured)) != 0){
			long myking=next;
			while((myking & bbEmpty) != 0){
				myking = myking << 5;
			}
			// at this point myking bitboard should have only one bit.
			if ((myking&bbOppPiece)!=0 && (myking&bbCaptured)==0){
				long mycapt=myking;
				myking = myking << 5;
				while ((myking & bbEmpty) != 0){
					// increase capture number
					int nCaptplus=nCaptured+1;
					// as a default, assume we are going to capture another one
					long bbCaptplus=bbCaptured|mycapt;
					if (!genKingCaptures(type,from,myking,bbOppPiece,bbEmpty,bbCaptplus,nCaptplus)){
						addCapture(type,bbCaptplus,nCaptplus,from,myking);
					}
					myking = myking << 5;
				}
			}
		}
		if ((diag.downRight & bbOppPiece & (~bbCaptured)) != 0){
			long myking=next;
			while((myking & bbEmpty) != 0){
				myking = myking << 6;
			}
			// at this point myking bitboard should have only one bit.
			if ((myking&bbOppPiece)!=0 && (myking&bbCaptured)==0){
				// then check beyond next 6 for open spots
				long mycapt=myking;				
				myking = myking << 6;
				while ((myking & bbEmpty) != 0){
					// increase capture number
					int nCaptplus=nCaptured+1;
					// as a default, assume we are going to capture another one
					long bbCaptplus=bbCaptured|mycapt;
					if (!genKingCaptures(type,from,myking,bbOppPiece,bbEmpty,bbCaptplus,nCaptplus)){
						addCapture(type,bbCaptplus,nCaptplus,from,myking);
					}
					myking = myking << 6;
				}
			}
		}
		// true if at least one move has been generated
		return nMoves>stamp_nMoves;
	}

	private void genWhiteKingMoves(long bbOwnKing,long bbEmpty){
		// bit from is the lowest king bit location
		long myBbOwnKing=bbOwnKing;
		while(myBbOwnKing!=0){
			long from=Long.lowestOneBit(myBbOwnKing);
			int fromIndex = Util_.long2index(from);
			// scan in steps of -6 from king location
			long myking=from;
			int toIndex=fromIndex-6;
			myking = (myking >> 6);
			while ((myking & bbEmpty) != 0){
				mySuccessors[nMoves++].addWhiteKingMove(fromIndex,toIndex,from);
				myking = (myking >> 6);
				toIndex-=6;
			}
			// scan in steps of -5 from king location
			myking=from;
			toIndex=fromIndex-5;
			myking = (myking >> 5);
			while ((myking & bbEmpty) != 0){
				mySuccessors[nMoves++].addWhiteKingMove(fromIndex,toIndex,from);
				myking = (myking >> 5);
				toIndex-=5;
			}
			myking=from;
			toIndex=fromIndex+5;
			myking = (myking << 5);
			while ((myking & bbEmpty) != 0){
				mySuccessors[nMoves++].addWhiteKingMove(fromIndex,toIndex,from);
				myking = (myking << 5);
				toIndex+=5;
			}
			myking=from;
			toIndex=fromIndex+6;
			myking = (myking << 6);
			while ((myking & bbEmpty) != 0){
				mySuccessors[nMoves++].addWhiteKingMove(fromIndex,toIndex,from);
				myking = (myking << 6);
				toIndex+=6;
			}
			// next king
			myBbOwnKing^=from;
		}

	}

	private void genBlackKingMoves(long bbOwnKing,long bbEmpty){
		// bit from is the lowest king bit location
		long myBbOwnKing=bbOwnKing;
		while(myBbOwnKing!=0){
			long from=Long.lowestOneBit(myBbOwnKing);
			int fromIndex = Util_.long2index(from);
			// scan in steps of -6 from king location
			long myking=from;
			int toIndex=fromIndex-6;
			myking = (myking >> 6);
			while ((myking & bbEmpty) != 0){
				mySuccessors[nMoves++].addBlackKingMove(fromIndex,toIndex,from);
				myking = (myking >> 6);
				toIndex-=6;
			}
			// scan in steps of -5
			myking=from;
			toIndex=fromIndex-5;
			myking = (myking >> 5);
			while ((myking & bbEmpty) != 0){
				mySuccessors[nMoves++].addBlackKingMove(fromIndex,toIndex,from);
				myking = (myking >> 5);
				toIndex-=5;
			}
			// scan in steps of +5
			myking=from;
			toIndex=fromIndex+5;
			myking = (myking << 5);
			while ((myking & bbEmpty) != 0){
				mySuccessors[nMoves++].addBlackKingMove(fromIndex,toIndex,from);
				myking = (myking << 5);
				toIndex+=5;
			}
			// scan in steps of +6
			myking=from;
			toIndex=fromIndex+6;
			myking = (myking << 6);
			while ((myking & bbEmpty) != 0){
				mySuccessors[nMoves++].addBlackKingMove(fromIndex,toIndex,from);
				myking = (myking << 6);
				toIndex+=6;
			}
			// next king
			myBbOwnKing^=from;
		}
	}

	// -----------------------------------------------------------------------
	private void genWhiteManMoves(long bbOwnMan,long bbEmpty){
		// moves in steps of -6
		long froms = (bbEmpty << 6) & bbOwnMan;
		long from;
		while (froms != 0){
			from=Long.lowestOneBit(froms);
			int fromIndex = Util_.long2index(from);
			mySuccessors[nMoves++].addWhiteManMove(fromIndex,fromIndex-6,from);
			// remove bit from
			froms ^= from;
		}
		// moves in steps of -5
		froms = (bbEmpty << 5) & bbOwnMan ;
		while (froms!=0){
			from=Long.lowestOneBit(froms);
			int fromIndex = Util_.long2index(from);
			mySuccessors[nMoves++].addWhiteManMove(fromIndex,fromIndex-5,from);
			// remove bit from
			froms ^= from;
		}
	}

	private void genBlackManMoves(long bbOwnMan,long bbEmpty){
		// moves in steps of +6
		long froms = (bbEmpty >> 6) & bbOwnMan;
		long from;
		while (froms != 0){
			from=Long.lowestOneBit(froms);
			int fromIndex = Util_.long2index(from);
			mySuccessors[nMoves++].addBlackManMove(fromIndex,fromIndex+6,from);
			// remove bit from
			froms ^= from;
		}
		// moves in steps of +5
		froms = (bbEmpty >> 5) & bbOwnMan;
		while (froms != 0){
			from=Long.lowestOneBit(froms);
			int fromIndex = Util_.long2index(from);
			mySuccessors[nMoves++].addBlackManMove(fromIndex,fromIndex+5,from);
			// remove bit from
			froms ^= from;
		}
	}

	// bitboard operations for jumps
	private void genManCaptures(int type,long bbOwnMan,long bbOppPiece,long bbEmpty) {
		// Finds opponent pieces with an empty square 5 below them, then own men 5 above those
		// pieces; for a man at index 12, 7 is captured and 2 is the landing square.
		long capts = (bbEmpty << 5) & bbOppPiece;
		long from,capt,to;
		long froms=(capts<<5)&bbOwnMan;
		while(froms!=0){
			from=Long.lowestOneBit(froms);
			capt = from >> 5;
			to = capt >> 5;
			addCapture(type,capt,1,from,to);
			// The start square is empty for later jumps, so a multiple capture may return through
			// or end on it.
			genManMultipleCapture(type,from,to,bbOppPiece,bbEmpty^from,capt,1);
			// remove bit from
			froms ^= from;
		}

		capts = (bbEmpty << 6) & bbOppPiece;
		froms = (capts << 6)&bbOwnMan;
		while (froms != 0){
			from=Long.lowestOneBit(froms);
			capt = from  >> 6;
			to = capt >> 6;
			addCapture(type,capt,1,from,to);
			genManMultipleCapture(type,from,to,bbOppPiece,bbEmpty^from,capt,1);
			// remove bit from
			froms ^= from;
		}

		capts = (bbEmpty >> 6) & bbOppPiece;
		froms = (capts >> 6) & bbOwnMan;
		while (froms != 0){
			from=Long.lowestOneBit(froms);
			capt = from  << 6;
			to = capt << 6;
			addCapture(type,capt,1,from,to);
			genManMultipleCapture(type,from,to,bbOppPiece,bbEmpty^from,capt,1);
			// remove bit from
			froms ^= from;
		}

		capts = (bbEmpty >> 5) & bbOppPiece;
		froms = (capts >> 5) & bbOwnMan;
		while (froms != 0){
			from=Long.lowestOneBit(froms);
			capt = from  << 5;
			to = capt << 5;
			addCapture(type,capt,1,from,to);
			genManMultipleCapture(type,from,to,bbOppPiece,bbEmpty^from,capt,1);
			// remove bit from
			froms ^= from;
		}
	}


	private void genManMultipleCapture(int type,long from,long nextFrom,long bbOppPiece,long bbEmpty,long bbCaptured,int nCaptured){
		// opponent pieces on the 4 neighbouring squares that have not been captured yet
		long oppNeighbors = ((nextFrom * Constants_.NEIGHBOR_MAGIC) >> 6)&bbOppPiece&(~bbCaptured); // maximum 4 neighbors
		long capt;
		while(oppNeighbors!=0){
			capt=Long.lowestOneBit(oppNeighbors);
			// Masking with bbEmpty drops a jump whose landing square is occupied or is a ghost
			// square.
			long to=find_to(nextFrom,capt)&bbEmpty;
			if(to!=0){
				// recursive call
				long mybbCaptured=bbCaptured^capt;
				int mynCaptured=nCaptured+1;
				addCapture(type,mybbCaptured,mynCaptured,from,to);
				genManMultipleCapture(type,from,to,bbOppPiece,bbEmpty,mybbCaptured,mynCaptured);
			}
			// next neighbor
			oppNeighbors ^= capt;
		}
	}
	
	// landing square behind capt, seen from from
	private long find_to(long from,long capt){
		return
		capt==(from>>5)?capt>>5:
		capt==(from<<5)?capt<<5:
		capt==(from>>6)?capt>>6:capt<<6;

	}

	private void addCapture(int type,long bbCaptured,int nCaptured,long from,long to){
		// Only captures that take the most pieces are kept: fewer are skipped, more clears the
		// list first.
		if (nCaptured<maxCaptured)
			return;
		else if (nCaptured>maxCaptured){
			// quickly empty the move list
			maxCaptured=nCaptured;
			nMoves=0;
		}
		// at this point, nCaptured=maxCaptured
		// skip a capture that duplicates an already generated move
		if ((type<Constants_.KING_MOVE?nCaptured>3:nCaptured>1))
			for (int m = nMoves-1;m>=0;m--)
				if (mySuccessors[m].isSameCaptMove(from,to,bbCaptured))
					return;
		// increase move number and add move
		mySuccessors[nMoves++].addCaptureMove(type,from,to,bbCaptured);
	}

	/**
	 * Called only on the capture path, after all captures have been gathered.
	 */
	private void finalizeCaptureMoves(){
		for(int i=0; i<nMoves; i++){
			mySuccessors[i].finalizeCaptureMove();
		}
	}

	/**
	 * Print the generated nodes.
	 */
	public void printMoveList(){
		System.out.println("generated moves");
		for(int i = 0; i < nMoves; i++){
			System.out.print((i+1)+": ");
			mySuccessors[i].printMove();
		}
		System.out.println(nMoves + " move"+(nMoves==1?"":"s"));
	}
}
