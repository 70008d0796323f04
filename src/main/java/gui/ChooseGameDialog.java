package gui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;

/**
 * Dialogue window to choose one game from a PDN file with several games.
 */
public class ChooseGameDialog extends JDialog
{
    public static final long serialVersionUID = 1L;

    /**
     * Parent GUI, told the chosen game number.
     */
    private GUI parent;

    /**
     * List of game titles.
     */
    private JList<String> gameList;

    /**
     * Constructs ChooseGameDialog.
     *
     * @param title window title
     * @param parent parent GUI of this dialog
     * @param modal true for a modal dialog
     * @param names the game titles
     */
    public ChooseGameDialog(String title, GUI parent, boolean modal, String[] names)
    {
        super(parent, title, modal);
        this.parent = parent;
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        gameList = new JList<String>(names);
        gameList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // The first game is preselected, so OK or Enter works without a click. With no names there
        // is no selection, and ok() then does nothing.
        gameList.setSelectedIndex(0);
        // A double click chooses the game like OK.
        gameList.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                // A double click runs ok(), which disposes the dialog, so later clicks go nowhere.
                if (evt.getClickCount() == 2) ok();
            }
        });

        getContentPane().add(new JScrollPane(gameList), BorderLayout.CENTER);
        getContentPane().add(okCancelButtons(this, new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                ok();
            }
        }), BorderLayout.SOUTH);
        setSize(400, 300);
        setLocationRelativeTo(parent);
    }

    /**
     * The OK (default) and Annuleren buttons of a dialog; Annuleren only closes it.
     */
    static JPanel okCancelButtons(final JDialog dialog, ActionListener ok)
    {
        JButton jButtonOK = new JButton("OK");
        jButtonOK.addActionListener(ok);
        JButton jButtonCancel = new JButton("Annuleren");
        jButtonCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                dialog.dispose();
            }
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(jButtonOK);
        buttons.add(jButtonCancel);
        dialog.getRootPane().setDefaultButton(jButtonOK);
        return buttons;
    }

    /**
     * Tells the parent the chosen game, counted from 1, and closes.
     */
    private void ok()
    {
        // With nothing selected the dialog stays open and the parent is not told.
        if (gameList.getSelectedIndex() < 0)
            return;
        // The list index counts from 0 and the parent counts games from 1: the first entry is game
        // 1.
        parent.setChoiceListIndex(gameList.getSelectedIndex() + 1);
        dispose();
    }
}
