/*
 * Modal Swing dialog for editing the shared Config1 settings: the moves and minutes of the MellaRa
 * time control, and whether audio is used. The constructor builds and packs the components,
 * centres the dialog over the parent window, then fills the fields from the config. Only the OK
 * button, through ok(), copies the field contents back into the config and saves it. Closing the
 * window any other way disposes of the dialog without writing anything. The InputVerifier fields
 * share verifyInteger, which checks a text field against an inclusive integer range and shows a
 * message when the check fails.
 */
package gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.InputVerifier;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.WindowConstants;

import shared.Config1;
import shared.Constants_;
import shared.Util_;

/**
 * Menu dialog to set program configuration
 */
public class ConfigDialog extends JDialog
	{
		public static final long serialVersionUID = 1;

		// class
		private GUI parent;
		/**
		 * Shared settings object from Config1.getInstance(); initValues reads it and ok() writes
		 * and saves it.
		 */
		private Config1 config;
		private Constants_.ThinkMode startThinkMode;
		private int startThinkMTmoves, startThinkMTmsec;

		/**
		 * Accepts 0 up to 86400 seconds (24 * 60 * 60), so a time of exactly one day still passes.
		 */
		InputVerifier timeInputVerifier = new InputVerifier()
			{
				@Override
				public boolean verify(JComponent input)
					{
						// The cast assumes this verifier is attached only to a JTextField; on any
						// other component it throws ClassCastException.
						return verifyInteger((JTextField) input, 0, 24 * 60 * 60, "Tijd", "seconden");
					} //verify
			}; //timeInputVerifier

		/** plyInputVerifier minimum value 1 */
		InputVerifier plyInputVerifier = new InputVerifier()
			{
				@Override
				public boolean verify(JComponent input)
					{
						return verifyInteger((JTextField) input, 1, 40, "Zoekdiepte", "halve zetten");
					} //verify
			}; //plyInputVerifier

		/** mtTimeInputVerifier one day max */
		InputVerifier mtTimeInputVerifier = new InputVerifier()
			{
				@Override
				public boolean verify(JComponent input)
					{
						return verifyInteger((JTextField) input, 0, 24 * 60 * 60, "Tijd", "seconden");
					} //verify
			};

		/** mtMovesInputVerifier max 150 moves */
		InputVerifier mtMovesInputVerifier = new InputVerifier()
			{
				@Override
				public boolean verify(JComponent input)
					{
						return verifyInteger((JTextField) input, 1, 150, "Aantal", "zetten");
					} //verify
			};

		
		/**
		 * Verify user input as an integer between min and max, showing a message if not
		 */
		private boolean verifyInteger(JTextField textField, int min, int max, String name,
				String units)
			{
				try
					{
						// Leading or trailing spaces, an empty field or a decimal point all make
						// parseInt throw, which reaches the "moet een getal zijn" message below.
						int newValue = Integer.parseInt(textField.getText());
						// Both bounds are inclusive. For example, "0" checked against min 1 with
						// units "zetten" shows "Aantal moet minimaal 1 zetten zijn" and returns
						// false.
						if(newValue < min)
							{
								Util_.showGuiMessage(name + " moet minimaal " + min + " " + units + " zijn",
										"DSBS");
								return false;
							}
						if(newValue > max)
							{
								Util_.showGuiMessage(name + " mag maximaal " + max + " " + units + " zijn",
										"DSBS");
								return false;
							} //if
						return true;
					}
				catch(NumberFormatException ex)
					{
						Util_.showGuiMessage(name + " moet een getal zijn", "DSBS");
						return false;
					} //try catch
			} //verifyInteger

		
		/**
		 * Constructor
		 */
		public ConfigDialog(GUI parent)
			{
				this.parent = parent;
				this.config = Config1.getInstance();
				// The order matters: initComponents creates the fields and calls pack(), which
				// gives the dialog the size that initMyComponents needs to centre it, and
				// initValues needs the text fields to exist.
				initComponents();
				initMyComponents();
				initValues();
			} //constructor

		
		/** Initialize dialog window specifics */
		private void initMyComponents()
			{
				this.setModal(true);
				// Centres the dialog on the parent. For example, a parent at x=100 with width 800
				// and a dialog 600 wide gives x = 100 + (800 - 600) / 2 = 200.
				this.setLocation(parent.getX() + (parent.getWidth() - this.getWidth()) / 2,
						parent.getY() + (parent.getHeight() - this.getHeight()) / 2);
				this.setIconImage(null);
			} //initMyComponents

		
		/**
		 * Initialize fields with values from config
		 */
		private void initValues()
			{
				// MellaRa panel
				movesTextField.setText(Integer.toString(config.thinkMTmoves));
				// Milliseconds become whole minutes by integer division, so 90000 ms shows as 1.
				// ok() then stores that 1 back as 60000 ms.
				minutesTextField.setText(Integer.toString(config.thinkMTmsec / (1000 * 60)));

				// audio
				cbUseAudio.setSelected(config.useAudio);
			} //initValues

		
		/** verify final entries and store config values */
		private void ok()
			{
				// audio
				config.useAudio = cbUseAudio.isSelected();

				// MellaRa panel, verify form contents
				try
					{
						// If either parse fails, the catch below returns before save and dispose.
						// By then useAudio has already been assigned, and thinkMTmoves too if only
						// the minutes field was bad. The dialog stays open so the user can correct
						// the input.
						config.thinkMTmoves = Integer.parseInt(movesTextField.getText());
						// Minutes typed by the user are stored as milliseconds: 5 becomes 5 * 1000
						// * 60 = 300000.
						config.thinkMTmsec = Integer.parseInt(minutesTextField.getText()) * 1000 * 60;
					}
				catch(NumberFormatException nx)
					{
						Util_.showGuiMessage("Ongeldige gegevens!", "Fout");
						return;
					} //try-catch
							// The config is saved only after both fields have parsed. Dispose then
							// closes the modal dialog.
							config.save();
				this.dispose();
			} //ok

		
		/**
		 * This method is called from within the constructor to initialize the form.
		 */
		private void initComponents()
			{
				searchButtonGroup = new ButtonGroup();
				ttButtonGroup = new ButtonGroup();
				panel = new JPanel();
				okButton = new JButton();
				jPanel1 = new JPanel();
				movesTextField = new JTextField();
				jLabel1 = new JLabel();
				minutesTextField = new JTextField();
				jLabel2 = new JLabel();
				jPanel2 = new JPanel();
				cbUseAudio = new JCheckBox();

				// DISPOSE_ON_CLOSE means closing the window with the title-bar button discards the
				// entries; only ok() saves.
				setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
				setTitle("DSBS instellingen");
				setIconImage(null);
				setModal(true);
				setResizable(false);

				// Alt+K activates the OK button.
				okButton.setMnemonic('K');
				okButton.setText("OK");
				okButton.addActionListener(new ActionListener()
					{
						@Override
						public void actionPerformed(ActionEvent evt)
							{
								okButtonActionPerformed(evt);
							} //button actionPerformed
					}); //addActionListener

				GroupLayout panelLayout = new GroupLayout(panel);
				panel.setLayout(panelLayout);
				// The leading container gap of 479, growable to Short.MAX_VALUE, keeps the OK
				// button at the right edge of its panel.
				panelLayout.setHorizontalGroup(panelLayout.createParallelGroup(
						GroupLayout.Alignment.LEADING).addGroup(
						GroupLayout.Alignment.TRAILING,
						panelLayout.createSequentialGroup().addContainerGap(479, Short.MAX_VALUE).addComponent(
								okButton).addContainerGap()));
				panelLayout.setVerticalGroup(panelLayout.createParallelGroup(
						GroupLayout.Alignment.LEADING).addGroup(
						panelLayout.createSequentialGroup().addContainerGap().addComponent(okButton,
								GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE).addContainerGap(
								GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
				jPanel1.setBorder(BorderFactory.createTitledBorder("MellaRa"));
				// This placeholder "999" is always replaced by initValues, which runs after
				// initComponents in the constructor.
				movesTextField.setText("999");
				movesTextField.addActionListener(new ActionListener()
					{
						@Override
						public void actionPerformed(ActionEvent evt)
							{
								movesTextFieldActionPerformed(evt);
							}
					});
				jLabel1.setText("zetten in");
				minutesTextField.setText("999");
				jLabel2.setText("minuten");
				GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
				jPanel1.setLayout(jPanel1Layout);
				jPanel1Layout.setHorizontalGroup(jPanel1Layout.createParallelGroup(
						GroupLayout.Alignment.LEADING).addGroup(
						jPanel1Layout.createSequentialGroup().addContainerGap().addComponent(movesTextField,
								GroupLayout.PREFERRED_SIZE, 34, GroupLayout.PREFERRED_SIZE).addPreferredGap(
								LayoutStyle.ComponentPlacement.RELATED).addComponent(jLabel1).addPreferredGap(
								LayoutStyle.ComponentPlacement.UNRELATED).addComponent(minutesTextField,
								GroupLayout.PREFERRED_SIZE, 34, GroupLayout.PREFERRED_SIZE).addPreferredGap(
								LayoutStyle.ComponentPlacement.RELATED).addComponent(jLabel2).addContainerGap(
								358, Short.MAX_VALUE)));
				jPanel1Layout.setVerticalGroup(jPanel1Layout.createParallelGroup(
						GroupLayout.Alignment.LEADING).addGroup(
						jPanel1Layout.createSequentialGroup().addContainerGap().addGroup(
								jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(
										movesTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
										GroupLayout.PREFERRED_SIZE).addComponent(jLabel1).addComponent(
										minutesTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
										GroupLayout.PREFERRED_SIZE).addComponent(jLabel2)).addContainerGap(
								GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
				cbUseAudio.setMnemonic('u');
				cbUseAudio.setText("Audio gebruiken");
				cbUseAudio.addActionListener(new ActionListener()
					{
						@Override
						public void actionPerformed(ActionEvent evt)
							{
								cbUseAudioActionPerformed(evt);
							}
					});
				cbUseAudio.addKeyListener(new KeyAdapter()
					{
						@Override
						public void keyTyped(KeyEvent evt)
							{
								cbUseAudioKeyTyped(evt);
							}
					});
				GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
				jPanel2.setLayout(jPanel2Layout);
				jPanel2Layout.setHorizontalGroup(jPanel2Layout.createParallelGroup(
						GroupLayout.Alignment.LEADING).addGroup(
						jPanel2Layout.createSequentialGroup().addContainerGap().addComponent(cbUseAudio)
								.addContainerGap(427, Short.MAX_VALUE)));
				jPanel2Layout.setVerticalGroup(jPanel2Layout.createParallelGroup(
						GroupLayout.Alignment.LEADING).addGroup(
						jPanel2Layout.createSequentialGroup().addContainerGap().addComponent(cbUseAudio)
								.addContainerGap(33, Short.MAX_VALUE)));
				GroupLayout layout = new GroupLayout(getContentPane());
				getContentPane().setLayout(layout);
				// jPanel1 spans the full width. panel and jPanel2 are each followed by a container
				// gap on the right.
				layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
						layout.createSequentialGroup().addComponent(panel, GroupLayout.DEFAULT_SIZE, -1,
								Short.MAX_VALUE).addContainerGap()).addComponent(jPanel1,
						GroupLayout.DEFAULT_SIZE, -1, Short.MAX_VALUE).addGroup(
						layout.createSequentialGroup().addComponent(jPanel2, GroupLayout.DEFAULT_SIZE, -1,
								Short.MAX_VALUE).addContainerGap()));
				// The gap between jPanel2 and the OK panel can stretch to Short.MAX_VALUE, which
				// pushes the OK button to the bottom if the dialog grows.
				layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
						layout.createSequentialGroup().addComponent(jPanel1, GroupLayout.PREFERRED_SIZE,
								GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(
								LayoutStyle.ComponentPlacement.RELATED).addComponent(jPanel2,
								GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
								GroupLayout.PREFERRED_SIZE).addPreferredGap(
								LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE,
								Short.MAX_VALUE).addComponent(panel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
								GroupLayout.PREFERRED_SIZE)));
				// pack() sets the dialog's size from the preferred sizes above; initMyComponents
				// reads that size to centre the dialog.
				pack();
			}

		
		private void okButtonActionPerformed(ActionEvent evt)
			{
				ok();
			} //okButtonActionPerformed

		
		/**
		 * The checkbox's state is read only in ok(), so clicking it changes nothing in the config
		 * until OK is pressed.
		 */
		private void cbUseAudioActionPerformed(ActionEvent evt)
			{
			} //cbUseAudioActionPerformed

		
		private void cbUseAudioKeyTyped(KeyEvent evt)
			{
			} //cbUseAudioKeyTyped

		
		/**
		 * Pressing Enter in the moves field reaches this empty handler, so it neither submits nor
		 * checks the input.
		 */
		private void movesTextFieldActionPerformed(ActionEvent evt)
			{
			} //movesTextFieldActionPerformed

		private JCheckBox cbUseAudio;
		private JLabel jLabel1;
		private JLabel jLabel2;
		private JPanel jPanel1;
		private JPanel jPanel2;
		private JTextField minutesTextField;
		private JTextField movesTextField;
		private JButton okButton;
		private JPanel panel;
		private ButtonGroup searchButtonGroup;
		private ButtonGroup ttButtonGroup;
	} //class ConfigDialog
