package main;

import java.awt.EventQueue;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import gui.GUI;

/**
 * One DSBS per test JVM (the GUI and the config are singletons), started through
 * Application.main in a fresh root directory with the data files of the repository.
 */
public final class StartedDsbs
{
	public static Path root;
	private static Application app;

	public static synchronized Application app() throws Exception
	{
		if (app == null)
		{
			root = Files.createTempDirectory("dsbs-root");
			for (String dir : new String[] { "data", "output", "partijen", "audio", "help", "dgt" })
				Files.createDirectories(root.resolve(dir));
			for (File f : new File("data").listFiles())
				if (!f.getName().equals("DSBS.ini"))
					Files.copy(f.toPath(), root.resolve("data").resolve(f.getName()),
						StandardCopyOption.REPLACE_EXISTING);
			Files.writeString(root.resolve("data/DSBS.ini"), "moves=50\nminutes=7\naudio=n\ndxphost=localhost\n");
			Application.main(new String[] { root.toString() });
			app = Application.getMainApp();
			edt(() -> { });
		}
		return app;
	}

	public static GUI gui() throws Exception
	{
		return app().getMainGui();
	}

	/** run on the Swing event thread and wait for it */
	public static void edt(Runnable r) throws Exception
	{
		EventQueue.invokeAndWait(r);
	}

	public static String read(String relative) throws IOException
	{
		return Files.readString(root.resolve(relative));
	}
}
