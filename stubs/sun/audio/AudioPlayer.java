/*
 * Stand-in for sun.audio.AudioPlayer, which is gone from the JDK: a small replacement on
 * javax.sound.sampled with only the members DSBS calls. Not the JDK's code.
 */
package sun.audio;

import java.io.IOException;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineUnavailableException;

/** Plays AudioStreams on a Clip; where the machine has no audio line it plays nothing. */
public class AudioPlayer {

	public static final AudioPlayer player = new AudioPlayer();

	private AudioPlayer() {
	}

	/** start playing the stream and return at once */
	public synchronized void start(AudioStream as) {
		// Takes an AudioStream only; the JDK's start took any InputStream.
		try {
			Clip clip = AudioSystem.getClip();
			clip.open(as.audio);
			clip.start();
			as.clip = clip;
		} catch (LineUnavailableException | IllegalArgumentException | IOException ex) {
			System.out.println("AudioPlayer: no audio line, " + ex.getMessage());
		}
	}

	/** stop playing the stream */
	public synchronized void stop(AudioStream as) {
		if (as.clip != null) {
			as.clip.stop();
			as.clip.close();
			as.clip = null;
		}
	}
}
