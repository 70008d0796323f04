/*
 * Drives the running program through its own buttons, menus and board clicks, using the static
 * helpers of StartedDsbs. Before each test a new game is started, and the test checks the start
 * position and the empty record "1.". The checks then read the game record, board counts, clock
 * times, the ini file, window visibility and the title. The helpers at the end find an internal
 * frame by title, read the game window's text, paint the board into an image and count the pixels
 * in which two paintings differ.
 */
package main;

import static main.StartedDsbs.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.util.Map;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JLabel;
import javax.swing.JInternalFrame;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import gui.ConfigDialog;
import gui.PDNDialog;
import shared.Config1;

/** Jobs 2 to 17, each run from the started program as the user runs it. */
class BoardJobsTest
{
	Application app;

	@BeforeEach
	void newGame() throws Exception
	{
		app = app();
		press(button("Nieuwe partij"));
		assertTrue(app.getBoard().isStartPosition());
		assertEquals("1.", record());
	}

	@Test
	void mouseMovesClickDragAndCompulsoryCapture() throws Exception
	{
		click(32);
		click(28);
		click(19);
		click(23);
		// the capture is compulsory: 31 cannot move, and 28 has one move only, so one click does
		click(31);
		// Three nodes are the start plus 32-28 and 19-23, so the click on 31 added nothing.
		assertEquals(3, app.getGame().getGameSize());
		click(28);
		drag(14, 23);
		// The "<" marks the current position in the record; after a step back it moves, as in
		// "19-23 < 2. 28x19".
		assertEquals("1. 32-28 19-23 2. 28x19 14x23 <", record());
		assertEquals(19, app.getBoard().nWhiteMan);
		assertEquals(19, app.getBoard().nBlackMan);
	}

	@Test
	void multipleCaptureIsChosenByItsLandingSquares() throws Exception
	{
		setBoardFromClipboardFen("B:W19,33:BK5");
		click(5);
		click(28); // the king takes 19 and 33: it lands on 28 between, then on 39, 44 or 50
		// Still one node: the click on 28 matched more than one capture, so the move waits for the
		// final landing square.
		assertEquals(1, app.getGame().getGameSize());
		click(44);
		assertEquals("1. ... 5x44 <", record());
		assertEquals(0, app.getBoard().nWhiteMan);
	}

	@Test
	void stepThroughAndReplayTheGame() throws Exception
	{
		// The clicks 32 and 28 play 32-28, and 19 and 23 play 19-23. The lone click on 28 plays
		// 28x19 as its only move, which gives 4 nodes.
		for (int sq : new int[] { 32, 28, 19, 23, 28 })
			click(sq);
		assertEquals(4, app.getGame().getGameSize());
		press(button("Ga naar het begin"));
		assertTrue(app.getBoard().isStartPosition());
		press(button("Eén zet vooruit"));
		assertEquals(1, app.getGame().getIndexCurrent());
		press(button("Ga naar het einde"));
		// Indices count from 0 at the start position, so the last of 4 nodes is 3.
		assertEquals(3, app.getGame().getIndexCurrent());
		press(button("Eén zet terug"));
		assertEquals("1. 32-28 19-23 < 2. 28x19", record());

		// The think time is shortened before the replay, which starts at index 2 after the step
		// back and must reach 3.
		Config1.getInstance().thinkTimeMsec = 50;
		press(button("Automatisch naspelen"));
		waitFor("the replay", () -> app.getGame().getIndexCurrent() == 3);
		// The game window updates separately from the game index, so it is waited for on its own.
		waitFor("the record", () -> gameWindowText().contains("28x19 <"));
		assertEquals(19, app.getBoard().nBlackMan);
	}

	@Test
	void setUpAPositionAndLeaveOnlyWhenLegal() throws Exception
	{
		JCheckBoxMenuItem setup = (JCheckBoxMenuItem) menu("Bord", "Opzetten");
		press(setup);
		assertTrue(app.isSetup());
		press(button("Bord leegmaken"));
		press(button("Plaats witte schijven"));
		click(28);
		click(33);
		pressLater(setup);
		// White men on 28 and 33 with no black pieces is refused, and setup mode stays on with the
		// item still ticked.
		assertEquals("Illegale stand!", answerMessage());
		assertTrue(app.isSetup() && setup.isSelected());

		press(button("Plaats zwarte dammen"));
		click(5);
		press(button("Plaats zwarte schijven"));
		click(19);
		click(33); // a click on a piece takes it off
		press(button("Wissel kleur aan zet"));
		press(setup);
		assertFalse(app.isSetup());
		// Black is to move after the colour swap, so the record opens with "1. ..." and black
		// plays first.
		assertEquals("B:W28:B19,K5.", app.getGame().getFirstNode().node.toFEN());
		assertEquals("1. ...", record());
		click(19);
		click(23);
		assertEquals("1. ... 19-23 <", record());
	}

	@Test
	void boardFromClipboardFenReplacesBoardAndRecord() throws Exception
	{
		click(32);
		// The earlier click on 32 only selected a piece; the FEN replaces both board and record.
		setBoardFromClipboardFen("B:W31,32,33:B18,19,K5");
		assertEquals("B:W31,32,33:B18,19,K5.", app.getBoard().toFEN());
		assertEquals("1. ...", record());
		assertTrue(gameWindowText().startsWith("  1.  ..."), gameWindowText());
	}

	@Test
	void turnBoardSquareNumbersAndDiagramToClipboard() throws Exception
	{
		BufferedImage plain = paint();
		press(menu("Bord", "Veldnummers"));
		// The square numbers change some pixels. The second press turns them off again before the
		// turned-board checks.
		assertNotEquals(0, differingPixels(plain, paint()));
		press(menu("Bord", "Veldnummers"));

		press(button("Bord omdraaien"));
		assertTrue(board().getReverseMode());
		click(32);
		click(28); // the clicks follow the turned board
		assertEquals("1. 32-28 <", record());

		press(button("Diagram naar klembord"));
		Image diagram = (Image) Toolkit.getDefaultToolkit().getSystemClipboard()
			.getData(DataFlavor.imageFlavor);
		// The diagram's width as the program renders it.
		assertEquals(154, diagram.getWidth(null));
		press(button("Bord omdraaien"));
		assertFalse(board().getReverseMode());
	}

	@Test
	void clockStartStopReset() throws Exception
	{
		gui.Clock clock = gui().getClock();
		JMenuItem start = menu("Klok", "Start");
		long white = clock.getTime(1);
		// Twelve rounds, each requiring white's time to grow during 300 ms, catch a start that
		// fails to run even once.
		for (int i = 0; i < 12; i++)
		{
			// the item's action alone: the repaint of a pressed item hides a slow ticker start
			edt(() -> start.getActionListeners()[0].actionPerformed(new ActionEvent(start, 0, "")));
			Thread.sleep(300);
			press(menu("Klok", "Stop"));
			assertTrue(clock.getTime(1) > white, "start " + i + " did not run");
			white = clock.getTime(1);
		}
		Thread.sleep(300);
		// After the last stop the time must stay still for another 300 ms.
		assertEquals(white, clock.getTime(1));
		press(menu("Klok", "Reset"));
		assertEquals(0, clock.getTime(1));
	}

	@Test
	void optionsAreKeptInTheIniFile() throws Exception
	{
		pressLater(menu("Opties", "Instellen"));
		ConfigDialog dialog = window(ConfigDialog.class);
		// The first text field holds the number of moves: the ini then reads moves=40, and 30
		// later shows in thinkMTmoves.
		edt(() -> all(dialog.getContentPane(), JTextField.class).get(0).setText("40"));
		press(dialog.getContentPane(), "Audio gebruiken");
		press(dialog.getContentPane(), "OK");
		assertTrue(read("data/DSBS.ini").contains("moves=40\n"));
		assertTrue(read("data/DSBS.ini").contains("audio=y\n"));
		// Switched off in memory again, since the shared config still holds audio on.
		Config1.getInstance().useAudio = false;

		// without a data folder the settings cannot be written, but they are taken
		java.nio.file.Files.move(root.resolve("data"), root.resolve("data-weg"));
		try
		{
			pressLater(menu("Opties", "Instellen"));
			ConfigDialog again = window(ConfigDialog.class);
			edt(() -> all(again.getContentPane(), JTextField.class).get(0).setText("30"));
			press(again.getContentPane(), "OK");
			assertEquals(30, Config1.getInstance().thinkMTmoves);
		}
		finally
		{
			// Restores the data folder even when an assertion above fails.
			java.nio.file.Files.move(root.resolve("data-weg"), root.resolve("data"));
		}
	}

	@Test
	void windowsShowAndHideWithTheirMenuItems() throws Exception
	{
		JCheckBoxMenuItem item = (JCheckBoxMenuItem) menu("Venster", "Klok");
		press(item);
		assertFalse(frame("Klok").isVisible());
		press(item);
		assertTrue(frame("Klok").isVisible());

		JCheckBoxMenuItem game = (JCheckBoxMenuItem) menu("Venster", "Partij");
		edt(() -> frame("Partij").doDefaultCloseAction());
		// The default close action hides the frame, and its hide listener tells the GUI to untick
		// the item; this happens later, hence the wait.
		waitFor("the item to be unticked", () -> !game.isSelected());
		press(game);
		assertTrue(frame("Partij").isVisible());
	}

	@Test
	void gameDataSetTheTitle() throws Exception
	{
		pressLater(menu("Partij", "Gegevens"));
		PDNDialog dialog = window(PDNDialog.class);
		edt(() -> {
			// Each label that labels a text field fills it with its mapped value, or with "" for
			// the others.
			for (JLabel label : all(dialog.getContentPane(), JLabel.class))
				if (label.getLabelFor() instanceof JTextField)
					((JTextField) label.getLabelFor()).setText(
						Map.of("Evenement", "Clubavond", "Wit", "Jansen", "Zwart", "Pietersen")
							.getOrDefault(label.getText(), ""));
		});
		press(dialog.getContentPane(), "2-0");
		press(dialog.getContentPane(), "OK");
		waitFor("the title", () -> gui().getTitle().contains("Jansen - Pietersen   2-0   Clubavond"));
		// The title shows "2-0" while the header stores "1-0" as its result.
		assertEquals("1-0", app.getGame().getGameHeader().result);
		assertTrue(app.getGame().isChanged());
	}

	@Test
	void helpInfoAndPage() throws Exception
	{
		pressLater(menu("Help", "Info"));
		assertTrue(answerMessage().startsWith("DSBS 0.1"));
		assertTrue(new java.io.File("help/help.html").isFile());
	}

	void setBoardFromClipboardFen(String fen) throws Exception
	{
		// The FEN goes on the system clipboard as text, and the menu item then reads it from
		// there.
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(fen), null);
		press(menu("Bord", "Bord van Klembord FEN-string"));
	}

	static JInternalFrame frame(String title)
	{
		for (JInternalFrame f : all(gui().getContentPane(), JInternalFrame.class))
			if (title.equals(f.getTitle()))
				return f;
		// Fails with the missing title when no internal frame matches.
		throw new AssertionError(title);
	}

	static String gameWindowText()
	{
		// The first text area inside the Partij frame holds the game record.
		return all(frame("Partij"), javax.swing.JTextArea.class).get(0).getText();
	}

	static BufferedImage paint() throws Exception
	{
		// Paints the board on the event thread into a fixed 510 by 510 image, so two paintings can
		// be compared pixel by pixel.
		BufferedImage img = new BufferedImage(510, 510, BufferedImage.TYPE_INT_RGB);
		edt(() -> board().paint(img.getGraphics()));
		return img;
	}

	static int differingPixels(BufferedImage a, BufferedImage b)
	{
		int n = 0;
		// Walks the size of a; both images come from paint(), so their sizes match.
		for (int x = 0; x < a.getWidth(); x++)
			for (int y = 0; y < a.getHeight(); y++)
				if (a.getRGB(x, y) != b.getRGB(x, y))
					n++;
		return n;
	}
}
