/*
 * Resolves user or notation input into one legal move from a move list, returning a copy only when
 * exactly one candidate fits and null when none or several do. Input arrives as from/to indices,
 * PDN square lists, clicked screen points converted with Util_.point2norm, or external square
 * numbers with a captured-square list. Square lists with intermediate landings are checked hop by
 * hop through canCapture against the captured squares of a GameNode built from the position and
 * the move. legalMove generates its own list into a static array that all its calls share, which
 * is why it returns clones.
 */
package shared;

import engine.Generator;
import engine.Node;

import game.GameNode;

import java.awt.Point;
import java.util.List;

public class MoveMatcher_
{
    // Josha-style move match (From-To)
    public static Node matchMove(final Node[] myMoves, final int nMoves, final int from, final int to)
    {
        // Counting every hit instead of returning the first lets the method reject an ambiguous
        // from/to pair: two captures with the same ends but different captured pieces give n=2 and
        // so null.
        int n = 0;
        Node match = null;
        
        for (int i = 0; i < nMoves; i++)       // match From-To move against movelist
            {
                final Node m = myMoves[i];
                if (m.fromIndex == from && m.toIndex == to)
                {
                    match = m;
                    n++;
                }
            }

        if (n == 1)
        {
            return match.clone();
        } else
        {
            return null;
        }
    }

    // PDN-style move match (From-Capt1-Capt2-...-To)
    public static Node pdn_matchMove(final Node node, final Node[] myMoves, final int nMoves, final List<Integer> squares)
    {

        // A PDN move needs at least a start and an end square, so an empty or one-entry list
        // matches nothing.
        if (squares.size() < 2)
        {
            return null;
        }

        int n = 0;
        Node match = null;

        final int from = squares.get(0);
        final int to = squares.get(squares.size()-1);

        for (int m = 0; m < nMoves; m++)       // match PDN move against movelist
            {
                final Node move = myMoves[m];
                // The capture check only runs after from and to agree, so it narrows same-ended
                // candidates; a list holding just from and to still matches every capture with
                // those ends and yields null when more than one exists.
                if (move.fromIndex == from && move.toIndex == to && pdn_matchCapture(node, move, squares))
                {
                    match = move;
                    n++;
                }
            }

        if (n == 1)
        {
            return match.clone();
        } else
        {
            return null;
        }
    }

    // check captured pieces
    //   - number of captures in PDN-move and movelist equal?
    //   - sequence of captures ok?
    private static boolean pdn_matchCapture(final Node node, final Node move, final List<Integer> squares)
    {
        int nCaptured;

        if (!move.isCapture())
        {
            return true;         // no captures
        }
        nCaptured = move.isCapture() ? Long.bitCount(move.bbCaptured) : 0;
        // With only from and to given, any capture count is accepted here, and the caller's
        // uniqueness count decides.
        if (squares.size() == 2)
        {
            return true;         // captures present, but no captured squares specified
        }
        // The squares must be the start plus one landing square per captured piece, so a triple
        // capture needs 4 entries, the last being the destination the caller already checked.
        if (squares.size() != nCaptured + 1)
        {
            return false;
        }
        // check capture sequence
        {
            int from = squares.get(0);
            final GameNode gmove = new GameNode(node, move);
            // Each hop from the previous landing square to the next must jump over the i-th
            // captured square of the GameNode, so a list that names the right squares in an
            // impossible order fails.
            for (int i = 0; i < nCaptured; i++)
            {
                final int next = squares.get(i + 1);
                if (!canCapture(from, gmove.captSquares[i], next))
                {
                    return false;
                }
                from = next;
            }
        }

        return true;
    }

    // does any move in the list start at <square>?
    public static boolean isMoveFrom(final Node[] moveList, final int nMoves, final Point square)
    {
        int m = 0;

        for (m = 0; m < nMoves; m++)
            {
                // Returns on the first hit; unlike the matchers below, it does not care how many
                // moves share the square.
                if (moveList[m].fromIndex == Util_.point2norm(square))
                {
                    return true;
                }
            }

        return false;
    }

    /**
     * Selects by start square alone, so it yields a move only when exactly one legal move starts
     * there; a piece with two moves gives null.
     */
    public static Node matchMoveFrom(final Node[] moveList, final int nMoves, final Point square)
    {
        int n = 0;
        Node match = null;
        for (int m = 0; m < nMoves; m++)       // match From move against movelist
            {
                final Node move = moveList[m];
                if (move.fromIndex == Util_.point2norm(square))
                {
                    n++;
                    match = move;
                }
            }

        if (n == 1)
        {
            return match.clone();
        } else
        {
            return null;
        }
    }

    /**
     * Same rule keyed on the destination: a target square reached by exactly one move, from any
     * piece, selects that move.
     */
    public static Node matchMoveTo(final Node[] moveList, final int nMoves, final Point square)
    {
        int n = 0;
        Node match = null;
        for (int m = 0; m < nMoves; m++)       // match To move against movelist
            {
                final Node move = moveList[m];
                if (move.toIndex == Util_.point2norm(square))
                {
                    n++;
                    match = move;
                }
            }

        if (n == 1)
        {
            return match.clone();
        } else
        {
            return null;
        }
    }

    // didit-move matcher, using list of squares clicked on screen
    public static Node matchMove(final Node node, final Node[] moveList, final int nMoves, final List<Point> clickedSquares)
    {
        if (clickedSquares.size() < 2)
        {
            return null;
        }

        int n = 0;
        Node match = null;

        // Clicked points are converted to normalised indices so they compare directly with
        // fromIndex and toIndex.
        final int from = Util_.point2norm(clickedSquares.get(0));
        final int to = Util_.point2norm(clickedSquares.get(clickedSquares.size() - 1));

        for (int m = 0; m < nMoves; m++)       // match clicked squares move against movelist
            {
                final Node move = moveList[m];
                if (move.fromIndex == from && move.toIndex == to && clicked_MatchCapture(node, move, clickedSquares))
                {
                    n++;
                    match = move;
                }
            }

        if (n == 1)
        {
            return match.clone();
        } else
        {
            return null;
        }
    }

    private static boolean clicked_MatchCapture(final Node node, final Node move, final List<Point> clickedSquares)
    {
        int move_nCaptured;

        if (!move.isCapture())
        {
            return true;       // no captures
        }
        // Two clicks with a capture accept any capture path between them, and the caller's count
        // settles ambiguity.
        if (clickedSquares.size() == 2)
        {
            return true;      // no capture sequence clicked
        }

        {
            Point from = clickedSquares.get(0);
            final GameNode gmove = new GameNode(node, move);
            move_nCaptured = move.isCapture() ? Long.bitCount(move.bbCaptured) : 0;
            // Same rule as the PDN check: the start click plus one click per captured piece, with
            // the last click equal to the move's destination.
            if (clickedSquares.size() != move_nCaptured + 1)
            {
                return false;
            }
            for (int i = 0; i < move_nCaptured; i++)
            {
                final Point next = clickedSquares.get(i + 1);
                if (!canCapture(Util_.point2norm(from), gmove.captSquares[i], Util_.point2norm(next)))
                {
                    return false;
                }
                from = next;
            }
        }

        return true;
    }

    // does a jump from <from> to <to> capture the piece at <capt>?
    private static boolean canCapture(final int from, final int capt, final int to)
    {
        // Each square is mapped through map_norm_alg and split into a tens digit used as x and a
        // units digit used as y. The test requires from, capt and to on one diagonal, with capt
        // strictly between them in the same direction and to beyond it. Values 11, 22, 44 give
        // deltas (3,3), (1,1) and (2,2) with positive products, so true; 11, 44, 22 fail because
        // capt lies past to, which makes dx_from_capt*dx_capt_to = 3*-2 negative.
        final int dx_from_to = Constants_.map_norm_alg[to] / 10 - Constants_.map_norm_alg[from] / 10;
        final int dy_from_to = Constants_.map_norm_alg[to] % 10 - Constants_.map_norm_alg[from] % 10;
        final int dx_from_capt = Constants_.map_norm_alg[capt] / 10 - Constants_.map_norm_alg[from] / 10;
        final int dy_from_capt = Constants_.map_norm_alg[capt] % 10 - Constants_.map_norm_alg[from] % 10;
        final int dx_capt_to = Constants_.map_norm_alg[to] / 10 - Constants_.map_norm_alg[capt] / 10;
        final int dy_capt_to = Constants_.map_norm_alg[to] % 10 - Constants_.map_norm_alg[capt] % 10;
        return Math.abs(dx_from_to) == Math.abs(dy_from_to)
                && Math.abs(dx_from_capt) == Math.abs(dy_from_capt)
                && Math.abs(dx_capt_to) == Math.abs(dy_capt_to)
                && dx_from_capt * dx_capt_to > 0
                && dy_from_capt * dy_capt_to > 0
                && Math.abs(dx_from_to) > Math.abs(dx_from_capt)
                && Math.abs(dy_from_to) > Math.abs(dy_from_capt);
    }

    // damex-move matcher, using:
    //   - start-square
    //   - end-square
    //   - list of captured squares
    private static Node[] moveArray = new Node[Constants_.MAX_N_MOVES];
    private static Generator damexGenerator;
    
    /**
     * Every slot is filled with a Node before first use, so generateMoves never receives a null
     * entry. Both fields are static and shared by every legalMove call.
     */
    static
    {
        for (int i=0; i<Constants_.MAX_N_MOVES; i++)
            moveArray[i] = new Node();
        damexGenerator = new Generator();
    }

    public static Node legalMove(final Node node, final int from, final int to, final List<Integer> captured, final boolean io_flag)
    {
        Node move;
        int nMoves;
        // from is in the external numbering and goes through map_ext_norm before the board lookup;
        // an empty start square rejects the move before any generation.
        final int piece = node.getPieceAt(Constants_.map_ext_norm[from]);
        if (piece == 0)
        {
            return null;
        }

        nMoves = damexGenerator.generateMoves(node, moveArray, true);
        Node match = null;
        int n = 0;

        for (int i = 0; i < nMoves; i++)
            {
                move = moveArray[i];
                assert (move.type > 0);
                if (match(move, from, to, captured))
                {
                    match = move;
                    n++;
                }
            }

        if (n == 1)
        {
            if (io_flag)
            {
                System.out.print("matched move: ");
                match.printMove();
            }
            // moveArray is shared and refilled by each generateMoves call, so the result is
            // returned as a clone rather than as one of its slots.
            return match.clone();
        } else
        {
            // Both zero and multiple matches land here, and the count and list are printed
            // whatever io_flag says.
            System.out.println("*** no match found !? n=" + n + " in:");
            damexGenerator.printMoveList();
            return null;
        }
    }

    private static boolean match(final Node move, final int from, final int to, final List<Integer> captured)
    {
        // Captured entries, from and to all use the external numbering and are converted to
        // normalised indices through map_ext_norm.
        final int nCaptured = captured.size();
        final int fromIndex = Constants_.map_ext_norm[from];
        final int toIndex = Constants_.map_ext_norm[to];
        final int move_nCaptured = move.isCapture() ? Long.bitCount(move.bbCaptured) : 0;
        
        // Comparing counts first means a quiet move needs an empty captured list, and
        // matchCapturedPieces runs only for equal nonzero counts, which its assertion relies on.
        if (   fromIndex == move.fromIndex 
            && toIndex == move.toIndex 
            && nCaptured == move_nCaptured
            && (nCaptured == 0 || matchCapturedPieces(move.bbCaptured, captured)))
        {
            return true;
        } else
            return false;
    }

    private static boolean matchCapturedPieces(final long bbCaptured, final List<Integer> captured)
    {
        long myBBcaptured = 0;

        assert (captured.size() > 0);       // no captures for quiet move
        for (final int capt : captured)
        {
            // ORing masks makes the comparison independent of the order in which captures are
            // listed; a repeated square keeps the list size equal to the move's count but leaves a
            // bit unset, so the masks differ and the match fails.
            myBBcaptured |= Constants_.mask_1_norm[Constants_.map_ext_norm[capt]];
        }

        return myBBcaptured == bbCaptured;
    }
}
