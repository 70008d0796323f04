/*
 * Loads PDN text into the running program's game and saves it back, checking the game record, the
 * setup position and the text a load returns. open writes the text to a temporary file and loads
 * it on a pool thread, because a file with more than one game shows a modal ChooseGameDialog,
 * which the test thread then answers. Each test starts from a new game.
 */
package main;

import static main.StartedDsbs.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;

import javax.swing.JList;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import gui.ChooseGameDialog;
import pdn.PDN;

/** Jobs 6 and 7: PDN files read into and written from the program's game. */
class PdnJobsTest
{
	/**
	 * Two games: a plain one from the start position, and a setup from FEN with black to move and
	 * the capture 5x28x44 in full notation.
	 */
	static final String TWO_GAMES = "[Event \"Clubavond\"]\n[White \"Jansen\"]\n[Black \"Pietersen\"]\n"
		+ "[Result \"*\"]\n\n1. 32-28 19-23 2. 28x19 14x23 3. 37-32 10-14 *\n\n"
		+ "[Event \"Opgave\"]\n[Result \"1-0\"]\n[FEN \"B:W28,33,K46:B19,K5\"]\n\n"
		+ "1. ... 19-23 2. 28x19 5x28x44 3. 46-5 1-0\n";

	Application app;
	Path dir;

	@BeforeEach
	void start() throws Exception
	{
		app = app();
		press(button("Nieuwe partij"));
		dir = Files.createTempDirectory("pdn");
	}

	/** open as Application.openPDN does, answering the choose dialog with a game (0: cancel) */
	String open(String text, int choice) throws Exception
	{
		Path file = dir.resolve("in.pdn");
		Files.writeString(file, text);
		CompletableFuture<String> result = CompletableFuture.supplyAsync(
			() -> new PDN(gui(), app.getGame()).load(file.toString(), true, true));
		// -1 expects no dialog, 0 cancels it, and n picks game n at list index n - 1; the dialog
		// must list exactly two games.
		if (choice >= 0)
		{
			ChooseGameDialog dialog = window(ChooseGameDialog.class);
			assertEquals(2, all(dialog.getContentPane(), JList.class).get(0).getModel().getSize());
			if (choice == 0)
				press(dialog.getContentPane(), "Annuleren");
			else
			{
				edt(() -> all(dialog.getContentPane(), JList.class).get(0).setSelectedIndex(choice - 1));
				press(dialog.getContentPane(), "OK");
			}
		}
		// The load's return text: "OK" on success, or else the reason it refused.
		return result.get();
	}

	@Test
	void openChosenGameFromSetupAndSaveItBack() throws Exception
	{
		assertEquals("OK", open(TWO_GAMES, 2));
		assertTrue(app.getGame().isSetup());
		assertEquals("B:W28,33,K46:B19,K5.", app.getGame().getFirstNode().node.toFEN());
		// The record shows that capture short, as 5x44.
		assertEquals("1. ... 19-23 2. 28x19 5x44 3. 46- 5 <", record());
		assertEquals("1-0", app.getGame().getGameHeader().result);

		Path out = dir.resolve("uit.pdn");
		assertTrue(new PDN(app.getGame()).save(out.toString(), false));
		String saved = Files.readString(out);
		assertTrue(saved.contains("[FEN \"B:W28,33,K46:B19,K5.\"]"), saved);
		// long notation where more than one capture fits, short where only one does
		assertTrue(saved.contains("1. ... 19-23 2. 28x19 5x28x44 3. 46-5  1-0"), saved);

		// The second save with true leaves two games in the file, as open's count of 2 checks, and
		// the first of them opens back unchanged.
		assertTrue(new PDN(app.getGame()).save(out.toString(), true));
		assertEquals("OK", open(Files.readString(out), 1));
		assertEquals("1. ... 19-23 2. 28x19 5x44 3. 46- 5 <", record());
	}

	@Test
	void openOneGameAtOnceOrNoneWhenCancelled() throws Exception
	{
		assertEquals("OK", open(TWO_GAMES.substring(0, TWO_GAMES.indexOf("[Event \"Opgave"))
			, -1));
		assertEquals("1. 32-28 19-23 2. 28x19 14x23 3. 37-32 10-14 <", record());
		// black's move taken up again after a comment, written "1. ..." with a space
		assertEquals("OK", open("[Result \"*\"]\n\n1. 32-28 {wit} 1. ... 19-23 2. 28x19 *\n", -1));
		assertEquals("1. 32-28 19-23 2. 28x19 <", record());
		press(button("Nieuwe partij"));
		// Cancelling leaves the game as the new game left it, with the record "1.".
		assertEquals("OK", open(TWO_GAMES, 0));
		assertEquals("1.", record());
	}

	@Test
	void unreadableFilesAreRefusedWithTheReason() throws Exception
	{
		// A refused load names the PDN line and the move it could not play.
		assertTrue(open("[Event \"Fout\"]\n[Result \"*\"]\n\n1. 32-28 19-23 2. 33-29 *\n", -1)
			.matches("\\[regel \\d+ ongeldige zet 33-29\\]"));
		assertTrue(open("[Result \"2-0\"]\n1. 32-28 2-0\n", -1).endsWith(" ongeldig resultaat '2-0']"));
		String missing = dir.resolve("weg.pdn").toString();
		// A missing file is reported without a dialog, and none of the refused loads has changed
		// the game.
		assertEquals("Bestand " + missing + " niet gevonden", new PDN(gui(), app.getGame()).load(missing, true, true));
		assertEquals("1.", record());
	}
}
