/*
 * Holds one 10x10 draughts position together with one move, so the same object serves as a board
 * and as a move record. The position is kept as three 54-bit bitboards (white, black, kings) with
 * four ghost bits, plus piece counts and a Zobrist hash. A move is filled in by the add*Move
 * setters, by addCaptureMove followed by finalizeCaptureMove, or by decodeMove. makeMove then
 * applies that move to a parent node and writes the child position into this node, updating counts
 * and hash incrementally. Shift-based tests report whether the side to move can step or capture.
 * Other methods convert to and from 10x10 arrays, FEN text, move strings and compact integer
 * codes.
 */
package engine;

import java.io.PrintWriter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import shared.Constants_;
import shared.Util_;

/**
 * Comparable only through compareTo, which orders nodes by descending value.
 */
public final class Node implements Comparable<Node>
{
	
/**
 * Shared writer on System.out used by the board printers; printBoard flushes it after each board.
 */
private static final PrintWriter systemOut = new PrintWriter(System.out);

private static final boolean io_flag = false;	

/**
 * 0 means no move and prints as "-". -1 marks a position reached without a move (set by init,
 * clear and reverse) and prints as "x". Positive values are Constants_ move kinds: even ones are
 * captures, and those at or above KING_MOVE are king moves.
 */
public int type;
/**
 * Internal square indices 0..53 in the ghost-bit layout; for captures they are set only by
 * finalizeCaptureMove or decodeMove.
 */
public int fromIndex;
public int toIndex;
/**
 * Bits of the pieces a capture removes; zero for plain moves, and decodeMove treats any nonzero
 * value as a capture.
 */
public long bbCaptured;
/**
 * Single-bit masks of the start and end squares; for plain moves makeMove derives to from toIndex.
 */
public long from;
public long to;
/**
 * bbWhite and bbBlack hold occupancy by color; bbKing marks kings of both colors, so color comes
 * from the first two and rank from bbKing.
 */
public long bbWhite;
public long bbBlack;
public long bbKing;
/**
 * +1 when white is to move, -1 when black is; most tests look only at the sign.
 */
public int player; 
/**
 * Each count must equal the bit count of the matching bitboard mask; makeMove keeps them
 * incrementally and checkBoardCorrect verifies them.
 */
public int nWhiteMan;
public int nWhiteKing;
public int nBlackMan;
public int nBlackKing;

public int nWhiteBreak;
public int nBlackBreak;

/**
 * Score used by compareTo, where a larger value sorts first.
 */
public int value; 
/**
 * Zobrist key of the position; makeMove and flipTurn update it by XOR, and the other mutators
 * recompute it with Zobrist_.init.
 */
public long hashValue; 
public int depth;	
public long historyScore; 

/**
 * Reference start position built by init(); used by isStartPosition, looksLikeStartPosition and
 * isUpsideDown.
 */
private static final Node START_POSITION= new Node(true);

/**
 * The 00_09 to 40_49 masks select ten-bit rows in the compressed 50-bit layout, and the 11_20 to
 * 44_53 masks select rows in the 54-bit layout. Bits 10, 21, 32 and 43 lie outside all of them, so
 * these are the ghost bits that compression drops.
 */
public static final long LONG_MASK_00_09_SET = 0x00000000000003FFL;
public static final long LONG_MASK_10_19_SET = 0x00000000000FFC00L;
public static final long LONG_MASK_20_29_SET = 0x000000003FF00000L;
public static final long LONG_MASK_30_39_SET = 0x000000FFC0000000L;
public static final long LONG_MASK_40_49_SET = 0x0003FF0000000000L;
public static final long LONG_MASK_11_20_SET = 0x00000000001FF800L;
public static final long LONG_MASK_22_31_SET = 0x00000000FFC00000L;
public static final long LONG_MASK_33_42_SET = 0x000007FE00000000L;
public static final long LONG_MASK_44_53_SET = 0x003FF00000000000L;

/**
 * Tokenizer for FEN text: each match is one of B W K : , . or a run of digits; find() skips every
 * other character, such as spaces.
 */
private static Pattern pat = Pattern.compile("[BWK:,.]|[0-9]+");
	
/**
 * Leaves every field zero, including player and type, so the caller must fill the board or the
 * move.
 */
public Node()
{
	
}

/**
 * Passing false gives the same empty node as the no-argument constructor.
 */
public Node(boolean startPosition)
{
	if(startPosition) 
	{
		init();
	}
}

/**
 * Copies the move fields, value, board, counts and hash; depth, historyScore and the break counts
 * keep their zero defaults.
 */
public Node(Node source)
{
	type = source.type;
	fromIndex = source.fromIndex;
	toIndex = source.toIndex;
	bbCaptured = source.bbCaptured;
	from = source.from;
	to = source.to;
	value = source.value;
	bbWhite = source.bbWhite;
	bbBlack = source.bbBlack;
	bbKing = source.bbKing;
	player = source.player;
	nWhiteMan = source.nWhiteMan;
	nWhiteKing = source.nWhiteKing;
	nBlackMan = source.nBlackMan;
	nBlackKing = source.nBlackKing;
	hashValue = source.hashValue;		
}

/**
 * Used after the bitboards have been written directly: it recounts pieces from them, recomputes
 * the hash and clears the move kind and captured set.
 */
public void complete()
{
		
	type = 0;
	bbCaptured = 0;
	nWhiteMan = Long.bitCount(bbWhite & ~bbKing);
	nWhiteKing = Long.bitCount(bbWhite & bbKing);
	nBlackMan = Long.bitCount(bbBlack & ~bbKing);
	nBlackKing = Long.bitCount(bbBlack & bbKing);
	hashValue = Zobrist_.init(this); 
}



// MASK_BB_ILLEGAL masks the ghost squares and the bits beyond the board
public final boolean canMoveOrCapture()
{
	long bbEmpty = ~(bbWhite | bbBlack | Constants_.MASK_BB_ILLEGAL);
	// For white, all pieces step toward lower indices and kings also toward higher ones; then
	// short captures are tested, then flying king captures. The first true result stops the chain.
	if(player > 0) {
		return canAnyWhitePieceMove(bbEmpty) || 
				canAnyManCapture(bbWhite,bbBlack,bbEmpty) || 
				canAnyKingCapture(bbWhite & bbKing,bbBlack,bbEmpty);	
	}
	else {
		return canAnyBlackPieceMove(bbEmpty) || 
	 			canAnyManCapture(bbBlack,bbWhite,bbEmpty) || 
	 			canAnyKingCapture(bbBlack & bbKing,bbWhite,bbEmpty);
	}
}

/**
 * Only non-capturing steps are tested.
 */
public final boolean canMove()
{
	long bbEmpty = ~(bbWhite | bbBlack | Constants_.MASK_BB_ILLEGAL);
	if(player > 0) {
		return canAnyWhitePieceMove(bbEmpty);	
	}
	else {
		return canAnyBlackPieceMove(bbEmpty); 			 			
	}
}

/**
 * canAnyManCapture receives all own pieces, kings included, so adjacent jumps by kings are found
 * there as well as in the flying test.
 */
public final boolean canCapture()
{
	long bbEmpty = ~(bbWhite | bbBlack | Constants_.MASK_BB_ILLEGAL);
	if(player > 0) {
		return canAnyManCapture(bbWhite,bbBlack,bbEmpty) || 
				canAnyKingCapture(bbWhite & bbKing,bbBlack,bbEmpty);		
	}
	else {
		return canAnyManCapture(bbBlack,bbWhite,bbEmpty) || 
	 			canAnyKingCapture(bbBlack & bbKing,bbWhite,bbEmpty);
	}
}

public final boolean opponentCanCapture()
{
	// Flips the side temporarily so canCapture tests the opponent, then flips back; hashValue is
	// never touched, so it stays consistent.
	player = -player; 
	boolean canCapture = canCapture();
	player = -player;
	return canCapture;
}

private boolean canAnyWhitePieceMove(long bbEmpty)
{
	// Kings step backward too, so the black-man test is reused on white kings alone.
	return canAWhiteManMove(bbWhite,bbEmpty) || 
			canABlackManMove(bbWhite & bbKing,bbEmpty);	
}

private boolean canAnyBlackPieceMove(long bbEmpty)
{
	return canABlackManMove(bbBlack,bbEmpty) ||
			canAWhiteManMove(bbBlack & bbKing,bbEmpty);
} 		


/**
 * A piece at s can step when s-6 or s-5 is empty: shifting the empty mask left lands bit s-6 on s.
 * Example: empty 20 and man 26 gives (1<<20)<<6 = bit 26, so the test is true.
 */
private boolean canAWhiteManMove(final long bbWhiteMen, final long bbEmpty)
{

	return (((bbEmpty << 6) & bbWhiteMen) != 0L) || (((bbEmpty << 5) & bbWhiteMen) != 0L);
}



/**
 * Mirror of the white test: a piece at s needs s+6 or s+5 empty.
 */
private boolean canABlackManMove(final long bbBlackMen, final long bbEmpty)
{

	return (((bbEmpty >> 6) & bbBlackMen) != 0L) || (((bbEmpty >> 5) & bbBlackMen) != 0L);
}


private boolean canAnyManCapture(long bbOwnMan, long bbOppPiece, long bbEmpty)
{
  // An own piece at s, an opponent at s-5 and an empty square at s-10 form a jump. Example: empty
  // 12, opponent 17, own 22: bit 12 shifted by 5 is 17, which matches the opponent; shifted by 5
  // again it is 22, which matches own. All four directions are tested, so backward jumps count.
  return    ((((bbEmpty << 5) & bbOppPiece) << 5) & bbOwnMan) != 0L
         || ((((bbEmpty << 6) & bbOppPiece) << 6) & bbOwnMan) != 0L
         || ((((bbEmpty >> 6) & bbOppPiece) >> 6) & bbOwnMan) != 0L
         || ((((bbEmpty >> 5) & bbOppPiece) >> 5) & bbOwnMan) != 0L;
 }


private boolean canAnyKingCapture(long bbOwnKing, long bbOppPiece, long bbEmpty)
{
  // Takes kings lowest bit first and clears each one after testing it; an empty set returns false
  // at once.
  for(long bbMyOwnKing = bbOwnKing; bbMyOwnKing != 0L;) {
	long myFrom = Long.lowestOneBit(bbMyOwnKing);
    if(canKingCapture(myFrom,bbOppPiece,bbEmpty)) return true;
    bbMyOwnKing ^= myFrom;
  }
  return false;
}



private boolean canKingCapture(long aKing, long bbOppPiece, long bbEmpty)
{
	// For each direction whose DiagInfo mask holds an opponent piece, the king walks over empty
	// squares. If it stops on an opponent and the next square is empty, a capture exists. The walk
	// also stops at own pieces and at illegal bits, or once the bit shifts out to zero.
	int kingIndex = Util_.long2index(aKing);
	DiagInfo diag = DiagInfo.diagInfo[kingIndex];
	long myKing;
	
	if((diag.upLeft & bbOppPiece) != 0L) {
		myKing = aKing >> 6;
		while((myKing & bbEmpty) != 0L) {
			myKing = myKing >> 6;
		}
		if((myKing & bbOppPiece) != 0L) {
			myKing = myKing >> 6;
			if((myKing & bbEmpty) != 0L) return true;	
		}
	}
	if((diag.upRight & bbOppPiece) != 0L) {
		myKing = aKing >> 5;
		while((myKing & bbEmpty) != 0L) {
			myKing = myKing >> 5;
		}
		if((myKing & bbOppPiece) != 0L) {
			myKing = myKing >> 5;
			if((myKing & bbEmpty) != 0L) return true;	
		}
	}
	if((diag.downLeft & bbOppPiece) != 0L) {
		myKing = aKing << 5;
		while((myKing & bbEmpty) != 0L) {
			myKing = myKing << 5;
		}
		if((myKing & bbOppPiece) != 0L) {
			myKing = myKing << 5;
			if((myKing & bbEmpty) != 0L) return true;	
		}
	}
	if((diag.downRight & bbOppPiece) != 0L) {
		myKing = aKing << 6;
		while((myKing & bbEmpty) != 0L) {
			myKing = myKing << 6;
		}
		if((myKing & bbOppPiece) != 0L) {
			myKing = myKing << 6;
			if((myKing & bbEmpty) != 0L) return true;	
		}
	}
	return false;
}

public final int countMoves()
{
	// Counts non-capturing steps for the side to move; kings are counted in both directions.
	long bbEmpty = ~(bbWhite | bbBlack | Constants_.MASK_BB_ILLEGAL);
	if(player > 0) {
		return countWhiteManMoves(bbWhite,bbEmpty) + countBlackManMoves(bbWhite & bbKing,bbEmpty);
	}
	else {
		return countBlackManMoves(bbBlack,bbEmpty) + countWhiteManMoves(bbBlack & bbKing,bbEmpty);
	}
}

private int countWhiteManMoves(final long bbWhiteMen, final long bbEmpty)
{
	// Each set bit in a shifted mask is one piece with one step in that direction, so the two bit
	// counts add up to the moves.
	return Util_.myBitCount(((bbEmpty << 6) & bbWhiteMen)) +
			Util_.myBitCount(((bbEmpty << 5) & bbWhiteMen));
}

private int countBlackManMoves(final long bbBlackMen, final long bbEmpty)
{
	return Util_.myBitCount(((bbEmpty >> 6) & bbBlackMen)) +
			Util_.myBitCount(((bbEmpty >> 5) & bbBlackMen));
}
			
public int negaQuickEval()
{
	// Multiplying by player gives the score from the side to move. Example: white one man ahead
	// with black to move returns -MAN_VALUE.
	return materialScore() * player;
}

public final int materialScore()
{
	return nWhiteMan * Constants_.MAN_VALUE + nWhiteKing * Constants_.KING_VALUE - 
			nBlackMan * Constants_.MAN_VALUE - nBlackKing * Constants_.KING_VALUE;
}

public final boolean isCapture()
{
	// Capture kinds are positive even codes; the type > 0 test keeps -1 and 0 out.
	return type > 0 && (type & 0x01) == 0;		
}


public boolean isKingMove()
{
	// Depends on every king kind being numbered at or above KING_MOVE.
	return type >= Constants_.KING_MOVE;		
}

public boolean isRepMove()
{
	// Only plain king moves qualify; every other kind moves a man or removes pieces.
	return type == Constants_.WHITE_KING_MOVE || type == Constants_.BLACK_KING_MOVE;
}


public boolean isWhiteMove()
{
	// Only the four white kinds are listed, so any other positive type counts as a black move in
	// isPromotion and toString.
	return type == Constants_.WHITE_MAN_MOVE || type == Constants_.WHITE_MAN_CAPT ||
		type == Constants_.WHITE_KING_MOVE || type == Constants_.WHITE_KING_CAPT;
}			

public Node clone()
{
	// Goes through the copy constructor, so the same fields are copied and the rest start at zero.
	return new Node(this);
}



/**
 * Copies the same fields as the copy constructor, but into an existing node.
 */
public void copyOf(final Node source)
{
	// move information
	type = source.type;
	fromIndex = source.fromIndex;
	toIndex = source.toIndex;
	bbCaptured = source.bbCaptured;
	from = source.from;
	to = source.to;
	value = source.value;
			
	// board information
	bbWhite = source.bbWhite;
	bbBlack = source.bbBlack;
	bbKing = source.bbKing;
	player = source.player;
			
	nWhiteMan = source.nWhiteMan;
	nWhiteKing = source.nWhiteKing;
	nBlackMan = source.nBlackMan;
	nBlackKing = source.nBlackKing;
	
	hashValue = source.hashValue; 
}

/**
 * Board, counts and hash only; the move fields and value are left untouched.
 */
public void copyBoardOf(final Node source)
{
	// board information
	bbWhite = source.bbWhite;
	bbBlack = source.bbBlack;
	bbKing = source.bbKing;
	player = source.player;
			
	nWhiteMan = source.nWhiteMan;
	nWhiteKing = source.nWhiteKing;
	nBlackMan = source.nBlackMan;
	nBlackKing = source.nBlackKing;
	
	hashValue = source.hashValue; 
}


/**
 * Copies the move fields only, not value; the source must hold a real move (type > 0).
 */
public void copyMoveOf(final Node source)
{
	assert source.type > 0;
	
	// move information
	type = source.type;
	fromIndex = source.fromIndex;
	toIndex = source.toIndex;
	bbCaptured = source.bbCaptured;
	from = source.from;
	to = source.to;
}

public void init()
{
	// Util_.fillBoard interprets the string; its first character selects the side to move.
	init("Wzzzzzzzzzzzzzzzzzzzzeeeeeeeeeewwwwwwwwwwwwwwwwwwww");	
}



public void init(String positionText)
{
	char[] position = positionText.toCharArray();
	int[][] board_xy = new int[10][10];
	// fillBoard expands the text into a 10x10 array, which from_XY converts to bitboards and
	// counts.
	Util_.fillBoard(board_xy,position);
	from_XY(board_xy);
	// Only 'W' gives white to move; any other first character gives black.
	player = position[0] == 'W' ? 1 : -1;
	type = -1;
	// Recomputed last so that Zobrist_.init sees the finished board and side.
	hashValue = Zobrist_.init(this);
}



/**
 * The reverse of init(String): a 51-character text where fillPosition fills the squares and index
 * 0 is then overwritten with 'W' or 'Z' for the side.
 */
public String asMellaRaString()
{
	int[][] board_xy = new int[10][10];
	as_XY(board_xy);
	char[] position = new char[50+1];
	Util_.fillPosition(position,board_xy);
	position[0] = player > 0 ? 'W' : 'Z';
	String result = "";
	for(char c : position)
	{
		result = result + c;
	}
	return result;
}
	
/**
 * Produces an empty board with white to move and type -1, and hashes that empty position.
 */
public void clear()
{
	bbKing = 0L;
	bbBlack = 0L;
	bbWhite = 0L;
	player = 1;
	type = -1;
	nBlackKing = 0;
	nBlackMan = 0;
	nWhiteKing = 0;
	nWhiteMan = 0;
	hashValue = Zobrist_.init(this);	
}

/**
 * XOR with the side key toggles it, so two calls restore both player and hash.
 */
public final void flipTurn() {
	player = -player;
	hashValue ^= Zobrist_.zobristBlackToMove;
}

public int _getPieceAt(final int i)
{
	// Returns 1/-1 for a white/black man, 2/-2 for a king, and 0 for empty. A king bit with no
	// color is reported through fatalError, and INFINITY is returned if that call returns.
	if((bbKing & Constants_.mask_1_norm[i]) == 0) {
		if((bbWhite & Constants_.mask_1_norm[i]) != 0) return 1;
		if((bbBlack & Constants_.mask_1_norm[i]) != 0) return -1;
		return 0; 
	}
	else {
		if((bbWhite & Constants_.mask_1_norm[i]) != 0) return 2;
		if((bbBlack & Constants_.mask_1_norm[i]) != 0) return -2;
		Util_.fatalError("bit error in getPieceAt "+i);
		return Constants_.INFINITY;
	}
}

/**
 * Same coding as getPieceAt, but it takes a bit mask instead of an index.
 */
public int getPieceAtBB(final long bb1)
{
	if((bbKing & bb1) == 0) {
		if((bbWhite & bb1) != 0) return 1;
		if((bbBlack & bb1) != 0) return -1;
		return 0; 
	}
	else {
		if((bbWhite & bb1) != 0) return 2;
		if((bbBlack & bb1) != 0) return -2;
		Util_.fatalError("bit error in getPieceAt "+bb1);
		return Constants_.INFINITY;
	}
}

/**
 * Same logic as _getPieceAt.
 */
public int getPieceAt(final int i)
{
	if((bbKing & Constants_.mask_1_norm[i]) == 0) {
		if((bbWhite & Constants_.mask_1_norm[i]) != 0) return 1;
		if((bbBlack & Constants_.mask_1_norm[i]) != 0) return -1;
		return 0; 
	}
	else {
		if((bbWhite & Constants_.mask_1_norm[i]) != 0) return 2;
		if((bbBlack & Constants_.mask_1_norm[i]) != 0) return -2;
		Util_.fatalError("bit error in getPieceAt "+i);
		return Constants_.INFINITY;
	}
}


public void set(final int square, final int piece)
{
	assert 0 <= square && square < 54;
	// The square is emptied first, so overwriting a piece keeps the counts right; a piece of 0
	// just leaves it empty.
	clear(square);		
 	if(piece == 0) return;
	final long squareMask = Constants_.mask_1_norm[square];
	switch(piece) {
		case 1: // white man
			bbWhite |= squareMask;
			nWhiteMan++;
			break;
		case 2: // white king
			bbWhite |= squareMask;
			bbKing |= squareMask;
			nWhiteKing++;
			break;
		case -1: // black man
			bbBlack |= squareMask;
			nBlackMan++;
			break;
		case -2: // black king
			bbBlack |= squareMask;
			bbKing |= squareMask;
			nBlackKing++;
			break;
		default: 
			Util_.fatalError("illegal piece "+piece);
	}	
	// The whole hash is recomputed rather than updated, so FEN loading pays one full Zobrist pass
	// per piece.
	hashValue = Zobrist_.init(this);
}

private void clear(final int square)
{
	final long squareMask = Constants_.mask_1_norm[square];
	// Kings are checked before men so that removing a king also clears its bbKing bit. XOR is safe
	// in each branch because the bit was just tested set, and an empty square changes nothing.
	if((bbBlack & bbKing & squareMask) != 0) {
		bbBlack ^= squareMask;
		bbKing ^= squareMask;
		nBlackKing--;
	}
	else if((bbBlack & squareMask) != 0) {
		bbBlack ^= squareMask;
		nBlackMan--;
	}
	else if((bbWhite & bbKing & squareMask) != 0) {
		bbWhite ^= squareMask;
		bbKing ^= squareMask;
		nWhiteKing--;
	}
	else if((bbWhite & squareMask) != 0) {
		bbWhite ^= squareMask;
		nWhiteMan--;
	}
	hashValue = Zobrist_.init(this);
}

public void from_XY(int[][] board_xy)
{
	// All bitboards and counts start at zero, so the XORs below set each index exactly once.
	bbKing = 0L;
	bbBlack = 0L;
	bbWhite = 0L;
	nBlackKing = 0;
	nBlackMan = 0;
	nWhiteKing = 0;
	nWhiteMan = 0;
	int i = 0;
	// Rows run from y = 9 down to 0 with x rising. Only squares where x and y have the same parity
	// are playable; the others must hold 0. Ghost indices are skipped, so 50 squares fill indices
	// 0..53 and i ends at 54.
	for(int y = 10-1; y >= 0; y--)
	{
		for(int x = 0; x < 10; x++)
		{
			if(((x+y % 2) % 2) != 0) {
				assert(board_xy[x][y] == 0);
				continue;
			}
			while(Util_.isGhostSquare(i)) i++; 
			switch(board_xy[x][y])
			{
				case 1:
					bbWhite ^= Constants_.mask_1_norm[i];
					nWhiteMan++;
					break;
				case -1:
					bbBlack ^= Constants_.mask_1_norm[i];
					nBlackMan++;
					break;
				case 2:
					bbWhite ^= Constants_.mask_1_norm[i];
					bbKing ^= Constants_.mask_1_norm[i];
					nWhiteKing++;
					break;
				case -2:
					bbBlack ^= Constants_.mask_1_norm[i];
					bbKing ^= Constants_.mask_1_norm[i];
					nBlackKing++;
					break;
				case 0:
					break;
				default:
					Util_.fatalError("illegal piece in from_XY"+board_xy[x][y]);
					assert false;
				
			}
			i++;
		}
	}
	assert i == 54 : i;
}

/**
 * Walks the squares in the same order as from_XY and writes piece codes back, putting 0 on
 * unplayable squares; it returns the array it was given.
 */
public int[][] as_XY(int[][] board_xy)
{
	int i = 0;
	for(int y = 10-1; y >= 0; y--)
	{
		for(int x = 0; x < 10; x++)
		{
			if(((x+y % 2) % 2) != 0) {
				board_xy[x][y] = 0;
				continue;
			}
			while(Util_.isGhostSquare(i)) i++;
			if((bbKing & Constants_.mask_1_norm[i]) == 0) {
				if((bbWhite & Constants_.mask_1_norm[i]) != 0) board_xy[x][y] = 1;
				else if((bbBlack & Constants_.mask_1_norm[i]) != 0) board_xy[x][y] = -1;
				else board_xy[x][y] = 0;
			}
			else {
				if((bbWhite & Constants_.mask_1_norm[i]) != 0) board_xy[x][y] = 2;
				else if((bbBlack & Constants_.mask_1_norm[i]) != 0) board_xy[x][y] = -2;
				else { 
					assert false;
				}
			}
			i++;
		}
	}
 	assert i == 54 : i;
 	return board_xy;
}

public String getMaterial$()
{
	// Fixed-width text in which zero counts become blanks, so columns line up from one line to the
	// next.
	return "   " + 
		(nWhiteMan > 0 ? nWhiteMan : "  ") + 
		(nWhiteKing > 0 ? " + " + nWhiteKing : "    ") + 
		"    " +
		(nBlackMan > 0 ? nBlackMan : "  ") + 
		(nBlackKing > 0 ? " + " + nBlackKing : "    ");
		
}

private String getShortMaterial()
{
	// Example: 15 white men and 1 king against 14 black men gives "15+1 x 14".
	return nWhiteMan + (nWhiteKing > 0 ? "+" + nWhiteKing : "") + " x " +
			nBlackMan + (nBlackKing > 0 ? "+" + nBlackKing : "");
}

public boolean isProbablyUpsideDown()
{
	int tempo;
	long man;
	int wtempi = 0;
	int wtempirev = 0;
	for(long bbWhiteMan = bbWhite & ~bbKing; bbWhiteMan != 0; bbWhiteMan ^= man) {
		man = Long.lowestOneBit(bbWhiteMan);
		int manIndex = Util_.long2index(man);
		// Each man's tempo is map_norm_alg[index] % 10 + 1, a value from 1 to 10. White adds its
		// tempo and black adds 11 minus its tempo; the rev sums do the opposite. The result is
		// true when the normal sum exceeds the mirrored one. Example: a lone white man whose map
		// value is 37 has tempo 8 and mirrored 3, so 8 > 3 returns true.
		tempo = Constants_.map_norm_alg[manIndex]%10 + 1;
		wtempi += tempo;
		wtempirev += 11 - tempo;
	}
	int btempi = 0;
	int btempirev = 0;
	for(long bbBlackMan = bbBlack & ~bbKing; bbBlackMan != 0; bbBlackMan ^= man) {
		man = Long.lowestOneBit(bbBlackMan);
		int manIndex = Util_.long2index(man);
		tempo = Constants_.map_norm_alg[manIndex]%10 + 1;
		btempi += 11 - tempo;
		btempirev += tempo;
	}
	int sum = wtempi + btempi;
	int sumrev = wtempirev + btempirev;
	return sum > sumrev;
}



public String getTempi$()
{
	int tempi = 0;
	long man;
	for(long bbWhiteMan = bbWhite & ~bbKing; bbWhiteMan != 0; bbWhiteMan ^= man) {
		man = Long.lowestOneBit(bbWhiteMan);
		int manIndex = Util_.long2index(man);
		// White adds each man's tempo and black subtracts 11 minus its own, then black to move
		// subtracts one more. Example: white 30, black 28, black to move gives 30 - 28 - 1 = 1,
		// printed as "[+1]".
		tempi += Constants_.map_norm_alg[manIndex]%10 + 1;
	}
	for(long bbBlackMan = bbBlack & ~bbKing; bbBlackMan != 0; bbBlackMan ^= man) {
		man = Long.lowestOneBit(bbBlackMan);
		int manIndex = Util_.long2index(man);
		tempi -= 11 - (Constants_.map_norm_alg[manIndex]%10 + 1);
	}
	if(player < 0) tempi--;
	return "[" + String.format("%+d",tempi) + "]";
}


public final int getNpieces()
{
	return nWhiteMan+nBlackMan+nWhiteKing+nBlackKing;
}

public final int getNmen()
{
	return nWhiteMan+nBlackMan;
}

/**
 * The plain-move setters record kind, indices and the from mask; makeMove computes the to mask
 * from toIndex.
 */
public final void addWhiteManMove(int fromIndex, int toIndex, long from)
{
	type = Constants_.WHITE_MAN_MOVE;
	this.fromIndex = fromIndex;
	this.toIndex = toIndex;
	this.from = from;
}

public final void addWhiteKingMove(int fromIndex, int toIndex, long from)
{
	type = Constants_.WHITE_KING_MOVE;
	this.fromIndex = fromIndex;
	this.toIndex = toIndex;
	this.from = from;
}


public final void addBlackManMove(int fromIndex, int toIndex, long from)
{
	type = Constants_.BLACK_MAN_MOVE;
	this.fromIndex = fromIndex;
	this.toIndex = toIndex;
	this.from = from;
}

public final void addBlackKingMove(int fromIndex, int toIndex, long from)
{
	type = Constants_.BLACK_KING_MOVE;
	this.fromIndex = fromIndex;
	this.toIndex = toIndex;
	this.from = from;
}

public final void addCaptureMove(int type, long from, long to, long bbCaptured)
{
	// Stores masks only. finalizeCaptureMove must run before makeMove, toString or encodeMove,
	// because all of them read fromIndex and toIndex.
	this.type = type;
	this.from = from;	
	this.to = to;			
	this.bbCaptured = bbCaptured;
}

public final boolean isSameCaptMove(long from, long to, long bbCaptured)
{
	// Compares masks, so it works before finalizeCaptureMove; captures with the same end squares
	// but different captured sets differ.
	return this.bbCaptured == bbCaptured &&
		this.from == from &&
		this.to == to;
}

public final void finalizeCaptureMove()
{
	fromIndex = Util_.long2index(from);
	toIndex = Util_.long2index(to);
}


private boolean testMove()
{
	// A real move has a nonzero kind and both indices inside 0..53.
	return (type != 0 && 0 <= fromIndex && fromIndex < 54 && 0 <= toIndex && toIndex < 54); 		
}

public final boolean isSameMove(Node node) 
{
	// The captured set is compared only for captures, because different capture paths can share
	// both end squares.
	return type == node.type && fromIndex == node.fromIndex && 
		toIndex == node.toIndex && (!isCapture() || bbCaptured == node.bbCaptured);		
}

public final boolean isSameAlteVio(Node node) {
	// Side and bitboards only; counts and hash are not compared.
	return player == node.player && bbWhite == node.bbWhite && 
		bbBlack == node.bbBlack && bbKing == node.bbKing;
}
			
public final boolean isSameBoard(Node node) {
	// Full comparison, with the hash first so most mismatches fail cheaply.
	return  hashValue == node.hashValue && player == node.player &&
		bbWhite == node.bbWhite && bbBlack == node.bbBlack &&
		bbKing == node.bbKing && nWhiteMan == node.nWhiteMan &&
		nWhiteKing == node.nWhiteKing && nBlackMan == node.nBlackMan &&
		nBlackKing == node.nBlackKing;
}

public final boolean isStartPosition() {
	return isSameBoard(START_POSITION); 	 	 	
}

public final boolean looksLikeStartPosition()
{
	// Side to move is ignored. King bits must match the start position, and the colors may be
	// either as in the start position or swapped.
	return bbKing == START_POSITION.bbKing && 
		((bbWhite == START_POSITION.bbWhite && bbBlack == START_POSITION.bbBlack) ||
		 (bbBlack == START_POSITION.bbWhite && bbWhite == START_POSITION.bbBlack));
}

public final boolean isUpsideDown()
{
	// True when the colors are swapped relative to the start position; kings and side to move are
	// not checked.
	return bbBlack == START_POSITION.bbWhite && bbWhite == START_POSITION.bbBlack;
}

public final Node makeMove(final Node node)
{				 
	// This node holds the move and node is the parent; the child position is written into this
	// node and returned, and node itself is not changed. Each case copies the counts, toggles the
	// side key, moves the piece bits and XORs out the from-square key before XORing in the
	// to-square key.
	long mybbCaptured;
	switch(type) { 
		case Constants_.WHITE_MAN_MOVE:
			nWhiteMan = node.nWhiteMan;
			nWhiteKing = node.nWhiteKing;
			nBlackMan = node.nBlackMan;
			nBlackKing = node.nBlackKing;
			hashValue = node.hashValue ^ Zobrist_.zobristBlackToMove;
			to = Constants_.mask_1_norm[toIndex];
			// XOR moves the bit because from is set in the parent and to is empty.
			bbWhite = node.bbWhite ^ from ^ to;
			bbBlack = node.bbBlack;
			// MASK_KINGSROW_WHITE covers bits 0 to 4, the white promotion row; a white man landing
			// there has its bit added to bbKing and is rehashed as a king.
			if((to & Constants_.MASK_KINGSROW_WHITE) == 0) {
				// A man has no king bit, so without promotion bbKing is unchanged.
				bbKing = node.bbKing;
				hashValue ^= Zobrist_.zobristWhiteMan[fromIndex] ^ Zobrist_.zobristWhiteMan[toIndex];
			}
			else {
				bbKing = node.bbKing ^ to;
				hashValue ^= Zobrist_.zobristWhiteMan[fromIndex];
				hashValue ^= Zobrist_.zobristWhiteKing[toIndex];
				nWhiteMan--;
				nWhiteKing++;
			}
			player = -node.player;
			break;
		case Constants_.WHITE_MAN_CAPT:
			nWhiteMan = node.nWhiteMan;
			nWhiteKing = node.nWhiteKing;
			nBlackMan = node.nBlackMan;
			nBlackKing = node.nBlackKing;
			hashValue = node.hashValue ^ Zobrist_.zobristBlackToMove;
			bbWhite = node.bbWhite ^ from ^ to;
			// XOR removes the captured bits, which all belong to the opponent.
			bbBlack = node.bbBlack ^ bbCaptured;
			if((to & Constants_.MASK_KINGSROW_WHITE) == 0) {
				// AND-NOT clears the king bits of captured kings; an XOR would wrongly set bits
				// for captured men.
				bbKing = node.bbKing & ~bbCaptured;
				hashValue ^= Zobrist_.zobristWhiteMan[fromIndex] ^ Zobrist_.zobristWhiteMan[toIndex];
			}
			else {
				bbKing = (node.bbKing & ~bbCaptured) ^ to;
				hashValue ^= Zobrist_.zobristWhiteMan[fromIndex];
				hashValue ^= Zobrist_.zobristWhiteKing[toIndex];
				nWhiteMan--;
				nWhiteKing++;
			}
			player = -node.player;
			// Each captured piece is classed by the parent's bbKing, because this node's bbKing
			// already has those bits cleared. Example: two captured pieces, one of them a king,
			// XOR one man key and one king key and lower each black count by one.
			for(mybbCaptured = bbCaptured; mybbCaptured != 0L;) {
				long bitCapt = Long.lowestOneBit(mybbCaptured);
				int indexCapt = Util_.long2index(bitCapt);
				if((bitCapt & node.bbKing) == 0) {
					hashValue ^= Zobrist_.zobristBlackMan[indexCapt];
					nBlackMan--;
				}
				else {
					hashValue ^= Zobrist_.zobristBlackKing[indexCapt];
					nBlackKing--;
				}
				mybbCaptured ^= bitCapt;
			}
			break;
		case Constants_.BLACK_MAN_MOVE:
			nWhiteMan = node.nWhiteMan;
			nWhiteKing = node.nWhiteKing;
			nBlackMan = node.nBlackMan;
			nBlackKing = node.nBlackKing;
			hashValue = node.hashValue ^ Zobrist_.zobristBlackToMove;
			to = Constants_.mask_1_norm[toIndex];
			bbBlack = node.bbBlack ^ from ^ to;
			bbWhite = node.bbWhite;
			// MASK_KINGSROW_BLACK covers bits 49 to 53, the black promotion row; toString's
			// toIndex > 48 test relies on the same range.
			if((to & Constants_.MASK_KINGSROW_BLACK) == 0) {
				bbKing = node.bbKing;
				hashValue ^= Zobrist_.zobristBlackMan[fromIndex] ^ Zobrist_.zobristBlackMan[toIndex];
			}
			else {
				bbKing = node.bbKing ^ to;
				hashValue ^= Zobrist_.zobristBlackMan[fromIndex];
				hashValue ^= Zobrist_.zobristBlackKing[toIndex];
				nBlackMan--;
				nBlackKing++;
			}
			player = -node.player;
			break;
		case Constants_.BLACK_MAN_CAPT:
			nWhiteMan = node.nWhiteMan;
			nWhiteKing = node.nWhiteKing;
			nBlackMan = node.nBlackMan;
			nBlackKing = node.nBlackKing;
			hashValue = node.hashValue ^ Zobrist_.zobristBlackToMove;
			bbBlack = node.bbBlack ^ from ^ to;
			bbWhite = node.bbWhite ^ bbCaptured;
			if((to & Constants_.MASK_KINGSROW_BLACK) == 0) {
				bbKing = node.bbKing & ~bbCaptured;
				hashValue ^= Zobrist_.zobristBlackMan[fromIndex] ^ Zobrist_.zobristBlackMan[toIndex];
			}
			else {
				bbKing = (node.bbKing & ~bbCaptured) ^ to;
				hashValue ^= Zobrist_.zobristBlackMan[fromIndex];
				hashValue ^= Zobrist_.zobristBlackKing[toIndex];
				nBlackMan--;
				nBlackKing++;
			}
			player = -node.player;
			for(mybbCaptured = bbCaptured; mybbCaptured != 0L;) {
				long bitCapt = Long.lowestOneBit(mybbCaptured);
				int indexCapt = Util_.long2index(bitCapt);
				if((bitCapt & node.bbKing) == 0) {
					hashValue ^= Zobrist_.zobristWhiteMan[indexCapt];
					nWhiteMan--;
				}
				else {
					hashValue ^= Zobrist_.zobristWhiteKing[indexCapt];
					nWhiteKing--;
				}
				mybbCaptured ^= bitCapt;
			}
			break;
		case Constants_.WHITE_KING_MOVE:
			nWhiteMan = node.nWhiteMan;
			nWhiteKing = node.nWhiteKing;
			nBlackMan = node.nBlackMan;
			nBlackKing = node.nBlackKing;
			hashValue = node.hashValue ^ Zobrist_.zobristBlackToMove;
			to = Constants_.mask_1_norm[toIndex];
			bbWhite = node.bbWhite ^ from ^ to;
			bbBlack = node.bbBlack;
			// The king bit travels with the piece.
			bbKing = node.bbKing ^ from ^ to;
			player = -node.player;
			hashValue ^= Zobrist_.zobristWhiteKing[fromIndex] ^ Zobrist_.zobristWhiteKing[toIndex];
			break;
		case Constants_.WHITE_KING_CAPT:
			nWhiteMan = node.nWhiteMan;
			nWhiteKing = node.nWhiteKing;
			nBlackMan = node.nBlackMan;
			nBlackKing = node.nBlackKing;
			hashValue = node.hashValue ^ Zobrist_.zobristBlackToMove;
			bbWhite = node.bbWhite ^ from ^ to;
			bbBlack = node.bbBlack ^ bbCaptured;
			// Captured king bits are cleared before the own king bit moves. When a capture ends on
			// its starting square, from ^ to cancels, so the king bit stays set, and the two hash
			// XORs below use the same key and cancel too.
			bbKing = (node.bbKing & ~bbCaptured) ^ from ^ to;
			player = -node.player;
			hashValue ^= Zobrist_.zobristWhiteKing[fromIndex] ^ Zobrist_.zobristWhiteKing[toIndex];
			for(mybbCaptured = bbCaptured; mybbCaptured != 0L;) {
				long bitCapt = Long.lowestOneBit(mybbCaptured);
				int indexCapt = Util_.long2index(bitCapt);
				if((bitCapt & node.bbKing) == 0) {
					hashValue ^= Zobrist_.zobristBlackMan[indexCapt];
					nBlackMan--;
				}
				else {
					hashValue ^= Zobrist_.zobristBlackKing[indexCapt];
					nBlackKing--;
				}
				mybbCaptured ^= bitCapt;
			}
			break;
		case Constants_.BLACK_KING_MOVE:
			nWhiteMan = node.nWhiteMan;
			nWhiteKing = node.nWhiteKing;
			nBlackMan = node.nBlackMan;
			nBlackKing = node.nBlackKing;
			hashValue = node.hashValue ^ Zobrist_.zobristBlackToMove;
			to = Constants_.mask_1_norm[toIndex];
			bbBlack = node.bbBlack ^ from ^ to;
			bbWhite = node.bbWhite;
			bbKing = node.bbKing ^ from ^ to;
			player = -node.player;
			hashValue ^= Zobrist_.zobristBlackKing[fromIndex] ^ Zobrist_.zobristBlackKing[toIndex];
			break;
		case Constants_.BLACK_KING_CAPT:
			nWhiteMan = node.nWhiteMan;
			nWhiteKing = node.nWhiteKing;
			nBlackMan = node.nBlackMan;
			nBlackKing = node.nBlackKing;
			hashValue = node.hashValue ^ Zobrist_.zobristBlackToMove;
			bbBlack = node.bbBlack ^ from ^ to;
			bbWhite = node.bbWhite ^ bbCaptured;
			bbKing = (node.bbKing & ~bbCaptured) ^ from ^ to;
			player = -node.player;
			hashValue ^= Zobrist_.zobristBlackKing[fromIndex] ^ Zobrist_.zobristBlackKing[toIndex];
			for(mybbCaptured = bbCaptured; mybbCaptured != 0L;) {
				long bitCapt = Long.lowestOneBit(mybbCaptured);
				int indexCapt = Util_.long2index(bitCapt);
				if((bitCapt & node.bbKing) == 0) {
					hashValue ^= Zobrist_.zobristWhiteMan[indexCapt];
					nWhiteMan--;
				}
				else {
					hashValue ^= Zobrist_.zobristWhiteKing[indexCapt];
					nWhiteKing--;
				}
				mybbCaptured ^= bitCapt;
			}
			break;
		default:
			// An unknown kind only trips the assertion; with assertions off this node is returned
			// with its fields as before.
			assert false : type;
			break;
	}
	return this;
} 

public void printMove()
{
	// The check runs only when assertions are enabled.
	assert(testMove());
	System.out.println(toString());
}

public String toString()
{
	if(type == 0) return "-";
	if(type == -1) return "x";

	// Promotion means a man ending on index 0..4 for white or 49..53 for black.
	boolean promotion = !isKingMove() && (isWhiteMove() ? 
			toIndex < 5 : toIndex > 48);

	if(!isCapture()) {
		return Constants_.map_norm_ext[fromIndex] + "-" + Constants_.map_norm_ext[toIndex] + (promotion ? "D" : "");
	}
	// One 'x' per captured piece: three captured pieces print as from, "xxx", to, with "D"
	// appended for a promotion.
	int n = Long.bitCount(bbCaptured);
	String xn = "x";
	for(int i = 1; i < n; i++) xn += "x";
	return Constants_.map_norm_ext[fromIndex] + xn +
			Constants_.map_norm_ext[toIndex]  + (promotion ? "D" : "");
}

public String toWinString()
{
	if(type == 0) return "--";
	if(type == -1) return "xx";
	// Squares are space-padded to width 2, for example " 5-10", with no promotion mark.
	return format2s(Constants_.map_norm_ext[fromIndex]) + (isCapture() ? "x":"-") + 
		format2s(Constants_.map_norm_ext[toIndex]);
}




public boolean isPromotion()
{
	return !isKingMove() && (isWhiteMove() ? 
			toIndex < 5 : toIndex > 48);
}

public String toAltevioString()
{
	// Only real moves are accepted. Numbers are zero-padded, for example "05x14", and "k" marks a
	// promotion.
	assert(type != -1);		   	
	assert(type != 0);		   		  
	if(!isCapture()) {
		return format2(Constants_.map_norm_ext[fromIndex]) + "-" + format2(Constants_.map_norm_ext[toIndex]) + 
			(isPromotion() ? "k" : "");
	}
	return format2(Constants_.map_norm_ext[fromIndex]) + "x" + format2(Constants_.map_norm_ext[toIndex]) + 
		(isPromotion() ? "k" : "");
}

private String format2(int n)
{
	return String.format("%02d", n);

}

private String format2s(int n)
{
	return String.format("%2d", n);

}



public void printBoard()
{
	// Prints, then runs the consistency check.
	printBoard(true);
}

public void printBoard(int eval)
{
	// Same output as printBoardUncheckedNoEval, with no consistency check.
	printBoard(systemOut, false);
}

public void printBoardUncheckedNoEval()
{
	printBoard(systemOut, false);
}


public void printBoard(boolean eval)
{ 
	printBoard(systemOut, eval);
	// On failure it also prints the raw bit counts and trips an assertion.
	if(!checkBoardCorrect()) {
		System.out.println("checkBoard() *** FAILED ***");
		printCounts(systemOut);
		assert false;
	}
}


public void printBoard(PrintWriter out, boolean eval)
{ 
	printBoard(out, eval, false);
}

public void printBoardAna(PrintWriter out, boolean eval)
{ 
	printBoard(out, eval, true);
}


private void printBoard(PrintWriter out, boolean eval, boolean ana)
{ 
	// Prints ten rows: unplayable squares as spaces and playable ones from the index sequence as
	// o/O for white man/king, x/X for black, or '.'. Material, tempi and the side to move follow,
	// with ana choosing the Dutch wording. The flush is needed because the PrintWriter buffers.
	long bbOccupied = bbWhite | bbBlack;
	int i = 0;
	out.println("+----------+");
	for(int y = 0; y < 10; y++) {
		out.print("|");
		for(int x = 10-1; x >=0; x--) {
			if(((x+y % 2) % 2) != 0) {
				out.print(" ");
				continue;
			}
			while(Util_.isGhostSquare(i)) i++;
			if((bbOccupied & Constants_.mask_1_norm[i]) != 0) {
				if((bbWhite & Constants_.mask_1_norm[i]) != 0) {
					if((bbKing & Constants_.mask_1_norm[i]) != 0) out.print("O");
					else out.print("o");
				}
				else {
					if((bbKing & Constants_.mask_1_norm[i]) != 0) out.print("X");
					else out.print("x");
				}
			}
			else {
				out.print(".");
			}
			i++;
		}
		out.println("|");
	}
	assert i == 54 : i;
	out.println("+----------+");
	out.println(getShortMaterial() + " " + getTempi$());
	if(ana) out.println((player > 0 ? "wit" : "zwart" ) + " aan zet");
	else out.println((player > 0 ? "white" : "black" ) + " to move");
	out.flush();
}



public final int encodeMoveHT()
{
	// Both indices are below 54, so each fits in 6 bits. Example: fromIndex 31, toIndex 26 gives
	// 31 | 26 << 6 = 1695.
	int code = fromIndex | (toIndex << 6) ;

	assert(code != -1);

	return code; 
}

public final long encodeMove()
{
	// Capture bits are compressed to 50 bits and placed from bit 12 up, so the code uses at most
	// bit 61 and stays positive. Example: from 31, to 20, captured bit 26 compresses to 24, giving
	// 1311 + (1L << 36).
	return fromIndex | (toIndex << 6) | (isCapture() ? removeGhostBits(bbCaptured) << 12 : 0L);
}


public final boolean decodeMove(Node node, long code)
{
	boolean ok = true;
	// Undoes encodeMove: the low 6 bits give from, the next 6 give to, and the rest are the
	// compressed captured set.
	fromIndex = (int)(code & 0x0000003F);
	toIndex = (int)((code >> 6) & 0x0000003F);
	from = Constants_.mask_1_norm[fromIndex];
	to = Constants_.mask_1_norm[toIndex];
	bbCaptured = insertGhostBits(code >> 12);
	int pieceFrom = node.getPieceAtBB(from);
	boolean capture = bbCaptured != 0L;
	// The kind is chosen from the piece found on node's from square plus whether any captured bit
	// is present.
	switch(pieceFrom) {
		case 1: // white man
			type = capture ? Constants_.WHITE_MAN_CAPT : Constants_.WHITE_MAN_MOVE;
			break;
		case 2: // white king
			type = capture ? Constants_.WHITE_KING_CAPT : Constants_.WHITE_KING_MOVE;
			break;
		case -1: // black man
			type = capture ? Constants_.BLACK_MAN_CAPT : Constants_.BLACK_MAN_MOVE;
			break;
		case -2: // black king
			type = capture ? Constants_.BLACK_KING_CAPT : Constants_.BLACK_KING_MOVE;
			break;
		default: 
			ok = false;
			type = 0;
			System.out.println("piece from error "+pieceFrom);
			break;
	}
	int pieceTo = node.getPieceAtBB(to);
	// The moving piece must belong to the side to move; an empty from square gives 0 and fails
	// here as well.
	if(pieceFrom * node.player <= 0) {
		ok = false;
		System.out.println("piece wrong color"+pieceFrom+" "+player);
	}
	// The destination must be empty unless from equals to, which a capture ending on its start
	// square produces.
	if(fromIndex != toIndex && pieceTo != 0) {
		ok = false;
		System.out.println("to square not empty and not equal to from");
	}
	
	if(capture) {
		if(node.player > 0) {
			// The captured set must include at least one opponent piece and none of the mover's.
			if((bbCaptured & node.bbWhite) != 0 || (bbCaptured & node.bbBlack) == 0) {
				ok = false;
				System.out.println("white capture error");
			}
		}
		else {
			if((bbCaptured & node.bbBlack) != 0 || (bbCaptured & node.bbWhite) == 0) {
				ok = false;
				System.out.println("black capture error");
			}
		}
		
	}

	// Failure prints the move and the parent board to the console and to the log; the caller
	// receives false.
	if(!ok) {
		System.out.println("\n*** illegal hash table move " + toString() + " ***\n");
		node.printBoard(false);
		Util_.printlnLog("\n*** illegal hash table move "+toString()+" ***\n");
		node.printBoard(systemOut,false);
	}
	return ok;
}


public final long _testEncodeMove(final Node node)
{
	// Encodes the move, decodes it against node and compares the two; a mismatch prints both and
	// asserts. The code is returned in either case.
	long code = fromIndex | (toIndex << 6) | (isCapture() ? removeGhostBits(bbCaptured) << 12 : 0L);
	
	// Test
	Node test = new Node();
	test.decodeMove(node,code);
	if(!test.isSameMove(this)) {
		test.printMove();
		System.out.println("test.bbCaptured = " + 
					Long.toBinaryString(test.bbCaptured));
		System.out.println("test.type = " + test.type);
		printMove();
		assert false;
	}

	return code;
}

private long removeGhostBits(final long bbCaptured)
{
	// Only captures are compressed here; a zero set would be indistinguishable from a plain move
	// once decoded.
	assert(bbCaptured != 0L);
		// Compress bbCaptured to 50 bits by dropping the ghost squares
	long bb = bbCaptured;
	// Each unsigned shift by one drops the ghost bit below the next row: bit 11 becomes 10, and
	// bit 53 becomes 49 after four shifts.
	long result = bb & LONG_MASK_00_09_SET;
	bb >>>= 1; result |= bb & LONG_MASK_10_19_SET;	
 	bb >>>= 1; result |= bb & LONG_MASK_20_29_SET;
 	bb >>>= 1; result |= bb & LONG_MASK_30_39_SET;
	bb >>>= 1; result |= bb & LONG_MASK_40_49_SET;
	assert result >= 0L;
	return result;	
}

private long insertGhostBits(final long bbCapturedCpr)
{
	// Zero stays zero, which is what decodeMove uses to mean no capture.
	if(bbCapturedCpr == 0L) return 0L; 
	long bb = bbCapturedCpr;
	// Expand the 50 bit value back to the 54 bit board layout
	long result = bb & LONG_MASK_00_09_SET;
	// Each left shift reopens one ghost gap: compressed bit 10 returns to 11, and bit 49 returns
	// to 53 after four shifts.
	bb <<= 1; result |= bb & LONG_MASK_11_20_SET;
	bb <<= 1; result |= bb & LONG_MASK_22_31_SET;
	bb <<= 1; result |= bb & LONG_MASK_33_42_SET;
	bb <<= 1; result |= bb & LONG_MASK_44_53_SET;
	assert result >= 0L;
	return result;	
}

public boolean checkBoardCorrect() {
	int error = 0;
	// Later failures overwrite error, so the number reported is the last failing check. For
	// example, a wrong count together with a bad hash reports 5.
	if(nWhiteMan != Long.bitCount(bbWhite & ~bbKing)) error = 1; 
	if(nWhiteKing != Long.bitCount(bbWhite & bbKing)) error = 2; 
	if(nBlackMan != Long.bitCount(bbBlack & ~bbKing)) error = 3;  
	if(nBlackKing != Long.bitCount(bbBlack & bbKing)) error = 4;  
	if(hashValue != Zobrist_.init(this)) error = 5;
	int npieces = nWhiteMan+nWhiteKing+nBlackMan+nBlackKing;
	if(npieces == 0) error = 6;
	if(npieces > 40) error = 7;
	// A side with no pieces is accepted only when it is that side's turn to move.
	if(nWhiteMan+nWhiteKing == 0 && player < 0) error = 8;
	if(nBlackMan+nBlackKing == 0 && player > 0) error = 9;  
	// A man may not stand on its own promotion row, since reaching it makes the piece a king.
	if((bbWhite & ~bbKing & Constants_.MASK_KINGSROW_WHITE) != 0) error = 10;
	if((bbBlack & ~bbKing & Constants_.MASK_KINGSROW_BLACK) != 0) error = 11; 
	if(nWhiteMan+nWhiteKing > 20) error = 12;  
	if(nBlackMan+nBlackKing > 20) error = 13;  
	if(error != 0) {
		System.out.println("checkBoard error #" + error);
		printBoard(systemOut,false);
	}
	return error == 0;
}


private void printCounts(final PrintWriter out) {
	out.println("BB counts:  w=" + Long.bitCount(bbWhite) + " b=" + Long.bitCount(bbBlack) + " k=" + Long.bitCount(bbKing));
}

public int compareTo(Node node)
{
	assert false;
	// Reached only with assertions off; a higher value sorts earlier.
	return node.value - value;
}

public String toFEN()	
{
	// Output looks like "W:W31,32,K45:B1,2.": the side to move, then the white and black sections,
	// then a final period.
	StringBuilder s = new StringBuilder();			
	if(player > 0) s.append("W"); else s.append("B");
	s.append(":");
	s.append(FENcolor(1));
	s.append(":");
	s.append(FENcolor(-1));
	s.append(".");			
	return s.toString();
}

private String FENcolor(int myPlayer)
{
	StringBuilder s = new StringBuilder();
	if(myPlayer > 0) s.append("W"); else s.append("B");
	s.append(FENpieces(1, myPlayer > 0 ? bbWhite & ~bbKing : bbBlack & ~bbKing, false));	
	// Kings get a leading comma only when men were written, that is, when s holds more than the
	// color letter.
	s.append(FENpieces(2, myPlayer > 0 ? bbWhite & bbKing : bbBlack & bbKing, s.length() > 1));	
	return s.toString();
}

private String FENpieces(int piece, long bbPieces, boolean comma)	
{
	StringBuilder s = new StringBuilder();
	// Scans indices upward and clears each piece found, so squares come out in internal index
	// order and the loop ends once bbPieces is empty.
	for(int squareIndex = 0; bbPieces != 0L; squareIndex++) {
		long mask = Constants_.mask_1_norm[squareIndex];
		if((bbPieces & mask) != 0) {
			if(comma) s.append(",");
			if(piece == 2) s.append("K");
			s.append(Constants_.map_norm_ext[squareIndex]);
			bbPieces ^= mask; 
			comma = true;
		}
	}
	return s.toString();
}



public String parseFENstring(String fen, boolean store, int lineNumber)		
{

	// Returns null on success or a bracketed error message. With store false the text is only
	// checked; with store true the board is cleared and built through set.
	Matcher m = pat.matcher(fen);
	String tok;
	if(store) clear();	
	
	tok = nextFENtoken(m);
	// player is reset to 1 so that 'B' uses flipTurn, which toggles the side and its hash key
	// together.
	if(store) player = 1;
	if("W".equals(tok)) {
		assert !store || player == 1;
	}
	else if("B".equals(tok)) {
		if(store) {
			flipTurn();
			assert player == -1;
		}
	}
	else return "[regel " + lineNumber + " 'W' of 'B' verwacht]";
	
	String errMsg = ExpectFEN(m,":",lineNumber); 
	if(errMsg != null) return errMsg;

	// No ':' is expected between the sections, because the first section's loop consumes it as its
	// stop token; the final '.' ends the second section the same way.
	errMsg = parseFENcolorPieces(m, store, lineNumber);
	if(errMsg != null) return errMsg;
	
	errMsg  = parseFENcolorPieces(m, store, lineNumber);
	if(errMsg != null) return errMsg;

	return null;
}

private String parseFENcolorPieces(Matcher m, boolean store, int lineNumber) 
{
	int color;
	// The section letter decides the color, so the white and black sections may come in either
	// order.
	String tok = nextFENtoken(m);
	if("W".equals(tok)) color = 1;
	else if("B".equals(tok)) color = -1;
	else return "[FEN, regel " + lineNumber + " 'W' of 'B' verwacht]";
	tok = nextFENtoken(m);
	assert tok != null;
	// The loop also ends on the empty token at end of input.
	while(tok.length() > 0 && (tok.equalsIgnoreCase("K") || Character.isDigit(tok.charAt(0)))) {
		int piece = 1;
		if(tok.equalsIgnoreCase("K")) {
			piece = 2;
			tok = nextFENtoken(m);
		}
		int square = 0;
		try {
			assert tok != null;
			// A 'K' with nothing after it gives parseInt(""), which throws and produces the "getal
			// verwacht" error.
			square = Integer.parseInt(tok);
		}
		catch (NumberFormatException nfe) {
			return "[FEN, regel " + lineNumber + " getal verwacht]";
		}
		if(square < 1 || square > 50) {
			return "[FEN, regel " + lineNumber + " ongeldig veld " + square + "]";
		}
		// External squares 1..50 map to internal indices, and color*piece yields the codes ±1 and
		// ±2 that set accepts.
		if(store) set(Constants_.map_ext_norm[square],color*piece);
		tok = nextFENtoken(m);
		// The comma between squares is optional.
		if(tok.equals(",")) {
			tok = nextFENtoken(m);
		}
	}
	return null;
}		

private String nextFENtoken(Matcher m)	
{
	String result;
	// Returns "" at end of input, so callers can call equals and length without null checks.
	if(m.find()) {
		result = m.group(); 
	}
	else {
		result = "";
	}
	return result;
}


private String ExpectFEN(Matcher m, String expected, int lineNumber)
{
	String nextToken = nextFENtoken(m);
	// Compared case-insensitively.
	if(!nextToken.equalsIgnoreCase(expected)) {
		return "[FEN, regel " + lineNumber + " " + expected + " verwacht]";
	}
	return null;
}

public final boolean drawMaterial(int totalScore)
{
	// Example: score 100 with two kings and a man against one king gives 4 pieces, a king on each
	// side and at most 3 per side, so the result is true.
	return -500 < totalScore && totalScore < 500 && 
		getNpieces() <= 6 && nWhiteKing > 0 &&
		nBlackKing > 0 && nWhiteMan + nWhiteKing <= 3 &&
		nBlackMan + nBlackKing <= 3;
}

public void reverse()
{
	final long bbWhite0 = bbWhite;
	final int shift = 10;
	// Shifting by 10 puts bit 53 at 63, and Long.reverse then sends bit k to 53 - k. The ghost
	// bits 10, 21, 32 and 43 map onto each other, so the layout holds. Colors, counts, break
	// counts and the side to move are swapped, and the hash is rebuilt.
	bbWhite = Long.reverse(bbBlack << shift);
	bbBlack = Long.reverse(bbWhite0 << shift);
	bbKing = Long.reverse(bbKing << shift);
	player = -player; 
	type = -1;
	final int nWhiteMan0 = nWhiteMan;
	final int nWhiteKing0 = nWhiteKing;
	final int nWhiteBreak0 = nWhiteBreak;
	nWhiteMan = nBlackMan;
	nWhiteKing = nBlackKing;
	nWhiteBreak = nBlackBreak;
	nBlackMan = nWhiteMan0;
	nBlackKing = nWhiteKing0;
	nBlackBreak = nWhiteBreak0;
	hashValue = Zobrist_.init(this);
}

public void rotate()
{
	final int shift = 10;
	// Uses the same k to 53 - k mirror as reverse, but keeps colors, side and counts; hashValue is
	// not recomputed here, while complete() recounts pieces and rehashes from the bitboards.
	bbWhite = Long.reverse(bbWhite << shift);
	bbBlack = Long.reverse(bbBlack << shift);
	bbKing = Long.reverse(bbKing << shift);
}
										 
}
