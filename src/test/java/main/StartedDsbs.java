package main;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

import gui.BoardSurface;
import gui.GUI;

/**
 * One DSBS per test JVM (the GUI and the config are singletons), started through
 * Application.main in a fresh root directory with the data files of the repository, and the
 * means to use it as a person would: buttons, menus, clicks on the board, answers to dialogs.
 */
public final class StartedDsbs
{
	public static Path root;
	private static Application app;
	/** what the program showed and had read right after it started */
	public static String startFen, startRecord, startFrames;
	public static int startMoves;

	public static synchronized Application app() throws Exception
	{
		// Synchronized so that tests on several threads still start only one program.
		if (app == null)
		{
			root = Files.createTempDirectory("dsbs-root");
			for (String dir : new String[] { "data", "output", "partijen", "audio", "help", "dgt" })
				Files.createDirectories(root.resolve(dir));
			// The data and audio files come from the working directory. DSBS.ini is left out and
			// written below, so every run uses the same settings.
			for (String dir : new String[] { "data", "audio" })
				for (File f : new File(dir).listFiles())
					if (!f.getName().equals("DSBS.ini"))
						Files.copy(f.toPath(), root.resolve(dir).resolve(f.getName()),
							StandardCopyOption.REPLACE_EXISTING);
			// Fixed settings that StartTest checks: 50 moves, 7 minutes, no audio, peer host
			// localhost.
			Files.writeString(root.resolve("data/DSBS.ini"), "moves=50\nminutes=7\naudio=n\ndxphost=localhost\n");
			Application.main(new String[] { root.toString() });
			app = Application.getMainApp();
			// Taken once on the Swing thread right after the start, before any test changes the
			// board, the record or the frames.
			edt(() -> {
				startFen = app.getBoard().toFEN();
				startRecord = app.getGame().toString().trim();
				StringBuilder frames = new StringBuilder();
				for (javax.swing.JInternalFrame f : all(gui().getContentPane(), javax.swing.JInternalFrame.class))
					if (f.isVisible())
						frames.append(f.getTitle()).append(';');
				startFrames = frames.toString();
			});
			startMoves = shared.Config1.getInstance().thinkMTmoves;
		}
		return app;
	}

	/** the main window, once app() has started the program */
	public static GUI gui()
	{
		return app.getMainGui();
	}

	/** run on the Swing event thread and wait for it */
	public static void edt(Runnable r) throws Exception
	{
		EventQueue.invokeAndWait(r);
	}

	/** run on the Swing event thread without waiting, for actions that open a modal dialog */
	public static void later(Runnable r)
	{
		EventQueue.invokeLater(r);
	}

	public static void waitFor(String what, BooleanSupplier condition) throws Exception
	{
		for (long end = System.currentTimeMillis() + 15000; !condition.getAsBoolean();)
		{
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			Thread.sleep(20);
		}
		// An empty run on the Swing thread lets events queued before the condition held be handled
		// first.
		edt(() -> { });
	}

	public static <T extends Component> List<T> all(Container c, Class<T> type)
	{
		List<T> found = new ArrayList<>();
		// A JMenu keeps its items in its popup, so getComponents would find none of them.
		for (Component child : c instanceof JMenu ? ((JMenu) c).getMenuComponents() : c.getComponents())
		{
			if (type.isInstance(child))
				found.add(type.cast(child));
			if (child instanceof Container)
				found.addAll(all((Container) child, type));
		}
		return found;
	}

	/** the toolbar button with this tooltip */
	public static AbstractButton button(String tooltip)
	{
		for (AbstractButton b : all(gui().getContentPane(), AbstractButton.class))
			if (tooltip.equals(b.getToolTipText()))
				return b;
		throw new AssertionError("no button " + tooltip);
	}

	/** the item of this menu */
	public static JMenuItem menu(String menu, String item)
	{
		for (int i = 0; i < gui().getJMenuBar().getMenuCount(); i++)
			if (gui().getJMenuBar().getMenu(i).getText().equals(menu))
				for (JMenuItem m : all(gui().getJMenuBar().getMenu(i), JMenuItem.class))
					if (m.getText().equals(item))
						return m;
		throw new AssertionError("no menu item " + menu + " > " + item);
	}

	/** press a button or menu item and wait until its action is done */
	public static void press(AbstractButton b) throws Exception
	{
		// invokeAndWait returns only when the action is done. An action that opens a modal dialog
		// would block it, so pressLater is for those.
		edt(b::doClick);
	}

	/** press a button or menu item whose action opens a modal dialog */
	public static void pressLater(AbstractButton b)
	{
		later(b::doClick);
	}

	/** the first showing window of this type, waited for */
	public static <W extends Window> W window(Class<W> type) throws Exception
	{
		List<W> found = new ArrayList<>();
		waitFor("a " + type.getSimpleName(), () -> {
			for (Window w : Window.getWindows())
				if (type.isInstance(w) && w.isShowing())
				{
					found.add(type.cast(w));
					return true;
				}
			return false;
		});
		return found.get(0);
	}

	/** the message of the showing option pane, which is then closed with its first button */
	public static String answerMessage() throws Exception
	{
		waitFor("a message", () -> optionPane() != null);
		JOptionPane pane = optionPane();
		String msg = String.valueOf(pane.getMessage());
		edt(() -> all(pane, AbstractButton.class).get(0).doClick());
		waitFor("the message to close", () -> optionPane() == null);
		return msg;
	}

	/** type the answer into the showing input pane and press OK */
	public static void answerInput(String text) throws Exception
	{
		waitFor("an input", () -> optionPane() != null);
		JOptionPane pane = optionPane();
		edt(() -> {
			all(pane, javax.swing.JTextField.class).get(0).setText(text);
			all(pane, AbstractButton.class).get(0).doClick();
		});
		waitFor("the input to close", () -> optionPane() == null);
	}

	private static JOptionPane optionPane()
	{
		// Gives the first option pane in any showing dialog, or null when none shows.
		for (Window w : Window.getWindows())
			if (w.isShowing() && w instanceof javax.swing.JDialog)
				for (JOptionPane p : all(((javax.swing.JDialog) w).getContentPane(), JOptionPane.class))
					return p;
		return null;
	}

	/** press the button with this text in a window */
	public static void press(Container c, String text) throws Exception
	{
		for (AbstractButton b : all(c, AbstractButton.class))
			if (text.equals(b.getText()))
			{
				edt(b::doClick);
				return;
			}
		throw new AssertionError("no button " + text);
	}

	/** the board of the main window */
	public static BoardSurface board()
	{
		for (BoardSurface b : all(gui().getContentPane(), BoardSurface.class))
			if (b.getWidth() == 510)
				return b;
		throw new AssertionError("no board");
	}

	/** screen point of the middle of a square (1..50) on the main board */
	public static int[] point(int square)
	{
		// Squares count five per row from the top, and even rows start on the second column.
		// Square 32: r 6, k 1, x 3, y 6, point (180, 330); reversed, x 6, y 3, point (330, 180).
		int r = (square - 1) / 5, k = (square - 1) % 5;
		int x = r % 2 == 0 ? 2 * k + 1 : 2 * k, y = r;
		if (board().getReverseMode())
		{
			x = 9 - x;
			y = 9 - y;
		}
		return new int[] { 5 + 50 * x + 25, 5 + 50 * y + 25 };
	}

	/** a mouse click on a square, as the user makes it */
	public static void click(int square) throws Exception
	{
		mouse(MouseEvent.MOUSE_CLICKED, square);
	}

	/** drag a piece from one square and drop it on another */
	public static void drag(int from, int to) throws Exception
	{
		mouse(MouseEvent.MOUSE_PRESSED, from);
		mouse(MouseEvent.MOUSE_DRAGGED, to);
		mouse(MouseEvent.MOUSE_RELEASED, to);
	}

	private static void mouse(int id, int square) throws Exception
	{
		BoardSurface b = board();
		int[] p = point(square);
		edt(() -> b.dispatchEvent(new MouseEvent(b, id, System.currentTimeMillis(),
			id == MouseEvent.MOUSE_CLICKED ? 0 : InputEvent.BUTTON1_DOWN_MASK, p[0], p[1], 1, false,
			MouseEvent.BUTTON1)));
	}

	/** the moves as the game record shows them */
	public static String record()
	{
		// Whitespace is collapsed so that line breaks in the record do not matter to comparisons.
		return app.getGame().toString().replaceAll("\\s+", " ").trim();
	}

	public static String read(String relative) throws IOException
	{
		return Files.readString(root.resolve(relative));
	}
}
