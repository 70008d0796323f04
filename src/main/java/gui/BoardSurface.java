/*
 * Draws a 10 x 10 draughts board as a Swing component, using a background image, red highlight
 * rectangles, optional square numbers and one drawable shape per piece, and turns mouse input into
 * moves for the parent GUI. setBoard copies a Node into the xyBoard grid (column x, row y, row 0
 * at the bottom) and rebuilds the shapes list. When the surface is accessible, setBoard also fills
 * the preallocated moveList and gameMoveList with the legal moves. Clicks go through
 * squareClicked, which sends setup actions, matches a move by its start or end square, or collects
 * clickedSquares until exactly one move fits. A drag picks the topmost shape in mousePressed,
 * moves it in mouseDragged, and in mouseReleased either plays the move through pieceDropped or
 * rebuilds the board so the shape snaps back. reverseMode mirrors both axes only when board
 * squares are turned into screen positions and back.
 */
package gui;

import engine.Generator;
import engine.Node;

import game.GameNode;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

import main.Application;

import shared.Constants_;
import shared.MoveMatcher_;
import shared.Util_;

/** 
 * board component that draws the pieces of a 10 x 10 board and handles mouse input
 */
public class BoardSurface extends JComponent implements MouseListener , MouseMotionListener {

	/**
	 * Chooses one of three preset dimension and colour sets in the constructor; it is also
	 * subtracted from the inner highlight rectangle and decides whether the inner oval is drawn.
	 */
	private int size = 0 ; 			// size <= 2 !!
	private Image boardImage = null ;
	private boolean accessible = false ;
	private int manWidth = 0;
	private int manHeight = 0;
	private int manThick = 0 ;
	private int totManHeight = 0 ; 
	private int totKingHeight = 0 ;
	/**
	 * Pixel size of one square; with BORDER_SIZE it fixes every screen position, for example at
	 * size 2 a board of 2*5 + 10*50 = 510 pixels.
	 */
	private int SQUARE_SIZE = 0 ;
	private int BORDER_SIZE = 0 ;
	private int totalHeight = 0 ;
	private int totalWidth = 0 ;
	private int innerHeight = 0 ;
	private int innerWidth = 0 ;
	public static final long serialVersionUID = 1L ;
	private boolean io_flag = false ;
	private GUI parent ;
	private boolean reverseMode = false ;
	private boolean numberMode = false ;
	/**
	 * A nonzero value turns clicks into setup actions; the sign picks the side, as the rank checks
	 * in squareClicked show for 1 and -1.
	 */
	private int setupPiece = 0 ; // zero means moving existing pieces
	private Node board = null;
	/**
	 * Piece codes copied from the board by as_XY, indexed [column][row] with row 0 at the bottom;
	 * 0 is empty and newPiece accepts -2, -1, 1 and 2.
	 */
	private int[][] xyBoard = new int[10][10];
	/**
	 * Squares clicked so far for a move still being entered, in board coordinates and not screen
	 * coordinates; allocated only when the surface is accessible.
	 */
	private List<Point> clickedSquares = null;
	/**
	 * Filled in place by the generator; only the first nMoves entries are valid for the current
	 * board.
	 */
	private Node[]  moveList = null;  	 // generated moves
	private int nMoves ; 			 // number of moves on this board
	/**
	 * Entry i wraps the same Node object as moveList[i] and is re-initialized by each setBoard, so
	 * its capture route data stays in step with the generated move.
	 */
	private GameNode[] gameMoveList = null;
	/**
	 * Kept in board coordinates; paintHighLights mirrors them when the board is turned.
	 */
	private boolean[][] highLights = new boolean[10][10];
	private Color whiteLineColor;
	private Color whiteFillColor ; 
	private Color blackLineColor ; 
	private Color blackFillColor ; 
	private Color whiteInnerLineColor ;
	private Color blackInnerLineColor ;

	private static final Color HIGHLIGHT_COLOR = Color.RED ;
	
	public boolean getReverseMode() {return reverseMode ; } 
	
	public void toggleNumberMode() {
		numberMode = !numberMode ;
		setBoard(board); repaint(); } 
	/**
	 * Shapes store screen positions fixed when they are created, so turning the board or toggling
	 * numbers calls setBoard to rebuild them; when accessible this also regenerates the moves and
	 * drops any partly clicked move.
	 */
	public void turnBoard() { 
		reverseMode = !this.reverseMode ;
		setBoard(board); repaint(); } 
	/**
	 * Only resets the flags; the caller must repaint.
	 */
	public void clearHighLights() { for( int x=0;x<10;x++) for( int y=0;y<10;y++) highLights[x][y] = false; } 
	/**
	 * Marks the from square, the to square and the first nCaptured route squares, adding to any
	 * highlights already set and without repainting.
	 */
	public void highLight(GameNode gameNode) { 
		Node node=gameNode.node;
		highLight(node.fromIndex); 
		highLight(node.toIndex);
		for(int i=0;i<gameNode.nCaptured;i++) 
			highLight(gameNode.interSquares[i]);
	}
	
	public void setSetupPiece(int piece) { this.setupPiece = piece; } 

	/** setBoard shows the given board and rebuilds the piece shapes.
	 * if the board is accessible the generator is run on the new board */
	public void setBoard(Node board) {
		// A null board is ignored, so the previous board and its shapes stay shown.
		if( board == null ) return ;
		if( io_flag ) System.out.println("boardSurface setBoard() and generate") ;
		this.board = board ; 
		this.board.as_XY(this.xyBoard) ;
		if( accessible ) {
			// The generator writes into the existing Node objects of moveList and returns how many
			// it filled; the arrays hold Constants_.MAX_N_MOVES entries.
			nMoves = new Generator().generateMoves(board,moveList,true);		
			// Each wrapper is re-initialized against the new board, because testLegalMoveWith and
			// legalSquare read its nCaptured and interSquares.
			for(int i=0;i<nMoves;i++) gameMoveList[i].init(board,moveList[i]);
			// A partial click selection refers to the previous moves, so it is discarded.
			clickedSquares.clear();
		} 
		// paintBoard locks the same list, so a paint never sees a half-built shapes list.
		synchronized( shapes ) {
			shapes.clear() ;
			for( int x=0;x<10;x++) for( int y=0;y<10;y++) { 
				int piece = xyBoard[x][y] ;
				if( piece != 0 ) { 				
					int xi = x ;
					int yi = y ;
					// Mirroring happens before the screen position is computed; toSquare undoes it
					// when mouse positions are read back.
					if( reverseMode ) { xi = 9-xi; yi = 9-yi; }
					newPiece(piece,xi,yi) ; 
		}}} 
	}
	
	/** construct this BoardSurface
	 * @param parent is using this BoardSurface
	 * @param size selects the display size 0, 1 or 2
	 * @param boardFileName is the file of the board image
	 * @param accessible enables mouse input and move generation **/
	public BoardSurface(GUI parent, int size,String boardFileName,boolean accessible){
		this.parent = parent ;
		this.accessible = accessible ;
		// If assertions are disabled and another value is passed, no switch case matches and every
		// dimension keeps its initial 0.
		assert size==1 || size==2 || size==0 ;
		this.size = size ;
		switch (size) {
		case 0 :
			SQUARE_SIZE = 15;
			BORDER_SIZE = 2 ;
			manWidth = 12; manHeight = 4; manThick=3 ;
			innerWidth = 5 ; innerHeight = 2;
			whiteLineColor = Color.DARK_GRAY; whiteFillColor=Color.WHITE ; 
			blackLineColor = Color.GRAY 		; blackFillColor = Color.BLACK ; 
			whiteInnerLineColor = Color.LIGHT_GRAY ; 
			blackInnerLineColor = Color.DARK_GRAY ;
			break;
		case 1 : 
			SQUARE_SIZE = 25;
			BORDER_SIZE = 2 ;
			manWidth = 17; manHeight = 8; manThick=4 ; 
			innerWidth = 8 ; innerHeight = 3;
			whiteLineColor = Constants_.DARK_BROWN;  whiteFillColor = Constants_.IVORY ; 
			blackLineColor = Constants_.GRAY;  blackFillColor = Color.BLACK ; 
			whiteInnerLineColor = Color.yellow ; 
			blackInnerLineColor = Color.DARK_GRAY ;
			break;
		case 2 : 
			SQUARE_SIZE = 50;
			BORDER_SIZE = 5 ;
			manWidth = 38; manHeight = 16; manThick=8 ;
			innerWidth = 16 ; innerHeight = 6;  // inner oval is only drawn at this size
			whiteLineColor = Constants_.DARK_BROWN; whiteFillColor=Constants_.IVORY ; 
			blackLineColor = Constants_.GRAY 		; blackFillColor = Color.BLACK ; 
			whiteInnerLineColor = Constants_.DARK_BROWN ; 
			blackInnerLineColor = Constants_.GRAY ;
			break;
		}
		// A man is one ellipse plus one thickness tall and a king stacks two disks, so it adds two
		// thicknesses; at size 2 that is 16 + 8 = 24 and 16 + 16 = 32 pixels.
		this.totManHeight = manHeight + manThick ; 
		this.totKingHeight = manHeight + 2*manThick ; 
		totalHeight = totalWidth = 2*BORDER_SIZE+10*SQUARE_SIZE;
		// init must run before any setBoard on an accessible surface, because it allocates
		// moveList, gameMoveList and clickedSquares.
		init( boardFileName);
		// Without listeners the surface only displays a board and never generates moves or reacts
		// to the mouse.
		if( this.accessible ) { addMouseListener(this); addMouseMotionListener(this); }
	}
	/**
	 * Renders the same picture as paint into a new off-screen RGB image of totalWidth by
	 * totalHeight pixels.
	 */
	public Image createImage( ) {
	    BufferedImage bi = new BufferedImage(totalWidth, totalHeight, 
	    		BufferedImage.TYPE_INT_RGB);
	    Graphics2D g2 = bi.createGraphics();
	    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
	                        RenderingHints.VALUE_ANTIALIAS_ON);
	    g2.drawImage(boardImage, 0, 0, this);
	    paintBoard(g2);
		return bi ;
	}

	private void init(String boardFileName) {
		// ImageIcon loads the file before returning; a load status other than COMPLETE only prints
		// a message and construction goes on.
		ImageIcon boardImageIcon = new ImageIcon(boardFileName); // board picture
		if( boardImageIcon.getImageLoadStatus() != MediaTracker.COMPLETE ) 
		System.out.println("*** could not find "+boardFileName) ;
		if( boardImageIcon != null ) boardImage = boardImageIcon.getImage();
		assert boardImage != null ;
		if( accessible ) {
			// One Node and one GameNode are allocated per slot here and reused for every later
			// board, so setBoard allocates no move objects.
			moveList = new Node[Constants_.MAX_N_MOVES];
			gameMoveList = new GameNode[Constants_.MAX_N_MOVES];
			for( int i=0;i<Constants_.MAX_N_MOVES;i++ ) {
				moveList[i] = new Node();
				gameMoveList[i] = new GameNode();
				// Links the wrapper to the generated move so that writes by the generator are seen
				// through gameMoveList.
				gameMoveList[i].node = moveList[i];
			}
			clickedSquares = new ArrayList<Point>();
		}
	}

	/*** the piece shapes on the board **/
	private final ArrayList<Shape> shapes =  new ArrayList<Shape>() ;  
	/**
	 * Draws back to front, so the board image is covered by highlights, and those by numbers and
	 * pieces.
	 */
	public void paint(Graphics g) {
		Graphics2D g2 = (Graphics2D) g;
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
	    g2.drawImage(boardImage,0,0,this);   	
	    paintBoard(g2);
	} 
	/** create the shape of a man or king **/
	private void newPiece(int piece,int x, int y) {
 		// Row 0 is at the bottom, so y is flipped; at size 2 the square x=2, y=0 has its corner at
 		// (105, 455).
 		int screenX = BORDER_SIZE + SQUARE_SIZE*x;
		int screenY = BORDER_SIZE + SQUARE_SIZE*(9-y);
 		Shape pieceShape = null ;
		// The sign of the code selects the player and magnitude 2 selects a king.
		switch(piece) {
		case -2 : pieceShape = new KingShape2_5D(-1,screenX,screenY); break;
		case -1 : pieceShape = new ManShape2_5D(-1,screenX,screenY);  break;
		case 1  : pieceShape = new ManShape2_5D(1,screenX,screenY);  break;
		case 2  : pieceShape = new KingShape2_5D(1,screenX,screenY); break;
		default :  
			Util_.showGuiMessage("Illegal new piece!","DSBS error");
		}
		shapes.add(pieceShape) ;
	}

	/** mark a square of a move for highlighting **/
	private void highLight(int square) {
		// The normal square number is mapped to an index laid out as x*10+y, the layout
		// newGameMove also builds; for example 37 gives column 3, row 7.
		int alg = Constants_.map_norm_alg[square] ;
		int x = alg/10 ;
		int y = alg%10 ;
		highLights[x][y] = true ;  
	}
	/**
	 * Replaces every highlight with exactly the clicked squares and repaints.
	 */
	private void showClickedSquares() {
		clearHighLights() ;
		for( Point square: clickedSquares) 
			highLights[square.x][square.y] = true ;
		repaint() ;  
	}
	private void paintBoard(Graphics2D g2) {
		paintHighLights(g2);
		if( numberMode ) paintSquareNumbers(g2);
		// Shapes are drawn in list order, so the last one ends up on top, which is why
		// mousePressed moves a grabbed shape to the end.
		synchronized(shapes){ // there are many paint requests while dragging a piece. 
			for( int i=0;i<shapes.size();i++) { 					
				Shape s = shapes.get(i) ; 
				s.draw(g2); }
		}
	} 
	/** paint the square numbers 1...50 **/ 
	private void paintSquareNumbers(Graphics2D g2) { 
		// Counts dark squares from the top row down and left to right, skipping indexes 10, 21, 32
		// and 43; 50 dark squares plus 4 skips end at 54, which the assert checks, and each index
		// goes through map_norm_ext for the printed number.
		int i=0 ;
		 for( int y=9;y>=0;y-- ) { 				
			 for( int x=0;x<10;x++ ) {
				// Selects alternating columns per row: in row 9 odd columns pass, for example (1 +
				// 1) % 2 = 0, and in row 8 even columns pass.
				if( (x+y%2)%2 == 0 ) { // dark square
					if( i==10||i==21||i==32||i==43 ) i++ ;
					int xi = x ;
					int yi = y ;
					// The number follows its square when the board is turned.
					if( reverseMode ) { xi = 9-xi; yi = 9-yi; }
					paintSquareNumber(g2,xi,yi,i++);
				}
			}
		}				
		assert i==54:i ;
	}
	/** paint the square number at i */
	private void paintSquareNumber(Graphics2D g2, int x,int y,int i) {
		int screenX = BORDER_SIZE + SQUARE_SIZE*x;
		int screenY = BORDER_SIZE + SQUARE_SIZE*(9-y);
		// Fixed pixel offsets that place the text in the square and do not scale with SQUARE_SIZE.
		screenX+=37; screenY+=47;  
		g2.setColor(Constants_.IVORY) ;
		g2.setFont(new Font("Tahoma", Font.PLAIN, 11));
		// %2d pads one-digit numbers to the same width as two-digit ones.
		g2.drawString(String.format("%2d",Constants_.map_norm_ext[i]),screenX,screenY);
	}
	private void paintHighLights(Graphics2D g2) {
		for( int x=0;x<10;x++) for( int y=0;y<10;y++) { 
			boolean highLight = highLights[x][y] ;
			if( highLight ) {
				int xi = x ;
				int yi = y ;
				if( reverseMode ) { xi = 9-xi; yi = 9-yi; }
				highLight(g2,xi,yi);
	}}} 
	private void highLight(Graphics2D g2, int x,int y) {
		assert size != 3 ;
		int screenX = BORDER_SIZE + SQUARE_SIZE*x;
		int screenY = BORDER_SIZE + SQUARE_SIZE*(9-y);
		g2.setColor(HIGHLIGHT_COLOR);
		// The second, smaller rectangle thickens the outline inward; at size 2 it is 48 by 48 at
		// one pixel in from the 50 by 50 outer one.
		g2.drawRect(screenX,screenY,SQUARE_SIZE,SQUARE_SIZE);
		g2.drawRect(screenX+1,screenY+1,SQUARE_SIZE-size,SQUARE_SIZE-size);
	}

	/**
	 * Set only once mouseDragged has moved a shape; mouseReleased uses it to tell a drag from a
	 * plain click.
	 */
	private boolean dragged = false ;
	private Shape shapeBeingDragged = null ;
	private int prevDragX ;
	private int prevDragY ;
	private Point pressedSquare = null ;			// dragged shape has square being dragged from
	public void mousePressed(MouseEvent evt) {
		// Input is ignored while the application is busy or e-boarding, and while isDamexRunning
		// holds and the side to move differs from getDxpMyColor.
		Application mainApp = parent.getMainApp();
		if( mainApp.isBusy() ) return ;
		if( mainApp.isEboarding() ) return ;
		if( mainApp.isDamexRunning() ) {
			Node board = mainApp.getBoard() ;
			int player = board.player ; 
			int dxp_myColor = mainApp.getDxpMyColor();
			if( player != dxp_myColor ) return;
		}
		if( io_flag ) System.out.println("mousePressed "+toSquare(evt));
		// Reset so that state from an earlier gesture cannot reach this one.
		this.pressedSquare = null ;
		this.dragged = false ;
		Point square = toSquare(evt);
		if( square == null ) return ;
		if( !Util_.isDarkSquare(square)) return ; 
		this.pressedSquare = square ;
		assert this.shapeBeingDragged == null ;
		int x = evt.getX();
		int y = evt.getY();
		// Searches from the end of the list, the top of the drawing order, so an overlapping shape
		// drawn last is the one grabbed.
		for( int i=shapes.size()-1 ;i>=0;i--) { // shapes not accessed in another Threads
			Shape s = shapes.get(i) ;
			if( s.containsPoint(x,y)) {
				shapeBeingDragged = s ;
				prevDragX = x;
				prevDragY = y;
				// Removing and adding again moves the shape to the end, so it is drawn above the
				// others while dragged.
				shapes.remove(s) ;
				shapes.add(s) ;
				repaint(); return;
			}
		}
	}
	public void mouseDragged(MouseEvent evt) {
		if( parent.getMainApp().isBusy() ) return ;
		if( shapeBeingDragged == null ) return ;
		if( io_flag ) System.out.println("mouseDragged "+toSquare(evt));
		this.dragged = true ;
		int x = evt.getX();
		int y = evt.getY();
		// Moves by the change since the last event, so the shape keeps its offset from the
		// pointer.
		shapeBeingDragged.moveBy(x-prevDragX,y-prevDragY);
		prevDragX = x;
		prevDragY = y;
		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		repaint();
	}
	public void mouseReleased(MouseEvent evt) {
		Application mainApp = parent.getMainApp();
		if( mainApp.isBusy() ) return ;
		if( mainApp.isEboarding() ) return ;
		if( mainApp.isDamexRunning() ) {
			Node board = mainApp.getBoard() ;
			int player = board.player ; 
			int dxp_myColor = mainApp.getDxpMyColor() ;
			if( player != dxp_myColor ) return;
		}
		if( io_flag ) System.out.println("mouseReleased "+toSquare(evt));
		// Cleared before the early returns so that the next press starts with no dragged shape, as
		// mousePressed asserts.
		shapeBeingDragged = null ;
		setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		// A press and release without motion is left to mouseClicked.
		if( !this.dragged ) return ;
		assert this.dragged ;
		this.dragged = false ;
		// pressedSquare set in mousePressed
		assert this.pressedSquare != null ;
		assert Util_.isDarkSquare(this.pressedSquare);
		Point square = toSquare(evt);
		// Only a drop onto a different dark square is tried as a move.
		if( square != null && Util_.isDarkSquare(square) && !this.pressedSquare.equals(square) ) {
			assert !this.pressedSquare.equals(square);
			if( pieceDropped(this.pressedSquare,square) ) return ;
		}
		// no legal drop. Put the dragged shape back by rebuilding the board
		setBoard(this.board);
		clearHighLights() ;
		repaint() ;
		this.pressedSquare = null ;
	}
    public void mouseClicked(MouseEvent evt) {
		Application mainApp = parent.getMainApp();
		// While busy, clicks still pass in setup mode, while move clicks are blocked.
		if( mainApp.isBusy() && this.setupPiece == 0 ) return ;
		if( mainApp.isEboarding() ) return ;
		if( mainApp.isDamexRunning() ) {
			Node board = mainApp.getBoard() ;
			int player = board.player ; 
			int dxp_myColor = mainApp.getDxpMyColor() ;
			if( player != dxp_myColor ) return;
		}
		if( io_flag ) System.out.println("mouseClicked "+toSquare(evt) );
		Point square = toSquare(evt);
		if( square == null ) return ;
		if( !Util_.isDarkSquare(square)) return ;
		squareClicked(square);
    }  		
 	public void mouseMoved(MouseEvent evt) {
		assert this.accessible ;
		if( parent.getMainApp().isBusy() ) return ;
 		if( io_flag ) System.out.println("mouseMoved "+toSquare(evt));
		Point square = toSquare(evt);
		if( square == null ) return ;
		if( !Util_.isDarkSquare(square)) return ;
		// The cursor is changed only over squares from which some legal move starts, becoming a
		// hand when the pointer is inside any piece shape; elsewhere it is left as it is.
		if( MoveMatcher_.isMoveFrom(this.moveList,this.nMoves,square) ) {
			boolean mouseOnPieceShape = false; 
			int x = evt.getX();
			int y = evt.getY();
			for( int i=shapes.size()-1 ;i>=0;i--) { // shapes not accessed in another Threads
				Shape s = shapes.get(i) ;
				if( s.containsPoint(x,y)) mouseOnPieceShape = true ;
			}
			if( mouseOnPieceShape ) 
				setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			else
				setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
		return ; 
	}
	public void mouseEntered(MouseEvent evt) { }
	public void mouseExited(MouseEvent evt) { }
	
	/** @return the clickedPoint: colum 0...9 and row 0...9 where row 0 is on the bottom
	 * @param evt is the mouse clicking event */
	private Point toSquare(MouseEvent evt) {
		Point p = evt.getPoint();
		// At size 2 a point (130, 60) gives column 125 / 50 = 2 and row 9 - 55 / 50 = 8; integer
		// division truncates toward zero, so points inside the left or top border also give column
		// 0 or row 9.
		int x = ( p.x - BORDER_SIZE ) / SQUARE_SIZE ;
		int y = 9-( ( p.y - BORDER_SIZE ) / SQUARE_SIZE ) ;
		if( x < 0 || x > 9 || y < 0 || y > 9 ) return null ;
		// The mirror is applied after the range check, turning screen squares back into board
		// squares.
		if( reverseMode ) { x=9-x; y=9-y; } ;
		return new Point(x,y);
	}
	/** common handler of a point clicked, i.e. a square clicked
	 * the Point square can be king, man, empty or setupState */
    private void squareClicked(Point square) {
		assert this.accessible ;
		assert Util_.isDarkSquare(square);
		if( io_flag ) System.out.println("squareClicked "+square );
		int x = square.x ;
		int y = square.y ;
		int piece = xyBoard[x][y];
		// in setup mode just pass the square on to the parent
		if( this.setupPiece != 0 ) {
			// An occupied square is sent with piece 0 whatever setupPiece holds; the parent
			// decides what that means.
			if( piece != 0 ) // already occupied 
				parent.userSetupAction(Util_.point2norm(square),0); 
			else {
				// cannot play man:1 on rank 9 or man:-1 on rank 0
				if( (this.setupPiece==1 && y==9) || (this.setupPiece==-1 && y==0) ) return ;
				parent.userSetupAction(Util_.point2norm(square),this.setupPiece);
			}
			return ;
		}
		assert this.setupPiece == 0 ;

		// An occupied square that is not the first selected square starts a new selection.
		if( piece != 0 && (clickedSquares.size() <= 0 || 
				!square.equals(clickedSquares.get(0)) ) ) { // new clickedSquares 
			// When matchMoveFrom finds a move it is played at once; when it finds none, the square
			// becomes the only selected square and later clicks narrow the choice.
			if(MoveMatcher_.isMoveFrom(moveList,nMoves,square)) {
				Node move = MoveMatcher_.matchMoveFrom(moveList,nMoves,square) ;
				if( move != null ) {
					// newGameMove reads clickedSquares, so it is called before the list is
					// cleared.
					GameNode gameMove = newGameMove(move,clickedSquares);
					clickedSquares.clear();
					parent.userMove(gameMove); return ; 
				} else {
					clickedSquares.clear(); clickedSquares.add(square); 
					showClickedSquares() ; return ;
				}
			} else { // illegal new square clicked if no user move is possible.
				// A piece with no legal move from its square leaves the selection unchanged,
				// redraws its highlights and beeps.
				showClickedSquares() ; 
				Util_.beeperror(); return ;
			}
		} else if( clickedSquares.isEmpty() ) {
			Node move = null;  
			if( (move=MoveMatcher_.matchMoveTo(moveList,nMoves,square)) != null) {	
				GameNode gameMove = newGameMove(move,clickedSquares);
				clickedSquares.clear();
				parent.userMove(gameMove); return ;
			} else {
				Util_.beeperror(); return ;
			}
		} else {
			// A selection exists and the square is empty or is the first selected square, so it is
			// added and tested against every move route.
			int moveIndex = testLegalMoveWith(square) ;
			if( moveIndex != -1 ) {
				clickedSquares.clear(); 
				// gameMoveList entries are re-initialized by every setBoard, so a clone of the
				// entry is passed on instead of the entry itself.
				parent.userMove(gameMoveList[moveIndex].clone()); 
			} else showClickedSquares() ;
			return ;
		}
    }

	private boolean pieceDropped(Point from, Point to) {
		assert accessible ;
		assert from != null ;
		assert to != null ;
		assert !from.equals(to) ;
		// Shaped like two clicks, from and to, so a drag reuses the click matching of matchMove.
		List<Point> fakeClickedSquares = new ArrayList<Point>() ;
		fakeClickedSquares.add(from) ;
		fakeClickedSquares.add(to) ;
		Node move = MoveMatcher_.matchMove(board,moveList,nMoves,fakeClickedSquares);
		if( move != null ) {
			GameNode gameMove = newGameMove(move,fakeClickedSquares); 
			parent.userMove(gameMove) ; 
			return true ; 
		} else {
			return false ;
		}
	}
	private GameNode newGameMove(Node move,List<Point> clicked) {
		assert accessible ;
		GameNode gameMove = new GameNode(board,move) ; 
		// The capture count is the number of set bits in bbCaptured; for example with three bits
		// and four clicked squares, clicked[1] and clicked[2] fill interSquares[0] and [1], and
		// interSquares[2] gets toIndex.
		int move_nCaptured = move.isCapture() ? Long.bitCount(move.bbCaptured) : 0 ;
		if( move_nCaptured > 0 && clicked.size() > 0 ) { 
			// interim points clicked visited by a double capture
			if( clicked.size() == move_nCaptured+1 ) 
				for(int i=0;i<move_nCaptured - 1;i++) {
					Point square = clicked.get(i+1) ;
					// Builds the x*10+y index that highLight(int) decodes, then maps it to the
					// normal square number.
					int alg = square.x*10+square.y ;
					gameMove.interSquares[i] = Constants_.map_alg_norm[alg] ;
				}
			// the last intermediate square is the destination
			gameMove.interSquares[move_nCaptured - 1] = move.toIndex ; 
		}
		return gameMove ;
	}
	/** @param square will be added onto the clickedSquares list
	 * @return the index of the only move matching the clicked squares, otherwise -1 */
	private int testLegalMoveWith(Point square) {
		int nMatch = 0 ;
		int index = -1 ;
		// The square stays in the list when one or more moves match, and is removed again when
		// none does.
		clickedSquares.add(square) ;
		for( int i=0;i<nMoves;i++) {
			GameNode gameMove = gameMoveList[i] ;
			if(legalSquares(gameMove,clickedSquares)) {
				nMatch++ ;
				index = i ;
			}
		}
		assert nMatch >= 0 ;
		if( nMatch == 0 ) {
			assert index == -1 ;
			System.out.println("*** illegal square "+Constants_.map_norm_ext[Util_.point2norm(square)]+" clicked") ;
			Util_.beeperror() ;
			// Removing the rejected square keeps it from blocking every later match.
			clickedSquares.remove(clickedSquares.size()-1) ; 
		} else if( nMatch == 1 ) {       // found a unique moveWith 
			assert index >= 0 ;
		} else if( nMatch >= 2 ) {   	// the next square click is required
			assert index >= 0 ;
			// Several moves still fit, for example two captures that differ only in a landing
			// square, so -1 is returned and the kept square lets the next click narrow them.
			index = -1 ;
		}
		return index ; 
	}
	/**
	 * @param gameMove is the (maybe not yet finished) GameMove played
	 * @param squares is the list of clicked squares including the new square 
	 * @return true if none of the squares is a violation**/
	private boolean legalSquares(GameNode gameMove, List<Point> squares) {
		for(Point sq : squares) 
			if( legalSquare(gameMove,Util_.point2norm(sq)) == false ) return false ;
		return true ;
	}
	/**
	 * A square fits a route if it is the start or end square or, for a capture, one of the first
	 * nCaptured-1 interSquares; newGameMove sets the last entry to the end square.
	 */
	private boolean legalSquare(GameNode gameMove, int square) {
		Node move = gameMove.node; 
		if( square == move.fromIndex ) return true ; 
		if( square == move.toIndex ) return true ;
		if( !move.isCapture() ) return false ;
		for(int i=0;i< gameMove.nCaptured - 1;i++)
			if( square == gameMove.interSquares[i] ) return true ;
		return false ;
	}
	/** a piece shape drawn at a screen location that can be dragged **/
	abstract class Shape {
		int left ;
		int top; 
		void setXY(int left,int top) {
			this.left = left ;
			this.top = top ;
		}
		void moveBy(int dx,int dy) {  // dx could be negative
			left += dx ;
			top += dy ;
		}
		abstract boolean containsPoint(int x, int y);
		abstract void draw(Graphics g);
	}
	class ManShape2_5D extends Shape {
		int player; 
		public ManShape2_5D(int player, int x, int y) {
			this.player = player ;
			// Centres the bounding box in the square; at size 2 the offsets are (50-38)/2 = 6 and
			// (50-24)/2 = 13.
			int offsetX = (SQUARE_SIZE - manWidth) / 2 ;
			int offsetY = (SQUARE_SIZE - totManHeight ) / 2; 
			setXY(x+offsetX, y+offsetY);
		}
		void draw(Graphics g) {
			Color fillColor ;
			Color lineColor ;
			Color innerLineColor ;
			if( player == 1 ) {
				fillColor = whiteFillColor ; 		lineColor = whiteLineColor ;
				innerLineColor = whiteInnerLineColor ;
			} else {
				fillColor = blackFillColor ; 		lineColor = blackLineColor ;
				innerLineColor = blackInnerLineColor ;
			}
			// bottom 
			g.setColor(fillColor); 
			// Drawn back to front: the bottom disk is shifted down by manThick, then a filled
			// rectangle joins the two ellipse centres, and the head ellipse covers its top.
			g.fillOval(left, top + manThick, manWidth, manHeight);
			g.setColor(lineColor); 
			g.drawOval(left, top + manThick, manWidth, manHeight);
			// side
			g.setColor(fillColor); 
			g.fillRect(left, top + manHeight/2, manWidth, manThick);
			// head
			g.setColor(fillColor); 
			g.fillOval(left, top, manWidth, manHeight);
			g.setColor(lineColor); 
			g.drawOval(left, top, manWidth, manHeight);
			if( size == 2 ) {
				g.setColor(innerLineColor); 
				g.drawOval((manWidth-innerWidth) / 2 + left, (manHeight-innerHeight) / 2 + top, 
						innerWidth, innerHeight);
			}
			// lineColor for left and right border
			g.setColor(lineColor); 
			// The filled rectangle covers parts of the outlines, so the two vertical edges are
			// drawn last to outline its sides.
			g.drawLine(left, top + manHeight/2, left, top+manHeight/2+manThick);
			g.drawLine(left+manWidth, top + manHeight/2, left+manWidth, top+manHeight/2+manThick);
		}
		boolean containsPoint(int x, int y) {
			// Tests the ellipse inscribed in the manWidth by totManHeight box, (x-cx)^2/rx^2 +
			// (y-cy)^2/ry^2 <= 1 multiplied through by rx^2 ry^2; at size 2, rx = 19 and ry = 12.
			double rx = manWidth / 2.0;
			double ry = totManHeight / 2.0 ;
			double cx = left + rx ;
			double cy = top + ry ; 
			if (ry * (x - cx) * (ry * (x - cx)) + rx * (y - cy) * (rx * (y - cy)) <= (rx * rx * ry * ry) ) 
				return true ;
			else 
				return false ;
		}
	}
	class KingShape2_5D extends Shape {
		int player; 
		public KingShape2_5D(int player, int x, int y) {
			this.player = player ;
			int offsetX = (SQUARE_SIZE - manWidth) / 2 ;
			// A king is taller, so it is shifted up more; at size 2 the vertical offset is
			// (50-32)/2 = 9.
			int offsetY = (SQUARE_SIZE - totKingHeight ) / 2; 
			setXY(x+offsetX, y+offsetY);
		}
		void draw(Graphics g) {
			Color fillColor ;
			Color lineColor ;
			Color innerLineColor ;
			if( player == 1 ) {
				fillColor = whiteFillColor ; 		lineColor = whiteLineColor ;
				innerLineColor = whiteInnerLineColor ;
			} else {
				fillColor = blackFillColor ; 		lineColor = blackLineColor ;
				innerLineColor = blackInnerLineColor ;
			}
			// 1st bottom disk of the total man height
			g.setColor(fillColor);
			// Three layers are drawn from the bottom up, each ellipse manThick above the one
			// before, so the upper disks cover the lower ones.
			g.fillOval(left, top + 2*manThick, manWidth, manHeight);
			g.setColor(lineColor);
			g.drawOval(left, top + 2*manThick, manWidth, manHeight);
			// side
			g.setColor(fillColor); 
			g.fillRect(left, top+manHeight/2+manThick, manWidth, manThick);
			// 2nd disk
			g.setColor(fillColor); 
			g.fillOval(left, top+manThick, manWidth, manHeight);
			g.setColor(lineColor); 
			g.drawOval(left, top+manThick, manWidth, manHeight);
			// side
			g.setColor(fillColor); 
			g.fillRect(left, top+manHeight/2, manWidth, manThick);
			// head
			g.setColor(fillColor); 
			g.fillOval(left, top, manWidth, manHeight);
			g.setColor(lineColor); 
			g.drawOval(left, top, manWidth, manHeight);
			if( size == 2 ) {
				g.setColor(innerLineColor); 
				g.drawOval((manWidth-innerWidth) / 2 + left, (manHeight-innerHeight) / 2 + top, 
						innerWidth, innerHeight); // inner ellipse
			}
			// lineColor lines
			g.setColor(lineColor); 
			// The side edges span both thicknesses, from the head's centre line down 2*manThick.
			g.drawLine(left, top+manHeight/2, left, top+manHeight/2+2*manThick);
			g.drawLine(left+manWidth, top+manHeight/2, left+manWidth, top+manHeight/2+2*manThick);
		}
		boolean containsPoint(int x, int y) {
			double rx = manWidth / 2.0;
			// Same ellipse test as for a man, using the full king height for the vertical radius.
			double ry = totKingHeight / 2.0 ;
			double cx = left + rx ;
			double cy = top + ry ; 
			if (ry * (x - cx) * (ry * (x - cx)) + rx * (y - cy) * (rx * (y - cy)) <= (rx * rx * ry * ry) ) 
				return true ;
			else 
				return false ;
		}
	}
	/** the manShapeTop has the same width (manWidth) as the KingShapeTop**/
	class ManShapeTop extends Shape {
		int player; 
		public ManShapeTop(int player, int x, int y) {
			this.player = player ;
			int offsetX = (SQUARE_SIZE - manWidth) / 2 ;
			// The top view is a circle of diameter manWidth, so both offsets use manWidth.
			int offsetY = (SQUARE_SIZE - manWidth) / 2; 
			setXY(x+offsetX, y+offsetY);
		}
		void draw(Graphics g) {
			Color fillColor ;
			Color lineColor ;
			if( player == 1 ) {
				fillColor = whiteFillColor ; 		lineColor = whiteLineColor ;
			} else {
				fillColor = blackFillColor ; 		lineColor = blackLineColor ;
			}
			// lineColor man 
			g.setColor(fillColor); 
			g.fillOval(left, top, manWidth, manWidth);
			g.setColor(lineColor); 
			g.drawOval(left, top, manWidth, manWidth);
			// lineColor pattern ellipses
			lineColor = Constants_.DARK_BROWN ;
			if( player == -1 ) lineColor = Constants_.GRAY ;
			g.setColor(lineColor); 
			g.drawOval(left+4, top+4, manWidth-8, manWidth-8);
			g.drawOval(left+12, top+12, manWidth-24, manWidth-24);
		}
		boolean containsPoint(int x, int y) {
			double rx = manWidth / 2.0;
			double ry = manWidth / 2.0 ;
			double cx = left + rx ;
			double cy = top + ry ; 
			if (ry * (x - cx) * (ry * (x - cx)) + rx * (y - cy) * (rx * (y - cy)) <= (rx * rx * ry * ry) ) 
				return true ;
			else 
				return false ;
		}
	}
	class KingShapeTop extends Shape {
		int player; 
		public KingShapeTop(int player, int x, int y) {
			this.player = player ;
			int offsetX = (SQUARE_SIZE - manWidth) / 2 ;
			int offsetY = (SQUARE_SIZE - manWidth) / 2; 
			setXY(x+offsetX, y+offsetY);
		}
		void draw(Graphics g) {
			// Uses fixed colours rather than the size-dependent fields, black with gray for player
			// -1 and white with dark brown otherwise.
			Color fillColor = Color.WHITE ;
			Color lineColor = Constants_.DARK_BROWN ;
			if( player == -1 ) {
				fillColor = Color.BLACK ; 		lineColor = Constants_.GRAY ;
			}
			g.setColor(fillColor); 
			g.fillOval(left, top, manWidth, manWidth);
			g.setColor(lineColor); 
			g.drawOval(left, top, manWidth, manWidth);
		}
		boolean containsPoint(int x, int y) {
			// Both radii are half of manWidth, so this is a circle test.
			double rx = manWidth / 2.0;
			double ry = manWidth / 2.0 ;
			double cx = left + rx ;
			double cy = top + ry ; 
			if (ry * (x - cx) * (ry * (x - cx)) + rx * (y - cy) * (rx * (y - cy)) <= (rx * rx * ry * ry) ) 
				return true ;
			else 
				return false ;
		}
	}
}
