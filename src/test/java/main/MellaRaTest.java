/*
 * Drives the program's MellaRa connection from a MellaRaPeer on the same machine. Each test starts
 * from a pair connected in connect and ends in disconnect, with the program waiting for a new
 * connection. Tests act through the GUI helpers of StartedDsbs, read what the program sent with
 * peer.next and make the peer send through peer.content. The program's state is checked through
 * its menus, the game record and the text area of the MellaRa frame.
 */
package main;

import static main.StartedDsbs.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ConnectException;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.TimeUnit;

import javax.swing.JTextArea;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Job 19: a MellaRa game against a second endpoint on this machine. */
class MellaRaTest
{
	Application app;
	MellaRaPeer peer;

	@BeforeEach
	void connect() throws Exception
	{
		app = app();
		press(button("Nieuwe partij"));
		// The program must be waiting before the peer connects; Start partij is enabled once the
		// connection stands.
		press(menu("MellaRa", "Wacht op verbinding..."));
		peer = new MellaRaPeer();
		peer.connect();
		waitFor("the connection", () -> menu("MellaRa", "Start partij").isEnabled());
	}

	@AfterEach
	void disconnect() throws Exception
	{
		// Whichever side can still end the connection does so, the program through its menu or
		// else the peer; waiting for the waiting item to be enabled again lets the next connect
		// press it.
		if (menu("MellaRa", "Beëindig verbinding").isEnabled())
			press(menu("MellaRa", "Beëindig verbinding"));
		else
			peer.content.closeConnection();
		waitFor("the disconnection", () -> menu("MellaRa", "Wacht op verbinding...").isEnabled());
	}

	void startGame() throws Exception
	{
		// Pressed later because the action opens a modal input for the colour, which answerInput
		// fills and confirms.
		pressLater(menu("MellaRa", "Start partij"));
		answerInput("wit");
		assertTrue(peer.next().startsWith("GAMEREQ ZA "));
	}

	@Test
	void startPlayTakeBackChatAndStop() throws Exception
	{
		startGame();
		waitFor("the game", () -> menu("MellaRa", "Stop partij").isEnabled());
		assertTrue(app.isDamexRunning());

		click(32);
		click(28);
		assertEquals("MOVE 32-28 []", peer.next());
		peer.content.move(0, 19, 23, List.of());
		waitFor("the opponent's move", () -> record().endsWith("19-23 <"));
		// One click on 28 is enough here; the program sends the capture as MOVE 28-19 with the
		// taken square 23 in brackets.
		click(28);
		assertEquals("MOVE 28-19 [23]", peer.next());
		peer.content.move(0, 14, 23, List.of(19));
		waitFor("the opponent's capture", () -> record().endsWith("14x23 <"));

		press(button("Eén zet terug"));
		assertEquals("BACKREQ 2Z", peer.next());
		// The request alone changes nothing: the record still holds every move until the peer
		// answers.
		assertEquals("1. 32-28 19-23 2. 28x19 < 14x23", record());
		Thread.sleep(200);
		// The peer's answer makes the program confirm with BACKACC 0 and return the board to the
		// start position.
		peer.content.backreq(1, 'W');
		assertEquals("BACKACC 0", peer.next());
		waitFor("the take-back", () -> app.getBoard().isStartPosition());

		pressLater(button("Stuur een MellaRa CHAT bericht"));
		answerInput("één goede partij");
		assertEquals("CHAT één goede partij", peer.next());

		pressLater(menu("MellaRa", "Stop partij"));
		assertEquals("GAMEEND 0", peer.next());
		waitFor("the end", () -> !app.isDamexRunning());
		assertTrue(menu("MellaRa", "Start partij").isEnabled());
	}

	@Test
	void theOpponentEndsTheGame() throws Exception
	{
		startGame();
		waitFor("the game", () -> app.isDamexRunning());
		peer.proposeEnd();
		assertEquals("GAMEEND 0", peer.next());
		waitFor("the end", () -> !app.isDamexRunning());
	}

	@Test
	void anIllegalMoveOfTheOpponentIsNotPlayed() throws Exception
	{
		startGame();
		click(32);
		click(28);
		assertEquals("MOVE 32-28 []", peer.next());
		// 19-25 is not a legal move, so the program reports it and the record stops at its own
		// move.
		peer.content.move(0, 19, 25, List.of());
		waitFor("the refusal", () -> mellaRaText().contains("** ILLEGAL MOVE"));
		assertEquals("1. 32-28 <", record());
	}

	@Test
	void aGameRequestWithAnIllegalPositionIsRefused() throws Exception
	{
		// A game request whose 51 position slots all hold 'e' is answered GAMEACC 2, and the game
		// does not start and the board stays as it was.
		char[] empty = new char[51];
		java.util.Arrays.fill(empty, 'e');
		peer.content.gamereq(1, "Peer", 'W', 5, 50, 'B', 'W', empty);
		assertEquals("GAMEACC 2", peer.next());
		assertFalse(app.isDamexRunning());
		assertTrue(app.getBoard().isStartPosition());
	}

	@Test
	void aRefusedGameDoesNotStart() throws Exception
	{
		// The peer answers the game request with this code; 1 makes the program print the denial
		// and keep Stop partij off.
		peer.acceptCode = 1;
		startGame();
		waitFor("the refusal", () -> mellaRaText().contains("!!! game request denied"));
		assertFalse(menu("MellaRa", "Stop partij").isEnabled());
		assertFalse(app.isDamexRunning());
	}

	@Test
	void aGameRequestAnsweredWithGameEndDoesNotStartAndLeavesTheProgramFree() throws Exception
	{
		// With -1 the peer answers the request with a game end instead of an acceptance.
		peer.acceptCode = -1;
		// startGame() returns once the program has taken the answer and is free again
		CompletableFuture<Void> start = CompletableFuture.runAsync(() -> {
			try
			{
				startGame();
			}
			catch (Exception ex)
			{
				throw new CompletionException(ex);
			}
		});
		try
		{
			// At most 15 seconds; if get times out it throws, the finally still releases the
			// program, and the test fails.
			start.get(15, TimeUnit.SECONDS);
		}
		finally
		{
			if (!start.isDone())
				peer.content.closeConnection(); // lets a program that still waits go
		}
		assertFalse(app.isDamexRunning());

		// A second request that succeeds shows the refused one did not leave the program stuck.
		peer.acceptCode = 0;
		startGame();
		waitFor("the game", () -> app.isDamexRunning());
	}

	@Test
	void messagesAreTakenWholeHoweverTheyArrive() throws Exception
	{
		// The peer is replaced by a raw socket so the bytes can be split at will.
		peer.content.closeConnection();
		waitFor("the disconnection", () -> menu("MellaRa", "Wacht op verbinding...").isEnabled());
		press(menu("MellaRa", "Wacht op verbinding..."));
		Socket raw = null;
		// The program may need a moment to listen again: up to 101 attempts 50 ms apart, and the
		// last refusal is thrown.
		for (int i = 0; raw == null; i++)
			try
			{
				raw = new Socket("localhost", 27531);
			}
			catch (ConnectException ex)
			{
				if (i == 100)
					throw ex;
				Thread.sleep(50);
			}
		try (Socket partner = raw)
		{
			waitFor("the connection", () -> menu("MellaRa", "Start partij").isEnabled());
			// two messages and a part of one, the rest, an empty message, one more
			for (String part : new String[] { "Ceen\0Ctw", "ee\0", "\0", "Cdrie\0" })
			{
				// Each part is sent on its own, 300 ms apart, so the program meets split and
				// joined messages; each message ends in a zero byte.
				partner.getOutputStream().write(part.getBytes());
				Thread.sleep(300);
			}
			// The empty message between Ctwee and Cdrie leaves no line of its own.
			waitFor("the messages", () -> mellaRaText().contains("< Ceen\n< Ctwee\n< Cdrie\n"));
		}
	}

	static String mellaRaText()
	{
		// The first text area of the MellaRa frame, where the program shows each message it
		// received.
		return all(BoardJobsTest.frame("MellaRa"), JTextArea.class).get(0).getText();
	}
}
