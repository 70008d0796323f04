package pdn;

import engine.Generator;
import engine.Node;

import game.Game;
import game.GameHeader;
import game.GameNode;

import gui.GUI;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import shared.Config1;
import shared.Constants_;
import shared.MoveMatcher_;
import shared.Util_;

/*
 * (shared) Class for PDN parsing.
 *
 */
public class PDN
{

    private static boolean io_flag = false; // informative screen output

    private static boolean generateInfo = false;

    // input
    private BufferedReader inputReader;

    // needed for program interfacing
    private GUI mainGui;
    private Game mainGame;
    private Game scrapGame;
    private Node scrapBoard;
    private int currentResultWhite;

    // reference to the MoveGenerator
    private final Generator generator;

    // list of moves generated.
    private Node moveArray[] = null;

    private List<GameHeader> gameHeaderList; // list of GameHeaders for all games

    // store all the game from a PDN file
    private ArrayList<Game> gameList;

    private HashMap<String, Score> playerScore;
    private boolean keepPlayerScore;

    // keeps track of file currently being parsed
    private String filePathName;

    // handle current input line with scanner
    private String lineBuffer0;
    private String lineBuffer;
    private int lineIndex; // position in lineBuffer
    private int lineNumber; // line counter in PDN file

    private int character; // current character
    private Token token; // current token
    private int value;
    private int newValue = 0;
    private String value$;
    private String newValue$ = null;
    private int moveNumber;
    private int gameNo; // game counter in PDN file

    private int nWon;
    private int nLost;
    private int nDraw;
    private int nStar;
    private int nIgnored;

    private boolean processPDNdb = false;

    /*
     * constructor PDN().
     */
    public PDN(GUI gui, Game game)
    {

        mainGui = gui;
        mainGame = game;

        scrapBoard = new Node(false);
        scrapGame = null;
        // The MAX_N_MOVES move nodes are allocated once and reused by each generateMoves call.
        moveArray = new Node[Constants_.MAX_N_MOVES];

        for (int i = 0; i < Constants_.MAX_N_MOVES; i++)
            moveArray[i] = new Node();

        gameHeaderList = new ArrayList<GameHeader>();

        generator = new Generator();

    } // PDN ctor

    /*
     * constructor PDN().
     */
    public PDN(Game game)
    {

        mainGui = null; // no GUI available
        mainGame = game;

        scrapBoard = new Node(false);
        scrapGame = null;
        moveArray = new Node[Constants_.MAX_N_MOVES];

        for (int i = 0; i < Constants_.MAX_N_MOVES; i++)
            moveArray[i] = new Node();

        gameHeaderList = new ArrayList<GameHeader>();

        generator = new Generator();

    } // PDN ctor

    // method to retrieve the filename
    public String getFileName()
    {
        return this.filePathName;

    } // getFileName


    // method to retrieve the game number in a pdn file
    public int getGameNr()
    {
        return this.gameNo;

    } // getGameNr


    public GameHeader getScrapGameHeader()
    {
        return this.scrapGame.getGameHeader();

    } // getScrapGameHeader

    protected Game getScrapGame()
    {
        return this.scrapGame;

    } // getScrapGame

    // method to retrieve the size of the scrap game
    protected int getScrapGameSize()
    {
        return this.scrapGame.getGameSize();

    } // getScrapGameSize

    // method to retrieve the scrap board
    protected Node getScrapBoard()
    {
        return this.scrapBoard;

    } // getScrapBoard


    /*
     * load all games in file-and-folder-name into gameList
     */
    public String loadAll(String filePathName, ArrayList<Game> gl)
    {
        return load(filePathName, false, false, gl);

    }


    /*
     * this is the entry to parse a PDN file.
     * @param boolean doList flag to indicate whether the games found
     * in the file should be displayed in the gui for selection.
     */
    public String load(String filePathName, boolean doList, boolean keepScore)
    {
        if (scrapGame != null)
            scrapGame.clearAllValues(true);

        return load(filePathName, doList, keepScore, null);

    }


    private String load(String filePathName, boolean doList, boolean keepScore, ArrayList<Game> gl)
    {
        // The GUI is needed only to let the user choose from the list.
        assert mainGui != null || !doList;

        this.filePathName = filePathName;
        this.keepPlayerScore = keepScore;

        this.gameList = gl;

        String msg = null;

        this.playerScore = new HashMap<String, Score>();

        try
        {
            inputReader = new BufferedReader(new FileReader(new File(filePathName)));


            // before parsing the games, clear the existing game headers
            gameHeaderList.clear();

            // clear existing list of games
            if (gl != null)
                gl.clear();

            // The first pass reads every game to count them and collect headers. The chosen game
            // is then parsed again from a newly opened reader, because the scanner cannot rewind.
            int nGames = readNgames();

            inputReader.close();


            // Scores/statistics
            if (keepScore)
            {
                Score myScore;
                float perc;
                for (String player : this.playerScore.keySet())
                {
                    myScore = this.playerScore.get(player);
                    // A draw counts as half a win. For example, 3 wins and 2 draws in 6 games
                    // gives 100*(3+1)/6, about 66.7. A player with nGames 0 cannot occur, since
                    // every entry is created together with a counted game, except when the result
                    // is illegal.
                    perc = (100f * (myScore.nWon + (myScore.nDraw / 2f)))
                            / myScore.nGames;
                    System.out.printf("player %-30s\t+%d -%d =%d\t%4.1f\n",
                            player,
                            myScore.nWon,
                            myScore.nLost,
                            myScore.nDraw,
                            perc);
                }
                System.out.println("#unknown: " + this.nStar + " (counted as draws)");
            }


            // Display game headers for selection
            int gameN = 0;
            if (nGames == 0)
            {
                // leave gameN = 0
            }
            else if (doList)
            {
                // A single game is taken without asking the user.
                if (nGames == 1)
                {
                    gameN = 1;
                }
                else
                {
                    assert nGames > 0;
                    String[] items = new String[nGames];
                    for (int i = 0; i < nGames; i++)
                    {
                        GameHeader my_gh = gameHeaderList.get(i);
                        items[i] = (i + 1) + ". " + my_gh.toString();

                        if (io_flag)
                            System.out.println(items[i]);
                    }
                    // let user select a game
                    gameN = mainGui.getIndexFromList(items); // starting at 1

                }
            }

            // OK until proven otherwise
            msg = "OK";

            // gameN == 0 if nothing was selected or nGames==0
            // draw from input file only gameSelection
            if (gameN != 0)
            {
                // The reader is reopened for the second pass; finally closes whichever reader was
                // opened last.
                inputReader = new BufferedReader(new FileReader(filePathName));

                if (parsePDN(gameN))
                {
                    // game selected, so copy it to the main game...
                    mainGame.copyOf(scrapGame);
                    msg = "OK";
                }
                else
                {
                    msg = "Fout";
                }
            }

        }
        catch (PDN_EXCEPTION e)
        {
            System.out.println("ParseMoveException in bestand " + filePathName + ":");
            System.out.println(e.msg);
            msg = e.msg;

        }
        catch (FileNotFoundException ex)
        {
            msg = "Bestand " + filePathName + " niet gevonden";
            System.out.println(msg);

        }
        catch (IOException ex)
        {
            msg = "IOException bij het openen van bestand " + filePathName;
            System.out.println(msg);

        }
        finally
        {
            try
            {
                if (inputReader != null)
                    inputReader.close();

            }
            catch (IOException ex)
            {
                // ignore
            }
        }

        return msg; // "OK" or reason for failure

    } // load


    /*
     * save game to filename
     * @param fileName filename to write game to
     */
    public boolean save(String fileName, boolean append)
    {
        // Output lines are limited to 80 characters.
        PrintWriterLimit out = new PrintWriterLimit(Constants_.MAX_LINE_LENGTH);

        if (!out.open(fileName, append))
            return false;

        saveMainGame(out);
        out.close();
        System.out.println("PDN game saved in " + fileName);

        return true;

    } // save


    /**
     * saveMainGame() saves the Main game `mainGame`.
     * @param out PrintWriterLimit
     */
    public void saveMainGame(PrintWriterLimit out)
    {
        assert out != null;

        // save main game to scrap game
        scrapGame = new Game(mainGame);

        // scrap game to PDN file
        saveScrapGame(out);

    } // saveMainGame


    /**
     * saveThisGame saves `g`
     * @param g Game
     * @param out PrintWriterLimit
     */
    public void saveThisGame(Game g, PrintWriterLimit out)
    {
        assert out != null;

        // save a copy of g to scrap game, as saveMainGame does, so a later load leaves g alone
        this.scrapGame = new Game(g);

        // scrap game to PDN file
        saveScrapGame(out);

    } // saveThisGame


    /**
     * method saveScrapGame() writes the scrap game in PDN format.
     * @param out PrintWriterLimit
     */
    public void saveScrapGame(PrintWriterLimit out)
    {
        assert out != null;

        // save gh to PDN file
        GameHeader gh = scrapGame.getGameHeader();

        out.println();
        out.println("[Event \"" + gh.event + "\"]");
        out.println("[Site \"" + gh.site + "\"]");
        out.println("[Date \"" + gh.date + "\"]");
        out.println("[Round \"" + gh.round + "\"]");
        out.println("[White \"" + gh.white + "\"]");
        out.println("[Black \"" + gh.black + "\"]");
        out.println("[Result \"" + gh.result + "\"]");

        // setup position (if any) in first node
        this.scrapBoard.copyOf(this.scrapGame.getFirstNode().node);

        // write [FEN] field, if necessary
        boolean blackStarts = false;
        if (this.scrapGame.isSetup())
        {
            String fen = this.scrapBoard.toFEN();
            out.println("[FEN \"" + fen + "\"]");

            // The FEN turn field comes first; a leading B or b means black moves first.
            blackStarts = fen.startsWith("B") || fen.startsWith("b"); // black starts in setup position

        }

        out.println();

        // generate moves to check capture notation
        Generator myGen = new Generator();

        GameNode gmove;
        Node move;

        int gamePly = 1;

        if (this.scrapGame.getGameSize() > 1)
        {
            int i = gamePly;

            // gamePly numbers plies from 1, with white on odd plies. When black starts, the bound
            // grows by one and ply 1 becomes "N. ..." with gamePly bumped to 2, so black's ply
            // falls on an even number. i separately indexes the stored game nodes from 1.
            for (; gamePly < this.scrapGame.getGameSize() + ((blackStarts) ? 1 : 0); gamePly++)
            {
                gmove = this.scrapGame.getGameNode(i); // starting at index 1
                move = gmove.node;

                if (gamePly % 2 == 1) // white's ply: write the move number
                {
                    out.print((1 + gamePly / 2) + ".");
                    out.print(" ");

                    if (gamePly == 1 && blackStarts)
                    {
                        out.print("...");
                        out.print(" ");
                        gamePly++;
                    }
                }

                if (gmove.nCaptured == 0)
                {
                    // simple move
                    out.print(Constants_.map_norm_ext[move.fromIndex] + "-" + Constants_.map_norm_ext[move.toIndex]);
                }
                else
                {
                    // jump
                    assert gmove.nCaptured > 0;

                    // use long notation unless exactly one move is generated
                    int nMoves = myGen.generateMoves(this.scrapBoard, moveArray, true);
                    boolean useLongNotation = (nMoves != 1);

                    StringBuilder captMove$ = new StringBuilder();

                    captMove$.append(Constants_.map_norm_ext[move.fromIndex]);

                    if (useLongNotation)
                    {
                        // interSquares holds nCaptured-1 intermediate landing squares; the final
                        // square comes from move.toIndex. For example, 3 captures give from, x two
                        // inter squares, x to.
                        for (int k = 0; k < gmove.nCaptured - 1; k++)
                        {
                            captMove$.append("x" + Constants_.map_norm_ext[gmove.interSquares[k]]);
                        }
                    }

                    captMove$.append("x" + Constants_.map_norm_ext[move.toIndex]);
                    out.print(captMove$.toString());
                }

                out.print(" ");
                move.makeMove(this.scrapBoard); // make scrapBoard == move
                this.scrapBoard.copyOf(move);

                i++;
            }
        }

        // result
        out.print(" ");
        out.println(gh.result);

        out.println();
        out.flush();

    } // saveScrapGame


    /**
     * initialize scanner.
     * @throws PDN_EXCEPTION
     *
     */
    private void initScanner() throws PDN_EXCEPTION
    {
        // initialize scanner

        lineBuffer = null;
        lineBuffer0 = null;
        lineNumber = 0;
        lineIndex = 0;

        nextLine(); // first line
        nextChar(); // read first character

    } // initScanner

    /**
     * reads next line from input
     * @throws PDN_EXCEPTION
     */
    private void nextLine() throws PDN_EXCEPTION
    {
        try
        {
            lineBuffer0 = lineBuffer;
            lineBuffer = inputReader.readLine();

            ++lineNumber;

            if (io_flag)
                System.out.println(String.format("%03d> ", lineNumber) + lineBuffer);

        }
        catch (IOException ex)
        {
            throw new PDN_EXCEPTION("[IOException bij het lezen van regel " + lineNumber + "]");
        }

    } // nextLine

    /*
     * nextChar reads the next character from input.
     */
    private void nextChar() throws PDN_EXCEPTION
    {
        // Once readLine returns null, every further call keeps returning -1.
        if (lineBuffer == null)
        {
            character = -1; // eof
            return;

        }

        if (lineIndex < lineBuffer.length())
        {
            character = lineBuffer.charAt(lineIndex++);
        }
        else
        {
            // A line end is delivered as '\n' before the next line is loaded, so tokens never run
            // across lines. An empty line still yields one '\n'.
            character = '\n'; // end of line is reported as '\n'
            nextLine();
            lineIndex = 0;
        }

    } // nextChar


    /**
     * nextChar() reads the next `n` character from input.
     * @param n int
     * @throws PDN_EXCEPTION
     */
    private void nextChar(int n) throws PDN_EXCEPTION
    {
        for (int i = 0; i < n; i++)
            nextChar();

    } // nextChar

    /**
     * peekChar() looks ahead in lineBuffer.
     * @param index int
     * @return int
     */
    private int peekChar(int index)
    {
        int peek;

        // Any index outside the current line, including the end of the line, reads as -1, so
        // look-ahead never crosses into the next line.
        try
        {
            peek = lineBuffer.charAt(index);
        }
        catch (StringIndexOutOfBoundsException ex)
        {
            peek = -1; // eof
        }

        return peek;

    } // peekChar


    /*
     * skipWhitespace skips spaces, tabs, newlines, comments, variations and NAGs.
     */
    private void skipWhitespace() throws PDN_EXCEPTION
    {
        // Comments {..}, variations (..) and NAGs $n count as whitespace, so they are dropped
        // wherever a token may start. An unclosed comment or variation runs to end of file without
        // raising an error.
        while (character != -1 && (
                character == ' ' ||
                character == '\t' ||
                character == '\n' ||
                character == '{' ||
                character == '(' ||
                character == '$'))
        {
            if (character == '{')
            {
                nextChar();

                while (character != -1 && character != '}')
                    nextChar();

                if (character != -1)
                    nextChar();
            }
            else if (character == '(')
            {
                skipNested();
            }
            else if (character == '$')
            {
                nextChar();

                while (character != -1 && ('0' <= character && character <= '9'))
                    nextChar();
            }
            else
            {
                nextChar();
            }
        }

    } // skipWhitespace

    /*
     * skipNested skips nested parentheses.
     */
    private void skipNested() throws PDN_EXCEPTION
    {
        // Skips the opening '(' first; nested '(' recurse so that the inner ')' does not end the
        // outer variation.
        nextChar();

        while (character != -1 && character != ')')
        {
            if (character == '(')
                skipNested();
            else
                nextChar();
        }

        if (character != -1)
            nextChar();
    }

    /*
     * nextToken determines the next token and reads it from input.
     */
    private void nextToken() throws PDN_EXCEPTION
    {
        skipWhitespace(); // skip spaces, tabs, newlines, comments

        // value and value$ describe the token just passed, and newValue and newValue$ the token
        // now in token. After Expect(NUMBER), value holds that number's value.
        value = newValue;
        value$ = newValue$;

        newValue = 0;
        newValue$ = null;

        switch (character)
        {
            case -1:
                token = Token.EOF;
                nextChar();
                break;

            case '*':
                token = Token.RESULT;
                nextChar();
                break;

            case '0':
            case '1':
            case '2':
            case '3':
            case '4':
            case '5':
            case '6':
            case '7':
            case '8':
            case '9':

                StringBuilder number = new StringBuilder();

                while (Character.isDigit(character))
                {
                    number.append((char) character);
                    nextChar();
                }

                try
                {
                    newValue = Integer.parseInt(number.toString());
                }
                catch (NumberFormatException nfe)
                {
                    throw new PDN_EXCEPTION("[regel " + lineNumber + " geen geldig getal]");
                }

                // A leading "0" can only start the result "0-1"; a bare 0 is rejected because
                // square and move numbers start at 1.
                if (newValue == 0)
                {
                    // result symbol "0-1"
                    if (character == '-' && peekChar(lineIndex) == '1')
                    {
                        nextChar(2);
                        token = Token.RESULT;
                    }
                    else
                    {
                        throw new PDN_EXCEPTION("[regel " + lineNumber + " ongeldig symbool beginnend met '0']");
                    }
                }
                else if (newValue == 1)
                {
                    // result symbol "1-0"
                    if (character == '-' && peekChar(lineIndex) == '0')
                    {
                        nextChar(2);
                        token = Token.RESULT;
                    }
                    // result symbol "1/2-1/2"
                    else if (character == '/' &&
                        peekChar(lineIndex) == '2' &&
                        peekChar(lineIndex + 1) == '-' &&
                        peekChar(lineIndex + 2) == '1' &&
                        peekChar(lineIndex + 3) == '/' &&
                        peekChar(lineIndex + 4) == '2')
                    {
                        // Six characters remain after the initial "1" in "1/2-1/2", and all of
                        // them are consumed here.
                        nextChar(6);
                        token = Token.RESULT;
                    }
                    else
                    {
                        token = Token.NUMBER;
                    }
                }
                else
                {
                    token = Token.NUMBER;
                }
                break;

            case 'x':
                token = Token.JUMP;
                nextChar();
                break;

            case '-':
                token = Token.HYPHEN;
                nextChar();
                break;

            case '.':
                // "..." is recognised only when both following characters are dots; a single '.'
                // is the move indicator.
                if (peekChar(lineIndex) == '.' && peekChar(lineIndex + 1) == '.')
                {
                    nextChar(3);
                    token = Token.DOT3;
                }
                else
                {
                    nextChar();
                    token = Token.DOT;
                }
                break;

            case '[':
                token = Token.LBRACKET;
                nextChar();
                break;

            case ']':
                token = Token.RBRACKET;
                nextChar();
                break;

            case '\"':
                nextChar();

                StringBuilder s = new StringBuilder();

                // A backslash makes the next character literal, so \" does not end the string. A
                // string must close on its own line; otherwise an exception is thrown.
                while (character != '\"' && character != '\n' && character != -1)
                {
                    if (character == '\\') // escape character: ((char) 92)
                        nextChar();

                    if (character != '\n' && character != -1)
                    {
                        s.append((char) character);
                        nextChar();
                    }
                }

                assert character == '\"' || character == '\n' || character == -1;

                if (character != '\"')
                    throw new PDN_EXCEPTION("[regel " + lineNumber + " '\"' verwacht]");

                nextChar();
                String str$ = s.toString();
                token = Token.STRING;
                newValue$ = str$;
                break;

            default:
                if (Character.isLetter(character))
                {
                    StringBuilder id = new StringBuilder();

                    while (Character.isLetter(character))
                    {
                        id.append((char) character);
                        nextChar();
                    }

                    assert id.length() > 0;
                    String id$ = id.toString();
                    token = Token.IDENTIFIER;
                    newValue$ = id$;

                }
                else
                {
                    System.out.println(lineBuffer0);
                    System.out.println(lineBuffer);
                    throw new PDN_EXCEPTION("[regel " + lineNumber + " '" + (char) character + "' (" + character + ") ongeldig symbool]");
                }
        }

    } // nextToken

    /*
     * Expect checks for the expected token and if not found, throws an exception.
     * @param expectedToken
     * @return void
     *
     */
    private void Expect(Token expectedToken) throws PDN_EXCEPTION
    {
        if (token != expectedToken)
            throw new PDN_EXCEPTION("[regel " + lineNumber + " " + expectedToken.toString() + " verwacht]");

        nextToken();

    } // Expect


    private void initParser()
    {
        moveNumber = 0;

    } // initParser


    /*
     * readNgames reads all games in file and stores headers and moves
     */
    private int readNgames() throws PDN_EXCEPTION
    {
        assert gameHeaderList.isEmpty();
        assert gameList == null || gameList.isEmpty();


        gameNo = 0;

        if (processPDNdb)
        {
        } //processPDNdb

        initScanner();
        initParser();

        nextToken(); // scan the first token

        nIgnored = 0;
        nStar = nDraw = nLost = nWon = 0;
        currentResultWhite = 0;

        // Every game must end in a RESULT token; otherwise Expect throws and the whole load fails.
        while (token != Token.EOF)
        {
            ++gameNo;

            parseGame(true); // parse and store all games

            // add a copy of scrapGame to gameList (if present)
            if (this.gameList != null)
            {
                Game gg = new Game(scrapGame);
                this.gameList.add(gg);

            }

            // Progress is reported every 1000 games for large files.
            if (gameNo % 1000 == 0)
                System.out.println("\nparsed " + gameNo);

        }

        Expect(Token.EOF);

        if (!processPDNdb)
        {
            // Each parsed game adds one header and one result count.
            assert gameHeaderList.size() == gameNo;
            assert nWon + nLost + nDraw + nStar == gameNo;

        }

        if (processPDNdb)
        {
        }

        if (generateInfo)
            System.out.println();

        return gameNo;

    } // readNgames


    /*
     * this is the entry to parse a PDN file
     * @param g number of the game to parse and store (starting at 1)
     */
    private boolean parsePDN(int g) throws PDN_EXCEPTION
    {
        if (processPDNdb)
            throw new PDN_EXCEPTION("Not possible when used to process PDN db");

        boolean success = false;

        initScanner();
        initParser();

        nextToken(); // scan the first token

        // Games before g are parsed without storing, which still checks their syntax and advances
        // the scanner. The loop stops after game g is parsed.
        for (gameNo = 0;
             (token != Token.EOF) && (gameNo < g);
             )
        {
            ++gameNo;

            // parse and store (or ignore) this game
            boolean gameSuccess = parseGame((g == gameNo));

            if (!gameSuccess)
                System.out.println("PDN: error in game " + gameNo);
        }

        // False when the file holds fewer than g games.
        success = (g == gameNo);

        return success;
    }
    //parsePDN


    /**
     * parseGame parses and stores a game.
     * @param store boolean
     * @throws PDN_EXCEPTION
     * @return boolean success flag
     */
    private boolean parseGame(boolean store) throws PDN_EXCEPTION
    {
        // initialize current game
        boolean success = false;

        // Each game starts from a fresh Game and an initial board; a FEN header may then replace
        // that position.
        scrapGame = new Game(new Node(true), false);
        scrapBoard.init();

        GameHeader gh = scrapGame.getGameHeader();

        // take a game-header (if present)
        while (token == Token.LBRACKET)
        {
            nextToken();
            Expect(Token.IDENTIFIER);
            String id = value$;

            Expect(Token.STRING);
            assert id != null && value$ != null;

            if ("Event".equalsIgnoreCase(id))
                gh.event = value$.trim();
            else if ("Site".equalsIgnoreCase(id))
                gh.site = value$.trim();
            else if ("Date".equalsIgnoreCase(id))
                gh.date = value$.trim();
            else if ("Round".equalsIgnoreCase(id))
                gh.round = value$.trim();
            else if ("White".equalsIgnoreCase(id))
                gh.white = value$.trim();
            else if ("Black".equalsIgnoreCase(id))
                gh.black = value$.trim();
            else if ("Result".equalsIgnoreCase(id))
                gh.result = value$.trim();
            else if ("FEN".equalsIgnoreCase(id))
            {
                if (io_flag)
                {
                    System.out.println("PDN: FEN " + value$.trim());
                }

                // parseFENstring can cause side effects in scrapGame
                String errMsg = scrapBoard.parseFENstring(value$.trim(), store, lineNumber);

                if (errMsg != null)
                    throw new PDN_EXCEPTION(errMsg);

                if (store)
                {
                    scrapGame.setupGame(scrapBoard, false); // don't set game history fields
                    if (Config1.getInstance().VERBOSE)
                    {
                        System.out.println("PDN setup board:");
                        scrapBoard.printBoard();
                    }
                }

                success = true; // valid position read
            }
            else
            {
                if (io_flag)
                    System.out.println("PDN: ignoring keyword " + id);

                // ignore field
            }

            Expect(Token.RBRACKET);
        } // while

        boolean ignore = false;
        if (processPDNdb)
        {
        }


        // player statistics
        if (keepPlayerScore)
        {
            Score whiteScore = this.playerScore.get(gh.white);
            if (whiteScore == null)
            {
                playerScore.put(gh.white, new Score());
                whiteScore = playerScore.get(gh.white);
            }

            Score blackScore = this.playerScore.get(gh.black);
            if (blackScore == null)
            {
                playerScore.put(gh.black, new Score());
                blackScore = playerScore.get(gh.black);
            }

            assert whiteScore != null && blackScore != null;

            // Unknown results "*" count as draws in player statistics, as the summary line in load
            // states. Player statistics only warn on other values, but the result counters below
            // reject them.
            if (gh.result.equals("1-0"))
            {
                whiteScore.nGames++;
                whiteScore.nWon++;
                blackScore.nGames++;
                blackScore.nLost++;
            }
            else if (gh.result.equals("0-1"))
            {
                whiteScore.nGames++;
                whiteScore.nLost++;
                blackScore.nGames++;
                blackScore.nWon++;
            }
            else if (gh.result.equals("1/2-1/2"))
            {
                whiteScore.nGames++;
                whiteScore.nDraw++;
                blackScore.nGames++;
                blackScore.nDraw++;
            }
            else if (gh.result.equals("*"))
            {
                whiteScore.nGames++;
                whiteScore.nDraw++;
                blackScore.nGames++;
                blackScore.nDraw++;
            }
            else System.out.println("\n*** warning: illegal result '" + gh.result + "'");
        } // keep track of scores


        GameHeader ghClone = gh.clone();

        // Headers are added in game order, so entry i belongs to game i+1 for the selection list
        // in load.
        gameHeaderList.add(ghClone);

        // Any result outside the four standard symbols aborts parsing of the whole file. A missing
        // Result header leaves the GameHeader's default value here.
        if ("1-0".equals(gh.result))
        {
            currentResultWhite = +1;
            nWon++;
            if (!ignore)
            {
                if (generateInfo || processPDNdb)
                {
                    System.out.print("1");
                    if (gameNo % 79 == 0)
                        System.out.println();
                }
            }
        }
        else if ("0-1".equals(gh.result))
        {
            currentResultWhite = -1;
            nLost++;
            if (!ignore)
            {
                if (generateInfo || processPDNdb)
                {
                    System.out.print("0");
                    if (gameNo % 79 == 0)
                        System.out.println();
                }
            }
        }
        else if ("1/2-1/2".equals(gh.result))
        {
            currentResultWhite = 0;
            nDraw++;
            if (!ignore)
            {
                if (generateInfo || processPDNdb)
                {
                    System.out.print("/");
                    if (gameNo % 79 == 0)
                        System.out.println();
                }
            }
        }
        else if ("*".equals(gh.result))
        {
            // result is unknown
            currentResultWhite = 0;
            nStar++;
            if (!ignore)
            {
                if (generateInfo || processPDNdb)
                {
                    System.out.print("*");
                    if (gameNo % 79 == 0)
                        System.out.println();
                }
            }
        }
        else
        {
            throw new PDN_EXCEPTION("[regel " + lineNumber + " ongeldig resultaat '" + gh.result + "']");
        }


        // parse and (possibly) store moves
        for (moveNumber = 0; token == Token.NUMBER; )
        {
            ++moveNumber;
            parseMoveWhiteBlack((moveNumber == 1), store && !ignore);

        }
        // moveNumber is never negative here, so any game that reaches this point counts as a
        // success.
        if (moveNumber >= 0)
            success = true;


        Expect(Token.RESULT);

        if (processPDNdb && !ignore)
        {
        } // processPDNdb


        // Only a stored game gets a final value for its last position, computed from the board
        // after all moves.
        if (store)
        {
            {
                // compute absolute value here!
                int absValue = Util_.absQuietValue(scrapBoard, scrapGame);
                scrapGame.setValues(scrapGame.getIndexCurrent(),
                    absValue,
                    0);
            }
        }

        return success;
    }
    //parseGame()


    private void parseMoveWhiteBlack(boolean first, boolean store)
        throws PDN_EXCEPTION
    {
        Expect(Token.NUMBER); // move number
        Expect(Token.DOT); // move indicator

        // A "..." is only allowed in the first move; it marks a setup position where black moves
        // first.
        if (token == Token.DOT3)
        // black starts at position
        {
            if (!first)
                throw new PDN_EXCEPTION("[regel " + lineNumber + " '...' hier niet toegestaan]");

            // no white move, skip it
            nextToken();

        }
        else if (token == Token.NUMBER)
        {
            parsePly(store);

        }
        else
        {
            throw new PDN_EXCEPTION("[regel " + lineNumber + " '...' of zet verwacht]");
        }

        // After white's ply, a NUMBER may be black's from-square or the next move number. Expect
        // consumes it and leaves it in value; a following DOT3 (or DOT and DOT3) means it was a
        // move number for "N... move" or "N. ... move", otherwise it is black's first square.
        if (token == Token.NUMBER)
        {
            // After this Expect, value holds the number just consumed, because nextToken shifts
            // newValue into value before scanning the next token.
            Expect(Token.NUMBER); // black's first square, or a move number

            if (token == Token.DOT) // "N. ..." written with a space
                nextToken();

            if (token == Token.DOT3)
            {
                nextToken(); // "..." before black's move

                parsePly(store);
            }
            else
            {
                // firstNumber holds the square already read
                int firstNumber = value;
                // The square number was already consumed as a token, so it is passed on rather
                // than read again.
                parsePly(store, firstNumber);

            }
        }
        // else --> single white move
    }


    private void parsePly(boolean store)
        throws PDN_EXCEPTION
    {
        parsePly(store, -1);

    } // parsePly

    private void parsePly(boolean store, int firstNumber)
        throws PDN_EXCEPTION
    {
        boolean capture = false;
        List<Integer> squares = new ArrayList<Integer>(0);

        // first square already read by the caller
        if (firstNumber != -1)
        {
            if (store)
                squares.add(Constants_.map_ext_norm[firstNumber]);
        }
        else
        {
            // next token is NUMBER
            Expect(Token.NUMBER);
            if (store)
                squares.add(Constants_.map_ext_norm[value]);

        }

        if (token == Token.HYPHEN) // move
        {
            nextToken();
            Expect(Token.NUMBER);

            if (store)
                squares.add(Constants_.map_ext_norm[value]);

        }
        else if (token == Token.JUMP) // capture
        {
            capture = true;

            while (token == Token.JUMP)
            {
                nextToken();
                Expect(Token.NUMBER);

                if (store)
                    squares.add(Constants_.map_ext_norm[value]);
            }

        }
        else
        {
            System.out.println(lineBuffer0);
            System.out.println(lineBuffer);
            throw new PDN_EXCEPTION("[regel " + lineNumber + " '-' of 'x' verwacht]");
        }


        //check move
        Node move = null;

        if (store)
        {
            assert squares.size() >= 2;

            // The generator fills the shared moveArray; the move returned below is one of these
            // pooled nodes, so it must be consumed before the next generateMoves call overwrites
            // it.
            int nMoves = generator.generateMoves(scrapBoard, moveArray, true);

            // Matching runs on internal square numbers; the fallback below converts back to
            // external numbers because legalMove takes the notation's own squares, with squares
            // beyond the second treated as captured pieces.
            move = MoveMatcher_.pdn_matchMove(scrapBoard, moveArray, nMoves, squares);

            if (move == null)
            {
                int from = Constants_.map_norm_ext[squares.get(0)];
                int to = Constants_.map_norm_ext[squares.get(1)];

                List<Integer> captured = new ArrayList<Integer>();

                for (int i = 2; i < squares.size(); ++i)
                {
                    captured.add(Constants_.map_norm_ext[squares.get(i)]);
                }

                assert captured.size() == squares.size() - 2;

                move = MoveMatcher_.legalMove(scrapBoard, from, to, captured, false);


                if (move == null)
                {
                    scrapBoard.printBoard();
                    StringBuilder move$ = new StringBuilder();
                    move$.append(Constants_.map_norm_ext[squares.get(0)]);
                    for (int i = 1; i < squares.size(); i++)
                    {
                        move$.append((capture) ? 'x' : '-');
                        move$.append(Constants_.map_norm_ext[squares.get(i)]);
                    }
                    throw new PDN_EXCEPTION("[regel " + lineNumber + " ongeldige zet " + move$.toString() + "]");
                }
            }

            if (io_flag)
                System.out.println("match move: " + move);

            // The quiet value is taken before the move is made, so each stored node carries the
            // value of the position it was played from.
            int absValue = Util_.absQuietValue(scrapBoard, scrapGame);

            // The GameNode is built from the board as it stands after makeMove, and the board is
            // then overwritten with the move node so that the next ply is generated from the new
            // position.
            GameNode gameMove = new GameNode(scrapBoard, move.makeMove(scrapBoard));
            scrapBoard.copyOf(move);

            if (io_flag)
                scrapBoard.printBoard();

            scrapGame.addGameNode(gameMove, absValue, 0, false /*setGameValues*/);

            if (processPDNdb && store)
            {
            } // processPDNdb

        } //store

    } //parsePly


    /**
     * enumeration of tokens.
     */
    private enum Token
    {
        LBRACKET,
        RBRACKET,
        HYPHEN,
        JUMP,
        DOT,
        DOT3,
        STRING,
        EOF,
        IDENTIFIER,
        NUMBER,
        RESULT
    }


    /**
     * Score class
     */
    private class Score
    {
        int nGames;
        int nWon;
        int nDraw;
        int nLost;
    }


    /**
     * PDN Exception class
     */
    private class PDN_EXCEPTION extends Exception
    {
        public final static long serialVersionUID = 1L;

        String msg;

        PDN_EXCEPTION(String s)
        {
            msg = s;
        }
    }
}
//PDN
