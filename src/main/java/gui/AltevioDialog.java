/*
 * Fills its fields from the shared Config1 instance: port, host, serial port and a start-server
 * checkbox. On OK the port is parsed first. A non-numeric port only shows an error, and the dialog
 * stays open. Otherwise all four values are written back into the config and saved, the dialog is
 * disposed, and app.ebrdConnect is called with an empty host passed as null. Annuleren, from the
 * shared button panel, only disposes the dialog.
 */
package gui;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

import main.Application;

import shared.Config1;

/**
 * Dialogue window to connect to the E-board server.
 */
public class AltevioDialog extends JDialog
{
    public static final long serialVersionUID = 1L;

    private GUI parent;
    private Application app;
    private Config1 config;

    private JTextField jTextFieldPort;
    private JTextField jTextFieldHost;
    private JTextField jTextFieldSerial;
    private JCheckBox cbStart;

    /**
     * Constructs AltevioDialog, filled from the configuration.
     *
     * @param parent parent GUI of this dialog
     * @param app the application that connects
     * @param modal true for a modal dialog
     */
    public AltevioDialog(GUI parent, Application app, boolean modal)
    {
        super(parent, "E-bord verbinding", modal);
        this.parent = parent;
        this.app = app;
        // The fields read from this shared instance, and ok() writes back into the same object.
        this.config = Config1.getInstance();
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        jTextFieldPort = new JTextField(Integer.toString(config.dgtport));
        jTextFieldHost = new JTextField(config.dgthost);
        jTextFieldSerial = new JTextField(config.dgtserialport);
        cbStart = new JCheckBox("Start server", config.dgtstart);

        // Zero rows and two columns lets rows grow as needed, so each label pairs with the field
        // after it and the checkbox sits alone in the last row.
        JPanel fields = new JPanel(new GridLayout(0, 2, 5, 5));
        fields.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        fields.add(new JLabel("Poort"));
        fields.add(jTextFieldPort);
        fields.add(new JLabel("Host (leeg: wacht op server)"));
        fields.add(jTextFieldHost);
        fields.add(new JLabel("Seriële poort"));
        fields.add(jTextFieldSerial);
        fields.add(cbStart);

        getContentPane().add(fields, BorderLayout.CENTER);
        // okCancelButtons also makes OK the default button, so Enter in any field runs ok() as
        // well.
        getContentPane().add(ChooseGameDialog.okCancelButtons(this, new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                ok();
            }
        }), BorderLayout.SOUTH);
        // pack sizes the dialog before it is centred on the parent, so the centring uses the real
        // size.
        pack();
        setLocationRelativeTo(parent);
    }

    /**
     * Stores the fields in the configuration, saves it and connects.
     */
    private void ok()
    {
        int port;
        try
        {
            port = Integer.parseInt(jTextFieldPort.getText().trim());
        }
        catch (NumberFormatException nx)
        {
            // Returns before the config is touched, so a bad port such as "12a" leaves the saved
            // values and the open dialog unchanged.
            parent.showMessage("Poort moet een getal zijn", "Fout");
            return;
        }
        String host = jTextFieldHost.getText().trim();
        config.dgtport = port;
        config.dgthost = host;
        config.dgtserialport = jTextFieldSerial.getText().trim();
        config.dgtstart = cbStart.isSelected();
        // Saved before connecting, so the new settings are kept whatever ebrdConnect then does.
        config.save();
        dispose();

        // an empty host means: listen for the server
        app.ebrdConnect(port, host.length() == 0 ? null : host, config.dgtstart, config.dgtserialport);
    }
}
