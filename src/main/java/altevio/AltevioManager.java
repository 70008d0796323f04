package altevio;

import engine.Generator;
import engine.Node;

import game.Game;
import game.GameHeader;
import game.GameNode;

import gui.GUI;

import main.Application;

import shared.Config1;
import shared.Constants_;
import shared.Util_;

public class AltevioManager {
	
	//**************************** constants ***************************
	
	private static final int DELAY_SEND_MSEC = 100; // wait time after sending a message
	//*******************************************************************
	
	private static final boolean io_flag = false; // print socket traffic to Java console
	
	private static final char DGT_EMPTY = '.';
	private static final char DGT_WMAN = 'P';
	private static final char DGT_WKING = 'p';
	private static final char DGT_BMAN = 'B';
	private static final char DGT_BKING = 'b';
	
	//**************************** variables ***************************
	private SocketTransport socket; // my socket connection with the E-board server
	private boolean connectedToServer;
	private boolean connectedToBoard;
	private boolean iStartedServer;
	
	private final Application mainApp;
	private final GUI mainGui;
	private final Game mainGame;
	private final Config1 config;
	
	private Node currentBoard; // actual board on the Java side
	private Node afterMyMoveBoard; // position after computer move
	private Node lastLegalBoard;
	private volatile boolean rotated;
	
	private final Node[] legalMoves; // positions after all legal user moves
	private final Node START_POSITION; // start position in Node format
	
	// moves generation
	private int nMoves; // # legal moves generated on the E-board side
	private Generator generator;
	
	// for dealing with setup board
	private int myColor;
	private int prevMutationSquare;
	private int prevPiece;
	private int nSameSquareMutations;
	private int sameSquarePieceColor;
	
	// synchronization
	private final Object semaphore; // for implementing blocking calls
	private volatile boolean waitCondition; // for implementing blocking calls
	private volatile boolean ebrdError; // for implementing error signaling
	private volatile AltevioStatus status;
	
	private int round;
	
	//**************************** mapping *****************************
	
	// charAt(i) --> map_dgt2norm[i] 
	// 0 <= i <= 99
	
	private static final int W = -1; /* illegal */
	private int[] map_dgt2norm = {
		W,0,W,1,W,2,W,3,W,4, // 0-9
		5,W,6,W,7,W,8,W,9,W, // 10-19
		W,11,W,12,W,13,W,14,W,15, // 20-29
		16,W,17,W,18,W,19,W,20,W, // 30-39
		W,22,W,23,W,24,W,25,W,26, // 40-49
		27,W,28,W,29,W,30,W,31,W, // 50-59
		W,33,W,34,W,35,W,36,W,37, // 60-69
		38,W,39,W,40,W,41,W,42,W, // 70-79
		W,44,W,45,W,46,W,47,W,48, // 80-89
		49,W,50,W,51,W,52,W,53,W  // 90-99
	};
	// if (rotated) norm2 := 53-norm1
	
	/**
	 * Allocate available resources.
	 */
	public AltevioManager(Application mainApp) {
		currentBoard = new Node(true);
		afterMyMoveBoard = new Node();
		lastLegalBoard = new Node();
		rotated = false;

		this.mainApp = mainApp;
		this.mainGui = mainApp.getMainGui();
		this.mainGame = mainApp.getGame();
		this.config = Config1.getInstance();
		legalMoves = new Node[Constants_.MAX_N_MOVES]; // large enough to contain all legal moves + captures
		for (int i = 0; i < legalMoves.length; i++) {
			legalMoves[i] = new Node();
		}
		START_POSITION = new Node(true);
		
		nMoves = 0;
		generator = new Generator();
		round = 0;
		
		semaphore = new Object();
		waitCondition = false;
		ebrdError = false;

		connectedToServer = false;
		connectedToBoard = false;
		status = AltevioStatus.DISCONNECTED;
	}
	
	/**
	 * @return true is connection with server was made AND communication with board established
	 */
	public boolean connect(int port, String host, boolean start, String serial) {
		assert !connectedToServer;
		String server;
		boolean success;
		iStartedServer = start;
		
		server = config.getDGTServerExecutable();
		// Passes the drive letter of the root directory as an argument to the server, for example
		// "C:".
		server += " " + config.getRootDirectory().substring(0,1)+":";
		server += " " + config.getDGTdirectory();
		server += " " + port;
		server += " > " + config.getDGTdirectory() + "DGTEBSVR.log";
		
		if (start) { // start the server ourselves
			System.out.println("exec(" + server + ")");
			if (!Util_.exec(server)) {
				mainGui.showMessage("Fout: kan Altevio DGT server niet starten\n" + server, "E-bord");
				return false;
			}
			Util_.sleepMsec(2000); // give the server time to start before connecting
		}
		
		socket = new SocketTransport(this);
		success = socket.openConnection(port, host);
		
		String error = "";
		if (success) {
			connectedToServer = true;
			showMessage("E-board: connected to server");
			success = init(serial, start); // also initializes communication to board (not to server)
			if (success) {
				// great, both server and board established!
				showMessage("E-board: server connected to board");
			} else {
				error = "E-bord server heeft geen verbinding met E-bord";
				socket.closeConnection();
				connectedToServer = false;
			}
		} else {
			error = "Kan geen verbinding maken met E-bord server";
		}
		
		if (!success) {
			mainGui.showMessage(error, "E-bord");
		}
		return success;
	}
	
	public void disconnect() {
		if (iStartedServer) {
			_sendMessage("EXIT");
		}
		socket.closeConnection();
		
		connectedToServer = false;
		connectedToBoard = false;
		
		// in case somebody is waiting for an answer...
		synchronized (semaphore) {
			ebrdError = true;
			waitCondition = true;
			semaphore.notifyAll();
		}
		showMessage("E-board: disconnected.");
	}
	
	public boolean isConnectedBoard() {
		return connectedToServer && connectedToBoard;
	}
	
	public boolean isConnectedServer() {
		return connectedToServer;
	}
	
	/**
	 * Send move made by computer to E-board. May be null, to indicate that the computer conceded.
	 */
	public void sendMove(Node myMove) {
		Util_.sleepMsec(200); // need delay - otherwise sound gets garbled (clock may press)
		// easy fix: delay in sendClockIcons
		if (myMove == null) {
			sendClockTextMessage("ilose");
			Util_.playWavNoMove();
			if (!config.useAudio) {
				Util_.beep();
			}
			// user may simply touch that pause icon...
			status = AltevioStatus.USER_TO_MOVE;
		} else {
			sendClockTextMessage(myMove.toAltevioString());
			afterMyMoveBoard.copyOf(myMove);
			status = AltevioStatus.COMPUTER_MOVE_MUST_BE_MADE;
		}
	}
	
	/** Display raw strings from the E-board server. */
	public void showMessage(String s) {
		System.out.println(s);
	}
	
	////////////////////////////// message coming in ///////////////////////////////////////
	
	/**
	 * Process a message coming from the E-board server.
	 * Messages come in one by one, by a different thread.
	 * @param s can be a multiline string
	 */
	public synchronized void notifyIncomingMessage(String s) {
		// A message starting with "DGT " is skipped as a whole, but a waiting caller is still
		// released below.
		if (!s.startsWith("DGT ")) { // skip multi-line DGT_SEND_TRADEMARK information message
			String[] split = s.split("\n");
			assert split.length > 0; // even if s == "\n", split[0] should be ""
			for (int i = 0; i < split.length; i++) {
				processMessage(split[i]);
			}
		}
		signalAnswer();
	}
	
	public void notifyConnectionLost() {
		System.out.println("E-board: connection lost"); // dump to console
		connectedToServer = false;
		connectedToBoard = false;
		// in case somebody is waiting for an answer...
		synchronized (semaphore) {
			ebrdError = true;
			waitCondition = true;
			semaphore.notifyAll();
		}
		mainApp.notifyAltevioDisconnected();
	}
	
	/////////////////////////////// message sending ////////////////////////////////////////
	
	public boolean sendSerialNrRequest() {
		return _sendMessage(format(DgtCommand.DGT_CMD_RETURN_SERIALNR.getValue(), 2));
	}
	
	public boolean sendTrademarkRequest() {
		return _sendMessage(format(DgtCommand.DGT_CMD_SEND_TRADEMARK.getValue(), 2));
	}
	
	public boolean sendVersionRequest() {
		return _sendMessage(format(DgtCommand.DGT_CMD_SEND_VERSION.getValue(), 2));
	}
	
	public boolean sendBatteryStatusRequest() {
		return _sendMessage(format(DgtCommand.DGT_CMD_SEND_BATTERY_STATUS.getValue(), 2));
	}
	
	public boolean sendClockDataRequest() {
		return _sendMessage(format(DgtCommand.DGT_CMD_SEND_CLK.getValue(), 2));
	}
	
	public boolean sendBoardDumpRequest() {
		return _sendMessage(format(DgtCommand.DGT_CMD_SEND_BRD.getValue(), 2));
	}
	
	public boolean sendReset() {
		return _sendMessage(format(DgtCommand.DGT_CMD_SEND_RESET.getValue(), 2));
	}
	
	public boolean sendSetUpdateMode() {
		return _sendMessage(format(DgtCommand.DGT_CMD_SEND_UPDATE.getValue(), 2));
	}
	
	public boolean sendSetUpdateBoardMode() {
		return _sendMessage(format(DgtCommand.DGT_CMD_SEND_UPDATE_BRD.getValue(), 2));
	}
	
	public boolean sendSetUpdateNiceMode() {
		return _sendMessage(format(DgtCommand.DGT_CMD_SEND_UPDATE_NICE.getValue(), 2));
	}
	
	public boolean sendClockTextMessage(String msg) {
		// e.g. "32-28"; at most 6 characters
		if (msg.length() > 6) {
			msg = msg.substring(0, 6);
		}
		return _sendClockCommand(DgtClockCommand.clock_message, msg);
	}
	
	public boolean sendClockEndMessage() {
		return _sendClockCommand(DgtClockCommand.clock_end_message, null);
	}
	
	public boolean sendClockBeep() {
		return _sendClockCommand(DgtClockCommand.clock_beep, "0");
	}
	
	public boolean sendClockIcons(String icons) {
		// e.g. DgtClockIcon.PLAYER1.getValue
		return _sendClockCommand(DgtClockCommand.clock_icons, icons);
	}
	
	public boolean sendClockSetNRun(int lhh, int lmm, int lss, int rhh, int rmm, int rss, int spec) {
		return _sendClockCommand(DgtClockCommand.clock_setnrun,
			String.format("%02d%02d%02d%02d%02d%02d%02d", lhh, lmm, lss, rhh, rmm, rss, spec));
	}
	
	public boolean sendClockVersionRequest() {
		return _sendClockCommand(DgtClockCommand.clock_version, null);
	}
	
	////////////////////////////// pseudo-private ////////////////////////////////////////
	
	private void sleepSec(int sec) {
		System.out.println("sleeping " + sec + " sec...");
		Util_.sleepMsec(1000*sec);
		System.out.println("...woke up.");
	}

	private boolean init(String serial, boolean start) {
		assert connectedToServer;
		assert !connectedToBoard;
		
		// first connect the server to the E-board
		if (start) {
			ebrdError = false;
			waitCondition = false;
			_sendRawMessage(serial);
			waitForAnswer();
			if (ebrdError) return false;
		}
		
		sendReset();
		Util_.sleepMsec(500);
		sendClockEndMessage();
		Util_.sleepMsec(500);

		ebrdError = false;
		waitCondition = false;
		sendTrademarkRequest();
		waitForAnswer();
		if (ebrdError) return false;

		Util_.sleepMsec(1000);
		sendClockTextMessage("hello"); // show a hello message
		Util_.sleepMsec(1000); // clock may beep unintentionally due to message - wait
		sendClockBeep();
		
		Util_.playWavFile("newgame.wav", 1500);
		
		ebrdError = false;
		waitCondition = false;
		sendBoardDumpRequest();
		waitForAnswer();
		if (ebrdError) return false;
		
		// The round counter is used in the game header written by setMyColor.
		round++;
		
		// A start position keeps the normal game flow. Any other position starts a game from that
		// position with its player to move.
		if (currentBoard.isSameAlteVio(START_POSITION)) {
			currentBoard.copyOf(START_POSITION);
			mainApp.newGame(+1);
		} else {
			currentBoard.complete();
			mainApp.newGameAltevioPosition(currentBoard, currentBoard.player);
		}
		
		setMyColor(-currentBoard.player); // user color is remaining color
		
		status = AltevioStatus.USER_TO_MOVE;
		sendSetUpdateBoardMode();
		return true;
	}
	
	/**
	 * Called from notifyIncomingMessage().
	 * Remark: input is still in external coordinates (".": empty; "P": white man; etc).
	 * 
	 * @param s not starting with "DGT " and some others...
	 */
	public void processMessage(String s)
	{
		if (!s.startsWith("DGT ")) {
			if (s.equals("ERROR")) {
				ebrdError = true;
			} else if (s.equals("CONN")) {
				connectedToBoard = true;
			} else if (s.equals("DISCONN")) {
				connectedToBoard = false;
				// no reconnect msg possible
			} else if (s.length() == 19 && s.contains(" - ")) { // serial number
				// do nothing...
			} else if (s.length() == 50 && testDgtFen(s)) { // DGT board dump, should be checked...
				processBoardDump(s); // DGT_SEND_BOARD
			} else if (s.length() == 4 && numeric(s.substring(0,3)) && testDgtFen(s.charAt(3))) { // movement
				processMovement(s); // DGT_SEND_UPDATE
			}
		}
	}

	/**
	 * Remark: input is still in external coordinates (".", "P", "p", "B", "b").
	 */
	private void processBoardDump(String dump)
	{
		// Translates DGT letters into the Node init alphabet and prefixes white to move; the side
		// to move may change afterwards.
		String myDump = "W" + dump.replace('B', 'z').replace('b', 'Z').
									replace('P', 'w').replace('p', 'W').replace('.', 'e');
		Node myBoard = new Node();
		myBoard.init(myDump);
		myBoard.type = -1;
		// The dump is in the board's own coordinates, so it alone tells whether the board is turned.
		rotated = myBoard.isProbablyUpsideDown();
		if (rotated) {
			myBoard.rotate();
			System.out.println("board dump (rotated):");
		} else {
			System.out.println("board dump:");
		}
		myBoard.complete();
		myBoard.printBoardUncheckedNoEval();
		
		currentBoard.copyOf(myBoard); // reference implementation of board dump (PC side)
		lastLegalBoard.copyOf(myBoard); // may need to recognize scanning errors
		
		generateAndMakeLegalMoves();
		status = AltevioStatus.USER_TO_MOVE; // by default
		
		sequenceReset(); // reset mutations registration
		
		Util_.sleepMsec(200); // need delay - otherwise sound gets garbled (clock may press)
		// easy fix: delay in sendClockIcons
		sendClockTextMessage(currentBoard.player > 0 ? "white" : "black");
		
		sayColor(currentBoard.player);
		mainGui.showVarBoard(currentBoard, false);
		
		setMyColor(-currentBoard.player); // user color is remaining color
	}
	
	/**
	 * A piece was added to, or taken from, a square.
	 * 
	 * Recognizes a start position (new game), a setup board (repeatedly lifting and
	 * replacing a piece on the same square), a move of the computer or the user,
	 * and a return to an earlier position of the game.
	 * 
	 * @param s square (00..99) followed by piece (.PpBb)
	 */
	private synchronized void processMovement(String s) { // synchronized to prevent _sendMessage sending multiple messages at once
		assert s.length() == 4;
		assert status != AltevioStatus.DISCONNECTED;
		
		// convert from altevio to gui internal
		int dgtSquareNr = -1;
		try {
			dgtSquareNr = Integer.parseInt(s.substring(0,3));
		} catch (NumberFormatException nx) {
			assert false: "illegal square number";
		}
		assert (dgtSquareNr != -1);
		assert 0 <= dgtSquareNr && dgtSquareNr <= 99: dgtSquareNr;
		// Only the dark squares of the 10x10 grid map to a square; light squares hold W (-1),
		// which fails the next assert. Example: DGT square 21 maps to 11, square 10 maps to 5.
		int normSquareNr = map_dgt2norm[dgtSquareNr];
		assert 0 <= normSquareNr && normSquareNr <= 53;
		// Mirrors the square when the board was placed upside down. Example: square 5 on a rotated
		// board becomes 48.
		if (rotated) normSquareNr = 53 - normSquareNr;
		
		// Sentinel outside {0, +-1, +-2}, so an unknown piece letter is caught by the assert
		// below.
		int piece = -Constants_.INFINITY; // anything but {0,+-1,+-2}
		switch (s.charAt(3)) { // piece on this square after scanning
			case '.': piece = 0; break;
			case 'B': piece = -1; break;
			case 'P': piece = 1; break;
			case 'b': piece = -2; break;
			case 'p': piece = 2; break;
			default: assert false: "illegal piece";
		}
		assert piece != -Constants_.INFINITY;
		
		// update internal board
		currentBoard.set(normSquareNr, piece);
		mainGui.showVarBoard(currentBoard, false);
		
		// check for start position
		int savePlayer = currentBoard.player;
		// The start position is compared with white to move, so the player is forced to +1 here
		// and restored from savePlayer before the setup-board check.
		currentBoard.player = +1; // start board is a white to move
		boolean isStartPos;
		if (currentBoard.isSameAlteVio(START_POSITION)) {
			isStartPos = true;
		} else {
			// The board is only rotated to test for an upside-down start position; if it still
			// does not match, it is rotated back so currentBoard stays in the current orientation.
			if (currentBoard.isProbablyUpsideDown()) {
				currentBoard.rotate();
				if (currentBoard.isSameAlteVio(START_POSITION)) {
					// Toggling rather than setting means a board that was already marked rotated
					// and is turned again counts as upright.
					rotated = !rotated; // twice upside down is oke
					isStartPos = true;
				} else {
					isStartPos = false;
					currentBoard.rotate(); //restore
				}
			} else {
				isStartPos = false;
			}
		}
		
		if (isStartPos) {
			// start position does *not* have empty squares
			assert piece != 0;
			mainGui.showVarBoard(currentBoard, false);
			// Lifting and replacing the man on square 46 of the start position is the signal that
			// the computer plays white; the lift leaves prevPiece at 0 on the same square.
			if ((normSquareNr == prevMutationSquare) &&
					prevPiece == 0 && normSquareNr == Constants_.map_ext_norm[46]) {
				// piece on square 46 lifted and put back: computer plays white
				nSameSquareMutations++;
				// The count starts at 1 with the lift (sequenceStart) and reaches 2 when the piece
				// is put back.
				if (nSameSquareMutations == 2) {
					sequenceReset();
					Util_.playWavUserMoved();
					if (mainApp.isDamexRunning()) {
						Util_.sleepMsec(200); // need delay - otherwise sound gets garbled (clock may press)
						// easy fix: delay in sendClockIcons
						sendClockTextMessage("think");
						// user may simply touch that pause icon...
						
						setMyColor(currentBoard.player); // the currently computer color
						status = AltevioStatus.COMPUTER_THINKING;
						mainApp.newGame(-1); // force computer color
					} else {
						Util_.sleepMsec(200); // need delay - otherwise sound gets garbled (clock may press)
						// easy fix: delay in sendClockIcons
						sendClockTextMessage("white");
						
						setMyColor(currentBoard.player); // the currently user color
						status = AltevioStatus.USER_TO_MOVE;
					}
					return;
				}
			}
			// we can assume a new game is started
			currentBoard.copyOf(START_POSITION);
			currentBoard.printBoardUncheckedNoEval();
			lastLegalBoard.copyOf(currentBoard);
			generateAndMakeLegalMoves();
			
			Util_.sleepMsec(200); // need delay - otherwise sound gets garbled (clock may press)
			// easy fix: delay in sendClockIcons
			sendClockTextMessage("white");
			round++;
			mainApp.newGame(+1); // force user color
			Util_.playWavFile("newgame.wav", 1500);
			sleepSec(1);
			sayColor(currentBoard.player);
			sequenceReset();
			
			setMyColor(-currentBoard.player); // the currently computer color
			status = AltevioStatus.USER_TO_MOVE;
			return;
		}
		
		// check for setup board
		currentBoard.player = savePlayer;
		// Setup-board protocol on one square: the lift is count 1, each place after a removal adds
		// one, and each removal after a place adds one. The fourth mutation (place) finishes the
		// setup, and the sixth (place) hands the move to the computer.
		if (normSquareNr == prevMutationSquare) {
			// A repeated removal (prevPiece already 0) does not count, so the same event read
			// twice is harmless.
			if (piece == 0) { // = piece is removed from board
				if (prevPiece != 0) { // = last iteration was placing a piece
					nSameSquareMutations++;
				} // else keep registration the same
			} else {
				// piece is not erased
				boolean abort = false;
				// The colour of the first piece placed during the sequence decides who is to move
				// in the new position.
				if (sameSquarePieceColor == 0) { // register first time this square is used for placing a piece
					sequenceSetColor(Integer.signum(piece));
				} else {
					// require all placings through same color
					if (sameSquarePieceColor != Integer.signum(piece)) {
						sequenceReset();
						abort = true;
					}
				}
				
				if (!abort) {
					if (prevPiece == 0) {
						// piece is placed but was removed before
						nSameSquareMutations++;
						// Count 4 means lift, place, lift, place: the position is accepted and the
						// side to move is the colour used.
						if (nSameSquareMutations == 4) {
							// *finish* updating the tempBoard
							// (it can be assumed that the user removed and placed all pieces properly...)
							boolean rotateSequence = false;
							if (currentBoard.isProbablyUpsideDown()) {
								currentBoard.rotate();
								rotated = !rotated; // twice upside down is oke
								rotateSequence = true;
								System.out.println("setup board (rotated):");
							} else {
								System.out.println("setup board:");
							}
							currentBoard.printBoardUncheckedNoEval();
							assert sameSquarePieceColor != 0;
							// sameSquarePieceColor is a signum, so player becomes +1 or -1.
							currentBoard.player = sameSquarePieceColor;
							currentBoard.complete();
							// An impossible position is rejected and the sequence starts over.
							// currentBoard keeps the scanned pieces, but lastLegalBoard and the
							// legal moves are not updated.
							if (!currentBoard.checkBoardCorrect()) {
								sendClockTextMessage("error");
								sleepSec(1);
								sendClockBeep();
								sequenceReset();
								return;
							}
							lastLegalBoard.copyOf(currentBoard);
							generateAndMakeLegalMoves();
							
							Util_.sleepMsec(200); // need delay - otherwise sound gets garbled (clock may press)
							// easy fix: delay in sendClockIcons
							sendClockTextMessage(currentBoard.player > 0 ? "white" : "black");
							round++;
							if (currentBoard.isSameAlteVio(START_POSITION)) {
								currentBoard.copyOf(START_POSITION);
								mainApp.newGame(+1); // force user color
							} else {
								mainApp.newGameAltevioPosition(currentBoard, currentBoard.player); // force user color
							}
							Util_.playWavFile("newgame.wav", 1500);
							sleepSec(1);
							sayColor(currentBoard.player);
							// prevPiece and prevMutationSquare are kept (not reset) so two more
							// mutations on the same square can reach count 6.
							prevPiece = piece;
							prevMutationSquare = normSquareNr;
							// The setup square was recorded in unrotated numbering, so it is
							// mirrored to match the board that was just rotated.
							if (rotateSequence) {
								sequenceRotate();
							}
							setMyColor(-currentBoard.player); // user color is remaining color
							status = AltevioStatus.USER_TO_MOVE;
							return;

						}
						// one more lift and place on the same square: computer is to move
						if (nSameSquareMutations == 6) {
							sequenceReset();
							setMyColor(currentBoard.player); // user and computer color are the same
							if (mainApp.isDamexRunning()) {
								Util_.sleepMsec(200); // need delay - otherwise sound gets garbled (clock may press)
								// easy fix: delay in sendClockIcons
								sendClockTextMessage("think");
								Util_.playWavUserMoved();
								// user may simply touch that pause icon...
								status = AltevioStatus.COMPUTER_THINKING;
								// The colour passed is opposite to the player to move, unlike the
								// user-to-move call above.
								mainApp.newGameAltevioPosition(currentBoard, -currentBoard.player); // force PC color
							} else {
								sendClockTextMessage(currentBoard.player > 0 ? "white" : "black");
								setMyColor(currentBoard.player); // user color is remaining color
								status = AltevioStatus.USER_TO_MOVE;
							}
							return;
						}
					} else {
						// mutation on same square, but last time also mutation, and not by removal
						
						// reset to be foolproof against mistakes
						sequenceReset();
					}
				}
			}
		} else {
			// new mutation on another square
			if (piece == 0) {
				sequenceStart(normSquareNr);
			} else {
				sequenceReset();
			}
		}
		
		// update registration for next iteration (used to detect setup board)
		prevPiece = piece;
		prevMutationSquare = normSquareNr;

		// The board is stored before the move was made, so the turn is flipped before comparing
		// with the position after the computer's move. If they differ, the turn is flipped back.
		if (status == AltevioStatus.COMPUTER_MOVE_MUST_BE_MADE) {
			currentBoard.flipTurn();
			if (currentBoard.isSameAlteVio(afterMyMoveBoard)) {
				currentBoard.complete();
				mainGui.showVarBoard(currentBoard, false);
				System.out.println("Altevio manager: last move " + afterMyMoveBoard + " recognized");
				
				lastLegalBoard.copyOf(afterMyMoveBoard);
				generateAndMakeLegalMoves();
				
				status = AltevioStatus.USER_TO_MOVE;
				Util_.sleepMsec(200); // need delay - otherwise sound gets garbled (clock may press)
				sendClockEndMessage();
				Util_.playWavFile("correct.wav", 1000);
				sequenceReset();
			} else {
				currentBoard.flipTurn();
			}
		} else if (status == AltevioStatus.USER_TO_MOVE) {
			// The legal-move positions are stored with the opponent to move, so the turn is
			// flipped before the lookup and flipped back if nothing matches.
			currentBoard.flipTurn();
			Node userMove = findLegalMovePosition();
			if (userMove != null) {
				currentBoard.complete();
				mainGui.showVarBoard(currentBoard, false);
				
				// Cloned because the legalMoves entries are overwritten by the next
				// generateAndMakeLegalMoves.
				userMove = userMove.clone();
				System.out.println("Altevio manager: user move " + userMove + " recognized");
				// Built from lastLegalBoard before it is overwritten below, so the game node holds
				// the position before the move.
				GameNode gameMove = new GameNode(lastLegalBoard, userMove);
				
				lastLegalBoard.copyOf(currentBoard);
				String userMove$ = userMove.toAltevioString();
				generateAndMakeLegalMoves();
				Util_.sleepMsec(200); // need delay - otherwise sound gets garbled (clock may press)
				// easy fix: delay in sendClockIcons
				sequenceReset();
				if (mainApp.isDamexRunning()) {
					sendClockTextMessage("think");
					Util_.playWavUserMoved();
					// user may simply touch that pause icon...
					status = AltevioStatus.COMPUTER_THINKING;
					mainApp.userMove(gameMove, false);
				} else {
					sendClockTextMessage(userMove$);
					Util_.speakMoveThread(gameMove);
					mainApp.userMove(gameMove, false);
				}
			} else {
				currentBoard.flipTurn();
			}
		} else {
			System.out.println("** warning: suspect E-board status " + status);
		}
		
		// check for a return to an earlier position of the game
		boolean flippedTurn = false;
		// An earlier position may match with either side to move, so both turns are tried. The
		// turn is restored if neither matches.
		int prevIndex = mainGame.indexPreviousPosition(currentBoard);
		if (prevIndex == -1) {
			currentBoard.flipTurn();
			flippedTurn = true;
			prevIndex = mainGame.indexPreviousPosition(currentBoard);
		}
		if (prevIndex != -1) {
			mainGui.showVarBoard(currentBoard, false);
			sendClockTextMessage("cancel");
			Util_.playWavFile("cancelled.wav", 2000);
			Util_.sleepMsec(500);
			
			mainApp.backRequestSend(prevIndex);
			
			// After taking back, the computer moves only if Damex is running and it is the
			// computer's colour to move.
			if (mainApp.isDamexRunning() && currentBoard.player == myColor) {
				sequenceReset();
				Util_.sleepMsec(200); // need delay - otherwise sound gets garbled (clock may press)
				// easy fix: delay in sendClockIcons
				sendClockTextMessage("think");
				Util_.playWavUserMoved();
				// user may simply touch that pause icon...
				status = AltevioStatus.COMPUTER_THINKING;
			} else {
				sequenceReset();
				Util_.sleepMsec(200); // need delay - otherwise sound gets garbled (clock may press)
				// easy fix: delay in sendClockIcons
				sendClockTextMessage(currentBoard.player > 0 ? "white" : "black");
				sayColor(currentBoard.player);
				
				lastLegalBoard.copyOf(currentBoard);
				generateAndMakeLegalMoves();
				
				status = AltevioStatus.USER_TO_MOVE;
			}
		} else {
			if (flippedTurn) {
				currentBoard.flipTurn();
			}
		}
	}
	
	private void setMyColor(int color) {
		myColor = color; // computer color
		
		GameHeader gh = mainGame.getGameHeader();
		String opponentName = Util_.myName();
		if (mainApp.isDamexRunning()) {
			opponentName = mainApp.getDxpOpponentName();
			assert opponentName != null;
		}
		if (myColor > 0) {
			gh.white = opponentName;
			gh.black = "E-bord speler";
		} else {
			gh.white = "E-bord speler";
			gh.black = opponentName;
		}
		gh.round = Integer.toString(round);
		mainGame.setChanged(true);
		mainGui.setProgramTitle(gh.toString());
	}
	
	/**
	 * Do registration for setup board. Assumes square nr in internal representation.
	 */
	private void sequenceStart(int square) {
		prevMutationSquare = square;
		prevPiece = 0;
		nSameSquareMutations = 1;
		sameSquarePieceColor = 0;
	}
	
	/**
	 * User is rotating in the middle of scanning a setup board.
	 */
	private void sequenceRotate() {
		// Mirrors the square number, for example 5 becomes 48, as in processMovement.
		prevMutationSquare = 53 - prevMutationSquare;
	}
	
	private void sequenceReset() {
		prevMutationSquare = -1;
		// Sentinel so a lone placing is never taken as a re-placement after a lift (prevPiece ==
		// 0).
		prevPiece = -Constants_.INFINITY; // anything but [0,1,2,-1,-2]
		nSameSquareMutations = 0;
		sameSquarePieceColor = 0;
	}

	private void sequenceSetColor(int color) {
		sameSquarePieceColor = color;
	}
	
	private boolean _sendClockCommand(DgtClockCommand cmd, String data) {
		// e.g.: DgtCommand.DGT_CMD_CLOCK_MESSAGE, DgtClockCommand.clock_icons, "0020"
		return _sendMessage(format(DgtCommand.DGT_CMD_CLOCK_MESSAGE.getValue(),2) + 
							format(cmd.getValue(),1) + 
							(data == null ? "" : data));
	}
	
	private boolean _sendMessage(String s) {
		return _sendMessage(s, DELAY_SEND_MSEC);
	}
	
	private boolean _sendMessage(String s, int delayMsec) {
		assert socket != null;
		assert isConnectedServer();
		return socket.writeMsg(s, delayMsec);
	}
	
	private String format(int number, int digits) {
		// Only one or two digits fit; numbers from 0 to 99 are allowed.
		assert 0 <= number && number < 100: number;
		return String.format("%0" + digits + "d", number);
	}
	
	private boolean testDgtFen(char c) {
		return c == DGT_EMPTY || c == DGT_WMAN ||
		       c == DGT_WKING || c == DGT_BMAN || c == DGT_BKING;
	}
	
	private boolean testDgtFen(String s) {
		for (int i = 0; i < s.length(); i++) {
			if (!testDgtFen(s.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	private boolean numeric(String s) {
		for (int i = 0; i < s.length(); i++) {
			if (!Character.isDigit(s.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Generate all legal moves from currentBoard, store them in legalMoves, and make them.
	 */
	private void generateAndMakeLegalMoves()
	{
		currentBoard.complete(); // make complete before generating moves
		// Moves are generated into the preallocated 128 nodes. Each one is then made, so
		// legalMoves holds the positions after the moves, not just the moves.
		nMoves = generator.generateMoves(currentBoard, legalMoves, true);
		System.out.println((currentBoard.player > 0 ? "white" : "black") + " to move," +
				" " + nMoves + " " + (nMoves > 0 && legalMoves[0].isCapture() ? "capture(s)" : "move(s)") +
				" [rotated=" + rotated + "]");
		
		for (int m = 0; m < nMoves; m++) {
			legalMoves[m].makeMove(currentBoard);
		}
	}
	
	/**
	 * Used during check of user move: is this move OK, at all?
	 */
	private Node findLegalMovePosition() {
		for (int m = 0; m < nMoves; m++) {
			if (legalMoves[m].isSameAlteVio(currentBoard)) {
				return legalMoves[m];
			}
		}
		return null;
	}
	
	/**
	 * Block this thread, until the E-board server signals an answer.
	 */
	private void waitForAnswer() {
		synchronized(semaphore) {
			try {
				// The loop guards against spurious wakeups.
				while(!waitCondition) {
					semaphore.wait(); // wait after wakeup causing thread
				}
			} catch (InterruptedException ix) {
				// do nothing: stop waiting
			}
		}
	}
	
	/**
	 * Signals incoming answer from the E-board server.
	 */
	private void signalAnswer() {
		synchronized(semaphore) {
			waitCondition = true;
			semaphore.notify();
		}
	}
	
	//**************************** Interface DGT *******************************************
	
	public boolean _sendRawMessage(String s) {
		return _sendMessage(s);
	}
        
	/**
	 * Send E-board request commands to port and log answers if any.
	 */
	public void test() {
		// send request messages
		System.out.println("E-board: Testing...");
		Node testMove = new Node();
		testMove.type = Constants_.WHITE_MAN_MOVE;
		testMove.fromIndex = Constants_.map_ext_norm[32];
		testMove.toIndex = Constants_.map_ext_norm[28];
		sendReset(); // does not answer
		sleepSec(2);
		sendClockSetNRun(0,20,0, 0,20,0, 0x17);
		sleepSec(2);
		sendClockTextMessage("32-28"); // does not answer
		sleepSec(2);
		sendClockEndMessage(); // does not answer
		sleepSec(2);
		sendClockBeep(); // does not answer
		sleepSec(1);
		sendTrademarkRequest();
		sleepSec(2);
		sendVersionRequest();
		sleepSec(2);
		sendSerialNrRequest();
		sleepSec(2);
		sendClockVersionRequest();
		sleepSec(2);
		sendBatteryStatusRequest();
		sleepSec(2);

		ebrdError = false;
		waitCondition = false; // start waiting now...
		sendClockDataRequest();
		waitForAnswer();
		if (ebrdError) return;
		sleepSec(2);

		ebrdError = false;
		waitCondition = false; // start waiting now...
		sendBoardDumpRequest();
		waitForAnswer();
		if (ebrdError) return;
		sleepSec(2);
		System.out.println("E-board: end test.");
	}
	
	private void sayColor(int color) {
		if (color > 0) {
			Util_.playWavFile("white.wav", 1000);
		} else {
			Util_.playWavFile("black.wav", 1000);
		}
	}
}
