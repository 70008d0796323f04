package shared;

import engine.Node;

import game.Game;
import game.GameNode;

import gui.GUI;

import java.awt.Point;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.util.Calendar;
import java.util.Scanner;

import sun.audio.AudioPlayer;
import sun.audio.AudioStream;

/**
 * Collection of useful methods i.e. input/output, assertions enable, sound etc.
 */
public final class Util_ {

	/**
	 * Return the application name plus version
	 * 
	 * @return the application name and version
	 */
	public static String myName() {
		return "DSBS 0.1";
	}

	/*------- statics ------*/

	private static Scanner sc;
	static {
		sc = new Scanner(System.in);
	}

	/**
	 * fatal error: this method always exits the application
	 * 
	 * @param msg
	 *            error message
	 */
	public static void fatalError(String msg) {
		System.out.println("*** fatal error ***");
		System.out.println(msg);
		System.out.println("Press ENTER to exit");
		sc.nextLine();
		System.exit(1);
	}

	/**
	 * print keyboard input request prompt and return user's reply
	 * 
	 * @param prompt
	 *            keyboard prompt
	 * @param defaultValue
	 *            default value
	 * @return user input, or the default value on an empty reply
	 */
	public static String getUserInput(String prompt, String defaultValue) {
		System.out.print(prompt + "[" + defaultValue + "] >");
		System.out.flush();
		String userInput = sc.nextLine();
		if (userInput.length() == 0)
			userInput = defaultValue;
		return userInput;
	}

	/**
	 * query the total and free amount of memory; nothing is printed
	 * 
	 * @param msg
	 *            message (unused)
	 */
	public static void printMem(String msg) {
		Runtime.getRuntime().totalMemory();
		Runtime.getRuntime().freeMemory();
	}

	/**
	 * check if supplied argument is a valid directory
	 * 
	 * @param dir
	 *            the string to be checked
	 * @return true if valid, false otherwise
	 */
	public static boolean isValidDirectory(String dir) {
		final File directory = new File(dir);
		return directory.isDirectory();
	}

	/**
	 * check if assertions are enabled
	 * 
	 * @return true if assertions are on, false otherwise
	 */
	public static boolean assertionsOn() {
		// The assert statement only throws when assertions are enabled, so reaching the catch
		// proves they are on.
		try {
			assert false;
			return false;
		} catch (AssertionError ex) {
			return true;
		}
	}

	/**
	 * sleep for the given number of milli-seconds
	 * 
	 * @param msec
	 *            the timeout value in milli-seconds
	 */
	public static void sleepMsec(long msec) {
		try {
			Thread.sleep(msec);
		} catch (InterruptedException ex) {
		}
	}

	/*------- texts ------------*/

	/**
	 * open a PrintWriter to an output file
	 * 
	 * @param fileName
	 *            the target file
	 * @param append
	 *            if true previous contents will be kept, if false, the file
	 *            will be overwritten
	 * @return the PrintWriter stream
	 */
	public static PrintWriter openPrintWriterFile(String fileName, boolean append) {
		// Returns null when the file cannot be opened; the close helper accepts null.
		PrintWriter out = null;
		try {
			out = new PrintWriter(new BufferedWriter(new FileWriter(new File(fileName), append)));
		} catch (IOException ex) {
			System.out.println("I/O Error opening file " + fileName);
		}

		return out;
	}

	/**
	 * close a PrintWriter to an output file
	 * 
	 * @param out
	 *            the stream
	 */
	public static void closeTextWriterFile(PrintWriter out) {
		if (out != null) {
			out.close();
		}
	}

	/**
	 * open a file for reading chars, lines, etc.
	 * 
	 * @param fileName
	 *            the file to open
	 * @return BufferedReader
	 */
	public static BufferedReader openBufferedReaderFile(String fileName) {
		BufferedReader in = null;
		try {
			in = new BufferedReader(new FileReader(new File(fileName)));
		} catch (IOException ex) {
			System.out.println("I/O Error opening file " + fileName);
		}

		return in;
	}

	/**
	 * close a BufferedReader
	 * 
	 * @param in
	 *            the buffered reader to close
	 */
	public static void closeBufferedReaderFile(BufferedReader in) {
		try {
			if (in != null) {
				in.close();
			}
		} catch (IOException ex) {
			System.out.println("I/O Error closing buffered reader file");
		}
	}

	/*---------- binaries ---------*/

	/**
	 * open a binary file for writing
	 * 
	 * @param fileName
	 *            the file to open
	 * @return the outstream
	 */
	public static FileOutputStream openBinaryWriterFile(String fileName) {
		FileOutputStream fos = null;

		try {
			File file = new File(fileName);
			// createNewFile refuses to overwrite: an existing file produces a message and a null
			// return, so callers must handle null.
			boolean b = file.createNewFile();
			if (!b) {
				showGuiMessage(fileName + " already exists", "DSBS");
				return null;
			}

			fos = new FileOutputStream(file);
		} catch (IOException ex) {
			System.out.println("*** " + ex.getMessage() + " in open binary file " + fileName);
			return null;
		}
		return fos;
	}

	/**
	 * close a binary file after writing
	 * 
	 * @param fos
	 *            the output stream
	 */
	public static void closeBinaryWriterFile(FileOutputStream fos) {
		try {
			// fos must not be null; the open method can return null.
			fos.close();
		} catch (IOException ex) {
			System.out.println("*** " + ex.getMessage() + " in close binary file");
		}
	}

	/**
	 * open an existing binary file for reading
	 * 
	 * @param fileName
	 *            the file to open
	 * @return FileInputStream
	 */
	public static FileInputStream openBinaryReaderFile(String fileName) {
		FileInputStream in = null;
		try {
			in = new FileInputStream(fileName);
		} catch (IOException ex) {
			System.out.println("I/O Error opening file " + fileName);
		}

		return in;
	}

	/**
	 * open a random access file for reading
	 * 
	 * @param fileName
	 *            the file to open
	 * @return RandomAccessFile
	 */
	public static RandomAccessFile openRandomAccessFile(String fileName) {
		RandomAccessFile in = null;
		try {
			in = new RandomAccessFile(fileName, "r");
		} catch (IOException ex) {
			System.out.println("I/O Error opening file " + fileName);
		}
		return in;
	}

	/*--------- bitboards ------------*/

	/**
	 * print a bitboard to standard out, used for debug and logfile
	 * 
	 * @param bb
	 *            the bitboard to be formatted
	 */
	public static void printBB(long bb) {
		System.out.println("bb:");

		int i = 0;
		System.out.println("+----------+");
		for (int y = 0; y < 10; y++) {
			System.out.print("|");
			for (int x = 9; x >= 0; x--) {
				// Only squares where x plus the row parity is even are playable; the others print
				// as blanks. Columns run from 9 down to 0.
				if (((x + (y % 2)) % 2) != 0) {
					System.out.print(" ");
				} else {
					// Indices 10, 21, 32 and 43 are skipped, so the 50 printed dark squares
					// consume 54 indices in total, which the assert after the loop checks.
					while (isGhostSquare(i)) {
						i++;
					}
					long mask = Constants_.mask_1_norm[i];
					if ((bb & mask) != 0)
						System.out.print("1");
					else
						System.out.print(".");
					i++;
				}
			}
			System.out.println("|");

		}
		assert (i == 54) : i;
		System.out.println("+----------+");
	}

	/*----------- log file helpers ----------*/

	/**
	 * get handle to logfile
	 * 
	 * @return the handle
	 */
	public static PrintWriter getLogfileHandle() {
		return logOut;
	}

	private static PrintWriter logOut = null;

	/**
	 * open log file for diagnostic output to be written to
	 * 
	 * @return success or failure
	 */
	public static boolean openLogFile() {
		// Only one log file may be open; a second call fails without replacing the handle.
		if (logOut != null) {
			System.out.println("*** log file already opened");
			return false;
		}
		boolean result = true;
		String logFileName = Config1.getInstance().getOutputDirectory() + "DSBS" + ".log";
		try {
			logOut = new PrintWriter(new BufferedWriter(new FileWriter(new File(logFileName), false)));
			System.out.println("log file = " + logFileName);
		} catch (IOException ex) {
			System.out.println("I/O error opening file " + logFileName);
			result = false;
		}

		return result;
	}

	/**
	 * close log file
	 */
	public static void closeLogFile() {
		// Later log calls go to the console again, and the log file may be opened again.
		if (logOut != null) {
			logOut.close();
			logOut = null;
		}
	}

	/**
	 * write string to logfile
	 * 
	 * @param s
	 *            the string
	 */
	public static void printLog(String s) {
		// Without an open log file, text goes to the console with a "log> " prefix.
		if (logOut == null)
			System.out.println("log> " + s);
		else {
			logOut.print(s);
			logOut.flush();
		}
	}

	/**
	 * write a line to the logfile
	 * 
	 * @param s
	 *            the line
	 */
	public static void printlnLog(String s) {
		if (logOut == null) {
			System.out.println("log> " + s);
		} else {
			logOut.println(s);
			logOut.flush();
		}
	}

	/**
	 * format 10 digits number
	 * 
	 * @param number
	 *            the number
	 * @return the formatted string
	 */
	public static String format(long number) {
		return String.format("%10d", number);
	}

	/*--------- various ------------*/

	/**
	 * convert array of 54 ones and zeroes to a long by setting the correct bits
	 * (testing)
	 * 
	 * @param ar
	 *            the array
	 * @return the long value
	 */
	public static long setBB(byte[] ar) {
		assert (ar.length == 54);
		long result = 0;
		// Walks from the highest index down, adding then shifting, so ar[i] ends up at bit i;
		// ar[0] is added last without a shift. Entries must be 0 or 1, otherwise they carry into
		// neighbouring bits.
		for (int i = 53; i > 0; i--) {
			result += ar[i];
			result <<= 1;
		}
		result += ar[0];
		return result;
	}

	/**
	 * convert coordinate to its mirror image return value = length-1-i
	 * (0-origin)
	 * 
	 * @param i
	 *            the coordinate
	 * @param length
	 *            the maximum value plus one
	 * @return the mirror image
	 */
	public static int mirror(int i, int length) {
		return (length - 1 - i);
	}

	/**
	 * return bit-wise negation of the argument
	 * 
	 * @param s
	 *            the string to negate
	 */
	public static StringBuilder negate(StringBuilder s) {
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			if (s.charAt(i) == '0')
				result.append('1');
			else
				result.append('0');
		}
		return result;
	}

	/**
	 * return the reverse of the argument
	 * 
	 * @param s
	 *            the string to be inverted
	 * @return the reversed string
	 */
	public static StringBuilder reverse(StringBuilder s) {
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < s.length(); i++)
			result.insert(0, s.charAt(i));
		return result;
	}

	/**
	 * return the number of non-zero bits in the 64-bit input mask
	 * 
	 * @param bb
	 *            the input value
	 * @return the number of non-zero bits
	 */
	public static int myBitCount(long bb) {
		return Long.bitCount(bb);
	}

	/**
	 * convert milli-second to seconds, rounded to 3 digits accuracy
	 * 
	 * @param msec
	 *            time in milli-seconds
	 * @return seconds, rounded
	 */
	public static String m2sec(long msec) {
		return String.format("%5.3f", msec / 1000.0f);
	}

	/**
	 * return nbits of binary string representation of bbSlice, preceded with
	 * leading zeroes if required
	 * 
	 * @param bbSlice
	 *            the input value
	 * @param nbits
	 *            #significant bits
	 * @return the formatted string
	 */
	public static String format(int bbSlice, int nbits) {
		// Negative inputs give all 32 bits of the two's complement form, longer than nbits;
		// padding never truncates.
		String result = Integer.toBinaryString(bbSlice);
		return addleadingZeroes(result, nbits);
	}

	/**
	 * add leading zeroes to get a string of length length
	 * 
	 * @param s
	 *            the string
	 * @param length
	 *            the desired length
	 * @return the supplemented string
	 */
	public static String addleadingZeroes(String s, int length) {
		StringBuilder result = new StringBuilder(s);
		while (result.length() < length)
			result.insert(0, "0");
		return result.toString();
	}

	/**
	 * reverse a string
	 * 
	 * @param s
	 *            the string to be reversed
	 * @return reversed string
	 */
	public static String reverse(String s) {
		String r = "";
		for (int i = 0; i < s.length(); i++)
			r = s.charAt(i) + r;
		return r;
	}

	/**
	 * convert time from milli-seconds to format hh:mm:ss
	 * 
	 * @param time
	 *            the time in milli-seconds
	 * @return the formatted string
	 */
	public static String time2string(long time) {
		long hours = 0, minutes = 0, seconds = 0;
		if (time < 0)
			time = 0;
		// Rounds to the nearest whole second before splitting, e.g. 1500 ms becomes 2 seconds.
		// Negative times are first clamped to zero.
		time = (time + 500) / 1000; // adjust for rounding at print string
		// extract hours
		hours = time / 3600;
		time = time - hours * 3600;
		// extract minutes
		minutes = time / 60;
		time = time - minutes * 60;
		// extract seconds
		seconds = time;
		String result = String.format("%02d", hours) + ":" + String.format("%02d", minutes) + ":"
				+ String.format("%02d", seconds);
		// Hours of 100 or more make the string longer than eight characters; it is then cut to
		// eight, which drops the seconds' last digit.
		return (result.length() <= 8) ? result : result.substring(0, 8);
	}

	/**
	 * return true if the square represents a ghost square (not a real position)
	 * 
	 * @return true if ghost, false otherwise
	 */
	public static boolean isGhostSquare(int i) {
		return (i == 10) || (i == 21) || (i == 32) || (i == 43);
	}

	/**
	 * return true if the Point represents a black square
	 * 
	 * @return true if dark square, false otherwise
	 */
	public static boolean isDarkSquare(Point square) {
		// Points are encoded as x*10+y, so x and y must both lie in 0 to 9; a value of -1 in the
		// map marks a light square.
		return (Constants_.map_alg_norm[square.x * 10 + square.y] != -1);
	}
	
	/**
	 * convert a Point board square (x,y) to its equivalent normal index 
	 * 
	 * @return the normal index
	 */
	public static int point2norm(Point square) {
		assert (square != null);
		int alg = square.x*10+square.y;
		return Constants_.map_alg_norm[alg];
	}

	/**
	 * fill the board from the internal character notation
	 * 
	 * @param board
	 *            the board
	 * @param position
	 *            the internal representation
	 */
	public static void fillBoard(int[][] board, char[] position) {
		int alg;
		int x, y;
		// Clearing first means light squares and any squares not reached after an early return
		// read as empty.
		for (x = 0; x < 10; x++)
			for (y = 0; y < 10; y++) {
				board[x][y] = 0;
			}

		// Position indices 1 to 50 are mapped to norm squares and then to board coordinates as
		// x*10+y. On an unknown piece code the method stops, leaving the rest of the board cleared
		// to zero.
		for (int i = 1; i <= 50; i++) {
			// calculate where on the board to place this piece
			alg = Constants_.map_norm_alg[Constants_.map_ext_norm[i]];
			x = alg / 10;
			y = alg % 10;
			switch (position[i]) {
			case 'W':
				board[x][y] = 2;
				break;
			case 'Z':
				board[x][y] = -2;
				break;
			case 'e':
				board[x][y] = 0;
				break;
			case 'w':
				board[x][y] = 1;
				break;
			case 'z':
				board[x][y] = -1;
				break;
			default:
				board[x][y] = 0;
				System.out.println("*** error: illegal piece code '" + position[i] + "'");
				return;
			}
		}
	}

	/**
	 * convert board representation to internal character notation
	 * 
	 * @param position
	 *            the internal representation
	 * @param board
	 *            the board
	 */
	public static void fillPosition(char[] position, int[][] board) {
		int k = 0;
		position[0] = ' '; // no position at index 0
		// Scans from the top row down and left to right over dark squares only, numbering them 1
		// to 50; this order must match the index mapping used by fillBoard. An illegal board value
		// stops the scan with the rest of position unchanged.
		for (int y = 9; y >= 0; y--) {
			for (int x = 0; x < 10; x++) {
				if (((x + (y % 2)) % 2) == 0) {
					k++;
					switch (board[x][y]) {
					case -2:
						position[k] = 'Z';
						break;
					case -1:
						position[k] = 'z';
						break;
					case 0:
						position[k] = 'e';
						break;
					case 1:
						position[k] = 'w';
						break;
					case 2:
						position[k] = 'W';
						break;
					default:
						System.out.println("Illegal piece at " + x + "," + y + ": " + board[x][y]);
						return;
					}
				}
			}
		}
		assert (k == 50);
	}

	/**
	 * make bitboards setting bits according to parameters
	 * 
	 * @param squares
	 *            the squares to be set
	 * @return the bitboard
	 */
	public static long makePattern(int... squares) {
		long result = 0;
		for (int i = 0; i < squares.length; i++) {
			int square = squares[i];
			// Squares use the 1 to 50 numbering and are mapped through the norm indices to their
			// bit masks; duplicates just set the same bit again.
			assert (1 <= square && square <= 50);
			result |= Constants_.mask_1_norm[Constants_.map_ext_norm[square]];
		}

		return result;
	}

	/**
	 * return time elapsed since t
	 * 
	 * @param t
	 *            is previously-saved time
	 * @return elapsed time in seconds
	 */
	public static double tdiff(long t) {
		return (System.currentTimeMillis() - t) / 1000.0;
	}

	/**
	 * get first one bit of bitbard b
	 * 
	 * @param b
	 *            the bitboard
	 * @return the first one bit index
	 */
	public static int firstOne(long b) {
		// b & -b isolates the lowest set bit; converting it to double puts its position in the
		// exponent field, so shifting out the 52 mantissa bits and subtracting the bias 1023 gives
		// the index. Example: b = 8 gives 1026 - 1023 = 3. For b = 0 the double is 0.0 and the
		// result is -1023. The sign bit is not masked, so for the lowest bit being bit 63 (b & -b
		// is negative) the result is not 63.
		return (int) (Double.doubleToRawLongBits(b & (-b)) >>> 52) - 1023;
	}

	/**
	 * get index for binary representation of a long
	 * 
	 * @param b
	 *            the bitboard
	 * @return the necessary shift value
	 */
	public static int long2index(long b) {
		// Same exponent trick without isolating a bit: it yields the index of the highest set bit,
		// because the double's exponent follows the leading one. Example: b = 12 gives 3. Large
		// values rounded up to the next power of two when converted can read one too high, and b =
		// 0 gives -1023.
		return (int) (Double.doubleToRawLongBits(b) >>> 52) - 1023;
	}

	// --------------- messages and logging ------------------

	/**
	 * display noncritical error, conditional on gui or console mode
	 * 
	 * @param msg
	 *            the message
	 * @param title
	 *            the MessageBox title
	 */
	public static void showGuiMessage(String msg, String title) {
		if (GUI.getInstance() == null) {
			System.out.println(title + "\n" + msg);
			beeperror();
			// In console mode the pause keeps the message visible for five seconds and blocks the
			// caller.
			sleepMsec(5000);
		} else {
			GUI.getInstance().showMessage(msg, title);
		}
	}

	/*----------------- sound effects ------------------*/

	/**
	 * perform short sound effect, adjusted to GUI setting
	 */
	public static void beeperror() {
		playSound(Config1.getInstance().getDataDirectory() + "beeperror.wav", 1000);
	}

	/**
	 * perform short sound effect, adjusted to GUI setting
	 */
	public static void beep() {
		playSound(Config1.getInstance().getDataDirectory() + Constants_.MV_SOUND_FILENAME, 1000);
	}

	/**
	 * play standard wav-file in the calling thread, adjusted for GUI setting
	 * 
	 * @param wavFile
	 *            pathname of the wav-file
	 * @param durationMsec
	 *            timeout value in msec
	 */
	public static void playWavFile(String wavFile, int durationMsec) {
		if (!Config1.getInstance().useAudio)
			return;
		playSound0(Config1.getInstance().getAudioDirectory() + wavFile, durationMsec);
	}

	/**
	 * play standard wav-file in the calling thread, independent of GUI setting
	 * 
	 * @param wavFile
	 *            pathname of the wav-file
	 * @param durationMsec
	 *            timeout value in msec
	 */
	public static void playWavFileAlways(String wavFile, int durationMsec) {
		playSound0(Config1.getInstance().getAudioDirectory() + wavFile, durationMsec);
	}

	/**
	 * announce end of user-move
	 */
	public static void playWavUserMoved() {
		if (!Config1.getInstance().useAudio)
			return;
		String dir = Config1.getInstance().getAudioDirectory();
		playSound0(dir + "right.wav", 1000);
	}

	/**
	 * announce user no-move
	 */
	public static void playWavNoMove() {
		if (!Config1.getInstance().useAudio)
			return;
		String dir = Config1.getInstance().getAudioDirectory();
		playSound0(dir + "no.wav", 1000);
		playSound0(dir + "move.wav", 1000);
	}

	/**
	 * speak move in separate thread using async wav-play if audio is enabled
	 * 
	 * @param move
	 *            the move
	 */
	public static void speakMoveThread(GameNode move) {
		if (!Config1.getInstance().useAudio)
			return;
		new speakMoveThread(move).start();
	}

	/**
	 * play sound in separate asynchronous thread, and return immediately
	 * 
	 * @param Filename
	 *            pathname wave-file
	 * @param durationMsec
	 *            maximum duration in msec
	 */
	private static void playSound(String Filename, int durationMsec) {
		new playSoundThread(Filename, durationMsec).start();
	}

	/**
	 * audio effect: speak move
	 * 
	 * @param gmove
	 *            the move as played
	 */
	private static void speakMove(GameNode gmove) {
		// A null move or node plays the apology sound instead of reading out squares.
		Node move = (gmove == null) ? null : gmove.node;

		String dir = Config1.getInstance().getAudioDirectory();
		if (move == null) {
			playSound0(dir + "im_sorry.wav", 2000);
			return;
		}

		assert (move.type != -1);
		assert (move.type != 0);

		// speak from
		String from = Integer.toString(Constants_.map_norm_ext[move.fromIndex]) + ".wav";
		playSound0(dir + "from.wav", 1000);
		playSound0(dir + from, 1000);

		if (move.isCapture()) {
			// the last captured we will not follow
			for (int i = 0; i < gmove.nCaptured - 1; i++) {
				String to = Integer.toString(Constants_.map_norm_ext[gmove.interSquares[i]]) + ".wav";
				playSound0(dir + "to.wav", 1000);
				playSound0(dir + to, 1000);
			}
		}

		// speak to
		String to = Integer.toString(Constants_.map_norm_ext[move.toIndex]) + ".wav";
		playSound0(dir + "to.wav", 1000);
		playSound0(dir + to, 1000);

		// speak promotion?
		if (move.isPromotion()) {
			playSound0(dir + "king.wav", 1000);
		}
	}

	/**
	 * synchronous play wav-file in synchronous mode with given filename and
	 * duration, preferably only to be called in created subthread
	 * 
	 * @param fileName
	 *            the wav-file name
	 * @param durationMsec
	 *            approximate the wav-file duration
	 */
	private static synchronized void playSound0(String fileName, int durationMsec) {

		InputStream in = null;
		AudioStream as = null;

		try {
			in = new FileInputStream(fileName);
			as = new AudioStream(in);
			AudioPlayer.player.start(as);
			// The player is started asynchronously, so the sleep is what keeps the clip running;
			// it is stopped after the timeout whether or not it has finished.
			sleepMsec(durationMsec);

			AudioPlayer.player.stop(as);
		} catch (IOException ex) {
			System.out.println("playSound0: IOException " + fileName + ", " + durationMsec + " msec");
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException ex) {
			}
			try {
				if (as != null) {
					as.close();
				}
			} catch (IOException ex) {
			}
		}
	}

	/**
	 * mini class for separate thread to play single wav-file
	 */
	private static class playSoundThread extends Thread {
		String soundFileName;
		int durationMsec;

		/**
		 * constructor
		 * 
		 * @param soundFileName
		 *            the audio file
		 * @param durationMsec
		 *            the maximum duration in milli-seconds
		 */
		public playSoundThread(String soundFileName, int durationMsec) {
			this.soundFileName = soundFileName;
			this.durationMsec = durationMsec;
		}

		/**
		 * thread's entry point
		 */
		@Override
		public void run() {
			playSound0(soundFileName, durationMsec);
		}
	}

	/**
	 * mini class for separate thread to speak a move
	 */
	private static class speakMoveThread extends Thread {
		GameNode move;

		public speakMoveThread(GameNode move) {
			if (move == null) {
				this.move = null;
			} else {
				// Copies the move so the audio thread reads a snapshot even if the caller reuses
				// its GameNode afterwards.
				this.move = new GameNode();
				this.move.copyOf(move);
			}
		}

		@Override
		public void run() {
			speakMove(move);
		}
	}

	// ------------- time stamp functions ----------

	/**
	 * return todays's date (no timestamp)
	 * 
	 * @return the formatted date
	 */
	public static String todayFormatted() {

		// Using Calendar - current time
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1; //based 0
		int day = calendar.get(Calendar.DAY_OF_MONTH);

		return String.format("%04d-%02d-%02d", year, month, day);
	}

	/**
	 * get current wall time in format hh:mm:ss
	 * 
	 * @return wall time hh:mm:ss
	 */
	public static String nowTimeFormatted() {

		// Using Calendar - current time
		Calendar calendar = Calendar.getInstance();
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int min = calendar.get(Calendar.MINUTE);
		int sec = calendar.get(Calendar.SECOND);

		return String.format("%02d:%02d:%02d", hour, min, sec);
	}

	/**
	 * get current wall time with milliseconds added in format hh:mm:ss.msec
	 * 
	 * @return wall time hh:mm:ss with milliseconds
	 */
	public static String nowTimeMsecFormatted() {

		// Using Calendar - current time
		Calendar calendar = Calendar.getInstance();
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int min = calendar.get(Calendar.MINUTE);
		int sec = calendar.get(Calendar.SECOND);
		int msec = calendar.get(Calendar.MILLISECOND);

		return String.format("%02d:%02d:%02d.%03d", hour, min, sec, msec);
	}

	/**
	 * get a time stamp in format yyyy-mm-dd@hh-mm-ss.msec
	 * 
	 * @return formatted time stamp
	 */
	public static String getTimeStamp() {

		// Using Calendar - current time
		Calendar calendar = Calendar.getInstance();
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int min = calendar.get(Calendar.MINUTE);
		int sec = calendar.get(Calendar.SECOND);
		int msec = calendar.get(Calendar.MILLISECOND);

		return todayFormatted() + String.format("@%02d-%02d-%02d.%03d", hour, min, sec, msec);
	}

	// -----------score value routines -----------------------------

	/**
	 * get the score info after the last search
	 * 
	 * @return the score info string (currently always a fixed text)
	 */
	public static String scoreInfo(Node node) {
		return "Geen score informatie";
	}

	private static String formatScore(int value) {

		return String.format("%+6.3f", value / 1000.0f);
	}

	/**
	 * convert 3 egdb.dll result codes in one integer with an appropriate
	 * meaning: EGDB_DRAW|EGDB_WIN|EGDB_LOSS
	 * 
	 * @param dbValue
	 *            the egdb value which depends on the side to move
	 * @param eval
	 *            is the evaluate function for this node
	 * @return an integer with the correct meaning
	 */
	public static int egdbResult(int dbValue, int eval) {
		int result;
		switch (dbValue) {

		// Database codes: 0 scores as a win near +20000, 2 as a loss near -20000, and 1 as a draw
		// with eval shrunk by 200 so it stays close to zero. Any other code gives 777777 and trips
		// the assert when assertions are on.
		case Constants_.DB_WIN_CODE:
			result = Constants_.DB_WIN_VALUE + eval;
			break;

		case Constants_.DB_LOSE_CODE:
			result = Constants_.DB_LOSE_VALUE + eval;
			break;

		case Constants_.DB_DRAW_CODE:
			result = eval / 200;
			break;

		default:
			result = Constants_.DB_ERROR_CODE;
			assert (false);
			break;

		}

		return result;
	}

	/**
	 * sort array of size moves on value descending, insertion sort
	 * 
	 * @param list
	 *            list of moves
	 * @param size
	 *            number of moves
	 */
	public static void insertionSortDescending(Node[] list, int size) {
		Node curr, prev;

		// Stable insertion sort: the inner loop stops at the first predecessor that is not
		// smaller, so equal values keep their original order. Only the first size entries are
		// touched and must be non-null.
		for (int i = 1; i < size; i++) {
			for (int j = i; j > 0; j--) {
				curr = list[j];
				prev = list[j - 1];
				if (prev.value >= curr.value) {
					break;
				} else {
					//swap list[j-1] and list[j]
					list[j - 1] = curr;
					list[j] = prev;
				}
			}
		}

	}

	/**
	 * sort array of size moves using history on score descending, insertion
	 * sort
	 * 
	 * @param list
	 *            list of moves
	 * @param size
	 *            number of moves
	 */
	public static void insertionSortHistoryDescending(Node[] list, int size) {
		long curr, prev;

		// Same stable insertion sort, keyed on historyScore instead of value.
		for (int i = 1; i < size; i++) {
			for (int j = i; j > 0; j--) {
				curr = list[j].historyScore;
				prev = list[j - 1].historyScore;
				if (prev >= curr) {
					break;
				} else {
					//swap list[j-1] and list[j]
					Node h = list[j];
					list[j] = list[j - 1];
					list[j - 1] = h;
				}
			}
		}

	}

	/**
	 * output number of processors
	 */
	public static void displayAvailableProcessors() {
		Runtime runtime = Runtime.getRuntime();
		int nrOfProcessors = runtime.availableProcessors();
		System.out.println("Number of processors available to the Java Virtual Machine: " + nrOfProcessors);
	}

	/**
	 * convert move code to string,types not processed
	 * 
	 * @param code
	 *            the moveCode
	 * @return the formatted string
	 */
	public static String moveCode2str(long code) {
		if (code == 0)
			return "---";
		StringBuilder result = new StringBuilder();
		// Move code layout: bits 0-5 from square, bits 6-11 to square, and everything from bit 12
		// up is a bitboard of captured pieces; only its bit count is used, one 'x' per capture.
		int fromIndex = (int) (code & 63);
		int toIndex = (int) ((code >> 6) & 63);
		long bbCaptured = (code >> 12);

		result.append(Constants_.map_norm_ext[fromIndex]);
		if (bbCaptured == 0) {
			result.append("-");
		} else {
			int nCaptured = Long.bitCount(bbCaptured);
			for (int c = 0; c < nCaptured; c++)
				result.append("x");
		}
		result.append(Constants_.map_norm_ext[toIndex]);
		return result.toString();
	}

	/**
	 * utility function to pack two signed integers in one long
	 * 
	 * @param a
	 *            first int, stored as sign bit plus magnitude
	 * @param b
	 *            second int, stored as sign bit plus magnitude
	 * @return the packed data
	 */
	public static long packIntInt(int a, int b) {
		int abs_a;
		int sign_a;
		if (a < 0) {
			abs_a = -a;
			sign_a = 1;
		} else {
			abs_a = a;
			sign_a = 0;
		}

		int abs_b;
		int sign_b;
		if (b < 0) {
			abs_b = -b;
			sign_b = 1;
		} else {
			abs_b = b;
			sign_b = 0;
		}
		// Each value is stored as its magnitude shifted left one bit with the sign in bit 0, so a
		// = -5 becomes 11. The shift is done in int before widening, so magnitudes must stay below
		// 2^30 to keep the top bits intact.
		long data_a = sign_a | (abs_a << 1);
		long data_b = sign_b | (abs_b << 1);
		// Shifting by 16 twice moves data_b into the upper 32 bits; data_a occupies the lower 32,
		// so the two halves do not overlap as long as data_a stays non-negative.
		data_b = (data_b << 16 << 16);
		return data_a | data_b;
	}

	/**
	 * unpack first element from compacted data
	 * 
	 * @param data
	 *            the compound data
	 * @return the first element, decoded
	 */
	public static int unpackInt0(long data) {
		// Keeps 30 magnitude bits, matching the packing range; bit 0 holds the sign. Zero stored
		// with the sign bit set decodes as 0.
		int a = (int) ((data >> 1) & ((1 << 30) - 1));
		int sign_a = (int) (data & 1);
		return (sign_a == 0) ? a : -a;
	}

	/**
	 * unpack second element from compacted data
	 * 
	 * @param data
	 *            the compound data
	 * @return the second element, decoded
	 */
	public static int unpackInt1(long data) {
		// Undoes the two 16-bit shifts from packIntInt to bring the second value down to the low
		// bits.
		long data_b = (data >> 16 >> 16);
		int b = (int) ((data_b >> 1) & ((1 << 30) - 1));
		int sign_b = (int) (data_b & 1);
		return (sign_b == 0) ? b : -b;
	}

	public static float percentage(long a, long b) {
		// b of zero yields infinity or NaN rather than an exception, because the division is done
		// in float.
		return (100f * a) / b;
	}

	public static int reverseStopReason(int stopReason) {
		switch (stopReason) {
		// Codes 1 and 3 swap places, 0 and 2 stay the same, and unknown codes map to 0.
		case 0: {
			return 0;
		}
		case 1: {
			return 3;
		}
		case 2: {
			return 2;
		}
		case 3: {
			return 1;
		}
		default: {
			return 0;
		}
		}
	}

	/**
	 * Converts a PGN result into draughts scoring where a win counts two points; unrecognised
	 * input, including null, gives "?".
	 */
	public static String draughtsResult(String pgnResult) {
		if ("1-0".equals(pgnResult)) {
			return "2-0";
		} else if ("1/2-1/2".equals(pgnResult)) {
			return "1-1";
		} else if ("0-1".equals(pgnResult)) {
			return "0-2";
		}
		if ("*".equals(pgnResult)) {
			return "*";
		}
		return "?";
	}

	public static int absQuietValue(Node scrapBoard, Game scrapGame) {
		return 0;
	}

	public static boolean exec(String cmdLine) {
		try {
			Runtime rt = Runtime.getRuntime();
			rt.exec(cmdLine);
			return true;
		} catch (Exception ex) {
			System.out.println(ex.getMessage());
			return false;
		}
	}
}
