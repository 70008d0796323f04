package game;

import engine.Node;

import java.util.ArrayList;
import java.util.Arrays;

import main.Application;

import shared.Config1;
import shared.Constants_;

/**
 * Holds the played positions as a list with a cursor; index 0 is always the start position, and
 * the evals and search arrays are indexed by the same ply.
 */
public class Game
{
  private Config1         config= Config1.getInstance();
  private GameHeader    gameHeader;
  private final ArrayList<GameNode> gameNodes;
  private final Application       mainApp;

  private boolean       setup;
  private boolean       changed;
  private final int[]   evals;
  private final int[]   search;
  private int           indexCurrent;


  public Game(Node setupNode, boolean setup) {
    mainApp     = Application.getMainApp();
    gameHeader  = new GameHeader();
    gameNodes   = new ArrayList<>();
    gameNodes.add(new GameNode(setupNode, null));
    indexCurrent= 0;

    this.setup  = setup;
    // Fixed length 300; a ply index of 300 or more makes setValues and addGameNode throw
    // ArrayIndexOutOfBoundsException.
    this.evals  = new int[Constants_.MAX_GAME_PLIES];
    this.search = new int[Constants_.MAX_GAME_PLIES];

    changed     = false;
  }


  public Game(Game _from) {
    mainApp     = Application.getMainApp();
    gameHeader  = new GameHeader();
    gameNodes   = new ArrayList<>();
    this.evals  = new int[Constants_.MAX_GAME_PLIES];
    this.search = new int[Constants_.MAX_GAME_PLIES];

    // Copies into the lists and arrays created just above, so they must exist before this call.
    copyOf(_from);
    changed     = false;
  }


  public boolean isChanged() {
    return changed;
  }


  public void setChanged(boolean changed) {
    this.changed = changed;
  }


  public GameHeader getGameHeader() {
    return gameHeader;
  }


  public GameNode getFirstNode() {
    return gameNodes.get(0);
  }


  public GameNode getLastNode() {
    assert(gameNodes.size() > 0);
    return gameNodes.get(gameNodes.size() - 1);
  }


  public GameNode currentNode() {
    return gameNodes.get(indexCurrent);
  }


  /**
   * @return null when End of List
   */
  public GameNode nextNode() {
    if (indexCurrent + 1 >= gameNodes.size()) {
      return null;
    }
    return gameNodes.get(++indexCurrent);
  }


  /**
   * @return null at the start of the list
   */
  public GameNode prevNode() {
    if (indexCurrent <= 0) {
      return null;
    }
    return gameNodes.get(--indexCurrent);
  }

  public GameNode getGameNode(int moveNo) {
    return gameNodes.get(moveNo);
  }


  /**
   * @return the evals
   */
  public int[] getEvals() {
    return evals;
  }


  /**
   * @return the search
   */
  public int[] getSearch() {
    return search;
  }


  /**
   * resets evals and search array with 0
   */
  public void clearAllValues(boolean clearHeader) {
    if (clearHeader) {
      gameHeader.clear();
    }
    Arrays.fill(evals, 0);
    Arrays.fill(search, 0);
  }


  /**
   * sets evals and search arrays on given index values
   * @param index for search and evals array
   * @param eval value
   * @param search value
   */
  public void setValues(int index, int eval, int search) {
    this.evals[index]  = eval;
    this.search[index] = search;
  }


  /**
   * @return the gameSize
   */
  public int getGameSize() {
    return gameNodes.size();
  }


  /**
   * @return the indexCurrent
   */
  public int getIndexCurrent() {
    return this.indexCurrent;
  }


  public int getIndexCurrentExtern() {
    // With a setup where black moves first, ply numbering is shifted by one so white and black
    // half-moves line up, e.g. cursor 0 gives 1.
    return indexCurrent + (isSetup() && (gameNodes.get(0)).node.player < 0 ? 1 : 0);
  }


  /**
   * @return the setup
   */
  public boolean isSetup() {
    return setup;
  }


  public final void copyOf(Game _from) {
    this.gameHeader.copyOf(_from.getGameHeader());
    this.setup        = _from.setup;
    this.changed      = _from.changed;
    this.gameNodes.clear();
    _from.gameNodes.forEach((gnode) -> {
      this.gameNodes.add(gnode.clone());
    });
    this.indexCurrent = _from.indexCurrent;
    // Copies this.evals.length entries; both arrays are always 300 long, so the lengths match.
    System.arraycopy(_from.evals,  0, this.evals,  0, this.evals.length);
    System.arraycopy(_from.search, 0, this.search, 0, this.search.length);
  }


  public void newGame() {
    gameNodes.clear();
    gameNodes.add(new GameNode(new Node(true), null));
    indexCurrent= 0;
    setup       = false;
    clearAllValues(true);
    changed     = false;
  }


  public void clearGame(Node setupNode) {
    gameNodes.clear();
    gameNodes.add(new GameNode(setupNode, null));
    indexCurrent= 0;
    setup       = true;
    clearAllValues(true);
    changed     = true;
  }


  public void setupGame(Node _fenNode, boolean clearHeader) {
    gameNodes.clear();
    gameNodes.add(new GameNode(_fenNode, null));
    indexCurrent= 0;
    setup       = true;
    clearAllValues(clearHeader);
    changed     = false;
  }


  public void rewind() {
    indexCurrent= 0;                // rewind only moves the cursor
  }


  public void gotoEnd() {
    indexCurrent= gameNodes.size() - 1;
  }


  /**
   * move at the cursor. Any pending moves (.indexCurrent < gameSize) will be discarded
   * @param gameNode
   * @param eval
   * @param search
   * @param updateGraph
   */
  public void addGameNode(GameNode gameNode, int eval, int search, boolean updateGraph) {
    // Removes from the end backwards so indices of the remaining nodes do not shift; their stored
    // values are zeroed with them.
    for (int i = gameNodes.size() - 1; i > indexCurrent; i--) {
      gameNodes.remove(i);
      this.search[i] = 0;
      evals[i] = 0;
    }
    // Values for the move are stored at the ply it is played from, before the new node is
    // appended.
    this.evals[indexCurrent]  = eval;
    this.search[indexCurrent] = search;

    // Stores a clone, so later changes to the caller's node do not alter the game.
    gameNodes.add(gameNode.clone());
    indexCurrent= gameNodes.size()-1;
    changed     = true;
  }


  /**
   * checks, if the current position repeats an earlier one
   *
   */
  public boolean checkDraw() {
    return checkCycle(indexCurrent);
  }


  /**
   * Walks back from the given ply until an irreversible move is met and
   * compares each earlier position with the position at the start ply.
   *
   * @param fromPlyIndex the move number to start
   * @return cycle found
   */
  public boolean checkCycle(int fromPlyIndex) {
    boolean result=false;
    // Walks back from the start ply, comparing each earlier key with the key at that ply.
    int plyIndex= fromPlyIndex;                                     // game height or start position of current search
    long currentNodeKey= gameNodes.get(plyIndex).node.hashValue;
    int steps=0;

    while (plyIndex >= 0) {                                 // going down the game to top
      steps++;
      GameNode gameNode= gameNodes.get(plyIndex);
      Node myNode= gameNode.node;
      assert(0 <= gameNode.nCaptured && gameNode.nCaptured <= Constants_.MAX_N_CAPTS);
      // Type below 5 or any capture marks an irreversible move; no earlier position can repeat
      // across it, so the walk stops without comparing.
      if (myNode.type < Constants_.KING_MOVE || gameNode.nCaptured > 0) {
        if (this.config.VERBOSE) {
          System.out.println("irreversible move at ply "+plyIndex);
        }
        break;                                            // irreversible move found
      }

      plyIndex--;                                         // backward step in the game
      assert(plyIndex+1 >= 0);
      // If the walk reaches ply 0 and it is reversible, this reads index -1 and throws.
      long previousKey= gameNodes.get(plyIndex).node.hashValue;
      if (previousKey == currentNodeKey) {
        System.out.println("repetition found at ply "+plyIndex);
        result= true;
        break;
      }

    }
    if (this.config.VERBOSE && plyIndex < 0) {
      System.out.println("reached bottom of stack ("+plyIndex+")");
    }
    if (this.config.VERBOSE) {
      System.out.println("# of steps back: "+steps);
    }
    return result;
  }


  /**
   * searches the earlier positions of the game for the given board
   * @return the plyIndex of first match, -1 if none
   */
  public int indexPreviousPosition(Node currentBoard) {
    currentBoard.complete();
    int result = -1;
    int plyIndex= getGameSize()-1;                  // game height
    long currentNodeKey= currentBoard.hashValue;

    // Stops before ply 0, so only plies 0 to size-2 are compared; the last node is never checked.
    while (plyIndex > 0) {                                 // going down the game to bottom
      plyIndex--;                                         // backward step in the game

      long previousKey= gameNodes.get(plyIndex).node.hashValue;
      if (previousKey == currentNodeKey) {
        System.out.println("position found at ply "+plyIndex);
        result= plyIndex;
        break;
      }
    }
    return result;
  }


  /**
   * collects the hash values of the king moves played directly before the
   * current position, oldest first.
   * @param kingHistory
   * @return nKingMoves found in history
   */
  public int getKingHistory(long[] kingHistory) {
    int kingMoves= 0;

    // Counts consecutive rep-moves backwards from the cursor; ply 0 is never counted.
    for (int i = indexCurrent; i > 0; i--) {
      GameNode gameNode= gameNodes.get(i);
      if (!gameNode.node.isRepMove()) {
        break;                                            // no king move found
      }
      kingMoves++;
    }
    if (kingMoves > kingHistory.length) {
      kingMoves= kingHistory.length;                  // keep only the most recent moves
    }
    // Fills from the newest at kingMoves-1 down to the oldest at 0, so the array ends up oldest
    // first.
    for (int i = kingMoves - 1, j = indexCurrent; i >= 0 && j > 0; i--, j--) {
      kingHistory[i]= gameNodes.get(j).node.hashValue;
    }
    return kingMoves;
  }


  public void print() {
    System.out.println("game moves:");
    for (int i = 1; i < gameNodes.size(); i++) {                 // ignore startNode
      GameNode m= gameNodes.get(i);
      System.out.println(i+". "+m.node);
    }
    System.out.println("end.");
  }

  private StringBuilder gameBuffer = new StringBuilder(2100);

  @Override
  public String toString() {
    // Clearing by capacity is enough, since the length never exceeds it; the buffer is reused, so
    // concurrent calls would interfere.
    gameBuffer.delete(0, gameBuffer.capacity());

    boolean blackStarts= false;
    if (this.isSetup()) {
      blackStarts= (gameNodes.get(0)).node.player < 0;   // setup with black to move
    }
    int plyOffset= 0;
    // When black starts, an empty white slot is printed and the index is shifted by one so each
    // numbered line still holds a white and a black move.
    if (blackStarts) {
      gameBuffer.append("  1.  ...    ");
      plyOffset= 1;
    } else {
      gameBuffer.append("  1. ");
    }
    for (int i = 1; i < gameNodes.size(); i++) {
      GameNode m= gameNodes.get(i);
      int j   = i + plyOffset;
      // Odd j begins a new move number, e.g. j = 3 prints 2.
      if (i > 1 && j % 2 == 1) {
        gameBuffer.append(String.format("%3d", 1 + j/2)+". ");
      }
      gameBuffer.append(m.node.toWinString());
      String marker = i == indexCurrent ? "<" : " ";  // mark current move with "<"
      gameBuffer.append(" "+marker);
      if (j % 2 != 1) {
        gameBuffer.append("\n");
      } else {
        gameBuffer.append(" ");
      }
    }
    return gameBuffer.toString();
  }
}
