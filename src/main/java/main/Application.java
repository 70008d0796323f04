package main;

import altevio.AltevioManager;

import engine.DiagInfo;
import engine.Generator;
import engine.Node;

import game.Game;
import game.GameNode;

import gui.GUI;

import java.util.Scanner;

import main.mellara.DamExManager;

import pdn.PDN;

import shared.Config1;
import shared.Constants_;
import shared.Util_;

public class Application
{
	private static Application mainApp;
	private Config1 config;
	private GUI mainGui;
	private Node mainBoard;			// the board position
	private Game mainGame;			// moves played
	public static void main(String[] args)
	{
		mainApp = new Application();
		mainApp.start(args);
	}
	public static Application getMainApp()
	{
		return mainApp;
	}
	/**
	 * Volatile because network callbacks clear it while startDamexGame polls it in a loop.
	 */
	private volatile boolean damexGameRunning;
	private boolean playbacking;
	private boolean eboarding;
	private DamExManager mainDamExMgr;
	/**
	 * Set while starting up and during setup mode; userMove asserts that it is false.
	 */
	private boolean busy;			// while entering position or pdn set up etc., no other actions allowed until finished
	private boolean setup;			// position setup mode on
	private boolean playerVsPlayer;
	private boolean testRunCompleted;
	private final Node[] moveArray;
	/**
	 * Set when a DXP game starts; compared with mainBoard.player to tell whose turn it is.
	 */
	private int dxp_myPlayer;		// my side: 1 = white, -1 = black
	
	public Application()
	{
		this.damexGameRunning = false;
		this.playbacking = false;
		this.eboarding = false;
		this.busy = setup = false;
		this.playerVsPlayer = false;
		// 128 preallocated nodes, matching the move list size used in playback.
		this.moveArray = new Node[Constants_.MAX_N_MOVES];	
		for (int i = 0; i < Constants_.MAX_N_MOVES; i++)
			this.moveArray[i] = new Node();		
	}
	public int getDxpMyColor()
	{
		return dxp_myPlayer;
	}
	public String getDxpOpponentName()
	{
		return mainDamExMgr.getOpponentName();
	}
	public Node getBoard()
	{
		return mainBoard;
	}
	public Game getGame()
	{
		return mainGame;
	}
	public void setBoard(Node source)
	{
		mainBoard.copyOf(source);
		mainGame.setupGame(mainBoard, true);
		mainGui.showClearBoard(mainBoard);
		mainGui.showGameInfo(mainGame.toString());
		mainGui.setProgramTitle(mainGame.getGameHeader().toString());
		// update score display and textual diagram info:
		this.mainGui.showEngineInfo(Util_.scoreInfo(mainBoard));
	}
	public GUI getMainGui()
	{
		return mainGui;
	}
	public boolean isBusy()
	{
		return busy;
	}
	public boolean isSetup()
	{
		return setup;
	}
	public boolean isTestRunCompleted()
	{
		return testRunCompleted;
	}	
	public boolean isDamexRunning()
	{
		return damexGameRunning;
	}
	public boolean isEboarding()
	{
		return eboarding;
	}	
	public boolean isPlayerVsPlayer()
	{
		return playerVsPlayer;
	}	
	
	private final String USAGE = "Usage: DSBS [<rootdir>]\n";
	private AltevioManager altevioMgr;
	private void start(String[] args)
	{
		System.out.println("DSBS 0.1\n2011-08-04 (c) Example Author"); 	
		System.out.println("enable assertions = " + Util_.assertionsOn()); 	
		
		// in case we have command options, parse them now:
		this.config = Config1.getInstance();
		String rootDir = System.getProperty("user.dir");
		// More than one argument prints usage and exits after a 10 s pause; with no argument the
		// working directory is the root.
		if (args.length > 1)
		{
			System.out.println(USAGE); 	
			Util_.sleepMsec(10000L); // user gets 10 s. to read invalid options etc.
			System.exit(1);
		}
		else if (args.length == 1)
			rootDir = args[0];
		if (!Util_.isValidDirectory(rootDir))
		{
			System.out.println("Fatal error: not a valid directory: '" + rootDir + "'");
			Util_.sleepMsec(10000L); // user gets 10 s. to read error message
			System.exit(1);
		}
		else
		{
			System.out.println("setting root directory to '" + rootDir + "'");
	        config.setRootDirectory(rootDir);			
		}
		Util_.openLogFile();
		Util_.printMem("startup");
		this.printVersion();
		this.printSwitches();		
		// Note: the config data must be loaded at this point, if you use methods that use config data
		// (like saving the game to .pdn)
		if (config.load())
			;
		
		// The board and game must exist before the GUI is created, because the GUI reads them
		// through this object.
		this.mainBoard = new Node(true);	// create main board
		this.mainGame = new Game(this.mainBoard, false);
		this.busy = true;
		this.mainBoard.clear();
		// create GUI:
		this.mainGui = GUI.createInstance(this);		
		this.mainGui.main();
		
		Util_.printMem("GUI created");
		// Creates the MellaRa manager that newGame checks, so it must run before newGame.
		this.programStaticInit(mainGui);

		// initialize empty game 
		this.newGame(1);
		this.busy = false;
	}
	private void programStaticInit(GUI mainGui)
	{
		long t0 = System.currentTimeMillis();
		
		mainGui.showStartupForm();
		
		mainGui.showStartupText("Initialiseren...");
		
		// the net related damex related classes:
		this.mainDamExMgr = new DamExManager(this, mainGui, this.mainGame);

		// initialize static components of diagram table:
		mainGui.showStartupText("Tabellen laden...");
		DiagInfo.init();
		
		long t1 = System.currentTimeMillis();
		long tdiff = t1 - t0;
		System.out.println("static init " + tdiff + " msec");

		mainGui.terminateStartupForm();		
	}
	public void newGame(int userColor)
	{
		this.newGame(null, userColor);
	}
	private void newGame(Node ebrdBoard, int userColor)
	{
		if (ebrdBoard == null)
			System.out.println("new game, start position");
		else
			System.out.println("new game, setup position:");
		// An unsaved E-board game is appended to the autosave file before it is replaced.
		if (this.eboarding)
		{
			if (mainGame.isChanged())
			{
				this.saveAltevioPDN();
			}			
		}
		if (ebrdBoard == null)
		{
			this.mainBoard.init();
			this.mainGame.newGame();
		}
		else
		{
			this.mainBoard.copyOf(ebrdBoard);
			// A fresh setup Game is built on the copied board, so the first node is the E-board
			// position.
			this.mainGame.copyOf(new Game(mainBoard, true));
		}

		this.mainBoard.printBoard();		
		this.mainGui.init(mainBoard);
		this.mainGui.setProgramTitle(mainGame.getGameHeader().toString());
		this.mainGui.showGameInfo(mainGame.toString());
		if (this.config.thinkMode == Constants_.ThinkMode.THINK_MOVESTIME)
		{
			this.mainGui.clock_set(config.thinkMTmsec);
			this.mainGui.clock_countdown(true);
			resetMovesToGo();
		}
		else
		{
			this.mainGui.clock_reset();
			this.mainGui.clock_countdown(false);
		}
		// Requests collection of the discarded game nodes.
		System.gc();
		
		// When already connected, a new game is started with the opponent right away; userColor >
		// 0 means white.
		if (this.mainDamExMgr.isConnected())
		{
			// connected with MellaRa: start the DXP game
			this.startDamexGame(userColor > 0 ? "wit" : "zwart", true);
		}
	}
	public void forward1()
	{
		// jump to next position in game
		System.out.println(">");
		
		// Only steps forward while a later node exists, so pressing forward at the end just stops
		// the clock.
		if ((mainGame.getIndexCurrent() + 1) < mainGame.getGameSize())
		{
			GameNode gameMove = mainGame.nextNode();
			
			// get new position:
			mainBoard.copyOf(gameMove.node);
			this.decMovesToGo(mainBoard.player);
			mainBoard.printBoard();
			this.mainGui.showMove(mainBoard, gameMove, true);
			// update score display and textual diagram info:
			this.mainGui.showEngineInfo(Util_.scoreInfo(mainBoard));
			this.mainGui.showGameInfo(mainGame.toString());
		}
		this.mainGui.clock_stop(); 
	}
	public void forwardAll()
	{
		// jump to last position in game
		System.out.println(">|");

		while ((mainGame.getIndexCurrent() + 1) < mainGame.getGameSize())
		{
			GameNode gameMove = mainGame.nextNode();
			
			// get new position:
			mainBoard.copyOf(gameMove.node);
			this.decMovesToGo(mainBoard.player);
		}
		
		mainBoard.printBoard();
		this.mainGui.showClearBoard(mainBoard);
		// update score display and textual diagram info:
		this.mainGui.showEngineInfo(Util_.scoreInfo(mainBoard));
		this.mainGui.clock_stop();
		this.mainGui.showGameInfo(mainGame.toString());
	}
	public void previous1()
	{
		// go back one step in game
		System.out.println("<");
		if (mainGame.getIndexCurrent() > 0)
		{		
			// Kept before stepping back so the GUI can animate the move that is being undone.
			GameNode lastMove = mainGame.currentNode();
			GameNode gameMove = mainGame.prevNode();
			
			// get restored position:
			mainBoard.copyOf(gameMove.node);
			this.incMovesToGo(mainBoard.player);
			mainBoard.printBoard();
			this.mainGui.showMove(mainBoard, lastMove, true);
			// update score display and textual diagram info:
			this.mainGui.showEngineInfo(Util_.scoreInfo(mainBoard));			
			if (damexGameRunning)
			{
				// tell opponent to go back one move
				int moveNr = 1 + ((mainGame.getIndexCurrentExtern()) / 2);
				// 'W' and 'Z' are the DXP color letters; player > 0 is white, as for dxp_myPlayer.
				char colorToMove = (mainBoard.player > 0 ? 'W' : 'Z');
				mainDamExMgr.sendBackreq(moveNr, colorToMove);
			}
				
		}
		this.mainGui.clock_stop(); 
		this.mainGui.showGameInfo(mainGame.toString());
	}
	public void previousAll()
	{
		// go back to first position in game
		System.out.println("|<");
		// Moves-to-go is reset once at the end, not counted per step.
		while (mainGame.getIndexCurrent() > 0)
		{
			GameNode gameMove = mainGame.prevNode();
			
			// get restored position:
			mainBoard.copyOf(gameMove.node);
		}
		this.resetMovesToGo();
		mainBoard.printBoard();
		this.mainGui.showClearBoard(mainBoard);
		// update score display and textual diagram info:
		this.mainGui.showEngineInfo(Util_.scoreInfo(mainBoard));
		this.mainGui.clock_stop(); 
		this.mainGui.showGameInfo(mainGame.toString());
	}
	
	public void backRequestSend(int gameIndex)
	{
		// go back to the given game ply
		System.out.println("application: send back request, game ply = " + gameIndex);
		
		// Number of plies to undo; zero or negative leaves the game where it is.
		int n = mainGame.getIndexCurrent() - gameIndex;		
		
		GameNode gameMove = mainGame.currentNode();
		// Stops at the first node even if gameIndex is negative.
		for (int i = 0; (i < n) && (mainGame.getIndexCurrent() > 0); i++)
		{
			gameMove = mainGame.prevNode();
			incMovesToGo(mainBoard.player);
		}
		
		// get restored position:
		mainBoard.copyOf(gameMove.node);
		
		mainBoard.printBoard();
		this.mainGui.showClearBoard(mainBoard);
		// update score display and textual diagram info:
		this.mainGui.showEngineInfo(Util_.scoreInfo(mainBoard));
		this.mainGui.showGameInfo(mainGame.toString());
		
		if (damexGameRunning)
		{
			// tell opponent to go back to selected position
			int moveNr = 1 + (gameIndex / 2);
			char colorToMove = (mainBoard.player > 0 ? 'W' : 'Z');
			mainDamExMgr.sendBackreq(moveNr, colorToMove);
		}
	}
	public void backRequestReceived(int moveNumber, char colorToMove)
	{
		assert(damexGameRunning);
		
		System.out.println("application: back request received, move number = "
			 + moveNumber + ", color = " + colorToMove);
		System.out.println("current  index = " + mainGame.getIndexCurrent());
		
		// DXP move numbers count full moves from 1, with 'W' or 'Z' naming the side to move; e.g.
		// move 3 with 'Z' gives ply 2*(3-1)+1 = 5, and with 'W' gives ply 4.
		int gameIndex = 2 * (moveNumber - 1) + (colorToMove == 'Z' ? 1 : 0);
		// A setup game whose first position has black to move starts one ply later than the move
		// number suggests, so the target index is lowered by one to stay aligned.
		if (mainGame.isSetup())	// this way, this also works with "starting from setup"
		{
			if (mainGame.getFirstNode().node.player < 0)
				gameIndex--;
		}
		System.out.println("required index = " + gameIndex);
		
		// n can be zero or negative (opponent asks for the current or a later ply); then the loop
		// below does nothing and the current position is simply redrawn.
		int n = mainGame.getIndexCurrent() - gameIndex;		
		System.out.println("steps back = " + n);
		
		GameNode gameMove = mainGame.currentNode();
		// The index guard stops at the first game node, so a request older than the game start
		// lands on the first position instead of stepping past it.
		for (int i = 0; (i < n) && (mainGame.getIndexCurrent() > 0); i++)
		{
			gameMove = mainGame.prevNode();
			incMovesToGo(mainBoard.player);
		}
		
		// get restored position:
		mainBoard.copyOf(gameMove.node);
		
		mainBoard.printBoard();
		this.mainGui.showClearBoard(mainBoard);
		// update score display and textual diagram info:
		this.mainGui.showEngineInfo(Util_.scoreInfo(mainBoard));
		this.mainGui.showGameInfo(mainGame.toString());		
	}
	public String openPDN()
	{
		String fileName = mainGui.getFileName("Partij inlezen uit PDN-bestand", "*.pdn", false);
		if (fileName == null)
			return "OK"; // cancelled by user
		
		// read all game nodes from PDN
		System.out.println("Loading PDN game " + fileName);
		PDN pdn1 = new PDN(mainGui, mainGame);
		final boolean interrupt = true; // allow foreground UI action such as message dialogs
		String msg = pdn1.load(fileName, true, interrupt); 
		if (! msg.equals("OK"))
			return msg;
		
		// The board shows the last position of the loaded game, not the first.
		mainBoard.copyOf(mainGame.getLastNode().node);
		mainBoard.printBoard();
		if (config.VERBOSE)
		{
			System.out.println("gameMoves     = ");
			mainGame.print();		
			System.out.println("player        = " + mainBoard.player);
			System.out.println("# gameMoves   = " + mainGame.getGameSize());
		}
		
		mainGui.init(mainBoard);
		mainGui.setProgramTitle(mainGame.getGameHeader().toString());
		// timing:
		if (this.config.thinkMode == Constants_.ThinkMode.THINK_MOVESTIME)
		{
			this.mainGui.clock_set(config.thinkMTmsec);
			this.mainGui.clock_countdown(true);
		}
		else
		{
			this.mainGui.clock_reset();
			this.mainGui.clock_countdown(false);
		}			
		
		// there are not yet any changes to the game after opening:
		mainGame.setChanged(false);
		this.mainGui.showGameInfo(mainGame.toString());	
		return "OK";
	}
	public boolean savePDN(boolean append)
	{
		// returns false if saving failed
		String fileName = mainGui.getFileName("Partij als PDN-bestand opslaan", "*.pdn", !append);
		if (fileName == null)
			return true; // cancelled; doesn't count as failed
		
		System.out.println("Saving PDN game " + fileName);
		
		// write all game nodes to the PDN file:
		PDN pdn1 = new PDN(mainGame);
		if (!pdn1.save(fileName, append))
			return false; // failed
		
		// no changes anymore since last save:
		mainGame.setChanged(false);
		return true;	// game saved
	}
	public boolean saveAltevioPDN()
	{
		// Always appends, so each autosaved game is added to the same file.
		String fileName = config.getGamesDirectory() + "E-bord.pdn";
		System.out.println("Autosaving PDN game in " + fileName);
		boolean append = true;
		if (!new PDN(mainGame).save(fileName, append))
			return false; // failed
		mainGame.setChanged(false);
		return true;	// game saved
	}
	public void toggleSetup()
	{
		if (!setup)
		{
			// begin setup mode
			setup = true;			// position setup mode on
			busy = true;
			// initialize the game
			mainGame.clearGame(mainBoard);
			this.mainGui.showGameInfo(mainGame.toString());
			this.mainGui.setProgramTitle(mainGame.getGameHeader().toString());		
			mainGui.setupMode(setup);
			// note: no engine info updates during setup mode
			this.mainGui.showClearBoard(mainBoard);
			
			if (this.config.thinkMode == Constants_.ThinkMode.THINK_MOVESTIME)
			{
				this.mainGui.clock_set(config.thinkMTmsec);
				this.mainGui.clock_countdown(true);
			}
			else
			{
				this.mainGui.clock_reset();
				this.mainGui.clock_countdown(false);
			}
		}
		else
		{
			// end setup mode
			assert(mainBoard.checkBoardCorrect());
			mainGame.copyOf(new Game(mainBoard, true));
			mainGui.showGameInfo(mainGame.toString());
			
			// no engine info updates during setup mode:
			this.mainGui.showClearBoard(mainBoard);
			
			setup = false;			// position setup mode off
			busy = false;
			mainGui.setupMode(this.setup);
		}
		mainBoard.printBoard();
	}
	public void newGameAltevioPosition(Node ebrdBoard, int userColor)
	{
		this.newGame(ebrdBoard, userColor);
	}
	public void clearBoard()
	{
		this.mainBoard.clear();
		this.mainBoard.printBoardUncheckedNoEval();
		this.mainGui.showClearBoard(mainBoard);		
	}
	public void flipTurn()
	{
		this.mainBoard.flipTurn();
		System.out.println((this.mainBoard.player > 0 ? "white" : "black") + " to move");
		this.mainGui.showClearBoard(mainBoard);		
		this.mainGui.showGameInfo(mainGame.toString());	// update GUI with turn info, so
														// user can see if saved game has white or
														// black turn info
	}	
	public void togglePlayerVsPlayer()
	{
		this.playerVsPlayer = !this.playerVsPlayer;
		System.out.println("player vs. player mode = " + playerVsPlayer);
	}
	public void userMove(final GameNode gameMove, boolean damEx)
	{
		assert(! this.busy);
		if (this.eboarding)
		{
			// With an E-board a null move is a turn signal, not a move; in every other case the
			// move must be non-null.
			if (gameMove == null)
			{
				// signal from E-board: "it's your turn now", 
				//  after we started from a E-board position first move mode
				System.out.println("Application: my turn while starting new E-board game");
				this.mainGui.startThinking();
				return;
			}
		}
		else
		{
			assert(gameMove != null);
		}
		Node move = gameMove.node;
		assert(move != null);
		
		// carry out the move:
		this.decMovesToGo(mainBoard.player);
		move.makeMove(mainBoard);
		// After makeMove the move node holds the resulting position, which becomes the main board.
		mainBoard.copyOf(move);
		// add the last move, generated by the gui, to the game moves:
		mainGame.addGameNode(gameMove, 0, 0, true);
		this.mainGui.showGameInfo(mainGame.toString());
		
		mainBoard.printBoard();
		this.mainGui.showMove(mainBoard, gameMove, true);
		
		// start the clock:
		this.mainGui.clock_start(mainBoard.player);
		
		// print the move:
		if (damEx)
		{
			System.out.println("DXP opponent move: " + move);
			Util_.printlnLog("DXP opponent move: " + move);
		}
		else
		{
			System.out.println("user move: " + move);
			Util_.printlnLog("user move: " + move);
		}
		
		// if a MellaRa game is running, the move should be send to the opponent:
		if (this.playerVsPlayer || !this.damexGameRunning)
			;	// do nothing; no MellaRa opponent to inform
		else
		{
			if (!damEx)
			{
				// the move just made should be sent to opponent:
				assert(this.dxp_myPlayer != mainBoard.player);
				int time = 0; // no time sent
				this.mainDamExMgr.sendMoveDontWait(gameMove, time);
			}
			else
			{
				// After an opponent move the turn is ours; only then is the move passed on to a
				// connected E-board.
				assert(dxp_myPlayer == mainBoard.player);	// it's my color to play
				if (this.eboarding)
				{
					// send move to E-board and speak it:
					this.altevioMgr.sendMove(move);
					Util_.speakMoveThread(gameMove);
				}
			}
		}
	}
	private void decMovesToGo(int player)
	{
	}
	private void incMovesToGo(int player)
	{
	}
	public void resetMovesToGo()
	{
    }
	public void gui_stopEngine()
	{
	}
	public void damex_stopEngineWait()
	{
	}
	/**
	 * Playback runs on its own thread; interrupting it or clearing playbacking ends the loop.
	 */
	public void startPlayback()
	{
		Thread th = new Thread()
		{
			@Override
			public void run()
			{
				playback();
			}			
		};
		th.start();
	}	
	private void playback()
	{
		Util_.printlnLog("starting playback...");
		playbacking = true;
		final int time = config.thinkTimeMsec;
		Generator myGenerator = new Generator();
		this.mainGui.showClearBoard(mainBoard);
		// start the clock:
		this.mainGui.clock_start(mainBoard.player);
		// Move list buffer of 128 nodes for the generator.
		final Node[] myMoveList = new Node[Constants_.MAX_N_MOVES];
		for (int i = 0; i < Constants_.MAX_N_MOVES; i++)
			myMoveList[i] = new Node();			
		int nMoves = 0;
		while (playbacking && (mainGame.getIndexCurrent() < mainGame.getGameSize()))
		{
			// generate moves:
			nMoves = myGenerator.generateMoves(mainBoard, myMoveList, true);
			// No legal moves means the game has ended, so playback stops even if more nodes exist.
			if (nMoves == 0)
			{
				this.mainGui.clock_stop(); 
				break;	// end of game
			}
			
			GameNode gameMove = mainGame.nextNode();
			Util_.sleepMsec(time);	// controls the playback speed
			// A null node from nextNode also ends playback.
			if (gameMove == null)
				break;
			System.out.println("game move: " + gameMove.node);
			this.decMovesToGo(mainBoard.player);
			// get new position:
			mainBoard.copyOf(gameMove.node);
			mainBoard.printBoard();
			this.mainGui.showMove(mainBoard, gameMove, false);
			this.mainGui.showGameInfo(mainGame.toString());
			
			// Thread.interrupted clears the interrupt flag while checking it.
			if (Thread.interrupted())
				break;
			else
				this.mainGui.clock_start(mainBoard.player);
		}
		this.mainGui.clock_stop(); 
		playbacking = false;
	}
	public boolean ebrdConnect(int port, String host, boolean start, String serial)
	{		
		System.out.println("connect to E-board");
		this.altevioMgr = new AltevioManager(mainApp);
		boolean connected = altevioMgr.connect(port, host, start, serial);
		if (connected)
		{
			System.out.println("E-board connected");
			eboarding = true;
			assert(this.altevioMgr != null);
		}
		else
		{
			System.out.println("*** E-board connection failed");
			eboarding = false;
			this.altevioMgr = null;
		}		
		return connected;
	}
	public void ebrdDisconnect()
	{
		assert(this.altevioMgr.isConnectedServer());
		System.out.println("disconnect E-board");
		altevioMgr.disconnect();
		// Allows altevioMgr to have been nulled by a disconnect callback during disconnect().
		assert(this.altevioMgr == null || !this.altevioMgr.isConnectedServer());
		System.out.println("E-board disconnected");
		this.altevioMgr = null;
		eboarding = false;
	}
	public void notifyAltevioDisconnected()
	{
		System.out.println("E-board got disconnected");
		mainGui.setAltevioMenuDisconnected();
		this.altevioMgr = null;
		eboarding = false;
	}	
	public void damExWait()
	{
		// this one waits for connection
		assert(!this.mainDamExMgr.isConnected());
		System.out.println("waiting for connection...");
		mainDamExMgr.waitForConnection();
	}	
	public boolean damExConnect()
	{
		// this one requests connection
		assert(!this.mainDamExMgr.isConnected());
		System.out.println("connect to MellaRa partner");
		String host = mainGui.getUserInput("Maak verbinding met", config.dxphost);
		// An empty or cancelled host leaves the stored host and config unchanged.
		if (host == null || host.length() == 0)
			return false;	// cancelled
		this.config.dxphost = host;
		this.config.save();
		boolean connected = mainDamExMgr.connect(host); 
		assert(connected == mainDamExMgr.isConnected());
		if (connected)
		{
			System.out.println("connected");
		}
		else
		{
			System.out.println("*** connection failed");
		}		
		return connected;
	}	
	public void damExDisconnect()
	{
		assert(this.mainDamExMgr.isConnected());
		System.out.println("disconnect");
		mainDamExMgr.disconnect();
		assert(!this.mainDamExMgr.isConnected());
		System.out.println("disconnected");
	}
	public boolean damExStartGame()
	{
		assert(!this.busy);
		assert(this.mainDamExMgr.isConnected());
		String color = mainGui.getUserInput("Deze kant speelt met", "wit");
		if (color == null)
			return false;
		System.out.println("user start game...");
		return startDamexGame(color, true);
	}
	public void damExStopGame()
	{
		System.out.println("user stopped game");
		this.mainDamExMgr.stopGame(0);
	}
	public void damexSendChat()
	{
		if (!this.mainDamExMgr.isConnected())
			return;
		String msg = mainGui.getUserInput("CHAT tekst", "");
		if (msg == null || msg.length() == 0)
			return;
		this.mainDamExMgr.sendChat(msg);
	}	
	private boolean startDamexGame(String color, boolean initiator)
	{
		// color is the color of this side ("wit" or "zwart")
		if (damexGameRunning)
		{
			this.damExStopGame();
			// wait for GAMEEND accepted
			while (damexGameRunning)
			{
				System.out.println("application waiting for accept GAMEEND...");
				Util_.sleepMsec(100L);
			}
		}
		assert(!damexGameRunning);
		
		// clear game, except when already set up
		if (mainBoard.isStartPosition())
			this.mainGame.newGame();
		else
			this.mainGame.setupGame(mainBoard, true);			
		this.mainGui.showClearBoard(mainBoard);
		
		// Any color other than "wit", compared ignoring case, including "zwart", makes this side
		// black.
		if ("wit".equalsIgnoreCase(color))
			this.dxp_myPlayer = 1;
		else
			this.dxp_myPlayer = -1;
		
		System.out.println("damex game started");
		// Set before the opponent is asked; a refused start clears it again.
		this.damexGameRunning = true;
		// start the clock:
		this.mainGui.clock_start(mainBoard.player);
		// jump into a new game:
		GameNode myGameMove = new GameNode();
		Node lastOpponentMove = new Node();
		myGameMove.node.type = 0;//  no move yet chosen
		lastOpponentMove.type = -1; // not initialized
		// Only the initiating side asks the opponent; otherwise agreement is assumed and only the
		// connection is checked.
		if (initiator)
		{	
			// ask opponent if it's ok to start a new game of Dam...
			if (!mainDamExMgr.startGame(dxp_myPlayer))
			{	
				System.out.println("*** could not start DXP game");
				this.damexGameRunning = false;
				return false;
			}
		}
			
		// if we get to this point, 
		// the opponent agreed to playing a game of Dam, and we're connected..
		if (!this.mainDamExMgr.isConnected())
		{
			System.out.println("*** connection lost when starting game!?");
			Util_.printlnLog("*** connection lost when starting game!?");
			return false;
		}
		this.notifyDamExGameStarted(dxp_myPlayer);
		return true;
	}
	public void notifyDamExConnected()
	{
		assert(this.mainDamExMgr.isConnected());
		System.out.println("MellaRa connected");
		this.mainGui.setDxMenuConnected();
		if (eboarding)
			this.startDamexGame(mainBoard.player > 0 ? "wit" : "zwart", true);
	}
	public void notifyDamExDisconnected()
	{
		System.out.println("MellaRa disconnected");
		this.mainGui.setDxMenuDisconnected();
		// A lost connection also releases busy and ends any running game so the GUI accepts input
		// again.
		this.busy = false;
		this.damexGameRunning = false; 
		this.mainGui.showClearBoard(mainBoard);
	}
	public void notifyDamExGameStarted(int myPlayer)
	{
		if (!this.mainDamExMgr.isConnected())
		{
			System.out.println("*** application: notify game started while no connection");
			return;
		}
		// update menu
		this.mainGui.setDxMenuGameRunning();
		this.dxp_myPlayer = myPlayer;
		this.damexGameRunning = true;
		
		// update title and game info:
		mainGui.setProgramTitle(mainGame.getGameHeader().toString());
		mainGui.showGameInfo(mainGame.toString());	
	}	
	public void notifyDamExGameStopped()
	{
		if (this.mainDamExMgr.isConnected())
			this.mainGui.setDxMenuConnected();
		else
			this.mainGui.setDxMenuDisconnected();
		this.mainGui.showClearBoard(mainBoard);
		this.damexGameRunning = false;
		System.out.println("damex game stopped");
	}
	private void printVersion()
	{
		Util_.printlnLog("DSBS 0.1 2011-08-04");
	}
	private void printSwitches()
	{
	}
	public void test()
	{
		testAlteVio();
	}
	private void testAlteVio()
	{
		if (this.altevioMgr != null && this.altevioMgr.isConnectedServer())
		{
			this.altevioMgr.test();
			
			Scanner sc = new Scanner(System.in);
			String line;
			do
			{
				System.out.print("Enter DGT command (0=stop)> ");
				System.out.flush();
				line = sc.nextLine();
				// "0" ends the loop; every other line is sent to the E-board unchanged.
				if (line.equals("0"))
					break;
				if (this.altevioMgr != null)
					this.altevioMgr._sendRawMessage(line);
			} while (!line.equals("0"));
		}
		else
		{
			System.out.println("E-board not connected");
		}
	}
	private int getUserPositiveInteger(String prompt, int defaultValue)
	{
		// Keeps asking until a non-negative integer is entered; non-numbers show a message and ask
		// again.
		int result = -1;
		do
		{
			// ask again on every invalid input
			String input = mainGui.getUserInput(prompt, Integer.toString(defaultValue));
			try
			{
				result = Integer.parseInt(input);
			}
			catch (NumberFormatException nx)
			{
				Util_.showGuiMessage("voer een getal in", "DSBS");
				result = -1;
			}
		} while (result < 0);
		return result;
	}
}
