package gui;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.GroupLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JInternalFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.WindowConstants;

import shared.Config1;
import shared.Constants_;
import shared.Util_;

/**
 * Klokje.
 * <p>
 * Toont de totale tijd en de tijd van de huidige zet voor wit en zwart, optellend
 * of aflopend.
 */

public class Clock extends JInternalFrame
	{
		public static final long serialVersionUID = 1;

		/** constructor */
		public Clock(GUI parent, JCheckBoxMenuItem item, int x, int y, int w, int h)
			{
				initComponents();
				setFrameIcon(null);

				gui = parent;
				menuItem = item;
				setTitle("Klok");
				setClosable(true); // display close window button

				// Set icon
				String iconFileName = Config1.getInstance().getDataDirectory() + Constants_.WINICON_FILENAME;
				Icon myIcon = new ImageIcon(iconFileName);
				setFrameIcon(myIcon);
				jScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
				jScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);

				setBounds(x, y, w, h);
				setVisible(true);
				moveToFront();
			} // constructor

		// Clock Methods
		/**
		 * Stop the clock and set all times to 0
		 */
		public void reset()
			{
				stop();
				whiteTotalTime = 0;
				blackTotalTime = 0;
				whiteMoveTime = 0;
				blackMoveTime = 0;
				display();
			} // reset

		
		/**
		 * Start clock for a new move
		 * @param player positive for white, otherwise black
		 */
		public void start(int player)
			{
				this.player = player;
				// The player sign picks the side; only that side's move time restarts, and its
				// total keeps running from the current value.
				if(this.player > 0)
					{
						whiteMoveTime = 0;
					}
				else
					{
						blackMoveTime = 0;
					}
				t0 = System.currentTimeMillis();
				// Only one ticker thread exists at a time; a later start merely switches the
				// player and resets t0.
				if(!running)
					{
						assert clockThread == null;
						clockThread = this.new ClockThread();
						running = true;
						clockThread.start();
					}
				display();
			} // start

		
		/**
		 * Stop clock thread
		 */
		public void stop()
			{
				synchronized(this)
					{
						running = false;
						if(clockThread != null)
							{
								clockThread.interrupt();
								try
									{
										// Waits for the thread to finish so that no tick can
										// change the times after stop returns; reset and setTime
										// depend on this before they write.
										clockThread.join();
									}
								catch(InterruptedException e)
									{}
								clockThread = null;
							}
					}
			} // stop

		
		/**
		 * Set countdown mode
		 */
		public void setCountdown(boolean onOff)
			{
				countdown = onOff;
			}

		
		/** @return whether this clock counts down instead of up */
		public boolean isCountdown()
			{
				return countdown;
			} // isCountdown

		
		/**
		 * Set totaltime of one player and start the clock for that player
		 * @param player positive for white, otherwise black
		 * @param timeMsec time in ms
		 */
		public void setTime(int player, long timeMsec)
			{
				stop();
				if(player > 0)
					{
						whiteTotalTime = timeMsec;
						whiteMoveTime = 0;
					}
				else
					{
						blackTotalTime = timeMsec;
						blackMoveTime = 0;
					}
				start(player);
			} // setTime

		
		/**
		 * Set totaltime of both players
		 * @param timeMsec time in ms
		 */
		public void setTime(long timeMsec)
			{
				stop();
				whiteTotalTime = timeMsec;
				blackTotalTime = timeMsec;
				whiteMoveTime = 0;
				blackMoveTime = 0;
				display();
			} // setTime

		
		/**
		 * @param player positive for white, otherwise black
		 * @return total time of the player
		 */
		public long getTime(int player)
			{
				return (player > 0 ? whiteTotalTime : blackTotalTime);
			}

		
		// private

		private boolean countdown = false;
		private boolean running = false;
		private int player = 0;
		private long t0;
		private volatile long blackTotalTime;
		private volatile long whiteTotalTime;
		private long blackMoveTime, whiteMoveTime;
		private Thread clockThread = null;
		private GUI gui;

		/** menu item, notified when this window is hidden */
		private JCheckBoxMenuItem menuItem;

		/** inner class for clock thread */
		private class ClockThread extends Thread
			{
				/**
				 * While running we keep track of time a player is thinking,
				 * updating the display every 200 ms
				 */
				@Override
				public void run()
					{
						// t0 is reset when the thread starts, so the first lapse measures only
						// from then.
						t0 = System.currentTimeMillis();
						while(running)
							{
								long t1 = System.currentTimeMillis();
								// The lapse is measured against the real time of the previous
								// tick, not the 200 ms sleep, so a late wake-up still adds the
								// correct time.
								long lapse = t1 - t0;
								t0 = t1;
								if(countdown)
									{
										// this clock displays remaining time
										if(player > 0)
											{
												// In countdown mode the total falls while the move
												// time still rises, so the second line always shows
												// time spent on the current move.
												whiteTotalTime -= lapse;
												whiteMoveTime += lapse;
											}
										else
											{
												blackTotalTime -= lapse;
												blackMoveTime += lapse;
											}
									}
								else
									{
										// this clock displays elapsed time
										if(player > 0)
											{
												whiteTotalTime += lapse;
												whiteMoveTime += lapse;
											}
										else
											{
												blackTotalTime += lapse;
												blackMoveTime += lapse;
											}
									} //if countdown
								display();
								try
									{
										// An interrupt from stop ends the sleep early; running is
										// then false, so the loop quits at once.
										Thread.sleep(200);
									}
								catch(InterruptedException ie)
									{}
							} //while
					} // run

			} //class ClockThread

		
		/**
		 * Display the times
		 */
		private void display()
			{
				try
					{
						jTextArea.setText(
											// total time
																Util_.time2string(whiteTotalTime) + "  " + Util_.time2string(blackTotalTime)
																		+ "\n"
																		+
																		// turn time
																		Util_.time2string(whiteMoveTime) + "  "
																		+ Util_.time2string(blackMoveTime));
					}
				catch(Error err)
					{
						System.out
								.println("warning: java.lang.Error: Interrupted attempt to aquire write lock");
					}
				repaint();
			} // display

		/**
		 * This method is called from within the constructor to initialize the form.
		 */
		private void initComponents()
			{
				jScrollPane = new JScrollPane();
				jTextArea = new JTextArea();

				// Closing only hides the frame, which fires componentHidden so the menu item can
				// be told.
				setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
				addComponentListener(new ComponentAdapter()
					{
						@Override
						public void componentHidden(ComponentEvent evt)
							{
								formComponentHidden(evt);
							}
					});

				jTextArea.setColumns(20);
				jTextArea.setEditable(false);
				jTextArea.setRows(5);
				jTextArea.setFocusable(false);
				jScrollPane.setViewportView(jTextArea);

				GroupLayout layout = new GroupLayout(getContentPane());
				getContentPane().setLayout(layout);
				layout.setHorizontalGroup(layout.createParallelGroup(
						GroupLayout.Alignment.LEADING).addComponent(jScrollPane,
						GroupLayout.DEFAULT_SIZE, 708, Short.MAX_VALUE));
				layout.setVerticalGroup(layout.createParallelGroup(
						GroupLayout.Alignment.LEADING).addComponent(jScrollPane,
						GroupLayout.DEFAULT_SIZE, 574, Short.MAX_VALUE));
				pack();
			}

		
		private void formComponentHidden(ComponentEvent evt)
			{
				gui.notifyCloseTextWindow(menuItem);
			}

		private JScrollPane jScrollPane;
		private JTextArea jTextArea;
	} // class Clock
