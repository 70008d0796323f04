package main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import javax.swing.JInternalFrame;

import org.junit.jupiter.api.Test;

import shared.Config1;

class StartTest
{
	@Test
	void startShowsMainWindowWithStartPositionClockAndGame() throws Exception
	{
		Application app = StartedDsbs.app();
		Config1 config = Config1.getInstance();
		// DSBS.ini of the root was read
		assertEquals(50, config.thinkMTmoves);
		assertEquals(7 * 60 * 1000, config.thinkMTmsec);
		assertEquals("localhost", config.dxphost);
		assertTrue(Files.exists(StartedDsbs.root.resolve("output/DSBS.log")));

		assertTrue(app.getMainGui().isVisible());
		assertTrue(app.getBoard().isStartPosition());
		assertEquals(1, app.getGame().getGameSize());
		assertTrue(!app.isBusy());
		StringBuilder visible = new StringBuilder();
		for (JInternalFrame f : desktopFrames(app))
			if (f.isVisible())
				visible.append(f.getTitle()).append(';');
		assertTrue(visible.toString().contains("Klok;"), visible.toString());
		assertTrue(visible.toString().contains("Partij;"), visible.toString());
		assertTrue(!visible.toString().contains("MellaRa;"), visible.toString());
	}

	static JInternalFrame[] desktopFrames(Application app)
	{
		return javax.swing.JOptionPane.getDesktopPaneForComponent(
			app.getMainGui().getClock()).getAllFrames();
	}
}
