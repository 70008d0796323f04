package main;

import static main.StartedDsbs.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JMenuItem;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import gui.AltevioDialog;

/**
 * Job 20: the E-board, through the connect dialog, Application and AltevioManager, with the
 * E-board server stand-in (stubs/dgtserver) on this machine. Board squares (SSS) are numbered
 * row by row from the top: square 32 is 063, 28 is 054, 19 is 036, 23 is 045.
 */
class EBoardTest
{
	Application app;
	int port;
	Process server;
	JMenuItem item;
	final StringBuffer serverSaw = new StringBuffer();

	@BeforeEach
	void start() throws Exception
	{
		app = app();
		press(button("Nieuwe partij"));
		// Port 0 lets the system choose a free port; the socket is closed again so the server or
		// the test can bind it.
		try (ServerSocket free = new ServerSocket(0))
		{
			port = free.getLocalPort();
		}
	}

	@AfterEach
	void disconnect() throws Exception
	{
		// The connection is ended so that the next test can connect afresh.
		if (app.isEboarding())
			press(menu("E-bord", "Beëindig verbinding"));
		if (server != null)
			server.destroy();
	}

	/** the stand-in, started by hand with its standard input kept for lifting and placing */
	void startServer() throws Exception
	{
		// The server runs as a separate process on the same Java and class path, with its error
		// output merged into the output read below.
		server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
			System.getProperty("java.class.path"), "dgtserver.EBoardServer", "" + port).redirectErrorStream(true).start();
		BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
		// A daemon thread drains the server output so the pipe never fills, and it keeps every
		// line for the assertions.
		Thread reader = new Thread(() -> out.lines().forEach(l -> serverSaw.append(l).append('\n')));
		reader.setDaemon(true);
		reader.start();
		// Connecting before the server prints "listening" would fail.
		waitFor("the server", () -> serverSaw.toString().contains("listening"));
	}

	/** E-bord > Maak verbinding, filled in and confirmed */
	void connect(boolean startServer) throws Exception
	{
		item = menu("E-bord", "Maak verbinding");
		pressLater(item);
		AltevioDialog dialog = window(AltevioDialog.class);
		List<JTextField> fields = all(dialog.getContentPane(), JTextField.class);
		edt(() -> {
			// The text fields come in the order the dialog adds them: port first, then host.
			fields.get(0).setText("" + port);
			fields.get(1).setText("localhost");
			all(dialog.getContentPane(), JCheckBox.class).get(0).setSelected(startServer);
		});
		for (AbstractButton b : all(dialog.getContentPane(), AbstractButton.class))
			if (b.getText().equals("OK"))
				later(b::doClick);
	}

	/** waits until the E-bord menu has taken the connection in */
	void connected() throws Exception
	{
		waitFor("the connection", () -> app.isEboarding() && item.getText().equals("Beëindig verbinding"));
	}

	void board(String... mutations) throws Exception
	{
		send(server.getOutputStream(), mutations);
	}

	/** lines to DSBS as a board server sends them, one at a time */
	void send(OutputStream board, String... lines) throws Exception
	{
		for (String line : lines)
		{
			board.write((line + "\n").getBytes());
			board.flush();
			// The 700 ms pause lets each line be handled on its own before the next arrives.
			Thread.sleep(700);
		}
	}

	@Test
	void connectReadsTheBoardAndTakesItsMovesTakeBackAndNewGame() throws Exception
	{
		startServer();
		connect(false);
		connected();
		// The handshake ends with the board dump: 20 black men, 10 empty squares and 20 white men,
		// for squares 1 to 50.
		assertTrue(serverSaw.toString().contains("< 66\n> BBBBBBBBBBBBBBBBBBBB..........PPPPPPPPPPPPPPPPPPPP\n"));
		assertTrue(BoardJobsTest.frame("E-bord").isVisible());

		// Each line is a square in SSS plus what now stands there. "063." lifts from 32 and "054P"
		// puts a white man on 28, which gives 32-28.
		board("063.", "054P", "036.", "045B", "054.", "036P", "045.");
		waitFor("the moves", () -> record().equals("1. 32-28 19-23 2. 28x19 <"));

		// back to the position after 19-23: the main board shows it again
		board("036.", "054P", "045B");
		waitFor("the take-back", () -> app.getGame().getIndexCurrent() == 2);
		java.awt.image.BufferedImage shown = BoardJobsTest.paint();
		// Redrawing the board from the game must give the same picture, so the shown board matches
		// the game's board.
		edt(() -> gui().showClearBoard(app.getBoard()));
		assertEquals(0, BoardJobsTest.differingPixels(shown, BoardJobsTest.paint()));

		// the start position again: a new game, the one before appended to partijen/E-bord.pdn
		board("054.", "063P", "045.", "036B");
		waitFor("the new game", () -> app.getGame().getGameSize() == 1);
		assertTrue(read("partijen/E-bord.pdn").contains("1. 32-28 19-23 2. 28x19  *"));
	}

	@Test
	void setupByLiftingAndReplacingOnePieceAndAnIllegalSetupRefused() throws Exception
	{
		startServer();
		connect(false);
		connected();
		board("098.", "061.", "061P", "061.", "061P"); // 50 taken off, then 31 lifted and placed twice
		waitFor("the setup", () -> app.getGame().isSetup() && app.getBoard().nWhiteMan == 19);

		board("003P", "061.", "061P", "061.", "061P"); // a white man on square 2 is no position
		waitFor("the refusal", () -> serverSaw.toString().contains("< 432error"));
		assertEquals(19, app.getBoard().nWhiteMan);
	}

	@Test
	void withAMellaRaGameMovesGoBetweenTheBoardAndTheOpponent() throws Exception
	{
		startServer();
		connect(false);
		connected();
		press(menu("MellaRa", "Wacht op verbinding..."));
		MellaRaPeer peer = new MellaRaPeer();
		peer.connect(); // connected with an E-board, DSBS starts the game itself
		assertTrue(peer.next().startsWith("GAMEREQ ZA "));
		waitFor("the game", () -> app.isDamexRunning());

		board("063.", "054P");
		assertEquals("MOVE 32-28 []", peer.next());
		// The peer answers 19-23, with time 0 and no captures.
		peer.content.move(0, 19, 23, List.of());
		waitFor("the move on the clock", () -> serverSaw.toString().contains("< 43219-23"));
		peer.content.closeConnection();
		waitFor("the disconnection", () -> !app.isDamexRunning());
	}

	@Test
	void startServerRunsTheServerOfTheRootDirectory() throws Exception
	{
		Path bat = root.resolve("dgt/DGTEBSVR.bat");
		// The stub server batch file is linked in only when the root has none.
		if (!Files.exists(bat))
			Files.createSymbolicLink(bat, new File("stubs/dgtserver/DGTEBSVR.bat").getAbsoluteFile().toPath());
		connect(true);
		connected();
		assertTrue(read("dgt/DGTEBSVR.log").contains("< COM\n> CONN\n"));
		press(menu("E-bord", "Beëindig verbinding"));
		assertFalse(app.isEboarding());
		waitFor("the server to end", () -> {
			try
			{
				return read("dgt/DGTEBSVR.log").contains("E-board server ended");
			}
			catch (java.io.IOException ex)
			{
				return false;
			}
		});
	}

	/** a board server of the test's own on the port: it answers the handshake with this board */
	OutputStream ownServer(ServerSocket listener, String dump) throws Exception
	{
		connect(false);
		Socket socket = listener.accept();
		BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
		PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
		// Each "71" gets the board name, and reading stops at the "66" request, which is answered
		// with the dump.
		for (String line; !(line = in.readLine()).equals("66");)
			if (line.equals("71"))
				out.println("DGT test");
		out.println(dump);
		connected();
		// The pause gives DSBS time to take the dump before any change is sent.
		Thread.sleep(500);
		return socket.getOutputStream();
	}

	@Test
	void anUpsideDownBoardStaysUpsideDownWhenItsDumpComesAgain() throws Exception
	{
		String upsideDown = "PPPPPPPPPPPPPPPPPPPP..........BBBBBBBBBBBBBBBBBBBB";
		try (ServerSocket listener = new ServerSocket(port))
		{
			OutputStream board = ownServer(listener, upsideDown);
			// The repeated upside-down dump must keep the turned orientation, so 36 to 45 reads as
			// 32-28.
			send(board, upsideDown, "036.", "045P"); // 32-28 on the turned board
			waitFor("the move", () -> record().equals("1. 32-28 <"));
		}
	}

	@Test
	void anEmptyLineFromTheServerIsPassedOver() throws Exception
	{
		try (ServerSocket listener = new ServerSocket(port))
		{
			OutputStream board = ownServer(listener, "BBBBBBBBBBBBBBBBBBBB..........PPPPPPPPPPPPPPPPPPPP");
			// The empty line comes first; the move after it must still be taken and the connection
			// kept.
			send(board, "", "063.", "054P");
			waitFor("the move", () -> record().equals("1. 32-28 <"));
			assertTrue(app.isEboarding());
		}
	}

	@Test
	void noServerListening() throws Exception
	{
		connect(false);
		assertEquals("Kan geen verbinding maken met E-bord server", answerMessage());
		// This waits until the connect item is no longer selected, after the failure message has
		// been answered.
		waitFor("the dialog to close", () -> !menu("E-bord", "Maak verbinding").isSelected());
		assertFalse(app.isEboarding());
	}
}
