package gui;

import java.awt.EventQueue;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

/**
 * Opstartvenster.
 * <p>
 * Toont tijdens het opstarten wat het programma aan het doen is.
 */
public class StartupForm extends JDialog
	{
		public static final long serialVersionUID = 1;

		/** constructor */
		public StartupForm(GUI parent, boolean modal)
			{
				super(parent, modal);
				setTitle("DSBS");
				// The user cannot close the form; only terminate() ends it.
				setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
				messageLabel = new JLabel("", SwingConstants.CENTER);
				messageLabel.setBorder(BorderFactory.createEmptyBorder(20, 40, 20, 40));
				getContentPane().add(messageLabel);
				// terminate may come before the dialog is shown; it is then closed as soon as it
				// opens.
				addWindowListener(new WindowAdapter()
					{
						@Override
						public void windowOpened(WindowEvent evt)
							{
								if(terminated)
									dispose();
							}
					});
				setSize(300, 100);
				setLocationRelativeTo(null);
			} // constructor

		/** show the text of the current startup step */
		public void showMessage(String msg)
			{
				messageLabel.setText(msg);
			} // showMessage

		/** close the form */
		public void terminate()
			{
				// The flag is set before the dispose is queued, so a dialog that opens afterwards
				// still sees it in windowOpened and closes itself.
				terminated = true;
				// disposed on the event thread, so the caller never waits for the modal loop
				EventQueue.invokeLater(new Runnable()
					{
						@Override
						public void run()
							{
								dispose();
							}
					});
			} // terminate

		/**
		 * This is volatile because terminate() writes it on the caller's thread and windowOpened
		 * reads it on the event thread.
		 */
		private volatile boolean terminated = false;
		private JLabel messageLabel;
	} // class StartupForm
