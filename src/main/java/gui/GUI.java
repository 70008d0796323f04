/*
 * Builds the main Swing window and relays user actions to the Application object while showing its
 * state. The window holds a toolbar, a menu bar, a status line, and a desktop pane with the board
 * surface, a variant board, a clock and two text panes. Button and menu handlers check mainApp's
 * busy, e-board and damex flags first, then forward the action to mainApp. Application calls back
 * through the public show*, clock_*, dialog and menu-state methods. The constructor builds every
 * widget, and main() must run before board or game are used, because it is the only place those
 * two fields are assigned.
 */
package gui;

import engine.Node;

import game.Game;
import game.GameNode;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.EventQueue;
import java.awt.FileDialog;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDesktopPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLayeredPane;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.LayoutStyle;
import javax.swing.UIManager;

import main.Application;

import shared.Config1;
import shared.Constants_;
import shared.Util_;

/**
 * One frame per process: the constructor is private and reached only through createInstance, and
 * every JOptionPane, FileDialog and chooser below uses the static instance as its parent.
 */
public class GUI extends JFrame {

    public static final long serialVersionUID = 1L;
    
    /**
     * Null until createInstance first runs, so getInstance returns null before then and dialogs
     * opened that early get a null parent.
     */
    private static GUI instance = null;
    /**
     * Set once in the constructor and used by nearly every handler as the owner of game state and
     * of the busy, e-board and damex flags.
     */
    private Application mainApp;
    /**
     * Cached by main() from mainApp.getBoard() and never reassigned elsewhere in this class.
     * userSetupAction changes it in place, and the flip-turn, start-clock and clipboard actions
     * read it. Those actions therefore see the object main() fetched, not any different Node later
     * passed to mainApp.setBoard.
     */
    private Node      board;
    /**
     * Cached by main(). It is read by showStatusInfo for the move number and by the save and data
     * dialogs for the title, so it must be set before those run.
     */
    private Game       game;

    /**
     * Static frame icon, loaded in initMyComponents from the configured data directory.
     */
    private static Image appImage;

    /**
     * Visible board, added to panelBoard in initMyComponents. It holds the displayed position, the
     * highlights, the setup piece, the reverse mode and the square-number mode.
     */
    private BoardSurface boardSurface;
    /**
     * Off-screen board that is never added to a container. It is used only to render the clipboard
     * diagram, and toggleButtonTurnBoardActionPerformed turns it together with the visible board
     * so the copied image matches the screen orientation.
     */
    private BoardSurface printBoardSurface;

    /**
     * Lazy singleton. The first call builds the frame with app, and later calls ignore their
     * argument and return that same frame.
     */
    public static GUI createInstance(Application app) {
        if (instance == null) instance = new GUI(app);
        return instance;
    }

    public static GUI getInstance() {
        return instance;
    }
    
    public Application getMainApp() {
        return mainApp;
    }

    /**
     * The caching happens on the caller's thread before the Runnable is queued, so board and game
     * are already set when the event thread draws the first position. All Swing work then runs on
     * the event dispatch thread through invokeLater.
     */
    public void main() {
        board = mainApp.getBoard();
        game = mainApp.getGame();

        EventQueue.invokeLater(new Runnable() {
            public void run() {
                // showClearBoard ends in showStatusInfo, which dereferences game, so this call
                // depends on the assignment above.
                showClearBoard(board);
                showEngineInfo(Util_.scoreInfo(board));
                setVisible(true);
            }
        });
    }


    /**
     * Forwards a move entered on the board to mainApp, with false as the second argument; the
     * board itself is redrawn only when mainApp calls back into showMove or showClearBoard.
     */
    public void userMove(GameNode gameMove) {
        mainApp.userMove(gameMove, false);
    }

    /**
     * Writes newPiece onto square sq of the cached board and then passes that same, now changed
     * object to mainApp.setBoard. In setup the cached board and mainApp's board must therefore be
     * the same Node, or the edit lands on a stale copy.
     */
    public void userSetupAction(int sq, int newPiece) {
        board.set(sq, newPiece);
        mainApp.setBoard(board);
    }

    /**
     * Resets the engine and game panes and then draws the given Node, not the cached field.
     * showStatusInfo still reads the game field, so game must already be set.
     */
    public void init(Node board) {
        init();
        showClearBoard(board);
        showEngineInfo(Util_.scoreInfo(board));
    }

    /**
     * Blanks the engine-info view and clears the game text pane; gameInfo must already exist, so
     * this is valid only after initMyComponents.
     */
    private void init() {
        initComputeInfo();
        initGameInfo();
    }

    /**
     * Order matters here. The look and feel is set first so components created afterwards pick it
     * up. initMyComponents must follow initComponents because it resizes panelBoard, adds windows
     * to desktopPane and hands menu items to the panes, all of which initComponents creates.
     */
    private GUI(Application mainApp) {
        this.mainApp = mainApp;
        setLookAndFeel();
        initComponents();
        initMyComponents();
    }

    /**
     * Created in initMyComponents, so getClock and every clock_* method assume construction has
     * finished.
     */
    private Clock clock = null;

    public Clock getClock() {
        return clock;
    }

    /**
     * Renders the cached board on the print surface, wraps the resulting Image in an
     * ImageSelection and puts it on the system clipboard. The null owner means no lost-ownership
     * callback is registered. The print surface is given the board each time, so the image
     * reflects the position at the moment of the click.
     */
    private void setClipboard() {
        printBoardSurface.setBoard(board);
        Image image = printBoardSurface.createImage();
        assert image != null;
        ImageSelection imageSelection = new ImageSelection(image);
        Clipboard systemClipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        systemClipboard.setContents(imageSelection, null);
    }



    /**
     * The two text panes and the variant board are created in initMyComponents. showGameInfo,
     * showDamexInfo, showVarBoard and setVarTitle must not be called before then.
     */
    GuiTextWindow gameInfo  = null;
    GuiTextWindow damexInfo = null;
    VariantWindow varBoard  = null;
    

    /**
     * Sends one all-empty set of values (null nodes, zero counters, false ponder flag) through the
     * long showEngineInfo overload to blank the engine display.
     */
    private void initComputeInfo() {
        showEngineInfo(null, null, 0, 0, 0, 0, 0, 0l, 0l, 0l, 0l, 0l, 0, null, false);
    }

    private void initGameInfo() {
        showGameInfo("");
    }


    public void setMouseCursorWait() {
    }

    public void setMouseCursorDefault() {
    }



    public void showEngineInfo(Node bestMoveSoFar,
                               String valBestMoveSoFar,
                               int staticValue,
                               int thinkValue,
                               int iterationDepth,
                               int itDepthDelta,
                               int upperBoundError,
                               long leafCounter,
                               long nodeCounter,
                               long dbHitCounter,
                               long evalCounter,
                               long computeTime,
                               int ttHitPercentage,
                               Node endOfLineNode,
                               boolean ponder_AtAnalyze) {
    }

    public void showEngineInfo(String msg) {
    }

    /**
     * Hands the text to the game pane's displayScrollCursor with "<" as the second argument.
     */
    public void showGameInfo(String txt) {
        gameInfo.displayScrollCursor(txt, "<");
    }

    /**
     * Shows the text in the damex pane with true as the second argument to displayText.
     */
    public void showDamexInfo(String txt) {
        damexInfo.displayText(txt, true);
    }

    public void showBookInfo(String txt) {
    }
    
    public void showAssistInfo(String txt) {
    }

    public void notifyCloseVariantWindow() {
    }

    /**
     * Unchecks the given checkbox item. The panes are built with their Venster menu item, so this
     * keeps the menu in step when a pane closes itself.
     */
    public void notifyCloseTextWindow(JCheckBoxMenuItem pMenuItem) {
        pMenuItem.setSelected(false);
    }

    /**
     * The Node parameter shadows the varBoard field only in name. The window field is the one
     * being called.
     */
    public void showVarBoard(Node varBoard, boolean reversed) {
         this.varBoard.showBoard(varBoard, reversed);
    }

    /**
     * Replaces the position on the visible surface and drops any previous highlights before
     * repainting, so no marks from an earlier move remain. The status line is refreshed from the
     * same Node.
     */
    public  void showClearBoard(Node board) {
        boardSurface.setBoard(board);
        boardSurface.clearHighLights();
        boardSurface.repaint();
        showStatusInfo(board);
    }

    /**
     * Same sequence as showClearBoard, plus highlighting pGame's move between clearing and
     * repainting. The clear must come first, or marks from the previous move would stay visible.
     */
    public void showMove(Node board, GameNode pGame, boolean oppMoved) {
        boardSurface.setBoard(board);
        boardSurface.clearHighLights();
        boardSurface.highLight(pGame);

        boardSurface.repaint();
        showStatusInfo(board);
    }

    /**
     * Status is material, tempi, full-move number and side to move. The number is the current
     * half-move index divided by 2, plus 1: index 0 and 1 both give "1.", and index 4 gives "3.".
     * A player value above zero selects the white-to-move text, and zero or below selects black.
     */
    public void showStatusInfo(Node board) {
        showStatus(
                board.getMaterial$() + "    "
              + board.getTempi$()    + "       "
              + (game.getIndexCurrentExtern() / 2 + 1) + ". "
              + (board.player > 0 ? "wit aan zet" : "zwart aan zet")
        );
    }

    /**
     * Same line as showStatusInfo without the move number. It does not touch game, so it works
     * before main() has cached it.
     */
    public void showBriefStatusInfo(Node board) {
        showStatus(
                board.getMaterial$() + "    "
              + board.getTempi$()    + "       "
              + (board.player > 0 ? "wit aan zet" : "zwart aan zet")
        );
    }

    
    /**
     * Modal information box parented on the singleton frame.
     */
    public void showMessage(String msg, String title) {
        JOptionPane.showMessageDialog(instance, msg, title, JOptionPane.INFORMATION_MESSAGE);
    }



    /**
     * Only java.lang.Error is caught here and printed. Exceptions such as a null statusText before
     * initComponents still propagate.
     */
    public void showStatus(String s) {
        try {
            statusText.setText(s);
        } catch (Error e) {
            System.out.println(e.getMessage());
        }
    }

    /**
     * The title is Util_.myName(), three spaces, then txt. An empty txt, as used at startup,
     * leaves just the name and trailing spaces.
     */
    public void setProgramTitle(String txt) {
        setTitle(Util_.myName() + "   " + txt);
    }

    /**
     * Uses the platform's native look and feel. On any failure it prints the reason and keeps
     * Swing's default, so startup continues.
     */
    private static void setLookAndFeel() {
        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception e) {
            System.out.println("Could not use Look and Feel: " + e.getMessage());
        }
    }

    private void initMyComponents() {
        setProgramTitle("");
        // The path is a plain concatenation of the configured data directory and the icon file
        // name, with no separator added between them.
        String iconFileName = Config1.getInstance().getDataDirectory() + Constants_.APPICON_FILENAME;

        appImage = new ImageIcon(iconFileName).getImage();

        setIconImage(appImage);

        // Replaces the 450x450 bounds set in initComponents with a square of BOARDSIZE (510) on
        // each side. The width-equals-height assertion after the board surface is added depends on
        // these two values staying equal.
        panelBoard.setBounds(Constants_.BOARDINSET,
                             Constants_.BOARDINSET,
                             Constants_.BOARDSIZE,
                             Constants_.BOARDSIZE);


        // The variant board lives on the same desktop pane and layer as the board panel, at the
        // fixed bounds from Constants_.
        varBoard = new VariantWindow(this, Constants_.VARBOARD_X, Constants_.VARBOARD_Y,
                Constants_.VARBOARD_W, Constants_.VARBOARD_H);
        desktopPane.add(varBoard, JLayeredPane.DEFAULT_LAYER);


        String dir = Config1.getInstance().getDataDirectory();
        // The visible and print surfaces differ in their second and fourth constructor arguments
        // and in their board image file. Both have double buffering switched off.
        boardSurface = new BoardSurface(this, 2, dir + Constants_.BOARD_FILENAME, true);
        boardSurface.setDoubleBuffered(false);
        panelBoard.add(boardSurface, BorderLayout.CENTER);
        // Checked only when the JVM runs with assertions enabled.
        assert panelBoard.getWidth() == panelBoard.getHeight();

        // Never added to a component tree; setClipboard only uses it to produce images.
        printBoardSurface = new BoardSurface(this, 0, dir + Constants_.PRINTBOARD_FILENAME, false);
        printBoardSurface.setDoubleBuffered(false);

        // Clock, game and MellaRa windows are placed in a column at x = 540, to the right of
        // the 510-pixel board.
        clock = new Clock(this, clockwCBMenuItem,
                Constants_.CLOCK_X, Constants_.CLOCK_Y, Constants_.CLOCK_W, Constants_.CLOCK_H);
        // Each pane gets the checkbox item that mirrors its visibility in the Venster menu, so
        // closing a pane can uncheck it through notifyCloseTextWindow.
        damexInfo = new GuiTextWindow(this, damexwCBMenuItem, "MellaRa", true,
                Constants_.DAMEX_X, Constants_.DAMEX_Y, Constants_.DAMEX_W, Constants_.DAMEX_H);

        gameInfo = new GuiTextWindow(this, gameCBMenuItem, "Partij", true,
                Constants_.GAME_X, Constants_.GAME_Y, Constants_.GAME_W, Constants_.GAME_H);



        // All three panes share DEFAULT_LAYER with the board panel and variant board. JDesktopPane
        // has no layout manager, so the bounds passed to each constructor decide where it appears.
        desktopPane.add(clock,     JLayeredPane.DEFAULT_LAYER);
        desktopPane.add(damexInfo, JLayeredPane.DEFAULT_LAYER);
        desktopPane.add(gameInfo,  JLayeredPane.DEFAULT_LAYER);



        // Startup state: the setup toolbar is hidden, the MellaRa pane is hidden, and the
        // MellaRa menu is in its disconnected state (only "wait" and "connect" enabled). The
        // TEST button is hidden.
        setupToolBar.setVisible(false);
        damexInfo.setVisible(false);
        setDxMenuDisconnected();
        damexMenu.setVisible(true);
        damexwCBMenuItem.setVisible(true);

        // Puts the clock in its reset state before the window is first shown.
        clock.reset();
        Config1.getInstance().getLevel();

        resetMenuItems();
        buttonTest.setVisible(false);
    }

    /**
     * Only hides the MellaRa pane when show is true. False changes nothing.
     */
    public void showProgress(boolean show) {
        if (show) {
            damexInfo.setVisible(false);
        }
    }

    /**
     * Precondition: percent lies in 0..100, checked only when assertions are enabled.
     */
    public void showProgress(int percent) {
        assert 0 <= percent && percent <= 100 : percent;
    }

    /**
     * Shows or hides the nested setup toolbar. Entering setup preselects piece +1 (white man, as
     * wmanButton does), and leaving sets piece 0, which none of the four piece buttons sets.
     */
    public void setupMode(boolean onOff) {
        setupToolBar.setVisible(onOff);
        if (onOff) {
            boardSurface.setSetupPiece(+1);
        } else {
            boardSurface.setSetupPiece(0);
        }
    }

    /**
     * Sets the clock time as a whole; the overload taking a player sets one side only.
     */
    public void clock_set(long timeMSec) {
        clock.setTime(timeMSec);
    }

    /**
     * Resets mainApp's moves-to-go counter before setting the clock time.
     */
    public void clock_setMovesTime(int nMoves, long timeMSec) {
        mainApp.resetMovesToGo();
        clock.setTime(timeMSec);
    }

    public void clock_set(int player, long timeMSec) {
        clock.setTime(player, timeMSec);
    }

    /**
     * Passes the countdown flag straight to the clock, which decides how time is counted.
     */
    public void clock_countdown(boolean doDecrement) {
        clock.setCountdown(doDecrement);
    }

    public void clock_reset() {
        clock.reset();
    }

    public void clock_start(int player) {
        clock.start(player);
    }

    public void clock_stop() {
        clock.stop();
    }

    /**
     * Returns the typed text, or null when the user cancels or closes the dialog, as
     * JOptionPane.showInputDialog does.
     */
    public String getUserInput(String msg, String initValue) {
        return JOptionPane.showInputDialog(instance, msg, initValue);
    }

    /**
     * True only for OK. Cancel and closing the window both give a value other than OK_OPTION, so
     * they return false.
     */
    public boolean getUserConfirm(String msg) {
        return JOptionPane.showConfirmDialog(instance, msg, "Waarschuwing!", JOptionPane.OK_CANCEL_OPTION)
                == JOptionPane.OK_OPTION;
    }


    /**
     * Uses the native AWT FileDialog in load or save mode. getFile returns null on cancel, and
     * that null is passed on. Otherwise the result is getDirectory() followed directly by
     * getFile(): a directory "dir/" and file "game.pdn" give "dir/game.pdn".
     */
    public String getFileName(String windowTitle, String defaultFile, boolean saveMode) {
        FileDialog fileDialogOpen = new FileDialog(instance, windowTitle);
        fileDialogOpen.setFile(defaultFile);
        fileDialogOpen.setMode(saveMode ? FileDialog.SAVE : FileDialog.LOAD);
        fileDialogOpen.setVisible(true);
        String fileName = fileDialogOpen.getFile();
        if (fileName == null) return null;
        String directory = fileDialogOpen.getDirectory();
        return directory + fileName;
    }

    /**
     * Directory-only chooser starting at defaultDir. It returns the absolute path on approval and
     * null for cancel or any other result.
     */
    public String getDirectory(String windowTitle, String defaultDir) {
        JFileChooser chooser = new JFileChooser(defaultDir);
        chooser.setDialogTitle(windowTitle);
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        int returnVal = chooser.showOpenDialog(instance);
        File dir = null;
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            dir = chooser.getSelectedFile();
            return dir.getAbsolutePath();
        }
        return null;
    }

    /**
     * Filled through setChoiceListIndex while the choose-game dialog is showing.
     */
    private int choiceListIndex;

    public void setChoiceListIndex(int n) {
        choiceListIndex = n;
    }

    /**
     * The index is reset to 0 after the dialog is built and before it is shown, so anything set
     * during construction is discarded. If nothing calls setChoiceListIndex before setVisible
     * returns, 0 is returned.
     */
    public int getIndexFromList(String[] nameLst) {
        ChooseGameDialog cd = new ChooseGameDialog("Selecteer een partij", this, true, nameLst);
        choiceListIndex = 0;
        cd.setVisible(true);
        return choiceListIndex;
    }

    /**
     * Puts the e-board checkbox into the same unchecked state and label as a disconnect chosen
     * from the menu.
     */
    public void setAltevioMenuDisconnected() {
        altevioConnectedCBMenuItem.setSelected(false);
        altevioConnectedCBMenuItem.setText("Maak verbinding");
    }

    /**
     * The three MellaRa menu states, as (wait, connect, disconnect, startGame, stopGame,
     * startMatch). Disconnected: only wait and connect are enabled. Connected: disconnect and
     * start game. Game running: only stop game.
     */
    public void setDxMenuDisconnected() {
        setDxMenuEnabled(true, true, false, false, false, false);
    }

    /**
     * Connected state: disconnect, start game and match are offered, and wait and connect are
     * locked out.
     */
    public void setDxMenuConnected() {
        setDxMenuEnabled(false, false, true, true, false, true);
    }

    /**
     * Game-running state: only stop game stays enabled.
     */
    public void setDxMenuGameRunning() {
        setDxMenuEnabled(false, false, false, false, true, false);
    }

    /**
     * Sets each MellaRa item's enabled flag from the matching argument.
     */
    private void setDxMenuEnabled(boolean wait, boolean connect, boolean disconnect, boolean startGame, boolean stopGame, boolean startMatch) {
        dxWaitMenuItem      .setEnabled(wait);
        dxConnectMenuItem   .setEnabled(connect);
        dxDisconnectMenuItem.setEnabled(disconnect);
        dxStartGameMenuItem .setEnabled(startGame);
        dxStopGameMenuItem  .setEnabled(stopGame);
    }

    public void busyView(boolean busy) {
    }

    private void resetMenuItems() {
    }


    /**
     * Written on StartupFormThread and polled from the caller of showStartupForm. volatile makes
     * that write visible to the polling loop.
     */
    private volatile StartupForm startupForm = null;

    /**
     * Creates and shows the startup form off the caller's thread, so a blocking setVisible does
     * not stall startup. The field is assigned before setVisible, which is what ends the wait loop
     * in showStartupForm.
     */
    private class StartupFormThread extends Thread {

        public void run() {
            startupForm = new StartupForm(instance, true);
            startupForm.setVisible(true);
        }
    }


    /**
     * Precondition: no startup form is active. The loop sleeps 100 ms per round and prints a line
     * each time until the thread has assigned the field. It returns once the form object exists,
     * which may be before it is on screen.
     */
    public void showStartupForm() {
        assert startupForm == null;
        StartupFormThread sfThread = new StartupFormThread();
        sfThread.start();

        do {
            System.out.println("waiting for startup form to show...");
            Util_.sleepMsec(100L);
        } while (startupForm == null);
    }

    /**
     * Precondition: showStartupForm has run and terminateStartupForm has not.
     */
    public void showStartupText(String msg) {
        assert startupForm != null;
        startupForm.showMessage(msg);
    }

    /**
     * Clears the field after terminating, so the assertion in showStartupForm holds if a form is
     * shown again.
     */
    public void terminateStartupForm() {
        startupForm.terminate();
        startupForm = null;
    }


    
    
    public void setVarTitle(String title) {
        varBoard.setTitle(title);
    }

    /**
     * The visible surface is the single source of the reverse flag. The variant and print boards
     * are turned alongside it but not queried.
     */
    public boolean getReverseMode() {
        return boardSurface.getReverseMode();
    }




    public void startThinking() {
        assert false : "todo";
    }

    /**
     * Runs the same handler as the toolbar toggle, with a null event that the handler does not
     * read. The button's selected state is then set from the surface, because a flip started in
     * code does not press the button itself.
     */
    public void reverseBoard() {
        toggleButtonTurnBoardActionPerformed(null);
        toggleButtonTurnBoard.setSelected(boardSurface.getReverseMode());
    }


    /**
     * Creates every widget, listener, menu and layout. Each anonymous listener only forwards to a
     * private *ActionPerformed method below. Every other method that touches these fields assumes
     * this has run.
     */
    private void initComponents() {
        toolBar = new javax.swing.JToolBar();
        buttonNew = new javax.swing.JButton();
        buttonOpen = new javax.swing.JButton();
        buttonSave = new javax.swing.JButton();
        buttonPreviousAll = new javax.swing.JButton();
        buttonPrevious = new javax.swing.JButton();
        buttonForward = new javax.swing.JButton();
        buttonForwardAll = new javax.swing.JButton();
        toggleButtonTurnBoard = new javax.swing.JToggleButton();
        buttonMovie = new javax.swing.JButton();
        jButtonChat = new javax.swing.JButton();
        buttonDiagram = new javax.swing.JButton();
        setupToolBar = new javax.swing.JToolBar();
        jSeparator2 = new javax.swing.JToolBar.Separator();
        clearButton = new javax.swing.JButton();
        wmanButton = new javax.swing.JButton();
        bmanButton = new javax.swing.JButton();
        wkingButton = new javax.swing.JButton();
        bkingButton = new javax.swing.JButton();
        flipTurnButton = new javax.swing.JButton();
        buttonTest = new javax.swing.JButton();
        desktopPane = new javax.swing.JDesktopPane();
        panelBoard = new javax.swing.JPanel();
        statusPanel = new javax.swing.JPanel();
        statusText = new javax.swing.JTextField();
        menuBar = new javax.swing.JMenuBar();
        gameMenu = new javax.swing.JMenu();
        newMenuItem = new javax.swing.JMenuItem();
        dataMenuItem = new javax.swing.JMenuItem();
        openMenuItem = new javax.swing.JMenuItem();
        saveMenuItem = new javax.swing.JMenuItem();
        jSeparator6 = new javax.swing.JSeparator();
        exitMenuItem = new javax.swing.JMenuItem();
        boardMenu = new javax.swing.JMenu();
        setupCheckBoxMenuItem = new javax.swing.JCheckBoxMenuItem();
        sqNumCBMenuItem = new javax.swing.JCheckBoxMenuItem();
        importFENMenuItem = new javax.swing.JMenuItem();
        clockMenu = new javax.swing.JMenu();
        startClockMenuItem = new javax.swing.JMenuItem();
        stopClockMenuItem = new javax.swing.JMenuItem();
        resetClockMenuItem = new javax.swing.JMenuItem();
        optionsMenu = new javax.swing.JMenu();
        configMenuItem = new javax.swing.JMenuItem();
        windowMenu = new javax.swing.JMenu();
        gameCBMenuItem = new javax.swing.JCheckBoxMenuItem();
        clockwCBMenuItem = new javax.swing.JCheckBoxMenuItem();
        damexwCBMenuItem = new javax.swing.JCheckBoxMenuItem();
        damexMenu = new javax.swing.JMenu();
        dxWaitMenuItem = new javax.swing.JMenuItem();
        dxConnectMenuItem = new javax.swing.JMenuItem();
        dxDisconnectMenuItem = new javax.swing.JMenuItem();
        dxStartGameMenuItem = new javax.swing.JMenuItem();
        dxStopGameMenuItem = new javax.swing.JMenuItem();
        altevioMenu = new javax.swing.JMenu();
        altevioConnectedCBMenuItem = new javax.swing.JCheckBoxMenuItem();
        helpMenu = new javax.swing.JMenu();
        contentMenuItem = new javax.swing.JMenuItem();
        aboutMenuItem = new javax.swing.JMenuItem();

        // Closing the frame ends the JVM, the same as the Afsluiten menu item.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setTitle("DSBS");
        // Zero width and height are placeholders. pack() at the end sets the real size and keeps
        // this 350,64 location.
        setBounds(new java.awt.Rectangle(350, 64, 0, 0));

        // A fixed toolbar whose buttons show a border only on hover.
        toolBar.setFloatable(false);
        toolBar.setRollover(true);

        // Icons load from the classpath under /gui/resources. The remaining toolbar buttons repeat
        // this pattern with their own icon, tooltip and handler.
        buttonNew.setIcon(new javax.swing.ImageIcon(getClass().getResource("/gui/resources/new.png")));
        buttonNew.setToolTipText("Nieuwe partij");
        // A non-focusable button does not take keyboard focus when clicked, so focus stays where
        // it was. Every toolbar button here is set up this way.
        buttonNew.setFocusable(false);
        buttonNew.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        buttonNew.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        buttonNew.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonNewActionPerformed(evt);
            }
        });

        toolBar.add(buttonNew);

        buttonOpen.setIcon(new javax.swing.ImageIcon(getClass().getResource("/gui/resources/open.png")));
        buttonOpen.setToolTipText("Partij openen");
        buttonOpen.setFocusable(false);
        buttonOpen.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        buttonOpen.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        buttonOpen.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonOpenActionPerformed(evt);
            }
        });

        toolBar.add(buttonOpen);

        buttonSave.setIcon(new javax.swing.ImageIcon(getClass().getResource("/gui/resources/save.png")));
        buttonSave.setToolTipText("Partij opslaan");
        buttonSave.setFocusable(false);
        buttonSave.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        buttonSave.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        buttonSave.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonSaveActionPerformed(evt);
            }
        });

        toolBar.add(buttonSave);

        buttonPreviousAll.setIcon(new javax.swing.ImageIcon(getClass().getResource("/gui/resources/previous_all.png")));
        buttonPreviousAll.setToolTipText("Ga naar het begin");
        buttonPreviousAll.setFocusable(false);
        buttonPreviousAll.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        buttonPreviousAll.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        buttonPreviousAll.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonPreviousAllActionPerformed(evt);
            }
        });

        toolBar.add(buttonPreviousAll);

        buttonPrevious.setIcon(new javax.swing.ImageIcon(getClass().getResource("/gui/resources/previous.png")));
        buttonPrevious.setToolTipText("Eén zet terug");
        buttonPrevious.setFocusable(false);
        buttonPrevious.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        buttonPrevious.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        buttonPrevious.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonPreviousActionPerformed(evt);
            }
        });

        toolBar.add(buttonPrevious);

        buttonForward.setIcon(new javax.swing.ImageIcon(getClass().getResource("/gui/resources/forward.png")));
        buttonForward.setToolTipText("Eén zet vooruit");
        buttonForward.setFocusable(false);
        buttonForward.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        buttonForward.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        buttonForward.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonForwardActionPerformed(evt);
            }
        });

        toolBar.add(buttonForward);

        buttonForwardAll.setIcon(new javax.swing.ImageIcon(getClass().getResource("/gui/resources/forward_all.png")));
        buttonForwardAll.setToolTipText("Ga naar het einde");
        buttonForwardAll.setFocusable(false);
        buttonForwardAll.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        buttonForwardAll.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        buttonForwardAll.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonForwardAllActionPerformed(evt);
            }
        });

        toolBar.add(buttonForwardAll);

        toggleButtonTurnBoard.setIcon(new javax.swing.ImageIcon(getClass().getResource("/gui/resources/turnover.png")));
        toggleButtonTurnBoard.setToolTipText("Bord omdraaien");
        toggleButtonTurnBoard.setFocusable(false);
        toggleButtonTurnBoard.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        toggleButtonTurnBoard.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        toggleButtonTurnBoard.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                toggleButtonTurnBoardActionPerformed(evt);
            }
        });

        toolBar.add(toggleButtonTurnBoard);

        buttonMovie.setIcon(new javax.swing.ImageIcon(getClass().getResource("/gui/resources/movie.png")));
        buttonMovie.setToolTipText("Automatisch naspelen");
        buttonMovie.setFocusable(false);
        buttonMovie.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        buttonMovie.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        buttonMovie.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonMovieActionPerformed(evt);
            }
        });

        toolBar.add(buttonMovie);

        jButtonChat.setIcon(new javax.swing.ImageIcon(getClass().getResource("/gui/resources/player_player.png")));
        jButtonChat.setToolTipText("Stuur een MellaRa CHAT bericht");
        jButtonChat.setFocusable(false);
        jButtonChat.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        jButtonChat.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        jButtonChat.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonChatActionPerformed(evt);
            }
        });

        toolBar.add(jButtonChat);

        buttonDiagram.setIcon(new javax.swing.ImageIcon(getClass().getResource("/gui/resources/benchmark.png")));
        buttonDiagram.setToolTipText("Diagram naar klembord");
        buttonDiagram.setFocusable(false);
        buttonDiagram.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        buttonDiagram.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        buttonDiagram.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonDiagramActionPerformed(evt);
            }
        });

        toolBar.add(buttonDiagram);

        // The setup buttons sit in their own toolbar so setupMode can show or hide them all with
        // one setVisible call.
        setupToolBar.setFloatable(false);
        setupToolBar.setRollover(true);
        // A separator comes first, to set the setup buttons apart from the navigation buttons once
        // the setup toolbar is nested in the main one.
        setupToolBar.add(jSeparator2);

        clearButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/gui/resources/clearBoard.png")));
        clearButton.setToolTipText("Bord leegmaken");
        clearButton.setFocusable(false);
        clearButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        clearButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        clearButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                clearButtonActionPerformed(evt);
            }
        });

        setupToolBar.add(clearButton);

        wmanButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/gui/resources/whiteMan.png")));
        wmanButton.setToolTipText("Plaats witte schijven");
        wmanButton.setFocusable(false);
        wmanButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        wmanButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        wmanButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                wmanButtonActionPerformed(evt);
            }
        });

        setupToolBar.add(wmanButton);

        bmanButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/gui/resources/blackMan.png")));
        bmanButton.setToolTipText("Plaats zwarte schijven");
        bmanButton.setFocusable(false);
        bmanButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        bmanButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        bmanButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                bmanButtonActionPerformed(evt);
            }
        });

        setupToolBar.add(bmanButton);

        wkingButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/gui/resources/whiteKing.png")));
        wkingButton.setToolTipText("Plaats witte dammen");
        wkingButton.setFocusable(false);
        wkingButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        wkingButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        wkingButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                wkingButtonActionPerformed(evt);
            }
        });

        setupToolBar.add(wkingButton);

        bkingButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/gui/resources/blackKing.png")));
        bkingButton.setToolTipText("Plaats zwarte dammen");
        bkingButton.setFocusable(false);
        bkingButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        bkingButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        bkingButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                bkingButtonActionPerformed(evt);
            }
        });

        setupToolBar.add(bkingButton);

        flipTurnButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/gui/resources/flipTurn.png")));
        flipTurnButton.setToolTipText("Wissel kleur aan zet");
        flipTurnButton.setFocusable(false);
        flipTurnButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        flipTurnButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        flipTurnButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                flipTurnButtonActionPerformed(evt);
            }
        });

        setupToolBar.add(flipTurnButton);

        // The setup toolbar is nested as a component of the main toolbar, not given its own row in
        // the frame layout.
        toolBar.add(setupToolBar);

        // Style 1 is Font.BOLD. Together with the red foreground this marks the text-only TEST
        // button, which initMyComponents hides.
        buttonTest.setFont(new java.awt.Font("Tahoma", 1, 11));
        buttonTest.setForeground(new java.awt.Color(255, 0, 51));
        buttonTest.setText("TEST");
        buttonTest.setFocusable(false);
        buttonTest.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        buttonTest.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        buttonTest.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonTestActionPerformed(evt);
            }
        });

        toolBar.add(buttonTest);

        // BorderLayout lets the board surface, added at CENTER later, fill the whole panel.
        panelBoard.setLayout(new java.awt.BorderLayout());

        panelBoard.setBounds(20, 20, 450, 450);
        // JDesktopPane lays out nothing itself, so the panel appears exactly at its bounds, and
        // those are replaced in initMyComponents.
        desktopPane.add(panelBoard, javax.swing.JLayeredPane.DEFAULT_LAYER);

        // Given the label background and no focus, the text field reads as a status label, and the
        // user cannot tab into it.
        statusText.setBackground(javax.swing.UIManager.getDefaults().getColor("Label.background"));
        statusText.setFocusable(false);
        statusText.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                statusTextActionPerformed(evt);
            }
        });

        GroupLayout statusPanelLayout = new GroupLayout(statusPanel);
        statusPanel.setLayout(statusPanelLayout);
        // The status text stretches with the frame width, starting from a preferred 1031 pixels,
        // and keeps its preferred height.
        statusPanelLayout.setHorizontalGroup(
            statusPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(statusText, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 1031, Short.MAX_VALUE)
        );
        statusPanelLayout.setVerticalGroup(
            statusPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(statusText, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
        );

        gameMenu.setMnemonic('P');
        gameMenu.setText("Partij");
        newMenuItem.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_N, java.awt.event.InputEvent.CTRL_MASK));
        newMenuItem.setMnemonic('N');
        newMenuItem.setText("Nieuw");
        newMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                newMenuItemActionPerformed(evt);
            }
        });

        gameMenu.add(newMenuItem);

        dataMenuItem.setMnemonic('G');
        dataMenuItem.setText("Gegevens");
        dataMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                dataMenuItemActionPerformed(evt);
            }
        });

        gameMenu.add(dataMenuItem);

        openMenuItem.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_O, java.awt.event.InputEvent.CTRL_MASK));
        openMenuItem.setMnemonic('O');
        openMenuItem.setText("Openen");
        openMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                openMenuItemActionPerformed(evt);
            }
        });

        gameMenu.add(openMenuItem);

        saveMenuItem.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_S, java.awt.event.InputEvent.CTRL_MASK));
        // A lowercase mnemonic letter is valid: setMnemonic(char) maps a to z to the same key as
        // the uppercase letter.
        saveMenuItem.setMnemonic('s');
        saveMenuItem.setText("Opslaan");
        saveMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                saveMenuItemActionPerformed(evt);
            }
        });

        gameMenu.add(saveMenuItem);

        gameMenu.add(jSeparator6);

        exitMenuItem.setMnemonic('M');
        exitMenuItem.setText("Afsluiten");
        exitMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                exitMenuItemActionPerformed(evt);
            }
        });

        gameMenu.add(exitMenuItem);

        menuBar.add(gameMenu);

        boardMenu.setMnemonic('B');
        boardMenu.setText("Bord");
        // Toggling this checkbox runs setupCheckBoxMenuItemActionPerformed, which may revert the
        // check when leaving setup is refused.
        setupCheckBoxMenuItem.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_Z, java.awt.event.InputEvent.CTRL_MASK));
        setupCheckBoxMenuItem.setMnemonic('O');
        setupCheckBoxMenuItem.setText("Opzetten");
        setupCheckBoxMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                setupCheckBoxMenuItemActionPerformed(evt);
            }
        });

        boardMenu.add(setupCheckBoxMenuItem);

        sqNumCBMenuItem.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_V, java.awt.event.InputEvent.CTRL_MASK));
        sqNumCBMenuItem.setMnemonic('n');
        sqNumCBMenuItem.setText("Veldnummers");
        sqNumCBMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                sqNumCBMenuItemActionPerformed(evt);
            }
        });

        boardMenu.add(sqNumCBMenuItem);

        importFENMenuItem.setMnemonic('B');
        importFENMenuItem.setText("Bord van Klembord FEN-string");
        importFENMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                importFENMenuItemActionPerformed(evt);
            }
        });

        boardMenu.add(importFENMenuItem);

        menuBar.add(boardMenu);

        clockMenu.setMnemonic('K');
        clockMenu.setText("Klok");
        startClockMenuItem.setMnemonic('S');
        startClockMenuItem.setText("Start");
        startClockMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                startClockMenuItemActionPerformed(evt);
            }
        });

        clockMenu.add(startClockMenuItem);

        stopClockMenuItem.setMnemonic('t');
        stopClockMenuItem.setText("Stop");
        stopClockMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                stopClockMenuItemActionPerformed(evt);
            }
        });

        clockMenu.add(stopClockMenuItem);

        resetClockMenuItem.setMnemonic('R');
        resetClockMenuItem.setText("Reset");
        resetClockMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                resetClockMenuItemActionPerformed(evt);
            }
        });

        clockMenu.add(resetClockMenuItem);

        menuBar.add(clockMenu);

        optionsMenu.setMnemonic('N');
        optionsMenu.setText("Opties");
        configMenuItem.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_I, java.awt.event.InputEvent.CTRL_MASK));
        configMenuItem.setMnemonic('I');
        configMenuItem.setText("Instellen");
        configMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                configMenuItemActionPerformed(evt);
            }
        });

        optionsMenu.add(configMenuItem);

        menuBar.add(optionsMenu);

        windowMenu.setMnemonic('V');
        windowMenu.setText("Venster");
        // Starts checked to match the game pane, which is added visible. The clock item below also
        // starts checked, while the damex item starts unchecked because initMyComponents hides
        // that pane.
        gameCBMenuItem.setSelected(true);
        gameCBMenuItem.setText("Partij");
        gameCBMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                gameCBMenuItemActionPerformed(evt);
            }
        });

        windowMenu.add(gameCBMenuItem);

        clockwCBMenuItem.setMnemonic('K');
        clockwCBMenuItem.setSelected(true);
        clockwCBMenuItem.setText("Klok");
        clockwCBMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                clockwCBMenuItemActionPerformed(evt);
            }
        });

        windowMenu.add(clockwCBMenuItem);

        damexwCBMenuItem.setMnemonic('e');
        damexwCBMenuItem.setText("MellaRa");
        damexwCBMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                damexwCBMenuItemActionPerformed(evt);
            }
        });

        windowMenu.add(damexwCBMenuItem);

        menuBar.add(windowMenu);

        damexMenu.setMnemonic('D');
        damexMenu.setText("MellaRa");
        // The five damex items get their enabled flags from setDx* state methods, first
        // setDxMenuDisconnected in initMyComponents, not here.
        dxWaitMenuItem.setMnemonic('W');
        dxWaitMenuItem.setText("Wacht op verbinding...");
        dxWaitMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                dxWaitMenuItemActionPerformed(evt);
            }
        });

        damexMenu.add(dxWaitMenuItem);

        dxConnectMenuItem.setMnemonic('M');
        dxConnectMenuItem.setText("Maak verbinding");
        dxConnectMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                dxConnectMenuItemActionPerformed(evt);
            }
        });

        damexMenu.add(dxConnectMenuItem);

        dxDisconnectMenuItem.setMnemonic('B');
        dxDisconnectMenuItem.setText("Beëindig verbinding");
        dxDisconnectMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                dxDisconnectMenuItemActionPerformed(evt);
            }
        });

        damexMenu.add(dxDisconnectMenuItem);

        dxStartGameMenuItem.setMnemonic('S');
        dxStartGameMenuItem.setText("Start partij");
        dxStartGameMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                dxStartGameMenuItemActionPerformed(evt);
            }
        });

        damexMenu.add(dxStartGameMenuItem);

        dxStopGameMenuItem.setMnemonic('t');
        dxStopGameMenuItem.setText("Stop partij");
        dxStopGameMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                dxStopGameMenuItemActionPerformed(evt);
            }
        });

        damexMenu.add(dxStopGameMenuItem);

        menuBar.add(damexMenu);

        altevioMenu.setMnemonic('E');
        altevioMenu.setText("E-bord");
        altevioConnectedCBMenuItem.setMnemonic('v');
        // The starting label matches the unchecked e-board state that setAltevioMenuDisconnected
        // restores.
        altevioConnectedCBMenuItem.setText("Maak verbinding");
        altevioConnectedCBMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                altevioConnectedCBMenuItemActionPerformed(evt);
            }
        });

        altevioMenu.add(altevioConnectedCBMenuItem);

        menuBar.add(altevioMenu);

        helpMenu.setMnemonic('H');
        helpMenu.setText("Help");
        contentMenuItem.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_H, java.awt.event.InputEvent.CTRL_MASK));
        contentMenuItem.setMnemonic('I');
        contentMenuItem.setText("Inhoud");
        contentMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                contentMenuItemActionPerformed(evt);
            }
        });

        helpMenu.add(contentMenuItem);

        aboutMenuItem.setMnemonic('f');
        aboutMenuItem.setText("Info");
        aboutMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                aboutMenuItemActionPerformed(evt);
            }
        });

        helpMenu.add(aboutMenuItem);

        menuBar.add(helpMenu);

        setJMenuBar(menuBar);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Toolbar, desktop pane and status panel are stacked vertically at full width. Only the
        // desktop pane grows vertically, from a preferred 528 pixels, and the other two keep their
        // preferred heights.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(statusPanel, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(toolBar, GroupLayout.DEFAULT_SIZE, 1031, Short.MAX_VALUE)
            .addComponent(desktopPane, GroupLayout.DEFAULT_SIZE, 1031, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(toolBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(desktopPane, GroupLayout.DEFAULT_SIZE, 528, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(statusPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );
        // Sizes the frame to its components' preferred sizes, replacing the zero size from
        // setBounds.
        pack();
    }

	private void exitMenuItemActionPerformed(ActionEvent evt) {

        // Ends the JVM at once with status 0.
        System.exit(0);
	}

	/**
	 * Copies the current position to the clipboard as an image, unless mainApp is busy.
	 */
	private void buttonDiagramActionPerformed(ActionEvent evt) {
        if (mainApp.isBusy()) return;
		setClipboard();
	}

	/**
	 * Opening is refused while busy, while an e-board is connected, or while a MellaRa game
	 * runs. openPDN returns the string "OK" on success; any other text is shown to the user as the
	 * error reason.
	 */
	private void buttonOpenActionPerformed(ActionEvent evt) {
        if (mainApp.isBusy()) return;
        if (mainApp.isEboarding()) return;
        if (mainApp.isDamexRunning()) return;


        // The string "OK" is compared exactly, so any other text, including an empty one, counts
        // as failure and is shown.
        String msg = mainApp.openPDN();
        if (!msg.equals("OK")) {
            showMessage("Openen PDN-bestand mislukt\n" + msg, "Fout!");
        }
    }

	/**
	 * Unlike open, a new game is not blocked while MellaRa is running.
	 */
	private void buttonNewActionPerformed(ActionEvent evt) {
        if (mainApp.isBusy()) return;
        if (mainApp.isEboarding()) return;



        // Passes 1 to newGame.
        mainApp.newGame(1);
    }

	/**
	 * Runs mainApp.test unless busy. The button is hidden at startup in initMyComponents.
	 */
	private void buttonTestActionPerformed(ActionEvent evt) {
        if (mainApp.isBusy()) return;
        mainApp.test();

    }

	/**
	 * The PDN dialog is opened in SAVE_MODE, and the data menu uses SET_MODE. The title is refreshed
	 * from the game header after the dialog closes, because the dialog may have changed it.
	 */
	private void buttonSaveActionPerformed(ActionEvent evt) {
        if (mainApp.isBusy()) return;

        PDNDialog pdnWindow = new PDNDialog(mainApp, this, PDNDialog.SAVE_MODE);
        pdnWindow.setVisible(true);

        // The PDN dialog is expected to block until it closes, since the title is rebuilt from the
        // game header right after setVisible returns.
        setProgramTitle(game.getGameHeader().toString());
}

	/**
	 * Menu items are refreshed after the configuration dialog returns.
	 */
	private void configMenuItemActionPerformed(ActionEvent evt) {
        ConfigDialog configWin = new ConfigDialog(this);
        configWin.setVisible(true);
        resetMenuItems();
	}

	/**
	 * A JCheckBoxMenuItem is toggled before its listener runs, so isSetup is the state the user
	 * asked for. If busy outside setup, the check is reverted. If the user asks to leave setup
	 * while the board fails checkBoardCorrect, an error is shown and the check is forced back on.
	 * Only otherwise does mainApp toggle setup. For example, unchecking on an illegal position
	 * leaves setup on.
	 */
	private void setupCheckBoxMenuItemActionPerformed(ActionEvent evt) {
        boolean isSetup = setupCheckBoxMenuItem.isSelected();
        if (mainApp.isBusy() && !mainApp.isSetup()) {
            setupCheckBoxMenuItem.setSelected(!isSetup);
            return;
        }
        // Validates mainApp's current board, not the cached field.
        if (!isSetup && !mainApp.getBoard().checkBoardCorrect()) {
            showMessage("Illegale stand!", "Fout");
            setupCheckBoxMenuItem.setSelected(true);
            return;
        }
        mainApp.toggleSetup();
    }

	/**
	 * Setup piece codes: the sign is the colour (+ white, - black) and the magnitude is the kind
	 * (1 man, 2 king), as the tooltips of the four buttons show. 0 is set when leaving setup.
	 */
	private void bkingButtonActionPerformed(ActionEvent evt) {
        boardSurface.setSetupPiece(-2);
	}

	private void bmanButtonActionPerformed(ActionEvent evt) {
        boardSurface.setSetupPiece(-1);
    }

	private void wmanButtonActionPerformed(ActionEvent evt) {
        boardSurface.setSetupPiece(+1);
    }

	private void wkingButtonActionPerformed(ActionEvent evt) {
        boardSurface.setSetupPiece(+2);
    }

	/**
	 * mainApp clears the position; the redraw is left to mainApp's callbacks.
	 */
	private void clearButtonActionPerformed(ActionEvent evt) {
        mainApp.clearBoard();
	}

	/**
	 * Redraws the cached board after mainApp flips the side to move. The new side only shows up if
	 * that Node is the one mainApp changed.
	 */
	private void flipTurnButtonActionPerformed(ActionEvent evt) {
        mainApp.flipTurn();
        showClearBoard(board);
        showEngineInfo(Util_.scoreInfo(board));
    }

	private void aboutMenuItemActionPerformed(ActionEvent evt) {
        showMessage("DSBS 0.1\n2011-08-04 (c) Kees Voorbeeld", "DSBS");
    }

	/**
	 * The three menu items reuse the toolbar handlers, so their busy, e-board and damex guards
	 * apply the same way.
	 */
	private void newMenuItemActionPerformed(ActionEvent evt) {
        buttonNewActionPerformed(evt);
    }

	private void openMenuItemActionPerformed(ActionEvent evt) {
        buttonOpenActionPerformed(evt);
    }

	private void saveMenuItemActionPerformed(ActionEvent evt) {
        buttonSaveActionPerformed(evt);
    }

	/**
	 * The clock's visibility follows the checkbox, which Swing has already toggled.
	 */
	private void clockwCBMenuItemActionPerformed(ActionEvent evt) {
        clock.setVisible(clockwCBMenuItem.isSelected());
    }

	/**
	 * Builds a file URI from the documentation directory plus the help file name and hands it to
	 * the default browser. Any exception, such as a platform without Desktop support or a missing
	 * file, is logged and shown to the user.
	 */
	private void contentMenuItemActionPerformed(ActionEvent evt) {
        String helpFileName = Config1.getInstance().getDocDirectory() + Constants_.HELP_FILENAME;
        try {
            Desktop.getDesktop().browse(new File(helpFileName).toURI());
        } catch (Exception ex) {
            System.out.println("Help: exception occurred when starting browser with " + helpFileName);
            showMessage("Kan helpbestand niet tonen", "Fout!");
        }
    }

	private void resetClockMenuItemActionPerformed(ActionEvent evt) {
        clock.reset();
    }

	/**
	 * Starts the clock for the side to move on the cached board.
	 */
	private void startClockMenuItemActionPerformed(ActionEvent evt) {
        clock.start(board.player);
    }

	private void stopClockMenuItemActionPerformed(ActionEvent evt) {
        clock.stop();
    }

	/**
	 * The visible board, variant board and print surface are turned together so all three keep the
	 * same orientation. The event is not used, which lets reverseBoard pass null.
	 */
	private void toggleButtonTurnBoardActionPerformed(ActionEvent evt) {
        boardSurface.turnBoard();
        varBoard.turnBoard();
        assert printBoardSurface != null;
        printBoardSurface.turnBoard();
    }

	/**
	 * Automatic replay is blocked under the same three conditions as opening a file.
	 */
	private void buttonMovieActionPerformed(ActionEvent evt) {
        if (mainApp.isBusy()) return;
        if (mainApp.isEboarding()) return;
        if (mainApp.isDamexRunning()) return;
        mainApp.startPlayback();
    }

	/**
	 * Switches square numbers on the visible surface only; the print surface is not changed.
	 */
	private void sqNumCBMenuItemActionPerformed(ActionEvent evt) {
        boardSurface.toggleNumberMode();
    }

	/**
	 * Both connection items are disabled at once so the user cannot start a second wait or connect
	 * while this one is pending. The MellaRa pane is shown and its menu check is set to match.
	 */
	private void dxWaitMenuItemActionPerformed(ActionEvent evt) {
        if (mainApp.isBusy()) return;
        dxWaitMenuItem.setEnabled(false);
        dxConnectMenuItem.setEnabled(false);
        damexInfo.setVisible(true);
        damexwCBMenuItem.setSelected(true);
        // Runs after the menu is locked, so a second wait or connect cannot be started while this
        // one is pending.
        mainApp.damExWait();
    }

	/**
	 * The damex pane is shown before the attempt so its output is visible. The menu moves to the
	 * connected state only if damExConnect returns true, and otherwise keeps its disconnected
	 * state.
	 */
	private void dxConnectMenuItemActionPerformed(ActionEvent evt) {
        if (mainApp.isBusy()) return;
        
        damexInfo.setVisible(true);
        damexwCBMenuItem.setSelected(true);

        if (mainApp.damExConnect()) {
            setDxMenuConnected();
        }
    }

	/**
	 * The menu returns to the disconnected state without any result check from damExDisconnect.
	 */
	private void dxDisconnectMenuItemActionPerformed(ActionEvent evt) {
        if (mainApp.isBusy()) return;
        mainApp.damExDisconnect();
        setDxMenuDisconnected();
    }

	/**
	 * The menu switches to the game-running state only when damExStartGame reports success.
	 */
	private void dxStartGameMenuItemActionPerformed(ActionEvent evt) {
        if (mainApp.isBusy()) return;
        if (mainApp.damExStartGame()) {
            setDxMenuGameRunning();
        }
    }

	/**
	 * Does nothing unless a MellaRa game is running. It does not check isBusy, so a running
	 * game can still be stopped.
	 */
	private void dxStopGameMenuItemActionPerformed(ActionEvent evt) {
        if (!mainApp.isDamexRunning()) return;
        mainApp.damExStopGame();
        setDxMenuConnected();
    }

	/**
	 * The damex pane's visibility follows its checkbox, which Swing has already toggled.
	 */
	private void damexwCBMenuItemActionPerformed(ActionEvent evt) {
        damexInfo.setVisible(damexwCBMenuItem.isSelected());
    }

	private void statusTextActionPerformed(ActionEvent evt) {
    }

	/**
	 * Going to the start is blocked when busy, e-boarding or in a damex game.
	 */
	private void buttonPreviousAllActionPerformed(ActionEvent evt) {
        if (mainApp.isBusy()) return;
        if (mainApp.isEboarding()) return;
        if (mainApp.isDamexRunning()) return;
        mainApp.previousAll();
    }

	/**
	 * Stepping back one move is allowed during a MellaRa game, unlike the other navigation
	 * buttons.
	 */
	private void buttonPreviousActionPerformed(ActionEvent evt) {
        if (mainApp.isBusy()) return;
        if (mainApp.isEboarding()) return;
        mainApp.previous1();
    }

	/**
	 * Forward navigation, one move or all moves, is blocked under the same three conditions as
	 * going to the start.
	 */
	private void buttonForwardActionPerformed(ActionEvent evt) {
        if (mainApp.isBusy()) return;
        if (mainApp.isEboarding()) return;
        if (mainApp.isDamexRunning()) return;
        mainApp.forward1();
    }

	private void buttonForwardAllActionPerformed(ActionEvent evt) {
        if (mainApp.isBusy()) return;
        if (mainApp.isEboarding()) return;
        if (mainApp.isDamexRunning()) return;
        mainApp.forwardAll();
    }

	/**
	 * Opens the PDN dialog in SET_MODE, then always marks the game as changed, even if the
	 * user made no edits.
	 */
	private void dataMenuItemActionPerformed(ActionEvent evt) {
        if (mainApp.isBusy()) return;

        PDNDialog pdnWindow = new PDNDialog(mainApp, this, PDNDialog.SET_MODE);
        pdnWindow.setVisible(true);

        setProgramTitle(game.getGameHeader().toString());

        mainApp.getGame().setChanged(true);
    }

	/**
	 * Reads plain text from the system clipboard, prints it, parses it into a fresh Node with
	 * arguments true and 1, prints the board, and passes it to mainApp.setBoard. Clipboard
	 * contents that are not text raise UnsupportedFlavorException, and contents that cannot be
	 * read raise IOException. Both are only logged to the console.
	 */
	private void importFENMenuItemActionPerformed(ActionEvent evt) {
        try {
            Node myNode = new Node();
            Clipboard systemClipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
            String fen = systemClipboard.getData(DataFlavor.stringFlavor).toString();
            System.out.println("clipboard FEN '" + fen + "'");
            myNode.parseFENstring(fen, true, 1);
            myNode.printBoard();
            mainApp.setBoard(myNode);
        } catch (UnsupportedFlavorException ex) {
            System.out.println("unable to get FEN string (1)");
        } catch (IOException ex) {
            System.out.println("unable to get FEN string (2)");
        }
    }

	/**
	 * The checkbox has already toggled when this runs. Checking it opens the e-board dialog, and
	 * the result is judged by mainApp.isEboarding() right after setVisible returns. If connected,
	 * the label changes and the variant board is shown; if not, the check is removed again.
	 * Unchecking disconnects through mainApp and restores the connect label.
	 */
	private void altevioConnectedCBMenuItemActionPerformed(ActionEvent evt) {
        if (altevioConnectedCBMenuItem.isSelected()) {
            AltevioDialog ebrdDialogWin = new AltevioDialog(this, mainApp, true);
            ebrdDialogWin.setVisible(true);
            if (mainApp.isEboarding()) {
                altevioConnectedCBMenuItem.setText("Beëindig verbinding");
                varBoard.setVisible(true);
            } else {
                altevioConnectedCBMenuItem.setSelected(false);
            }

        } else {
            mainApp.ebrdDisconnect();
            altevioConnectedCBMenuItem.setText("Maak verbinding");
        }

    }

	/**
	 * The game pane's visibility follows its checkbox.
	 */
	private void gameCBMenuItemActionPerformed(ActionEvent evt) {
        gameInfo.setVisible(gameCBMenuItem.isSelected());
    }

	/**
	 * Forwards the chat request straight to mainApp.
	 */
	private void jButtonChatActionPerformed(ActionEvent evt) {
        mainApp.damexSendChat();
    }

        /**
         * Widget fields, all assigned in initComponents. Their declaration after the methods has
         * no effect on initialization order, because the constructor calls initComponents
         * explicitly.
         */
        private JMenuItem aboutMenuItem;
        private JButton bkingButton;
        private JButton bmanButton;
        private JMenu boardMenu;
        private JButton buttonDiagram;
        private JButton buttonForward;
        private JButton buttonForwardAll;
        private JButton buttonMovie;
        private JButton buttonNew;
        private JButton buttonOpen;
        private JButton buttonPrevious;
        private JButton buttonPreviousAll;
        private JButton buttonSave;
        private JButton buttonTest;
        private JButton clearButton;
        private JCheckBoxMenuItem clockwCBMenuItem;
        private JMenuItem contentMenuItem;
        private JMenu damexMenu;
        private JCheckBoxMenuItem damexwCBMenuItem;
        private JMenuItem dataMenuItem;
        private JDesktopPane desktopPane;
        private JMenuItem dxConnectMenuItem;
        private JMenuItem dxDisconnectMenuItem;
        private JMenuItem dxStartGameMenuItem;
        private JMenuItem dxStopGameMenuItem;
        private JMenuItem dxWaitMenuItem;
        private JCheckBoxMenuItem altevioConnectedCBMenuItem;
        private JMenu altevioMenu;
        private JMenuItem exitMenuItem;
        private JButton flipTurnButton;
        private JCheckBoxMenuItem gameCBMenuItem;
        private JMenu gameMenu;
        private JMenu helpMenu;
        private JMenuItem importFENMenuItem;
        private JButton jButtonChat;
        private JToolBar.Separator jSeparator2;
        private JSeparator jSeparator6;
        private JMenuItem configMenuItem;
        private JMenu optionsMenu;
        private JMenuBar menuBar;
        private JMenuItem newMenuItem;
        private JMenuItem openMenuItem;
        private JPanel panelBoard;
        private JMenu clockMenu;
        private JMenuItem resetClockMenuItem;
        private JMenuItem saveMenuItem;
        private JCheckBoxMenuItem setupCheckBoxMenuItem;
        private JToolBar setupToolBar;
        private JCheckBoxMenuItem sqNumCBMenuItem;
        private JMenuItem startClockMenuItem;
        private JPanel statusPanel;
        private JTextField statusText;
        private JMenuItem stopClockMenuItem;
        private JToggleButton toggleButtonTurnBoard;
        private JToolBar toolBar;
        private JMenu windowMenu;
        private JButton wkingButton;
        private JButton wmanButton;

   
    
}
