/*
 * Connects the application to a remote draughts peer over a DamExContent link and drives a small
 * state machine in dxStatus. Outgoing requests (game request, move, game end, take-back, chat) run
 * on the caller's thread, while incoming commands arrive through the DamExUserInterface callbacks
 * and change dxStatus. startGame blocks on semaphoreGameAccepted until gameacc, gameend or
 * notifyConnectionLost moves the status out of INITIATED. stopGame instead polls until an incoming
 * gameend clears ENDPROPOSED. Incoming moves are matched against mainBoard and replayed through
 * app.userMove, so mainBoard and mainGame are shared with the application.
 */
package main.mellara;

import mellara.DamExContent;
import mellara.DamExUserInterface;

import engine.Node;
import engine.Zobrist_;

import game.Game;
import game.GameNode;

import gui.GUI;

import java.util.ArrayList;
import java.util.List;

import main.Application;

import shared.Config1;
import shared.Constants_;
import shared.MoveMatcher_;
import shared.Util_;

/**
 * Bridges the MellaRa connection and the application, tracking whose turn it is in dxStatus;
 * incoming commands arrive through the DamExUserInterface callbacks while startGame and stopGame
 * run on the caller's thread.
 */
public class DamExManager implements DamExUserInterface
{
    private Config1           config = Config1.getInstance();
    		
		/**
		 * Sent as the version field of the game request built in startGame.
		 */
		private static final int DAMEXVERSION = 1;
		
    private DamExContent dxContent;

    public boolean isConnected( ) { return dxConnected; }

    public DamExStatus getGameStatus( ) { return dxStatus; }

    /**
     * Volatile because the status and connection flag are written by callbacks and read by other
     * threads, including the lock-free polling loop in stopGame.
     */
    private volatile boolean        dxConnected = false;
    private volatile DamExStatus    dxStatus = DamExStatus.NULL;

    /**
     * Holds 1 for white and -1 for black, so it can be compared directly with Node.player in
     * gamereq and gameacc.
     */
    private int initiatedColor; // own color in the current dx-connected game

    private Application app;
    private GUI gui;
    		private Game mainGame;
    		private Node mainBoard;
    /**
     * Placeholder until a name arrives with an incoming game request or acceptance.
     */
    private String opponentName = "X";
    /**
     * Reason carried by the last incoming game end; reset to 0 whenever a game is requested or
     * accepted.
     */
    private int oppStopReason;
    
    /**
     * Never waited on; only semaphoreGameAccepted is.
     */
    private final Object semaphoreMoveReceived = new Object();
    /**
     * startGame waits on this while the status is INITIATED; gameacc, the default branch of
     * gameend and notifyConnectionLost notify it.
     */
    private final Object semaphoreGameAccepted = new Object();
    /**
     * Set by dxMoveReceived, including for a null move, and cleared when a game starts or a send
     * fails.
     */
    private boolean moveReceived;
		/**
		 * Clone of the last move accepted from the peer, or null.
		 */
		private Node dxMove;

	public DamExManager(Application app, GUI gui, Game game) {
		this.app = app;
    this.gui = gui;
    mainGame = game;
    mainBoard = app.getBoard();
	}

    public String getOpponentName(){ return opponentName; }
    public int getStopReason(){ return oppStopReason; }

    /**
     * Starts at most one background connect; WaitThread sets waitThread back to null when it
     * finishes, so a call made while one is pending returns at once.
     */
    public void waitForConnection() {
        if (waitThread != null)
        {
            return;
        }

        showDamExInfo("waiting for connection...");
        waitThread = new WaitThread();
        waitThread.start();
    }

    /**
     * Creates a fresh DamExContent with this object as the callback target before opening;
     * WaitThread calls it with a null host. On success the status is reset to NULL, otherwise a
     * message is shown and false returned.
     */
    public boolean connect(String host) {
    assert ! dxConnected;

    dxContent = new DamExContent(this);

        // blocks until connection is achieved
        boolean success = dxContent.openConnection(host);
        if (success)
        {
            dxConnected = true;
            dxStatus = DamExStatus.NULL;
            showDamExInfo("connected");
        }
        else
        {
            gui.showMessage("Kan geen verbinding maken", "MellaRa");
        }
        return success;
    }

    /**
     * Expects an earlier successful connect, since dxContent is dereferenced without a check and
     * set to null afterwards.
     */
    public void disconnect() {
    assert app != null;
    dxContent.closeConnection();
    dxConnected = false;
    dxStatus = DamExStatus.NULL;
    dxContent = null;
    showDamExInfo("disconnected.");
    }

    /**
     * color 1 means this side plays white and the follower gets black; any other value gives the
     * follower white. Returns true only after the peer accepted, i.e. when the status has become
     * MYTURN or OPTURN.
     */
    public boolean startGame(int color)
    {
        showDamExInfo("start game...");

        assert app != null;

        if( ! dxConnected )
        {
            showDamExInfo("** not connected!");
            return false;
        }
        if( dxStatus != DamExStatus.NULL )
        {
            showDamExInfo("** status " + dxStatus
                                    + ", should be NULL");
            return false;
        }

        boolean ok = false;

        String initiatorName = Util_.myName();
        char followerColor;
        if (color == 1)
        {
            followerColor = 'Z'; // Player plays White, Opp plays as Black
        }
        else
        {
            followerColor = 'W';
        }

        // Think time is sent in whole minutes: 300000 ms gives 5, while 90000 ms gives 1 by
        // integer division; results of 0 or 1 both end up as 1.
        int numberOfMoves = config.thinkMTmoves;
        int thinkTimeMin = config.thinkMTmsec / 60000;
        if (thinkTimeMin <= 1)
        {
        		thinkTimeMin = 1;
        }
        char startPos;
        char playerToMoveFirst;
    int[][] board_xy;
  		char position[];
        // An untouched game (first position, not set up) is sent as start code 'A' with '*' for
        // the side to move and no position. Any other game uses code 'B' with the current board
        // converted into a 51-char array and the side to move from mainBoard.player.
        if (mainGame.getIndexCurrent() == 0 && ! mainGame.isSetup())
        {
            startPos = 'A';
            playerToMoveFirst = '*';
            position = null;
        }
        else
        {
            startPos = 'B';
            playerToMoveFirst = mainBoard.player == 1 ? 'W' : 'Z';
            board_xy = mainBoard.as_XY(new int[10][10]);
            position = new char[51];
            Util_.fillPosition(position, board_xy);
        }

        // disallow moves before sync with other side
        initiatedColor = (followerColor == 'Z') ? 1 : -1;
        // Status goes to INITIATED before sending, because gameacc only acts in INITIATED and a
        // fast answer must not be ignored.
        dxStatus = DamExStatus.INITIATED;
        moveReceived = false;
        dxMove = null;
        oppStopReason = 0;

        ok = dxContent.gamereq(DAMEXVERSION, initiatorName, followerColor, thinkTimeMin,
                numberOfMoves, startPos, playerToMoveFirst, position); // position may be null
        if( ! ok )
        {
            showDamExInfo((config.VERBOSE ? "[dxmanager]" : "") + "*** error sending GAMEREQ");
            dxStatus = DamExStatus.NULL;
        }
        else
        {
            // wait for GAMEACC or GAMEEND
            // connection lost + notify
            synchronized (semaphoreGameAccepted)
            {
            		while( dxStatus == DamExStatus.INITIATED )
            		{
                System.out.println("waiting for GAMEACC...");
                try
                {
                    semaphoreGameAccepted.wait();
                }
                catch (InterruptedException ix)
                {}
            		}
                // NULL after a refusal, an answering GAMEEND or a lost connection yields false.
                ok = dxStatus == DamExStatus.MYTURN || dxStatus == DamExStatus.OPTURN;
            }
        }
        return ok;
    }

    /**
     * ENDPROPOSED is set before sending so that the peer's confirming GAMEEND takes the
     * ENDPROPOSED branch of gameend. After that, this method polls every 100 ms until gameend or
     * notifyConnectionLost sets NULL. If the send fails, the status is reset and nothing is
     * awaited.
     */
    public void stopGame( int reason )
    {
        showDamExInfo("stop game");

        assert app != null;

        dxStatus = DamExStatus.ENDPROPOSED;
        int stopCode = 0;
        boolean ok = dxContent.gameend(reason, stopCode);

        if (!ok)
        {
            showDamExInfo((config.VERBOSE ? "[dxmanager]" : "") + "*** error sending GAMEEND");
            dxStatus = DamExStatus.NULL;
            return;
        }

        while (dxStatus == DamExStatus.ENDPROPOSED)
        {
            System.out.println("waiting for GAMEEND confirmation...");
            Util_.sleepMsec(100L);
        }
    }


    /**
     * Always returns null. A move is sent only when the status is MYTURN and move.type is
     * non-zero. In NULL it reports "not my turn"; in OPTURN it logs a warning and sends nothing.
     */
    public Node sendMoveDontWait(GameNode gmove, int time) {
        assert gmove != null;
        System.out.println("send DXP Move " + gmove.node);
        Node move = gmove.node;
        assert move != null;
        assert move.type != -1;
        if( dxStatus == DamExStatus.NULL )
        {
            assert move.type != 0;
            System.out.println((config.VERBOSE ? "[dxmanager]" : "") + "*** not my turn");
            moveReceived = false;
            return null;
        }
        assert dxStatus != DamExStatus.NULL;
        if( move.type != 0 )
        {
        		assert move.type != 0;
        		if( dxStatus == DamExStatus.OPTURN )
            {
                System.out.println("??? send move and wait: opponent turn, yet my move is " + move + " - do NOT send!?");
                Util_.printlnLog("??? send move and wait: opponent turn, yet my move is " + move + " - do NOT send!?");
            }
            else if (dxStatus == DamExStatus.MYTURN)
            {
            		boolean ok = true;
                assert dxStatus == DamExStatus.MYTURN;
                // sendMove leaves the status at OPTURN on success or NULL on failure, which is
                // what the following assert checks.
                ok = sendMove(gmove, time);
                assert dxStatus != DamExStatus.MYTURN;
                if (!ok)
                {
                    moveReceived = false;
                    return null;
                }
            }
            else
            {
                assert false : dxStatus;
            }
        }
        return null;
    }

		/**
		 * The status is recomputed from the color to move before sending: 'Z' maps to -1 and
		 * anything else to 1. For example, if we are white (1) and 'W' is to move, the result is
		 * MYTURN.
		 */
		public void sendBackreq(int moveNumber, char colorToMove) {
        dxStatus = (colorToMove == 'Z' ? -1 : 1) == initiatedColor ? DamExStatus.MYTURN : DamExStatus.OPTURN;
        dxContent.backreq(moveNumber, colorToMove);
		}
    
		public void sendChat(String msg) {
    dxContent.chat(msg);
		}
    
    /**
     * Converts internal square indices to the external numbering via map_norm_ext. The number of
     * captured squares is the bit count of bbCaptured; for example, 3 set bits means the first 3
     * entries of captSquares are sent.
     */
    private boolean sendMove(GameNode gmove, int time) {
        assert dxStatus == DamExStatus.MYTURN;
        boolean ok = false;
        Node move = gmove.node;
        int from = Constants_.map_norm_ext[move.fromIndex];
        int to = Constants_.map_norm_ext[move.toIndex];
        int nCaptured = move.isCapture() ?
              Long.bitCount(move.bbCaptured)
            : 0;

        List<Integer> capturedSquares = new ArrayList<>();
        capturedSquares.clear();

        for (int i = 0; i < nCaptured; i++)
        {
            capturedSquares.add(Constants_.map_norm_ext[gmove.captSquares[i]]);
        }

        // disallow moves to prevent duplicate sending of the move
        dxStatus = DamExStatus.OPTURN;

        ok = dxContent.move(time, from, to, capturedSquares);

        // Resetting to NULL makes later calls to sendMoveDontWait report "not my turn" instead of
        // sending.
        if (!ok)
        {
            showDamExInfo((config.VERBOSE ? "[dxmanager]" : "") + "*** error sending move");
            dxStatus = DamExStatus.NULL;
        }

        assert dxStatus != DamExStatus.MYTURN;
        return ok;
    }

	/**
	 * Accumulates every info line; showDamExInfo redisplays the whole log each time.
	 */
	private StringBuilder text = new StringBuilder();
	private WaitThread waitThread;

    /**
     * Connects with a null host, tells the application on success, then clears waitThread so
     * waitForConnection can start another attempt.
     */
    private class WaitThread extends Thread
    {
        @Override
        public void run()
        {
            boolean success = connect(null);
            if (success)
            {
                showDamExInfo("...connected");
                app.notifyDamExConnected();
            }
            else
            {
                showDamExInfo("not connected");
            }

            waitThread = null;
        }
    }

    /**
     * A null move records that the wait is over without a move; game end and connection loss use
     * this. A real move is cloned, played on mainBoard through app.userMove, and the clone is kept
     * in dxMove.
     */
    private void dxMoveReceived(Node move)
    {
        moveReceived = true;
        if (move == null)
        {
            dxMove = null;
            return;
        }
        Node myMove = move.clone();
        app.userMove(new GameNode(mainBoard, myMove), true);
        dxMove = myMove;
    }

    /**
     * Clears connection state first so the woken startGame sees NULL and returns false. It then
     * signals "no move" and releases the application's engine wait.
     */
    @Override
    public void notifyConnectionLost()
    {
        assert app != null;

        dxConnected = false;
        dxStatus = DamExStatus.NULL;
        dxContent = null;

        app.notifyDamExDisconnected();

        synchronized( semaphoreGameAccepted )
        {
            semaphoreGameAccepted.notify();
        }
        dxMoveReceived(null);
        app.damex_stopEngineWait();
    }

    @Override
    public void showDamExInfo(String line)
    {
        assert gui != null;
        text.append(line + "\n");
        gui.showDamexInfo(text.toString());
    }

	//************************************************************************
	// incoming commands to be executed
	//************************************************************************
	@Override
	public boolean gamereq(int version, String initiatorName, char followerColor, int thinkingTime,
					   int numberOfMoves, char startingPosition, char colorToMoveFirst, char[] position)
	{
		// Only acts in NULL; otherwise the request is ignored and false returned.
		boolean ok = false;
		if( dxStatus == DamExStatus.NULL )
		{
            boolean accept = true;

            if(accept)
            {
                // Here this side is the follower, so it takes followerColor: 'W' gives 1.
                initiatedColor = (followerColor == 'W') ? 1 : -1;

                mainGame.newGame();
                if( startingPosition == 'A' )
                {
                    mainBoard.init();
                }
                else
                {
                    // A non-standard position is built and checked on a scratch board before
                    // mainBoard is touched; the hash is recomputed after the side to move is set.
                    // An invalid board is refused with code 2 and the method returns false.
                    Node scrapBoard = new Node();
                    int[][] board_xy = new int[10][10];
                    Util_.fillBoard(board_xy, position);
                    scrapBoard.from_XY(board_xy);
                    scrapBoard.player = colorToMoveFirst == 'W' ? 1 : -1;
                    scrapBoard.hashValue = Zobrist_.init(scrapBoard);
                    if( ! scrapBoard.checkBoardCorrect() )
                    {
                    		dxContent.gameacc("DSBS", 2);
                        showDamExInfo((config.VERBOSE ? "[dxmanager]" : "") + "*** illegal position, denied game request!");
                        return false;
                    }
                    mainBoard.copyOf(scrapBoard);
                    mainGame.setupGame(mainBoard, true);
                }

                opponentName = initiatorName;
                System.out.println("DXP game requested by " + opponentName + " , starting position:");
                mainBoard.printBoard();
                gui.showClearBoard(mainBoard);
                // The peer's time control replaces the local one; for example, thinkingTime 5
                // gives thinkMTmsec 300000.
                config.thinkMTmoves = numberOfMoves;
                config.thinkMTmsec = 60000 * thinkingTime;
                config.thinkMode = Constants_.ThinkMode.THINK_MOVESTIME;
                // thinkMode was just set to THINK_MOVESTIME, so the first branch always runs.
                if( config.thinkMode == Constants_.ThinkMode.THINK_MOVESTIME )
                {
                    gui.clock_set( config.thinkMTmsec );
                    gui.clock_countdown( true );
                    app.resetMovesToGo();
                }
                else
                {
                    gui.clock_countdown( false );
                    gui.clock_reset( );
                }

                // For example, if white is to move and we are white, the status becomes MYTURN.
                dxStatus = mainBoard.player == initiatedColor ? DamExStatus.MYTURN : DamExStatus.OPTURN;
                moveReceived = false;
                oppStopReason = 0;

                // Code 0 accepts the game; if sending fails, the status reverts to NULL and false
                // is returned.
                ok = dxContent.gameacc(Util_.myName(), 0);
                if (!ok)
                {
                    dxStatus = DamExStatus.NULL;
                    return false;
                }
                app.notifyDamExGameStarted(initiatedColor);

                // wait until the game thread is running and receiving moves
                while( ! app.isDamexRunning() )
                {
                    // Polls in 100 ms steps until the application reports its game loop running,
                    // logging if a move arrived in the meantime.
                    System.out.println("DamEx: wait for Application damex running...");
                    if( moveReceived )
                        System.out.println("       *** move received before game thread started...");
                    Util_.sleepMsec( 100L );
                }
            }
            else
            {
                dxContent.gameacc("DSBS", 2);
                showDamExInfo((config.VERBOSE ? "[dxmanager]" : "") + "*** user denied game request!");
            }
		}
		else
		{
        showDamExInfo((config.VERBOSE ? "[dxmanager]" : "") + "** ignore GAMEREQ");
		}
		return ok;
	}

	@Override
	public boolean gameacc(String followerName, int acceptanceCode)
	{
		boolean ok = false;
		// Acts only while a request of ours is pending; code 0 accepts and any other code refuses.
		if( dxStatus == DamExStatus.INITIATED )
		{
			if( acceptanceCode == 0 )
			{
				synchronized( semaphoreGameAccepted )
				{
					if( config.VERBOSE )
					System.out.println("GAMEACC: playerToMove =" + mainBoard.player );
					// Set inside the lock before notify so that startGame, on reacquiring the
					// lock, sees a status other than INITIATED and leaves its loop.
					dxStatus = mainBoard.player == initiatedColor ? DamExStatus.MYTURN : DamExStatus.OPTURN;
					opponentName = followerName;
					ok = true;
					semaphoreGameAccepted.notify();
          
					// This sleep runs while holding the lock, so startGame cannot resume for about
					// 100 ms.
					Util_.sleepMsec( 100L );
				}
			}
			else
			{
				synchronized( semaphoreGameAccepted )
				{
					dxStatus = DamExStatus.NULL;
					// wake up startGame() waiting for the answer
					semaphoreGameAccepted.notify();
				}
        showDamExInfo((config.VERBOSE ? "[dxmanager]" : "") + "!!! game request denied");
			}
		}
		else
		{
        showDamExInfo((config.VERBOSE ? "[dxmanager]" : "") + "** ignore GAMEACC");
		}
		return ok;
	}

	@Override
	public boolean move(int time, int fromField, int toField, List<Integer> capturedPieces)
	{
        Node move = null;
        boolean ok = false;
        // Only acts in OPTURN; the status flips to MYTURN before validation.
        // MoveMatcher_.legalMove returns null when no legal move on mainBoard matches. Either way
        // dxMoveReceived is called, with null for an unmatched or ignored move.
        if( dxStatus == DamExStatus.OPTURN )
		{
			dxStatus = DamExStatus.MYTURN;
			move = MoveMatcher_.legalMove(mainBoard, fromField, toField, capturedPieces, true);
			if( move != null )
			{
				ok = true;
			}
			else
			{
        showDamExInfo((config.VERBOSE ? "[dxmanager]" : "") + "** ILLEGAL MOVE");
			}
		}
		else
		{
        showDamExInfo((config.VERBOSE ? "[dxmanager]" : "") + "** ignore MOVE");
		}
        dxMoveReceived(move);
		return ok;
	}

	@Override
	public boolean gameend(int reason, int stopCode)
	{
		boolean ok = true;
        // In MYTURN and OPTURN the peer started the end, so it is answered with the reversed
        // reason. In ENDPROPOSED it confirms our stopGame and no reply is sent. Any other status
        // returns false and wakes a startGame that may be waiting.
        oppStopReason = reason;

        switch (dxStatus)
        {
            case MYTURN:
                ok = dxContent.gameend(Util_.reverseStopReason(reason), 0);
                if (!ok)
                {
                    showDamExInfo((config.VERBOSE ? "[dxmanager]" : "") + "*** error sending GAMEEND");
                }
                app.notifyDamExGameStopped(); //TODO: handle draw
                dxMoveReceived(null);
                dxStatus = DamExStatus.NULL;
                if (ok)
                {
                    showDamExInfo((config.VERBOSE ? "[dxmanager]" : "") + "GAME ENDed");
                }
                // Only the MYTURN branch releases the application's engine wait.
                app.damex_stopEngineWait();

            break;
            case OPTURN:
                ok = dxContent.gameend(Util_.reverseStopReason(reason), 0);
                if (! ok)
                {
                    showDamExInfo((config.VERBOSE ? "[dxmanager]" : "") + "*** error sending GAMEEND");
                }
                app.notifyDamExGameStopped();
                if (ok)
                {
                    showDamExInfo((config.VERBOSE ? "[dxmanager]" : "") + "GAME ENDed");
                }
                dxStatus = DamExStatus.NULL;
                dxMoveReceived(null);
            break;
            case ENDPROPOSED:
                app.notifyDamExGameStopped();
                dxMoveReceived(null);
                showDamExInfo((config.VERBOSE ? "[dxmanager]" : "") + "GAME ENDed");
                // Setting NULL here ends the polling loop in stopGame.
                dxStatus = DamExStatus.NULL;
            break;
            default:
                showDamExInfo((config.VERBOSE ? "[dxmanager]" : "") + "** GAMEEND not allowed (status = " + dxStatus + ")");
                ok = false;
                app.notifyDamExGameStopped();
                dxMoveReceived(null);
                dxStatus = DamExStatus.NULL;
                // a GAMEEND answering our GAMEREQ: wake up startGame() waiting for the answer
                synchronized( semaphoreGameAccepted )
                {
                    semaphoreGameAccepted.notify();
                }
            break;
        }

		return ok;
	}

	@Override
	public boolean chat(String text)
	{
// The text is otherwise discarded; the call always reports success.
assert text.length() > 0;
		return true;
	}

	@Override
	public boolean backreq(int moveNumber, char colorToMove)
	{
        // The application is told first, then the status is recomputed by the same rule as
        // sendBackreq, and the take-back is always accepted with code 0.
        app.backRequestReceived(moveNumber, colorToMove);
        dxStatus = (colorToMove == 'Z' ? -1 : 1) == initiatedColor ? DamExStatus.MYTURN : DamExStatus.OPTURN;
        dxContent.backacc(0); //TODO: reaction to user
		return true;
	}

	@Override
	public boolean backacc(int backAcceptCode)
	{
		// The acceptance code is ignored.
		return true;
	}
}
