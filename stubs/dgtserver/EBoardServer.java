/*
 * Stand-in for the E-board server (DGTEBSVR) and the electronic board it drives: a device and its
 * host program, which cannot be had here. Not the maker's code: a plain replacement written from
 * what altevio.AltevioManager sends and expects, so that DSBS can connect, read the board and
 * take the moves made on it.
 *
 * It listens on the port given as its first argument and serves one connection, a line each way:
 *   a first line that is not a command (the serial port name)  -> "CONN"
 *   "71" (trademark request)                                    -> "DGT ..."
 *   "66" (board dump)  -> the 50 squares in order, one character each: "." empty, "P" white man,
 *                         "p" white king, "B" black man, "b" black king
 *   "EXIT"             -> the server ends; so does the end of the connection
 *   any other command  -> no answer
 * Its board starts in the start position. A line typed on its standard input of the form SSSc
 * (board square 000-099, row by row from the top as AltevioManager.map_dgt2norm numbers them,
 * then the piece now on it) is applied to its board and sent on, as the board does when a piece
 * is lifted or placed.
 */
package dgtserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;

public class EBoardServer
{
	private final char[] board = new char[100]; // by board square, row * 10 + column
	private PrintWriter out;

	public static void main(String[] args) throws IOException
	{
		new EBoardServer().serve(Integer.parseInt(args[0]));
	}

	EBoardServer()
	{
		for (int sq = 0; sq < 100; sq++)
			board[sq] = sq < 40 ? 'B' : sq >= 60 ? 'P' : '.';
	}

	void serve(int port) throws IOException
	{
		try (ServerSocket server = new ServerSocket(port))
		{
			System.out.println("E-board server listening on port " + port);
			Socket socket = server.accept();
			out = new PrintWriter(socket.getOutputStream(), true);
			Thread keyboard = new Thread(this::readPieces, "board");
			keyboard.setDaemon(true);
			keyboard.start();
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			boolean first = true;
			for (String line; (line = in.readLine()) != null && !line.trim().equals("EXIT");)
			{
				line = line.trim();
				System.out.println("< " + line);
				if (first && !line.matches("\\d+.*"))
					send("CONN");
				else if (line.equals("71"))
					send("DGT E-board server stand-in");
				else if (line.equals("66"))
					send(dump());
				first = false;
			}
			socket.close();
		}
		System.out.println("E-board server ended");
	}

	/** the dark squares 1..50 in order */
	synchronized String dump()
	{
		StringBuilder s = new StringBuilder();
		for (int sq = 0; sq < 100; sq++)
			if ((sq / 10 + sq % 10) % 2 == 1)
				s.append(board[sq]);
		return s.toString();
	}

	/** lines SSSc from standard input: a piece lifted or placed on the board */
	void readPieces()
	{
		BufferedReader keys = new BufferedReader(new InputStreamReader(System.in));
		try
		{
			for (String line; (line = keys.readLine()) != null;)
			{
				line = line.trim();
				if (!line.matches("\\d{3}[.PpBb]") || Integer.parseInt(line.substring(0, 3)) > 99)
				{
					System.out.println("? SSSc expected: square 000-099 and . P p B or b");
					continue;
				}
				synchronized (this)
				{
					board[Integer.parseInt(line.substring(0, 3))] = line.charAt(3);
				}
				send(line);
			}
		}
		catch (IOException ex)
		{
			System.out.println("standard input: " + ex.getMessage());
		}
	}

	synchronized void send(String line)
	{
		System.out.println("> " + line);
		out.println(line);
	}
}
