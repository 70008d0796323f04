/*
 * Plays each listed WAV through Util_.playWavFileAlways with System.out captured, and tells a
 * readable sound from a missing one by the "playSound0: IOException" line it prints. The listed
 * sounds must print no such line; 51.wav, which the test expects to be missing, must print it.
 */
package main;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

import shared.Util_;

/** Job 21: the sounds the program plays are there and readable, a missing one is reported. */
class SoundsTest
{
	@Test
	void spokenMovesAndAnnouncementsPlayFromTheAudioDirectory() throws Exception
	{
		StartedDsbs.app();
		String[] sounds = { "from", "to", "king", "white", "black", "newgame", "correct", "cancelled",
			"right", "no", "move", "im_sorry", "1", "50" };
		PrintStream console = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Autoflush makes each print reach the buffer at once; the finally puts the console back
		// even when an assertion fails.
		System.setOut(new PrintStream(printed, true));
		try
		{
			for (String sound : sounds)
				Util_.playWavFileAlways(sound + ".wav", 1);
			assertFalse(printed.toString().contains("playSound0: IOException"), printed.toString());
			Util_.playWavFileAlways("51.wav", 1);
		}
		finally
		{
			System.setOut(console);
		}
		assertTrue(printed.toString().contains("playSound0: IOException"), printed.toString());
	}
}
