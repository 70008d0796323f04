/*
 * Gathers the program's fixed values: board and piece codes, search limits, evaluation scores, bit
 * masks over a 54-bit board layout, square-numbering tables, file names, and window geometry for
 * the board display. The static block fills the two long mask arrays and then uses assert to check
 * that map_norm_alg and map_alg_norm are each other's inverse. Several values are built from
 * others, so changing MAN_VALUE or BOARDINSET shifts the scores and window positions that are
 * derived from them. The tables use -1, or 0, for positions that are not playable squares.
 */
package shared;

import java.awt.Color;
import java.io.File;
import java.io.PrintWriter;

public class Constants_
{
    public static final String PROGRAM     = "DSBS";
    public static final String PROG_VERSION = "0.1";
    public static final String PROG_DATE    = "2011-08-04";
    public static final String PROG_AUTHOR  = "Anna Example";
    
    public static final int ZERO = 0;
    /**
     * An int marker, -1, not Java null; NO_MOVE uses the same value.
     */
    public static final int NULL = -1;
    
    // os dependent constants
    public static final char OS_SLASH = File.separatorChar;
    /**
     * Built on System.out without automatic flushing, so text written through it appears only
     * after flush or close.
     */
    public static final PrintWriter System_out = new PrintWriter(System.out);
    
    public static final String PROG_COPYRIGHT = PROGRAM+" "+PROG_VERSION + "\n" +PROG_DATE+" (c) "+PROG_AUTHOR;

    public static final int MAX_LINE_LENGTH = 80;

    // board constants
    // WHITE != BLACK, including value: (-WHITE_COLOR == BLACK_COLOR)
    public static final int WHITE_COLOR  =  1;
    /**
     * Negating one color gives the other, so the side can be switched with a sign change.
     */
    public static final int BLACK_COLOR  = -1;

    /**
     * MAN and KING are separate bits, and EMPTY has no bits set.
     */
    public static final int EMPTY     = 0x0;
    public static final int MAN       = 0x1;
    public static final int KING      = 0x2;
    
    public static final int INVALID    = 9;
    
    public static final int MAX_N_MOVES = 128;
    
    public static final int MAX_N_CAPTS      =  20;
    public static final int MAX_N_DIAG_CAPTS =   8;
    public static final int MAX_DEPTH        =  64;
    public static final int MAX_GAME_PLIES   = 300;
    public static final int MAX_AUTO_PLIES   = 200;
    public static final int MAX_DAMEX_PLIES  = 150;
    /**
     * Ply budget for a game plus a search: 64 + 300 = 364.
     */
    public static final int MAXPLY_PATH      = MAX_DEPTH  + MAX_GAME_PLIES;
    public static final int MAX_KING_PLIES   = 52;

    public static final int SEARCH_ITERATIVE_DEPTH = 2;
    public static final int SEARCH_PRUNE_DEPTH     = 2;

    
    public enum ThinkMode {THINK_TIME,THINK_PLY,THINK_MOVESTIME};

    /**
     * Entry k is 1 << k, for k from 0 to 9.
     */
    public static final int mask_set_short[] =
        {
        0x0000001,0x0000002,0x0000004,0x0000008,0x0000010,
        0x0000020,0x0000040,0x0000080,0x0000100,0x0000200
        };

    /**
     * Entry k has the low k bits set, that is (1 << k) - 1; for example, entry 3 is 0x7. It has 11
     * entries, from k = 0 to 10.
     */
    public static final int mask_inv_short[] =
        {
        0x0000000,0x0000001,0x0000003,0x0000007,0x000000f,
        0x000001f,0x000003f,0x000007f,0x00000ff,0x00001ff,0x00003ff
        };

    /**
     * Both arrays are created empty here and filled by fillMasks in the static block, which runs
     * after these initializers because static initializers run in textual order.
     */
    public static final long mask_inv_normal[] = new long[54];

    public static final long mask_1_norm[] = new long[54];


    /**
     * Bits 0 to 26 (27 bits); the upper half is the same pattern shifted to bits 27 to 53, so ALL
     * covers bits 0 to 53.
     */
    public static final long MASK_BB_LOWHALF_SET = 0X07FFFFFFL;
    public static final long MASK_BB_UPPHALF_SET = 0X07FFFFFFL << 27;
    public static final long MASK_BB_ALL_SET     = (MASK_BB_LOWHALF_SET | MASK_BB_UPPHALF_SET);
    /**
     * Bits 54 to 63, which lie outside the 54-bit layout.
     */
    public static final long MASK_BB_OUTBOARD    = ~MASK_BB_ALL_SET;

    public static final long MASK_BB_GHOST_SET   = 0X0000080100200400L;
    /**
     * XOR with ALL clears the ghost bits that lie inside the board range, so LEGAL keeps the board
     * bits that are not ghost bits.
     */
    public static final long MASK_BB_ILLEGAL     = ~(MASK_BB_ALL_SET ^ MASK_BB_GHOST_SET);
    public static final long MASK_BB_LEGAL       = ~MASK_BB_ILLEGAL;

    public static final long MASK_KINGSROW_WHITE = 0X0000001FL;
    /**
     * White's five low bits shifted up by 49 give bits 49 to 53.
     */
    public static final long MASK_KINGSROW_BLACK = MASK_KINGSROW_WHITE << 49;

    public static final int MASK_BYTE_ALL_SET   = 0x0000000FF;
    public static final int MASK_SHORT_ALL_SET  = 0x00000FFFF;

    public static final long MASK_GHOST10        =  0X0400L;
    public static final long MASK_GHOST21        = 0X200000L;
    /**
     * The two bits differ, so this sum equals their bitwise OR.
     */
    public static final long MASK_GHOSTS         = MASK_GHOST10+MASK_GHOST21;

    /**
     * Bits 0 to 9; the next two masks cover bits 10 to 19 and 20 to 24, with no overlap, so
     * together they form the low 25 bits.
     */
    public static final int MASK_0_9_SET   = (1<< 10) - 1;
    public static final int MASK_10_19_SET = (1<< 20) - 1 - MASK_0_9_SET;
    public static final int MASK_20_24_SET = (1<< 25) - 1 - (MASK_0_9_SET + MASK_10_19_SET);


    public static final boolean ALL_MOVES     = false;
    public static final boolean CAPTURES_ONLY = true;


    public static final long NEIGHBOR_MAGIC   = 0X0000000000001803L;
    public static final long COVER_MAGIC      = 0X0000000000070000L;
    public static final long WINGMAN_MAGIC    = 0X00000000000000A0L;
    
    /**
     * Integer.MIN_VALUE lies below any real depth, so it can mark the absence of one.
     */
    public static final int NO_DEPTH = Integer.MIN_VALUE;
    
    public static final int NO_MOVE   = -1;
    public static final int NULL_MOVE = 0;

    public static final int WHITE_MAN_MOVE  = 1;
    public static final int WHITE_MAN_CAPT  = 2;
    public static final int BLACK_MAN_MOVE  = 3;
    public static final int BLACK_MAN_CAPT  = 4;
    public static final int WHITE_KING_MOVE = 5;
    public static final int WHITE_KING_CAPT = 6;
    public static final int BLACK_KING_MOVE = 7;
    public static final int BLACK_KING_CAPT = 8;
    /**
     * Shares its value with WHITE_KING_MOVE; in this numbering codes 5 to 8 are the king moves,
     * and KING_MOVE is the first of them.
     */
    public static final int KING_MOVE = 5;

    /**
     * Indexed by the move type codes above: index 0 is NULL_MOVE and indexes 1 to 8 match those
     * constants in order.
     */
    public static final String[] MOVE_TYPES =
        {"NULL","white man move","white man capt",
         "black man move","black man capt","white king move",
         "white king capt","black king move","black king capt"
         };

    // evaluation constants
    public static final int MAN_VALUE   = 1000;
    /**
     * Integer division gives 3000 + 333 = 3333.
     */
    public static final int KING_VALUE  = 3 * MAN_VALUE + (MAN_VALUE / 3);

    public static final int WIN_GAME    = 1000000;
    public static final int LOSE_GAME   = -WIN_GAME;
    public static final int DRAW_GAME   = 0;
    /**
     * 1000001 lies just above WIN_GAME, so no real score can equal it.
     */
    public static final int VALUE_NONE  = WIN_GAME + 1;

    public static final int VALUE_EXACT       = 1;
    public static final int VALUE_LOWERBOUND  = 2;
    public static final int VALUE_UPPERBOUND  = 3;

    /**
     * 2^30 - 1, so its negation and its double both still fit in an int.
     */
    public static final int INFINITY = 0x3fffffff;
    
    /**
     * Far below LOSE_GAME, so it cannot be mistaken for a real score.
     */
    public static final int TIMED_OUT = -999999999;
    public static final int VALUE_OUT_OF_BOUND = 10000000;

    public static final int ROUND_EVAL_TO     = 10;    // rounding of final evaluation to nearest ten
    public static final int MAX_POS_SCORE     = 500;

    public static final int MAN_HALF_VALUE   = MAN_VALUE/2;
    public static final int MAN_QUARTER_VALUE= MAN_VALUE/4;
    public static final int MAN_DOUBLE_VALUE = MAN_VALUE*2;

    /**
     * MAN_VALUE/100 is 10, so the windows are 700 and 1200.
     */
    public static final int PRUNE_WINDOW       = 70*(MAN_VALUE/100);
    public static final int PRUNE_WINDOW_ROUGH = 120*(MAN_VALUE/100);

    public static final int KING_DIAG_POINTS  = MAN_VALUE/10;


    /**
     * 100 entries give, for each algebraic index, its normal index, or -1 where there is none; for
     * example, entry 0 is 49 and entry 19 is 0.
     */
    public static final int map_alg_norm[] =
        {
        //0             1             2             3
        //01234567890123456789012345678901234567890123456789
         49,-1,38,-1,27,-1,16,-1, 5,-1,
         -1,44,-1,33,-1,22,-1,11,-1, 0,
         50,-1,39,-1,28,-1,17,-1, 6,-1,
         -1,45,-1,34,-1,23,-1,12,-1, 1,
         51,-1,40,-1,29,-1,18,-1, 7,-1,
         -1,46,-1,35,-1,24,-1,13,-1, 2,
         52,-1,41,-1,30,-1,19,-1, 8,-1,
         -1,47,-1,36,-1,25,-1,14,-1, 3,
         53,-1,42,-1,31,-1,20,-1, 9,-1,
         -1,48,-1,37,-1,26,-1,15,-1, 4
        };

    /**
     * Gives a row from 1 to 10 for each normal index and 0 at the gap indices 10, 21, 32 and 43;
     * for example, indexes 0 to 4 are in row 10 and 49 to 53 in row 1.
     */
    public static final int map_norm_row[] =
        {
        //0  1  2  3  4  5  6  7  8  9
        //
         10,10,10,10,10, 9, 9, 9, 9, 9,
          0, 8, 8, 8, 8, 8, 7, 7, 7, 7,
          7, 0, 6, 6, 6, 6, 6, 5, 5, 5,
          5, 5, 0, 4, 4, 4, 4, 4, 3, 3,
          3, 3, 3, 0, 2, 2, 2, 2, 2, 1,
          1, 1, 1, 1
        };

    /**
     * The inverse of map_alg_norm over 54 normal indices: entry 49 is 0 and entry 0 is 19,
     * matching the example above, with -1 at the gap indices.
     */
    public static final int map_norm_alg[] =
        {
        // 0             1             2             3
        //01234567890123456789012345678901234567890123456789
         19,39,59,79,99, 8,28,48,68,88,
         -1,17,37,57,77,97, 6,26,46,66,
         86,-1,15,35,55,75,95, 4,24,44,
         64,84,-1,13,33,53,73,93, 2,22,
         42,62,82,-1,11,31,51,71,91, 0,
         20,40,60,80
        };

    /**
     * Numbers the non-gap normal indices 1 to 50 in order and gives 0 at the gaps; for example,
     * normal 22 gives 21.
     */
    public static final int map_norm_ext[] =
        {
        //0   1   2   3   4
        //012345678901234567890123456789012345678901234567890
          1,  2,  3,  4,  5,  6,  7,  8,  9, 10,
          0, 11, 12, 13, 14, 15, 16, 17, 18, 19,
         20,  0, 21, 22, 23, 24, 25, 26, 27, 28,
         29, 30,  0, 31, 32, 33, 34, 35, 36, 37,
         38, 39, 40,  0, 41, 42, 43, 44, 45, 46,
         47, 48, 49, 50
        };


    /**
     * Reverses map_norm_ext: external 21 gives normal 22. Index 0 also gives 0, the same as index
     * 1.
     */
    public static final int map_ext_norm[] =
        {
        //0             1             2             3
        //01234567890123456789012345678901234567890123456789
          0,  0,  1,  2,  3,  4,  5,  6,  7,  8,
          9, 11, 12, 13, 14, 15, 16, 17, 18, 19,
         20, 22, 23, 24, 25, 26, 27, 28, 29, 30,
         31, 33, 34, 35, 36, 37, 38, 39, 40, 41,
         42, 44, 45, 46, 47, 48, 49, 50, 51, 52,
         53
        };
   
   public static final String WINICON_FILENAME    = "winicon.png";
   
   public static final String APPICON_FILENAME     = "appicon.png";
       
   public static final String BOARD_FILENAME       = "board.png";
   public static final String VARBOARD_FILENAME    = "boardsmall.png";
   public static final String PRINTBOARD_FILENAME  = "boarddiag.png";
       
   public static final String BT_FILENAME          = "breakthrough.dat";

   public static final String MV_SOUND_FILENAME    = "moved.wav";
   
   public static final String INI_FILENAME       = "DSBS.ini";
   public static final String BOOKW_FILENAME       = "bookw.dat";
   public static final String BOOKB_FILENAME       = "bookb.dat";
   public static final String BOOK_FILENAME        = "book.dat";
   public static final String HELP_FILENAME        = "help.html";
   public static final String SQD_FILENAME         = "squares.dat";
   
   public static final String GAME_FILENAME        = "current.pdn";
   public static final String ANALYSIS_FILE_NAME   = "analyse.txt";

   //endgame db
   public static final int DB_WIN_CODE   =  0;
   public static final int DB_DRAW_CODE  =  1;
   public static final int DB_LOSE_CODE  =  2;
   /**
    * Codes 0 to 2 label an outcome, while the separate numbers from DB_WIN_VALUE downward are
    * scores on the evaluation scale.
    */
   public static final int DB_ERROR_CODE = 777777;
   
   public static final int DB_WIN_VALUE   = MAN_VALUE * 20;
   public static final int DB_DRAW_VALUE  = 0;
   /**
    * With MAN_VALUE 1000, a database win scores 20000 and a database loss -20000.
    */
   public static final int DB_LOSE_VALUE  = -1 * DB_WIN_VALUE;
   public static final int DB_ERROR_VALUE = -777777777;

    //board drawing
    public static final int BOARDINSET = 10;
    public static final int BOARDSIZE = 510;

    public static final Color DARK_BROWN  = new Color(128,  64, 0);
    public static final Color LIGHT_BROWN = new Color(255, 255, 164);
    public static final Color IVORY       = new Color(244, 249, 172);
    public static final Color GRAY        = new Color(192, 192, 192);
    
    public static final int WINGAP_Y = 10;
    public static final int WINGAP_X = 10;

    /**
     * 10 + 510 + 20 = 540, just right of the board plus its insets; most side panels share this x
     * position.
     */
    public static final int CLOCK_X = BOARDINSET + BOARDSIZE + 2 * BOARDINSET;
    public static final int CLOCK_Y = 10;
    public static final int CLOCK_W = 170;
    public static final int CLOCK_H = 80;

    public static final int VARIANT_X = BOARDINSET + BOARDSIZE + 2 * BOARDINSET;
    public static final int VARIANT_Y = 100;
    public static final int VARIANT_W = 200;
    public static final int VARIANT_H = 240;

    public static final int GAME_X = BOARDINSET + BOARDSIZE + 2 * BOARDINSET;
    public static final int GAME_Y = 100;
    public static final int GAME_W = 200;
    public static final int GAME_H = 220;

    /**
     * Sits 200 + 10 pixels further right than the panel column: 750.
     */
    public static final int VARBOARD_X = BOARDINSET + BOARDSIZE + 2 * BOARDINSET + 200 + BOARDINSET;
    public static final int VARBOARD_Y = 10;
    public static final int VARBOARD_W = 270;
    public static final int VARBOARD_H = 309;
    public static final int VARSTAT_H  = 20;
    
    public static final int GRAPH_X = BOARDINSET + BOARDSIZE + 2 * BOARDINSET;
    public static final int GRAPH_Y = 10;
    public static final int GRAPH_W = 500;
    public static final int GRAPH_H = 510;

    public static final int COMPINFO_X = BOARDINSET + BOARDSIZE + 2 * BOARDINSET;
    /**
     * 10 + 80 + 10 + 250 = 350.
     */
    public static final int COMPINFO_Y = BOARDINSET + 80 + BOARDINSET + 250;
    public static final int COMPINFO_W = 250;
    public static final int COMPINFO_H = 170;

    public static final int BOOK_X = BOARDINSET + BOARDSIZE + 2 * BOARDINSET;
    public static final int BOOK_Y = 100;
    public static final int BOOK_W = 200;
    public static final int BOOK_H = 240;

    public static final int ASSIST_X = BOARDINSET + BOARDSIZE + 2 * BOARDINSET + 40;
    public static final int ASSIST_Y = 140;
    public static final int ASSIST_W = 200;
    public static final int ASSIST_H = 260;

    public static final int DAMEX_X = BOARDINSET + BOARDSIZE + 2 * BOARDINSET;
    public static final int DAMEX_Y = 330;
    public static final int DAMEX_W = 480;
    public static final int DAMEX_H = 190;

    public static final String THREAD_AUTOGAME_NAME    = "AutoGame";
    public static final String THREAD_THINK1MOVE_NAME  = "Think1Move";
    public static final String THREAD_ANALYZE_NAME     = "Analysis";
    public static final String THREAD_MELLARA_NAME = "DamExListener";
    public static final String THREAD_NODETHINK_NAME   = "SearchThink";
    public static final String THREAD_PONDER_NAME      = "Ponder";
    
    public static final long MASK_LONG_BYTE_SET  = 0X00000000000000FFL; //  8 bits
    public static final long MASK_LONG_INT_SET   = 0XFFFFFFFFFFFFFFFFL;

    /**
     * As an int this is Integer.MIN_VALUE + 1, a negative value.
     */
    public static final int ENTRY_NOT_FOUND = 0X80000001;
    public static final int TT_CLUSTER_SIZE    = 2;


    /**
     * Runs once when the class is first used: it fills the masks first, then checks the two square
     * maps against each other, and those checks run only with assertions enabled.
     */
    static
        {
        fillMasks();

        // check that the square mappings are each other's inverse
        for (int n = 0; n < 54; ++n)
            {
            int alg = map_norm_alg[ n ];
            assert (alg == -1 || map_alg_norm[ alg ] == n) : n;
            }

        // Walks algebraic indexes 0 to 98, skipping -1 entries, and checks that each one maps back
        // to itself.
        for (int n = 0; n < 99; ++n)
            {
            int norm = map_alg_norm[ n ];
            assert (norm == -1 || map_norm_alg[ norm ] == n) : n;
            }
            }
    
   
    /**
     * Sets entry i to the single bit i and sets the matching mask_inv_normal entry to all the bits
     * below i.
     */
    private static void fillMasks()
        {
        long m = 1;

        for (int i = 0; i < 54; ++i)
            {
            mask_1_norm[ i ] = m;

            // Makes bits 0 to i; the XOR removes bit i. For i = 3: 0b1111 ^ 0b1000 = 0b0111.
            long mm = (1L << (i+1)) - 1;
            mask_inv_normal[ i ] = mm ^ mask_1_norm[ i ];
            m = m << 1;
            }
        }
}
