package main;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import mellara.DamExContent;
import mellara.DamExUserInterface;

/**
 * The other side of a MellaRa connection for the tests, made of the project's own DamExContent:
 * it notes each message it receives, accepts game requests (or refuses them with acceptCode, or
 * answers them with GAMEEND when acceptCode is negative), confirms GAMEEND and BACKREQ as a DSBS
 * does.
 */
public class MellaRaPeer implements DamExUserInterface
{
	public final DamExContent content = new DamExContent(this);
	private final BlockingQueue<String> received = new LinkedBlockingQueue<>();
	public volatile int acceptCode = 0;
	private volatile boolean endProposed = false;

	/** connect to the DSBS waiting on this machine */
	public void connect() throws Exception
	{
		// The peer retries for up to 100 × 50 ms, about 5 s, while DSBS starts listening.
		for (int i = 0; !content.openConnection("localhost"); i++)
		{
			if (i == 100)
				throw new AssertionError("no DSBS waiting");
			Thread.sleep(50);
		}
	}

	/** the next message received, within 10 s */
	public String next() throws InterruptedException
	{
		// poll returns null after 10 s, and that is turned into a test failure.
		String msg = received.poll(10, TimeUnit.SECONDS);
		if (msg == null)
			throw new AssertionError("nothing received");
		return msg;
	}

	public void proposeEnd()
	{
		// The flag marks the GAMEEND coming back as the answer to this proposal, so it is not
		// confirmed a second time.
		endProposed = true;
		content.gameend(0, 0);
	}

	public boolean gamereq(int version, String initiatorName, char followerColor, int thinkingTime,
		int numberOfMoves, char startingPosition, char colorToMoveFirst, char[] position)
	{
		// For example, follower colour Z, start A, 75 moves and 120 give "GAMEREQ ZA 75/120".
		received.add("GAMEREQ " + followerColor + startingPosition + " " + numberOfMoves + "/" + thinkingTime);
		// A negative acceptCode answers the request with GAMEEND instead of GAMEACC.
		if (acceptCode < 0)
			return content.gameend(0, 0);
		return content.gameacc("Peer", acceptCode);
	}

	public boolean gameacc(String followerName, int acceptanceCode)
	{
		received.add("GAMEACC " + acceptanceCode);
		return true;
	}

	public boolean move(int time, int fromField, int toField, List<Integer> capturedPieces)
	{
		received.add("MOVE " + fromField + "-" + toField + " " + capturedPieces);
		return true;
	}

	public boolean gameend(int reason, int stopCode)
	{
		received.add("GAMEEND " + reason);
		// Only a GAMEEND the peer did not propose is confirmed, and the flag is cleared either
		// way.
		if (!endProposed)
			content.gameend(reason, 0);
		endProposed = false;
		return true;
	}

	public boolean chat(String text)
	{
		received.add("CHAT " + text);
		return true;
	}

	public boolean backreq(int moveNumber, char colorToMove)
	{
		received.add("BACKREQ " + moveNumber + colorToMove);
		// Every take-back request is accepted with code 0.
		content.backacc(0);
		return true;
	}

	public boolean backacc(int backAcceptCode)
	{
		received.add("BACKACC " + backAcceptCode);
		return true;
	}

	public void notifyConnectionLost()
	{
		// A lost connection is queued as "lost", so next() returns it like a message.
		received.add("lost");
	}

	public void showDamExInfo(String info)
	{
	}
}
