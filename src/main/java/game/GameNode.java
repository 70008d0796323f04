package game;

import engine.Node;

import shared.Constants_;
import shared.Util_;

/**
 * Datastructuur voor een spelknoop.
 * <p>
 * Dit is een Node object (engine.Node.java) uitgebreid met informatie over
 * slagen, zodat het hele rijtje intermediate squares van de zet kan worden
 * bepaald.
 */
public class GameNode
	{
		public Node node;					/*!< zet */
		public int nCaptured;				/*!< # slagen in zet */
		public int captSquares[] = new int[Constants_.MAX_N_CAPTS];  /*!< vakindices van de geslagen stukken */
		public int interSquares[] = new int[Constants_.MAX_N_CAPTS]; /*!< vakindices tussen slagen */

		public GameNode()
			{
				node = new Node();
			}

		
		/** constructor from board position and move; a null move gives a null move node */
		public GameNode(Node board, Node move)
			{
				assert board != null;

				// set node
				if(move != null)
					{
						// normal move
						node = move.clone();
						// The number of captures is the number of set bits in the captured
						// bitboard, which also sizes the used part of captSquares and
						// interSquares.
						nCaptured = move.isCapture() ? Long.bitCount(move.bbCaptured) : 0;
					}
				else
					{
						// null move
						node = board.clone();
						// A null move keeps the board position but is marked with type 0.
						node.type = 0;
						nCaptured = 0;
					}

				// capture info
				if(nCaptured > 0)
					{
						getCaptureInfo(board, move);
						assert interSquares[nCaptured - 1] == move.toIndex;
					} //if
			} //GameNode()

		
		/** initialization  */
		public void init(Node board, Node move)
			{
				assert board != null;
				assert move != null;

				// The node takes over the move, as in the constructor, but in place, so a node that
				// is shared with the caller stays shared; the capture search reads it.
				node.copyOf(move);
				nCaptured = move.isCapture() ? Long.bitCount(move.bbCaptured) : 0;

				// capture info
				if(nCaptured > 0)
					{
						getCaptureInfo(board, move);
						assert interSquares[nCaptured - 1] == move.toIndex;
					} //if
			}

		
		/** @return clone of this GameNode */
		@Override
		public GameNode clone()
			{
				GameNode clone = new GameNode();
				clone.node = node.clone();
				clone.nCaptured = nCaptured;
				// Both arrays have fixed length 20, so the entire buffer is copied, including
				// entries beyond nCaptured.
				System.arraycopy(interSquares, 0, clone.interSquares, 0, Constants_.MAX_N_CAPTS);
				System.arraycopy(captSquares, 0, clone.captSquares, 0, Constants_.MAX_N_CAPTS);
				return clone;
			} // clone()

		
		/** copy operation */
		public final void copyOf(GameNode source)
			{
				node.copyOf(source.node);
				nCaptured = source.nCaptured;
				System.arraycopy(source.interSquares, 0, interSquares, 0, Constants_.MAX_N_CAPTS);
				System.arraycopy(source.captSquares, 0, captSquares, 0, Constants_.MAX_N_CAPTS);
			} // copyOf

		
		// private ----------------------------------------------------------------------------------------------------
		/** XY board representation */
		private static final int scrapNode[][] = new int[10][10];	

		
		/** preferred accessor, returns INVALID (border) outside the board */
		private int scrapNode(int x, int y)
			{
				// Coordinates outside 0..9 read as INVALID, the border value, so callers can probe a
				// neighbour or a landing square without bounds checks; a jump two squares past the
				// edge simply fails.
				return (0 <= x && x < 10 && 0 <= y && y < 10 ? scrapNode[x][y] : Constants_.INVALID);
			} // scrapNode

		
		/** calculate capture info for current move */
		private void getCaptureInfo(Node board, Node move)
			{
				assert board != null;
				assert move != null;
				assert nCaptured > 0;
				assert move.bbCaptured > 0;

				// set scrap node data
				board.as_XY(scrapNode);
								
				// now making all possible sequences of captures starting with move.fromIndex
				boolean success = matchCapturedSquares(move.fromIndex);
				// The move claims captures but no path from its start square reproduces them; this
				// is treated as an unrecoverable inconsistency.
				if(!success)
					{
						Util_.fatalError("unable to match captured squares");
					} //if

				// get move/capture info
				calcInterSquares();
			} // getCaptureInfo

		
		/**
		 * calculate the vakindices of intermediate squares during capture move. Get first
		 * from and last to square from the external move. All other squares are derived
		 * from the captured squares in the variable captSquares.
		 */
		private void calcInterSquares()
			{
				// Each intermediate square is derived from the previous landing square, so the
				// chain must begin at the move's start square; the last entry is always the move's
				// end square, which the constructor asserts.
				int virtualToSquare = node.fromIndex;
				for(int i = 0; i < nCaptured - 1; i++)
					{
						virtualToSquare = calcInterSquare(virtualToSquare, captSquares[i], captSquares[i + 1]);
						interSquares[i] = virtualToSquare;
					} // for i
				interSquares[nCaptured - 1] = node.toIndex;
			} // calcInterSquares

		
		/**
		 * try to find a trajectory for a possible capture sequence matching
		 * the external move from current position in the scrap node
		 * 
		 * @param from index of starting position in scrapNode
		 * @return success
		 */
		private boolean matchCapturedSquares(int from)
			{
				// get x,y coordinates
				int alg = Constants_.map_norm_alg[from], x = alg / 10, y = alg % 10;
				int myPiece = scrapNode(x, y);
				// 0 = empty, INVALID = border
				assert myPiece != 0 && myPiece != Constants_.INVALID : myPiece;

				// clear scrapnode data for recursive approach
				scrapNode[x][y] = 0;
				
				// method to run: +/-1 is a man, +/-2 a king
				if(myPiece == 1 || myPiece == -1)
					{
						return matchManCapture(myPiece, x, y);
					}
				else
					{
						// King
						assert myPiece == 2 || myPiece == -2 : "myPiece = " + myPiece;
						return matchKingCapture(myPiece, x, y);
					} //if
			} // matchCapturedSquares

		
		/**
		 * try to find a trajectory for a possible capture sequence matching the external
		 * move from current position in the scrap node
		 * @param myPiece to move (always a man)
		 * @param x,y coordinates of piece in scrapNode
		 * @return success
		 */
		private boolean matchManCapture(int myPiece, int x, int y)
			{
				return matchManCapture4D(myPiece, x, y, 0, 0);
			} // matchManCapture

		
		/**
		 * recursive method to find the captured sequence
		 * @param myPiece to move
		 * @param x,y coordinates of piece in scrapNode
		 * @param myNcapt (local)
		 * @param myBBcapt (local)
		 * @return match found
		 */
		private boolean matchManCapture4D(int myPiece, int x, int y, int myNcapt, long myBBcapt)
			{
				/*
				 * match next capture sequence using the 4 directions by calling for each
				 * direction the generic, 1D method
				 */
				return (matchManCapture1D(myPiece, x + 1, y + 1, x + 2, y + 2, myNcapt, myBBcapt)
						|| matchManCapture1D(myPiece, x - 1, y + 1, x - 2, y + 2, myNcapt, myBBcapt)
						|| matchManCapture1D(myPiece, x + 1, y - 1, x + 2, y - 2, myNcapt, myBBcapt) || matchManCapture1D(myPiece, x - 1,
																																															y - 1, x - 2, y - 2,
																																															myNcapt, myBBcapt));
			} // matchManCapture4D

		
		/**
		 * seek a man capture jump in one direction
		 * @param myPiece to move
		 * @param x1,y1 coordinates of piece to be captured
		 * @param x2,y2 coordinates of open square after capture
		 * @param myNcapt (local)
		 * @param myBBcapt (local)
		 * @return true if found a viable capture move
		 */
		private boolean matchManCapture1D(int myPiece, int x1, int y1, int x2, int y2, int myNcapt, long myBBcapt)
			{
				// is next square within board and contains enemy piece?
				int pieceCapt = scrapNode(x1, y1);
				// Rejects the border and anything not an enemy: the product of two signed piece
				// codes is negative only when the colours differ, and zero means an empty square.
				if(pieceCapt == Constants_.INVALID || myPiece * pieceCapt >= 0)
					{
						return false;
					} //if

				// is piece still there? is move still viable for capture?
				int captSquare = Constants_.map_alg_norm[10 * x1 + y1];
				long bbCaptPiece = Constants_.mask_1_norm[captSquare];
				// A piece already taken earlier in this sequence stays on the scrap board, so the
				// bitboard of captures so far is what stops it from being jumped twice.
				if((myBBcapt & bbCaptPiece) != 0)
					{
						return false;
					} //if

				// is landing square within board and empty?
				int emptySq = scrapNode(x2, y2);
				if(emptySq == Constants_.INVALID || emptySq != 0)
					{
						return false;
					} //if

				// save capture
				// status of myNcapt and myBBcapt is restored on return
				captSquares[myNcapt] = captSquare;

				// recursive call
				if(matchManCapture4D(myPiece, x2, y2, myNcapt + 1, myBBcapt | bbCaptPiece))
					{
						// found a sequence leading forward to the exit
						return true;
					} //if

				// capture sequence does not make it?
				int myTo = Constants_.map_alg_norm[10 * x2 + y2];
				// Only reached once no further jump extends the sequence from here; the path
				// counts only if the set of captured pieces and the final square both equal those
				// of the move being matched.
				if((myBBcapt | bbCaptPiece) == node.bbCaptured && myTo == node.toIndex)
					{
						// captured squares and end square match with external move, so
						// we found a match
						assert myNcapt + 1 == nCaptured;
						return true;
					} //if

				// no match, try other directions
				return false;
			} // matchManCapture1D

		
		/**
		 * King capture sequence
		 * @param piece that captures enemy pieces
		 * @param x,y coordinates of king in scrapNode
		 * @return success
		 */
		private boolean matchKingCapture(int piece, int x, int y)
			{
				return matchKingCapture4D(piece, x, y, 0, 0);
			} // matchKingCapture

		
		/**
		 * King capture sequence, recursive call
		 * @param piece that captures enemy pieces
		 * @param x,y coordinates of king in scrapNode
		 * @param myNcapt number of captured pieces so far
		 * @param myBBcapt bitboard with info on captured pieces
		 * @return success
		 */
		private boolean matchKingCapture4D(int piece, int x, int y, int myNcapt, long myBBcapt)
			{
				// one step in each direction
				return (matchKingCapture1D(piece, x, y, 1, 1, myNcapt, myBBcapt)
						|| matchKingCapture1D(piece, x, y, -1, 1, myNcapt, myBBcapt)
						|| matchKingCapture1D(piece, x, y, 1, -1, myNcapt, myBBcapt) || matchKingCapture1D(piece, x, y, -1, -1, myNcapt,
																																															myBBcapt));
			} // matchKingCapture4D

		
		/**
		 * king capture jump from <code>myPiece</code> square in one direction
		 * @param myPiece to move
		 * @param x,y coordinates of piece itself in scrapNode
		 * @param dX,dY direction
		 * @param myNcapt from this level
		 * @param myBBcapt from this level
		 * @return true if found a viable capture move
		 */
		private boolean matchKingCapture1D(int myPiece, int x, int y, int dX, int dY, int myNcapt, long myBBcapt)
			{
				// go to the next piece
				do
					{
						// Moves first and then tests, so the king's own square is never examined;
						// the loop stops on the first occupied square or on the border value INVALID.
						x += dX;
						y += dY;
					}
				while(scrapNode(x, y) == 0);

				// is piece there to capture?
				int pieceCapt = scrapNode(x, y);
				if(pieceCapt == Constants_.INVALID || myPiece * pieceCapt >= 0)
					{
						return false;
					} //if

				// is piece still there? is move still viable for capture?
				int captSquare = Constants_.map_alg_norm[10 * x + y];
				long bbCaptPiece = Constants_.mask_1_norm[captSquare];
				if((myBBcapt & bbCaptPiece) != 0)
					{
						return false;
					} //if

				// go to the next vakindex after capture still in this diagonal
				x += dX;
				y += dY;

				// while there is an unoccupied square
				while((pieceCapt = scrapNode(x, y)) == 0)
					{
						// save capture
						// status of myNcapt and myBBcapt is restored on return
						captSquares[myNcapt] = captSquare;

						// recursive call
						if(matchKingCapture4D(myPiece, x, y, myNcapt + 1, myBBcapt | bbCaptPiece))
							{
								// found a sequence leading forward to the exit
								return true;
							} //if

						// capture sequence does not make it?
						int myTo = Constants_.map_alg_norm[10 * x + y];
						// Same end test as for a man, but made per landing square, because a
						// king's final capture may end on any empty square along the line.
						if((myBBcapt | bbCaptPiece) == node.bbCaptured && myTo == node.toIndex)
							{
								// captured squares at end position match with external move
								assert myNcapt + 1 == nCaptured;
								return true;
							} //if

						// move another square forward to try again
						x += dX;
						y += dY;
					}

				// no match, try other directions
				return false;
			} // matchKingCapture1D

		
		/**
		 * Calculate the intermediate square in between king move when capturing:
		 * the square where the diagonal through the king and the captured piece meets
		 * the diagonal through the next captured piece.
		 * @param virtualKingIndex square the king jumps from
		 * @param captIndex square of the captured piece
		 * @param nextCaptIndex square of the next captured piece
		 * @return square index of the intermediate square
		 */
		private int calcInterSquare(int virtualKingIndex, int captIndex, int nextCaptIndex)
			{
				final int king_alg = Constants_.map_norm_alg[virtualKingIndex];
				final int capt_alg = Constants_.map_norm_alg[captIndex];
				final int next_alg = Constants_.map_norm_alg[nextCaptIndex];
				final int king_X = king_alg / 10;
				final int capt_X = capt_alg / 10;
				final int next_X = next_alg / 10;
				final int king_Y = king_alg % 10;
				final int capt_Y = capt_alg % 10;
				final int next_Y = next_alg % 10;
				int xi, yi;
				// When the jump-from square and the next captured piece lie on one diagonal, the
				// landing square is taken halfway between the two captured pieces. Example:
				// captured x 3 and next x 5 give xi 4.
				if(Math.abs(king_X - next_X) == Math.abs(king_Y - next_Y))
					{
						// king and next capture on the same diagonal
						xi = Math.round((capt_X + next_X) / 2);
						if(capt_X - king_X == capt_Y - king_Y)
							{
								// king and capt along direction (1,1)
								yi = king_Y + (xi - king_X);
							}
						else
							{
								// king and capt along direction (1,-1)
								yi = king_Y - (xi - king_X);
							} //if
					}
				else if(capt_X - king_X == capt_Y - king_Y)
					{
						// intersect diagonal through king with diagonal through next
						xi = (next_X + next_Y - (king_Y - king_X)) / 2;
						yi = (next_X + next_Y + (king_Y - king_X)) / 2;
					}
				else
					{
						// intersect diagonal through king with diagonal through next
						xi = (king_X + king_Y - (next_Y - next_X)) / 2;
						yi = (king_Y + king_X + (next_Y - next_X)) / 2;
					} //if
				return Constants_.map_alg_norm[xi * 10 + yi];
			} // calcInterSquare
	} //class GameNode
