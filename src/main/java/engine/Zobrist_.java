/*
 * Computes a 64-bit position key for a draughts node. It XORs one fixed random constant for each
 * piece on each playable square, taking that constant from one of four tables chosen by colour and
 * by whether the piece is a king, and XORs one more constant when black is to move. init splits
 * the node's white, black and king bitboards into four piece sets and passes each set, with its
 * table, to zobristSquares, which walks the squares and folds matching entries into the running
 * key. A second table of random values is filled once when the class loads.
 */
package engine;

import java.util.Random;

import shared.Constants_;
import shared.Util_;

/**
 * <p>
 * <b>Zobrist hashing</b></p>
 * A position key is built by XOR-ing one fixed random value per occupied
 * square and piece type (white man, white king, black man, black king),
 * plus a further value when black is to move.
 * Ghost squares are skipped.
 */
public final class Zobrist_
{

  /**
   * Bounds both the square loop in zobristSquares and the first dimension of zobristPathTable, so
   * every index below it must exist in each of the four piece tables.
   */
  private static int N_SQUARES= 54;

  /**
   * XOR-ed in only when the node's player is negative, so the same piece placement with white and
   * with black to move gets keys that differ by exactly this constant.
   */
  public static final long zobristBlackToMove         = 0x3ac1b56a2b128639L;

  /**
   * Indexed by square number; an entry is XOR-ed into the key when a black king sits on that
   * square.
   */
  public static final long[] zobristBlackKing
  = {
      6904779081880040674L, -5664777192473917184L, -6068941243714162684L,
      -8113190619382011851L, 1702669101586103773L, -1788760884667514717L, 387279267597766449L,
      6387973616021250256L, -3658620858524819244L, -8205532856398522862L, -6651773165034651467L,
      -3446279625858342096L, 5699358432235331358L, 7471656135892729161L, 1286053146018574393L,
      202545681556796148L, -4504271037001522731L, -2788753209424600664L, -3511204577458558614L,
      4215608356929379678L, -7913162327396241830L, -6235106380841931148L, 422263976993281145L,
      1039456672222480852L, 6520937206121278159L, -6989169332236097707L, -6831173054936546660L,
      8317169068495608416L, -1484323589998857573L, -4213745688760512298L, -4312866478580790645L,
      4227819724536306737L, -4855540827537409302L, 8783339987413936361L, 3126908065275868419L,
      9202449351402539032L, 6698215389013690155L, 7520112276629368672L, -8874491554681587385L,
      -4448188046614424820L, 5721503690334498192L, 6152689401421692533L, 2659614541095881114L,
      -3777584778205065562L, -748740616874660975L, -2199177110927592637L, -3737762077534228538L,
      721396915666753958L, -4190115269352584599L, 8619955848563107402L, 6961051916148357528L,
      -4516389517851516820L, 1124074471326782360L, 4395821752418792431L
  };

  public static final long zobristBlackMan[]
  = {
      -7785534856756410271L, -8266173810159727450L, -965157153935029704L,
      -4890927133779051229L, 1680050157231996013L, -7969768802151970933L, -5169103667236762618L,
      1321696688193791819L, 5169075957010114867L, 3181759281336415701L, 5662286753996925328L,
      -2724709754494885762L, 4420050213601315495L, -276304792948516696L, -918367902374979400L,
      -7878620417020698077L, 4841653228824378811L, -2139007773959953456L, -345930785502200667L,
      5954004137126043271L, 5555347912473894122L, -1828032583549440454L, 3066192160427625027L,
      -8385638719310136998L, 487940805074791601L, 9215170939860497017L, 2329110258655886528L, 558691192564797488L,
      -5749606832814565360L, 460087645166575426L, 3251768067700414992L, -4060834569271258367L,
      -2570078427019461363L, -174444800429508624L, -6791915523818387605L, 4383280759052004521L,
      -1129237164106692303L, -1481891445410577152L, -4650150397472526902L, -2592240713373009047L,
      -921837609138788855L, -6361800966762851178L, -469144880883585427L, 3035861161011386724L,
      -2991212799690902106L, 7535401632925027063L, 2578511460504037207L, 3890260389569508643L,
      -2155095363160252643L, 6138259747085959949L, -9136254230811015216L, -1716758153157887470L,
      6253266213082278664L, 1312416941323304678L
    };

  public static final long zobristWhiteMan[]
  = {
      -5841745878938199902L, -1170024341739530801L, -2841438133676409175L,
      -8830953681246335330L, 8449621459429529552L, -466290996158754462L, 6085278273003497660L,
      6890096344826660083L, 2094292451743196084L, 4927785689286003047L, -1456270727545750940L,
      -7485805927556503185L, -4363604367990011939L, 7800313057501347329L, -3405634171891575073L,
      6393275493519484983L, -5843727010586458022L, 1667899893885060470L, 1733786670739316274L,
      -73905594559495726L, -260338504477233598L, -3371300701001372495L, -942855400217853532L,
      -2030960256384289874L, 9215406639518983214L, -6368588364752394305L, 4886006656042281022L,
      -7572441996099473255L, -2506714298466508102L, 7604349971927470674L, 215978026439631698L,
      9028661562743548232L, 1639279803741646088L, 8185468127697829953L, 8344904065963537137L,
      3634671516671075539L, -1053564641293345476L, -177581216991764986L, 2418779795914218099L,
      2450190052854606135L, -7650992938616372991L, 7265441520811467070L, -565346811928197901L,
      -8081891721213103149L, -3958293827478747646L, -965064899488954067L, -7969849702309283375L,
      -6122394065691934229L, -1244728392751335822L, -4453305171546083529L, -160845138048573138L,
      6339470434187618600L, -3935288507391490683L, -4542257563901548696L
    };
  public static final long zobristWhiteKing[]
  = {
      -2007807229529368461L, 1500707120041295894L, -7611874314287240204L,
      -2063476599428599571L, -3349252499557378358L, -4983542660864452955L, -5519150149206240131L,
      -5880014157918079335L, -641758190455496285L, -1844525996114067799L, 8519900794274060385L,
      8203652217244213089L, 7055355769272439089L, 9134890775008535642L, 4541071701668858853L,
      -938649780860309792L, -1363254707557178133L, 3302861437695653589L, 1736685170062514897L,
      -3272388524884167212L, -3722021509636085749L, -7535932909876666215L, 7395735069383849204L,
      -6004901126268808545L, -7901583703896463854L, -4112951339616628726L, 5256204049741695646L,
      -3824977648263052857L, 213401924161154882L, -7396184798175719439L, 4661974978125879588L,
      5113391560085487222L, -2913428586125890270L, -2231348979478745094L, -5743252456735258785L,
      -6626394025840545030L, -2878028693245540610L, -6956897343850283724L, -8933183773497585107L,
      4281654007384783174L, 5834352639209969253L, -489447386480162155L, 1791609482720233711L,
      5902456933983103856L, -280856734482076759L, 8567755775659149684L, 1441338283469822474L,
      5776267371100406833L, -1841366884029554078L, -4798484590081363443L, 7457518576579473254L,
      7105790084994142056L, -4950999707180694036L, 2808645665361280001L
    };

  /**
   * const for random helper
   */
  private static final int AVG_N_PATH_MOVES   = 3;
  /**
   * Second dimension of zobristPathTable, giving one random value per square and per index from 0
   * to MAX_PATH_MOVES - 1.
   */
  private static final int MAX_PATH_MOVES     = 1092;
  /**
   * path helper table, filled with random values at class load
   */
  public static final long[][]   zobristPathTable = new long[N_SQUARES][MAX_PATH_MOVES];
  /**
   * Created without a seed, so the path table holds different values on each run, unlike the four
   * fixed piece tables, whose keys stay the same between runs.
   */
  private static Random randomX = new Random();

  static {
    // Runs once at class initialisation, before any caller can read zobristPathTable.
    for (int sq = 0; sq < N_SQUARES; sq++) {
      for (int i = 0; i < MAX_PATH_MOVES; i++) {
        long rand = randomX.nextLong();
        zobristPathTable[sq][i] = rand;
      }
    }
  }



  /**
   * Builds the key from scratch in four passes; because XOR is commutative, the order of passes
   * and squares does not change the result. Example: with a single white man on a playable square
   * s and black to move, the key is zobristWhiteMan[s] ^ zobristBlackToMove, while an empty board
   * with white to move gives 0.
   */
  public static long init(Node pNode) {
    long result= 0L;
    // Wm
    long tmp= pNode.bbWhite & ~pNode.bbKing;                          // all white men
    // Men are white pieces whose king bit is clear and kings are those whose bit is set, so no
    // piece is counted as both.
    result= Zobrist_.zobristSquares(result, zobristWhiteMan, tmp);    // Wm
    // Wk
    tmp= pNode.bbWhite & pNode.bbKing;                                // all white kings
    result= Zobrist_.zobristSquares(result, zobristWhiteKing, tmp);   // Wk
    // Bm
    tmp= pNode.bbBlack & ~pNode.bbKing;                               // all black men
    result= Zobrist_.zobristSquares(result, zobristBlackMan, tmp);    // Bm

    // Bk
    tmp= pNode.bbBlack & pNode.bbKing;                                // all black kings
    result= Zobrist_.zobristSquares(result, zobristBlackKing, tmp);   // Bk

    // A player value of zero or above is treated as white to move and adds nothing.
    if (pNode.player < 0) {                                   // black to move
      result ^= zobristBlackToMove;                           // ^= hash for black to move
    }
    return result;
  }

  /**
   * Takes the key so far and returns it with zobristTable[square] XOR-ed in for each non-ghost
   * square whose Constants_.mask_1_norm entry overlaps bb.
   */
  private static long zobristSquares(long result, long[] zobristTable, long bb) {
    for (int square= 0; square < N_SQUARES; square++) {
      // Ghost squares contribute nothing even though their table entries exist, so those entries
      // are never read here.
      if (!Util_.isGhostSquare(square)) {                                    // ignore ghost squares.

        // When bb is zero no entry matches and result comes back unchanged.
        if ((bb & Constants_.mask_1_norm[square]) != 0) {
          result^= zobristTable[square];
        }
      }
    }
    return result;
  }
}
