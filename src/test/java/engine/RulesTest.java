/*
 * Tests move generation and position checks by building each position from a FEN string. fen
 * parses the string and fails the test on any parse message. moves runs Generator over that
 * position and gathers each move's text into a sorted set, so the comparison ignores generation
 * order.
 */
package engine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.TreeSet;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import shared.Constants_;

/** The rules of international draughts that the board, the PDN files and MellaRa rest on. */
class RulesTest
{
	@BeforeAll
	static void startLoadsTheTables() throws Exception
	{
		main.StartedDsbs.app();
	}

	static Node fen(String fen)
	{
		Node node = new Node();
		// parseFENstring returns null on success and an error message otherwise, as the square-51
		// case shows.
		assertNull(node.parseFENstring(fen, true, 1));
		return node;
	}

	static TreeSet<String> moves(String fen)
	{
		// The 128 preallocated nodes are filled by generateMoves, which returns the count n; only
		// the first n are read.
		Node[] list = new Node[128];
		for (int i = 0; i < list.length; i++)
			list[i] = new Node();
		int n = new Generator().generateMoves(fen(fen), list, true);
		TreeSet<String> result = new TreeSet<>();
		for (int i = 0; i < n; i++)
			result.add(list[i].toString());
		return result;
	}

	@Test
	void menMoveForwardOnlyAndCaptureBothWays()
	{
		assertEquals(Set("28-22", "28-23"), moves("W:W28:B1"));
		assertEquals(Set("28x39"), moves("W:W28:B1,33"));
		assertEquals(Set("23-28", "23-29"), moves("B:W50:B23"));
	}

	@Test
	void theLargestCaptureIsCompulsory()
	{
		// 34 can take one piece, 38 can take two: only the double capture may be played
		assertEquals(Set("38xx18"), moves("W:W34,38:B22,30,32"));
		assertEquals(Set("28x19"), moves("W:W28,32:B1,23"));
	}

	@Test
	void kingsFlyAndCaptureFromAfar()
	{
		// From 46 the king can fly along the long diagonal to 41, 37, 32, 28, 23, 19, 14, 10 or 5,
		// which is 9 moves.
		assertEquals(9, moves("W:WK46:B1").size());
		// With a black man on 23 the capture is compulsory, and the king may land on 19, 14, 10 or
		// 5.
		assertEquals(Set("46x10", "46x14", "46x19", "46x5"), moves("W:WK46:B1,23"));
	}

	@Test
	void aManReachingTheLastRowIsPromoted()
	{
		Node[] list = { new Node(), new Node() };
		Node board = fen("W:W6:B50");
		assertEquals(1, new Generator().generateMoves(board, list, true));
		assertTrue(list[0].isPromotion());
		assertEquals("6-1D", list[0].toString());
		list[0].makeMove(board);
		assertEquals(1, list[0].nWhiteKing);
		assertEquals("B:WK1:B50.", list[0].toFEN());
	}

	@Test
	void setupLegalityCheck()
	{
		assertTrue(fen("W:W28:B19").checkBoardCorrect());
		// a man on its own promotion row, a side to move without pieces, too many pieces
		Node man = fen("W:W28:B19");
		man.set(Constants_.map_ext_norm[3], 1);
		assertFalse(man.checkBoardCorrect());
		assertFalse(fen("W:W28:B").checkBoardCorrect());
		StringBuilder white = new StringBuilder("W:W");
		// Squares 26 to 46 give 21 white men, one more than a side may have.
		for (int sq = 26; sq <= 46; sq++)
			white.append(sq).append(',');
		assertFalse(fen(white + ":B1").checkBoardCorrect());
		// Square 51 lies off the 50-square board, so parsing returns the message instead of null.
		assertEquals("[FEN, regel 1 ongeldig veld 51]", new Node().parseFENstring("W:W51:B1", true, 1));
	}

	/**
	 * Builds a sorted set so expected moves compare equal to moves() in any order.
	 */
	static TreeSet<String> Set(String... s)
	{
		return new TreeSet<>(java.util.Arrays.asList(s));
	}
}
