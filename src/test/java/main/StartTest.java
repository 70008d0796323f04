/*
 * Checks the state the shared program had right after StartedDsbs.app started it: the values read
 * from the DSBS.ini it wrote, the log file, the visible main window, the start position, the empty
 * record and that only the Klok and Partij frames showed.
 */
package main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import engine.Node;
import shared.Config1;

class StartTest
{
	@Test
	void startShowsMainWindowWithStartPositionClockAndGame() throws Exception
	{
		Application app = StartedDsbs.app();
		// DSBS.ini of the root directory was read
		assertEquals(50, StartedDsbs.startMoves);
		// minutes=7 from the ini becomes 7 * 60 * 1000 = 420000 milliseconds.
		assertEquals(7 * 60 * 1000, Config1.getInstance().thinkMTmsec);
		assertEquals("localhost", Config1.getInstance().dxphost);
		assertTrue(Files.exists(StartedDsbs.root.resolve("output/DSBS.log")));

		assertTrue(app.getMainGui().isVisible());
		assertEquals(new Node(true).toFEN(), StartedDsbs.startFen);
		assertEquals("1.", StartedDsbs.startRecord);
		assertEquals("Klok;Partij;", StartedDsbs.startFrames);
	}
}
