/*
 * Shows the board position of an engine Node in a fixed-size internal frame, with a one-line
 * status field underneath for material, tempo and side to move. The constructor builds the Swing
 * layout first, then puts a BoardSurface into the board panel and resizes that panel, so
 * boardSurface exists before any showBoard call. showBoard hands the node to the surface, repaints
 * it and rewrites the status text. Closing the frame only hides it, and that hide is reported to
 * the owning GUI.
 */
package gui;

import engine.Node;

import java.awt.BorderLayout;
import java.awt.event.ComponentEvent;

import javax.swing.GroupLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JInternalFrame;
import javax.swing.LayoutStyle;

import shared.Config1;
import shared.Constants_;

// venster dat het bord van een node uit een variant toont
public class VariantWindow extends JInternalFrame
{
    private static final int BOARDINSET = 0;
    /**
     * Side of the square board panel in pixels; the assert in initMyComponents relies on width and
     * height being equal.
     */
    private static final int BOARDSIZE = 254;
    private GUI                 gui;
    private BoardSurface   	    boardSurface;

    public VariantWindow(GUI gui, int x, int y, int width, int height)
    {
        String myTitle  = "E-bord";
        String iconFileName = Config1.getInstance().getDataDirectory() + Constants_.WINICON_FILENAME ;
        Icon myIcon     = new ImageIcon(iconFileName);


        this.setFrameIcon(myIcon);
        // initComponents must run first because it creates boardPanel, which initMyComponents then
        // fills and resizes.
        initComponents();
        initMyComponents();

        // Assigned after the hide listener is registered, which works because the listener reads
        // this field only when the frame is later hidden.
        this.gui = gui;

        this.setTitle(myTitle);

        this.setClosable(true);  this.setResizable(false); this.setMaximizable(false);  this.setIconifiable(false);
        // Runs after pack(), so these bounds replace the packed size.
        this.setBounds(x, y, width, height); this.moveToFront();
    }
    public void setMyTitle(String title)
    {
        this.setTitle(title);
    }

    public void showBoard(Node node)
    {
        showBoard(node, true);
    }

    public void showBoard(Node node, boolean eval)  // toon bord van node
    {
        // A null node is ignored, leaving the previous board and status on screen.
        if (node == null) return;

        boardSurface.setBoard(node);    // laat BoardSurface aan de hand van Node de runtime structs bijwerken
        boardSurface.repaint();

        // A positive player shows " wit " and zero or negative shows "zwart"; both are five
        // characters, so the status line keeps the same width.
        String status = node.getMaterial$() + " " + node.getTempi$() + "   " + ((node.player > 0) ? " wit " : "zwart");
        statusText.setText(status);
    }
    public void turnBoard()
    {
        boardSurface.turnBoard();
    }

    private void initMyComponents()
    {
        // Replaces the 240x210 bounds from initComponents with a 254x254 square; inside the
        // JDesktopPane, which has no layout manager, these bounds decide the panel's size.
        boardPanel.setBounds(0, 0, BOARDSIZE, BOARDSIZE);

        String dir = Config1.getInstance().getDataDirectory();
        boardSurface = new BoardSurface(null, 1, dir + Constants_.VARBOARD_FILENAME, false);
        boardSurface.setDoubleBuffered(false);

        // add the board surface to the board container

        boardPanel.add(boardSurface, BorderLayout.CENTER);
        // Only checked when assertions are enabled.
        assert(boardPanel.getWidth() == boardPanel.getHeight());
    }

    private void initComponents() {//GEN-BEGIN:initComponents
        jDesktopPane = new javax.swing.JDesktopPane();
        boardPanel = new javax.swing.JPanel();
        statusPanel = new javax.swing.JPanel();
        statusText = new javax.swing.JTextField();

        // Hiding rather than disposing keeps the frame reusable and fires componentHidden.
        setDefaultCloseOperation(javax.swing.WindowConstants.HIDE_ON_CLOSE);
        addComponentListener(new java.awt.event.ComponentAdapter() {
            public void componentHidden(java.awt.event.ComponentEvent evt) {
                onComponentHidden(evt);
            }
        });

        boardPanel.setLayout(new java.awt.BorderLayout());

        boardPanel.setBounds(0, 0, 240, 210);
        jDesktopPane.add(boardPanel, javax.swing.JLayeredPane.DEFAULT_LAYER);

        // A label-coloured background makes the unfocusable field read like a label.
        statusText.setBackground(javax.swing.UIManager.getDefaults().getColor("Label.background"));
        statusText.setFocusable(false);
        statusText.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                statusTextActionPerformed(evt);
            }
        });

        GroupLayout statusPanelLayout = new GroupLayout(statusPanel);
        statusPanel.setLayout(statusPanelLayout);
        // The status field starts at 400 pixels wide and stretches with the frame.
        statusPanelLayout.setHorizontalGroup(
                statusPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(statusText, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 400, Short.MAX_VALUE)
        );
        statusPanelLayout.setVerticalGroup(
                statusPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(statusText)
        );

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(statusPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jDesktopPane, GroupLayout.DEFAULT_SIZE, 400, Short.MAX_VALUE)
        );
        // The desktop pane takes any extra height, while the status panel stays at its preferred
        // height below it.
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                .addComponent(jDesktopPane, GroupLayout.DEFAULT_SIZE, 275, Short.MAX_VALUE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(statusPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );
        pack();
    }//GEN-END:initComponents

    /**
     * Empty handler, so pressing Enter in the field does nothing.
     */
    private void statusTextActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_statusTextActionPerformed

    }//GEN-LAST:event_statusTextActionPerformed

//GEN-FIRST:event_componentHidden2
    private void onComponentHidden(ComponentEvent evt)
    {
        // Lets the owning GUI know that the variant window was closed or hidden.
        gui.notifyCloseVariantWindow();
    }
//GEN-LAST:event_componentHidden2

    // Variables declaration
     private javax.swing.JPanel boardPanel;
    private javax.swing.JDesktopPane jDesktopPane;
    private javax.swing.JPanel statusPanel;
    private javax.swing.JTextField statusText;
    // End of variables declaration//GEN-END:variables
}
