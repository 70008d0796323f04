/*
 * Shows a modal form that edits the current game's header (event, site, date, round, both players
 * and result) and, in save mode, also asks whether the PDN file should be appended to or
 * overwritten. The constructor takes the game from the application, builds and packs the Swing
 * layout, applies the mode-specific title and visibility, then loads the header values into the
 * controls. Pressing OK copies every field and the chosen result back into that game's header,
 * closes the dialog, and only in save mode asks the application to write the file, reporting
 * failure through the parent GUI. Cancel, the window close box and Escape typed in any control all
 * just dispose the dialog without touching the header.
 */
package gui;

import game.Game;
import game.GameHeader;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

import main.Application;

/**
 * Dialogue window used to edit the game header and save games to PDN files.
 *
 * @see Game
 */
public class PDNDialog extends JDialog
{
    /**
     * PDN save mode.
     */
    public static final int SAVE_MODE = 0;

    /**
     * PDN game header edit mode.
     */
    public static final int SET_MODE = 1;

    /**
     * This is application.
     */
    private Application app;

    /**
     * Parent GUI.
     */
    private GUI parent;

    /**
     * Game
     */
    private Game game;

    /**
     * Mode of this dialogue, SAVE_MODE or SET_MODE.
     */
    private int mode;

    /**
     * Button group for existing file save options.
     */
    private javax.swing.ButtonGroup buttonGroupAppend;

    /**
     * Button group for game results.
     */
    private javax.swing.ButtonGroup buttonGroupResult;

    /**
     * Cancel button.
     */
    private javax.swing.JButton jButtonCancel;

    /**
     * OK button.
     */
    private javax.swing.JButton jButtonOK;

    /**
     * Label for event.
     */
    private javax.swing.JLabel jLabel1;

    /**
     * Label for site.
     */
    private javax.swing.JLabel jLabel2;

    /**
     * Label for round.
     */
    private javax.swing.JLabel jLabel3;

    /**
     * Label for white player.
     */
    private javax.swing.JLabel jLabel4;

    /**
     * Label for black player.
     */
    private javax.swing.JLabel jLabel5;

    /**
     * Label for result.
     */
    private javax.swing.JLabel jLabel6;

    /**
     * Label for date.
     */
    private javax.swing.JLabel jLabel7;

    /**
     * Label for existing file.
     */
    private javax.swing.JLabel jLabelFile;

    /**
     * Top panel in dialogue.
     */
    private javax.swing.JPanel jPanel1;

    /**
     * Panel for OK/Cancel buttons.
     */
    private javax.swing.JPanel jPanel2;

    /**
     * Radio button for white win (1-0).
     */
    private javax.swing.JRadioButton jRadioButton1_0;

    /**
     * Radio button for black win (0-1).
     */
    private javax.swing.JRadioButton jRadioButton0_1;

    /**
     * Radio button for appending to existing file.
     */
    private javax.swing.JRadioButton jRadioButtonAppend;

    /**
     * Radio button for draw (1/2-1/2).
     */
    private javax.swing.JRadioButton jRadioButtonDraw;

    /**
     * Radio button for overwriting existing file.
     */
    private javax.swing.JRadioButton jRadioButtonOverwrite;

    /**
     * Radio button for unknown result (*).
     */
    private javax.swing.JRadioButton jRadioButtonUnknown;

    /**
     * Text field for black player.
     */
    private javax.swing.JTextField jTextFieldBlack;

    /**
     * Text field for date.
     */
    private javax.swing.JTextField jTextFieldDate;

    /**
     * Text field for event.
     */
    private javax.swing.JTextField jTextFieldEvent;

    /**
     * Text field for round.
     */
    private javax.swing.JTextField jTextFieldRound;

    /**
     * Text field for site.
     */
    private javax.swing.JTextField jTextFieldSite;

    /**
     * Text field for white player.
     */
    private javax.swing.JTextField jTextFieldWhite;
    // End of variables declaration


    /**
     * Constructs PDNDialog.
     *
     * @param app parent application
     * @param parent parent GUI of this dialog
     * @param mode operation mode, SAVE_MODE (0) or SET_MODE (1)
     */
    public PDNDialog(Application app, GUI parent, int mode)
    {
        // Calls the no-argument JDialog constructor, so the dialog has no owner window; its
        // position is set by hand in initMyComponents instead.
        super();

        // check conditions
        assert (app    != null);
        // Assertions only run when enabled with -ea; without them a null app fails at
        // app.getGame() below, and a null parent fails at the centring step in initMyComponents.
        assert (parent != null);
        // With assertions off, any other mode value gets through: initMyComponents then titles the
        // dialog "Ongeldige modus" and leaves the file controls visible, and ok() updates the
        // header but never saves.
        assert ((mode == SAVE_MODE) || (mode == SET_MODE));

        this.app    = app;
        this.parent = parent;
        // The game is fetched once here, so the dialog reads from and writes to the header of
        // whatever game the application held when the dialog was constructed.
        this.game   = app.getGame();
        this.mode   = mode;

        // Order matters: initComponents creates and packs every control, initMyComponents needs
        // that packed size to centre the dialog and needs the controls to exist to hide them, and
        // initValues fills controls that must already be built.
        initComponents();
        initMyComponents();
        initValues();
    }

    /**
     * Initialise unique components.
     */
    private void initMyComponents()
    {
        // Modal, so while the dialog is visible, input to the application's other windows is
        // blocked until the dialog is disposed.
        setModal(true);

        // Centres the dialog over the parent using the size set by pack(); e.g. a parent at x 100
        // that is 800 wide and a dialog 400 wide give x = 100 + (800 - 400) / 2 = 300. A dialog
        // larger than the parent gets a negative offset and sits left of or above the parent's
        // corner.
        setLocation(
            parent.getX() + (parent.getWidth()  - getWidth() ) / 2,
            parent.getY() + (parent.getHeight() - getHeight()) / 2);

        setIconImage(null);
        setResizable(false);

        // Header-only editing has no file to write, so the file label and the append/overwrite
        // choice are hidden, while the result buttons stay visible in both modes.
        if (mode == SET_MODE)
        {
            setTitle("Partijgegevens");

            jLabelFile.setVisible(false);
            jRadioButtonAppend.setVisible(false);
            jRadioButtonOverwrite.setVisible(false);
        }
        else if (mode == SAVE_MODE)
            setTitle("Partij opslaan");
        else
            setTitle("Ongeldige modus");

        // Asks for focus on the first field so the event name can be typed straight away; its
        // focus listener then selects any existing text so typing replaces it.
        jTextFieldEvent.grabFocus();
    }

    /**
     * Initialise values.
     */
    private void initValues()
    {
        // The form starts from the header's current values, so reopening the dialog after an OK
        // shows what was last entered.
        GameHeader gh = game.getGameHeader();

        jTextFieldEvent.setText(gh.event);
        jTextFieldSite.setText(gh.site);
        jTextFieldDate.setText(gh.date);
        jTextFieldRound.setText(gh.round);
        jTextFieldWhite.setText(gh.white);
        jTextFieldBlack.setText(gh.black);

        // Comparing with the literal first means a null result does not throw; null or any string
        // other than the three known results selects the unknown button, e.g. a stored "2-0"
        // appears as unknown.
        if ("1-0".equals(gh.result))
            jRadioButton1_0.setSelected(true);
        else if ("0-1".equals(gh.result))
            jRadioButton0_1.setSelected(true);
        else if ("1/2-1/2".equals(gh.result))
            jRadioButtonDraw.setSelected(true);
        else
            jRadioButtonUnknown.setSelected(true);

        // Append is selected each time the dialog is built, so overwriting the file always needs
        // an explicit choice by the user.
        jRadioButtonAppend.setSelected(true);
    }

    /**
     * Copies the entered properties and game result to the game header.
     * If in SAVE_MODE, saves the game to the PDN file, appending to it or
     * overwriting it.
     */
    private void ok()
    {
        // The header is updated before any save is attempted, and the outcome of the save does not
        // undo these assignments.
        GameHeader gh = game.getGameHeader();

        // properties
        gh.event  = jTextFieldEvent.getText();
        // Text is copied exactly as typed, with no trimming or validation, so an empty field
        // stores an empty string and the date keeps whatever format the user entered.
        gh.site   = jTextFieldSite.getText();
        gh.date   = jTextFieldDate.getText();
        gh.round  = jTextFieldRound.getText();
        gh.white  = jTextFieldWhite.getText();
        gh.black  = jTextFieldBlack.getText();

        // game result
        if (jRadioButton1_0.isSelected())
            gh.result = "1-0";
        else if (jRadioButton0_1.isSelected())
            gh.result = "0-1";
        else if (jRadioButtonDraw.isSelected())
            gh.result = "1/2-1/2";
        else
            gh.result = "*";

        // The result branches above fall back to "*" when none of the three known buttons is
        // selected. The append choice is read here, before dispose(); in SET_MODE it is read but
        // never used.
        boolean append = jRadioButtonAppend.isSelected();
        // The dialog is closed before saving, so a failure message from the parent appears with
        // the dialog already gone, and the entered values are not offered for another try.
        dispose();

        // actual save
        if (mode == SAVE_MODE)
            if (!app.savePDN(append))
                parent.showMessage("PDN bestand opslaan mislukt", "Fout!");
    }

    /**
     * Processes key stroke.
     *
     * @param evt key event
     */
    private void processKey(KeyEvent evt)
    {
        if (evt.getKeyChar() == '\u001B')
            dispose();
    }

    /**
     * Creates all controls, wires their listeners to the handler methods below, and arranges them
     * with GroupLayout before pack() fixes the dialog's size, which initMyComponents later uses
     * for centring.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        // Two separate groups keep the result choice and the append/overwrite choice independent;
        // within each group at most one button can be selected at a time.
        buttonGroupResult = new ButtonGroup();
        buttonGroupAppend = new ButtonGroup();
        jPanel1 = new JPanel();
        jLabel1 = new JLabel();
        jTextFieldEvent = new JTextField();
        jLabel2 = new JLabel();
        jTextFieldSite = new JTextField();
        jLabel7 = new JLabel();
        jTextFieldDate = new JTextField();
        jLabel3 = new JLabel();
        jTextFieldRound = new JTextField();
        jLabel4 = new JLabel();
        jTextFieldWhite = new JTextField();
        jLabel5 = new JLabel();
        jTextFieldBlack = new JTextField();
        jLabel6 = new JLabel();
        jRadioButton1_0 = new JRadioButton();
        jRadioButton0_1 = new JRadioButton();
        jRadioButtonDraw = new JRadioButton();
        jRadioButtonUnknown = new JRadioButton();
        jLabelFile = new JLabel();
        jRadioButtonAppend = new JRadioButton();
        jRadioButtonOverwrite = new JRadioButton();
        jPanel2 = new JPanel();
        jButtonOK = new JButton();
        jButtonCancel = new JButton();

        // Closing the window through its frame acts like Cancel: the dialog is disposed and ok()
        // is never called.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        // With setLabelFor, the label's mnemonic moves the focus to the linked text field; E
        // matches the first letter of "Evenement".
        jLabel1.setDisplayedMnemonic('E');
        jLabel1.setLabelFor(jTextFieldEvent);
        jLabel1.setText("Evenement");

        // Selecting all text on focus lets a typed value replace the old one instead of being
        // inserted into it; each of the six text fields uses the same pattern.
        jTextFieldEvent.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                jTextFieldEventFocusGained(evt);
            }
        });
        // Every control gets a keyTyped listener that ends in processKey, which is what lets
        // Escape close the dialog from any of them.
        jTextFieldEvent.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent evt) {
                jTextFieldEventKeyTyped(evt);
            }
        });

        jLabel2.setDisplayedMnemonic('P');
        jLabel2.setLabelFor(jTextFieldSite);
        jLabel2.setText("Plaats");

        jTextFieldSite.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                jTextFieldSiteFocusGained(evt);
            }
        });
        jTextFieldSite.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent evt) {
                jTextFieldSiteKeyTyped(evt);
            }
        });

        jLabel7.setDisplayedMnemonic('D');
        jLabel7.setLabelFor(jTextFieldDate);
        jLabel7.setText("Datum");

        jTextFieldDate.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                jTextFieldDateFocusGained(evt);
            }
        });
        jTextFieldDate.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent evt) {
                jTextFieldDateKeyTyped(evt);
            }
        });

        jLabel3.setDisplayedMnemonic('R');
        jLabel3.setLabelFor(jTextFieldRound);
        jLabel3.setText("Ronde");

        jTextFieldRound.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                jTextFieldRoundFocusGained(evt);
            }
        });
        jTextFieldRound.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent evt) {
                jTextFieldRoundKeyTyped(evt);
            }
        });

        jLabel4.setDisplayedMnemonic('W');
        jLabel4.setLabelFor(jTextFieldWhite);
        jLabel4.setText("Wit");

        jTextFieldWhite.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                jTextFieldWhiteFocusGained(evt);
            }
        });
        jTextFieldWhite.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent evt) {
                jTextFieldWhiteKeyTyped(evt);
            }
        });

        // Z matches the first letter of "Zwart", the label of the black player's field.
        jLabel5.setDisplayedMnemonic('Z');
        jLabel5.setLabelFor(jTextFieldBlack);
        jLabel5.setText("Zwart");

        jTextFieldBlack.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                jTextFieldBlackFocusGained(evt);
            }
        });
        jTextFieldBlack.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent evt) {
                jTextFieldBlackKeyTyped(evt);
            }
        });

        // This label has no mnemonic or linked component; the result buttons carry their own
        // mnemonics instead.
        jLabel6.setText("Uitslag");

        buttonGroupResult.add(jRadioButton1_0);
        jRadioButton1_0.setMnemonic('2');
        // The shown text is "2-0", while ok() stores "1-0" for this button and initValues selects
        // it for a stored "1-0".
        jRadioButton1_0.setText("2-0");
        jRadioButton1_0.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent evt) {
                jRadioButton1_0KeyTyped(evt);
            }
        });

        buttonGroupResult.add(jRadioButton0_1);
        jRadioButton0_1.setMnemonic('0');
        // Shown as "0-2"; ok() stores "0-1" for this button and initValues selects it for a stored
        // "0-1".
        jRadioButton0_1.setText("0-2");
        jRadioButton0_1.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent evt) {
                jRadioButton0_1KeyTyped(evt);
            }
        });

        buttonGroupResult.add(jRadioButtonDraw);
        jRadioButtonDraw.setMnemonic('1');
        // Shown as "1-1"; ok() stores "1/2-1/2" for this button and initValues selects it for a
        // stored "1/2-1/2".
        jRadioButtonDraw.setText("1-1");
        jRadioButtonDraw.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent evt) {
                jRadioButtonDrawKeyTyped(evt);
            }
        });

        buttonGroupResult.add(jRadioButtonUnknown);
        // The lower-case 'o' matches the first letter of "onbekend"; this button maps to "*" and
        // is the fallback for any unrecognised or null stored result.
        jRadioButtonUnknown.setMnemonic('o');
        jRadioButtonUnknown.setText("onbekend");
        jRadioButtonUnknown.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent evt) {
                jRadioButtonUnknownKeyTyped(evt);
            }
        });

        jLabelFile.setText("Bestand");

        // In SET_MODE these two buttons stay in the group but are hidden, so their selection still
        // exists and is read by ok() without effect.
        buttonGroupAppend.add(jRadioButtonAppend);
        jRadioButtonAppend.setMnemonic('a');
        jRadioButtonAppend.setText("aanvullen");
        jRadioButtonAppend.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent evt) {
                jRadioButtonAppendKeyTyped(evt);
            }
        });

        buttonGroupAppend.add(jRadioButtonOverwrite);
        jRadioButtonOverwrite.setMnemonic('s');
        jRadioButtonOverwrite.setText("overschrijven");
        jRadioButtonOverwrite.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent evt) {
                jRadioButtonOverwriteKeyTyped(evt);
            }
        });

        jButtonOK.setMnemonic('K');
        jButtonOK.setText("OK");
        // A click runs ok(), the only path in this dialog that copies the form into the header.
        jButtonOK.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonOKActionPerformed(evt);
            }
        });
        jButtonOK.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent evt) {
                jButtonOKKeyTyped(evt);
            }
        });

        // The cancel path only disposes the dialog; no header field is touched.
        jButtonCancel.setMnemonic('n');
        jButtonCancel.setText("Annuleren");
        jButtonCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonCancelActionPerformed(evt);
            }
        });
        jButtonCancel.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent evt) {
                jButtonCancelKeyTyped(evt);
            }
        });

        // The button row has a fixed 78-pixel gap on the left, then OK and Cancel, then a trailing
        // gap of at least 86 pixels that absorbs any extra width.
        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanel2Layout.createSequentialGroup()
                    .addGap(78, 78, 78)
                    .addComponent(jButtonOK)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(jButtonCancel)
                    .addContainerGap(86, Short.MAX_VALUE))
        );
        
        // link jButtonCancel and jButtonOK widths
        jPanel2Layout.linkSize(SwingConstants.HORIZONTAL, new Component[] {jButtonCancel, jButtonOK});
        
        // Both buttons share one baseline row, with a default container gap above and a gap below
        // that may grow.
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanel2Layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(jPanel2Layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(jButtonCancel)
                        .addComponent(jButtonOK))
                    .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // Each of the six label/field rows is a sequential pair: a label fixed at 78 pixels, a
        // related gap, and a text field that prefers 250 pixels and grows with the dialog. Because
        // all rows sit in one parallel group, the labels form one column and the fields another,
        // with the result and file rows sharing the same label column.
        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanel1Layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(jPanel1Layout.createParallelGroup(Alignment.LEADING)
                        .addGroup(jPanel1Layout.createSequentialGroup()
                            .addComponent(jLabel2, GroupLayout.PREFERRED_SIZE, 78, GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addComponent(jTextFieldSite, GroupLayout.DEFAULT_SIZE, 250, Short.MAX_VALUE))
                        .addGroup(jPanel1Layout.createSequentialGroup()
                            .addComponent(jLabel1, GroupLayout.PREFERRED_SIZE, 78, GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addComponent(jTextFieldEvent, GroupLayout.DEFAULT_SIZE, 250, Short.MAX_VALUE))
                        .addGroup(jPanel1Layout.createSequentialGroup()
                            .addComponent(jLabel7, GroupLayout.PREFERRED_SIZE, 78, GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addComponent(jTextFieldDate, GroupLayout.DEFAULT_SIZE, 250, Short.MAX_VALUE))
                        .addGroup(jPanel1Layout.createSequentialGroup()
                            .addComponent(jLabel4, GroupLayout.PREFERRED_SIZE, 78, GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addComponent(jTextFieldWhite, GroupLayout.DEFAULT_SIZE, 250, Short.MAX_VALUE))
                        .addGroup(jPanel1Layout.createSequentialGroup()
                            .addComponent(jLabel3, GroupLayout.PREFERRED_SIZE, 78, GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addComponent(jTextFieldRound, GroupLayout.DEFAULT_SIZE, 250, Short.MAX_VALUE))
                        .addGroup(jPanel1Layout.createSequentialGroup()
                            .addComponent(jLabel5, GroupLayout.PREFERRED_SIZE, 78, GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addComponent(jTextFieldBlack, GroupLayout.DEFAULT_SIZE, 250, Short.MAX_VALUE))
                        .addGroup(jPanel1Layout.createSequentialGroup()
                            .addGroup(jPanel1Layout.createParallelGroup(Alignment.LEADING)
                                .addComponent(jLabel6, GroupLayout.PREFERRED_SIZE, 78, GroupLayout.PREFERRED_SIZE)
                                .addComponent(jLabelFile, GroupLayout.PREFERRED_SIZE, 78, GroupLayout.PREFERRED_SIZE))
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addGroup(jPanel1Layout.createParallelGroup(Alignment.LEADING)
                                .addGroup(jPanel1Layout.createSequentialGroup()
                                    .addComponent(jRadioButtonAppend)
                                    .addPreferredGap(ComponentPlacement.RELATED)
                                    .addComponent(jRadioButtonOverwrite))
                                .addGroup(jPanel1Layout.createSequentialGroup()
                                    .addComponent(jRadioButton1_0)
                                    .addPreferredGap(ComponentPlacement.UNRELATED)
                                    .addComponent(jRadioButton0_1)
                                    .addPreferredGap(ComponentPlacement.RELATED)
                                    .addComponent(jRadioButtonDraw)
                                    .addPreferredGap(ComponentPlacement.UNRELATED)
                                    .addComponent(jRadioButtonUnknown))))
                        .addComponent(jPanel2, Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addContainerGap())
        );
        // Vertically the rows are stacked as event, site, date, round, white, black, each aligned
        // on the text baseline; an unrelated gap separates the players from the result row, and
        // fixed 18-pixel gaps frame the file row and the button panel.
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanel1Layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(jPanel1Layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(jLabel1)
                        .addComponent(jTextFieldEvent, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addGroup(jPanel1Layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(jLabel2)
                        .addComponent(jTextFieldSite, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addGroup(jPanel1Layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(jLabel7)
                        .addComponent(jTextFieldDate, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addGroup(jPanel1Layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(jLabel3)
                        .addComponent(jTextFieldRound, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addGroup(jPanel1Layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(jLabel4)
                        .addComponent(jTextFieldWhite, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addGroup(jPanel1Layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(jLabel5)
                        .addComponent(jTextFieldBlack, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(ComponentPlacement.UNRELATED)
                    .addGroup(jPanel1Layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(jLabel6)
                        .addComponent(jRadioButton1_0)
                        .addComponent(jRadioButton0_1)
                        .addComponent(jRadioButtonDraw)
                        .addComponent(jRadioButtonUnknown))
                    .addGap(18, 18, 18)
                    .addGroup(jPanel1Layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(jRadioButtonAppend)
                        .addComponent(jRadioButtonOverwrite)
                        .addComponent(jLabelFile))
                    .addGap(18, 18, 18)
                    .addComponent(jPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // The content pane holds only jPanel1, stretched in both directions, so all sizing comes
        // from that panel's layout.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(Alignment.LEADING)
                .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(Alignment.LEADING)
                .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );

        // Sets the dialog to the layout's preferred size; initMyComponents reads this size to
        // centre the dialog and then disables resizing, so the size stays fixed.
        pack();
    }//GEN-END:initComponents

    /**
     * Handles the OK button's action, fired by a click or its mnemonic, and hands all work to
     * ok().
     */
    private void jButtonOKActionPerformed(ActionEvent evt) {
        ok();
    }

    /**
     * Closes without calling ok(), so any edits made in the form are dropped and the header keeps
     * its previous values.
     */
    private void jButtonCancelActionPerformed(ActionEvent evt) {
        dispose();
    }

    /**
     * Selecting on focus gain means tabbing or clicking into a field highlights its text, ready to
     * be overwritten.
     */
    private void jTextFieldEventFocusGained(FocusEvent evt) {
        jTextFieldEvent.selectAll();
    }

    private void jTextFieldSiteFocusGained(FocusEvent evt) {
        jTextFieldSite.selectAll();
    }

    private void jTextFieldDateFocusGained(FocusEvent evt) {
        jTextFieldDate.selectAll();
    }

    private void jTextFieldRoundFocusGained(FocusEvent evt) {
        jTextFieldRound.selectAll();
    }

    private void jTextFieldWhiteFocusGained(FocusEvent evt) {
        jTextFieldWhite.selectAll();
    }

    private void jTextFieldBlackFocusGained(FocusEvent evt) {
        jTextFieldBlack.selectAll();
    }

    /**
     * Each text field's keyTyped handler forwards to processKey; characters other than Escape are
     * left to the field's normal typing.
     */
    private void jTextFieldEventKeyTyped(KeyEvent evt) {
        processKey(evt);
    }

    private void jTextFieldSiteKeyTyped(KeyEvent evt) {
        processKey(evt);
    }

    private void jTextFieldDateKeyTyped(KeyEvent evt) {
        processKey(evt);
    }

    private void jTextFieldRoundKeyTyped(KeyEvent evt) {
        processKey(evt);
    }

    private void jTextFieldWhiteKeyTyped(KeyEvent evt) {
        processKey(evt);
    }

    private void jTextFieldBlackKeyTyped(KeyEvent evt) {
        processKey(evt);
    }

    /**
     * The radio buttons forward typed keys as well, so Escape still closes the dialog while one of
     * them has focus.
     */
    private void jRadioButton1_0KeyTyped(KeyEvent evt) {
        processKey(evt);
    }

    private void jRadioButton0_1KeyTyped(KeyEvent evt) {
        processKey(evt);
    }

    private void jRadioButtonDrawKeyTyped(KeyEvent evt) {
        processKey(evt);
    }

    private void jRadioButtonUnknownKeyTyped(KeyEvent evt) {
        processKey(evt);
    }

    private void jRadioButtonAppendKeyTyped(KeyEvent evt) {
        processKey(evt);
    }

    private void jRadioButtonOverwriteKeyTyped(KeyEvent evt) {
        processKey(evt);
    }

    /**
     * Forwarded as well, so Escape typed while the OK button has focus closes the dialog without
     * calling ok().
     */
    private void jButtonOKKeyTyped(KeyEvent evt) {
        processKey(evt);
    }

    /**
     * Escape typed on the focused Cancel button has the same effect as clicking it.
     */
    private void jButtonCancelKeyTyped(KeyEvent evt) {
        processKey(evt);
    }


}
