package gui;

import java.awt.EventQueue;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JInternalFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.WindowConstants;

import shared.Config1;
import shared.Constants_;

/**
 * Tekstvenster.
 * <p>
 * Toont een tekst, zoals de partij of het MellaRa-verkeer.
 */
public class GuiTextWindow extends JInternalFrame
	{
		public static final long serialVersionUID = 1;

		/** constructor */
		public GuiTextWindow(GUI parent, JCheckBoxMenuItem item, String title, boolean closable, int x,
				int y, int w, int h)
			{
				gui = parent;
				menuItem = item;
				jTextArea = new JTextArea();
				jTextArea.setEditable(false);
				jTextArea.setLineWrap(true);
				jTextArea.setWrapStyleWord(true);
				getContentPane().add(new JScrollPane(jTextArea));

				// Closing only hides the frame, which fires componentHidden so the menu item can
				// be told.
				setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
				addComponentListener(new ComponentAdapter()
					{
						@Override
						public void componentHidden(ComponentEvent evt)
							{
								// componentHidden fires on every hide, not only on the close
								// button, so the menu item is also told when the window is hidden
								// from elsewhere.
								gui.notifyCloseTextWindow(menuItem);
							}
					});
				setTitle(title);
				setClosable(closable);
				setResizable(true);

				// Set icon
				String iconFileName = Config1.getInstance().getDataDirectory() + Constants_.WINICON_FILENAME;
				Icon myIcon = new ImageIcon(iconFileName);
				setFrameIcon(myIcon);

				setBounds(x, y, w, h);
				setVisible(true);
				moveToFront();
			} // constructor

		/**
		 * Show the text and scroll to the first occurrence of the cursor mark
		 */
		public void displayScrollCursor(String text, String cursor)
			{
				int pos = text.indexOf(cursor);
				// Without the mark the caret goes to the end: a 120-character text puts it at 120,
				// which is still a valid caret position.
				display(text, pos < 0 ? text.length() : pos);
			} // displayScrollCursor

		/**
		 * Show the text, keeping its end in view if scrollToEnd
		 */
		public void displayText(String text, boolean scrollToEnd)
			{
				display(text, scrollToEnd ? text.length() : 0);
			} // displayText

		/**
		 * Show the text with the caret at pos, on the event thread: the network threads call
		 * this too
		 */
		private void display(final String text, final int pos)
			{
				Runnable show = new Runnable()
					{
						@Override
						public void run()
							{
								jTextArea.setText(text);
								// Moving the caret scrolls it into view. pos must lie between 0
								// and text.length(), or setCaretPosition throws.
								jTextArea.setCaretPosition(pos);
							}
					};
				// On the event thread it runs at once, so the text is set before this returns.
				if(EventQueue.isDispatchThread())
					show.run();
				else
					EventQueue.invokeLater(show);
			} // display

		private GUI gui;

		/** menu item, notified when this window is hidden */
		private JCheckBoxMenuItem menuItem;
		private JTextArea jTextArea;
	} // class GuiTextWindow
