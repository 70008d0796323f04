/*
 * Stand-in for sun.audio.AudioStream, which is gone from the JDK: a small replacement on
 * javax.sound.sampled with only the members DSBS calls. Not the JDK's code.
 */
package sun.audio;

import java.io.BufferedInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.UnsupportedAudioFileException;

/** Sound data read from a WAV (or other sampled audio) stream. */
public class AudioStream extends FilterInputStream {

	final AudioInputStream audio;
	/** the clip that plays this stream, set by AudioPlayer.start */
	Clip clip;

	public AudioStream(InputStream in) throws IOException {
		super(null);
		try {
			audio = AudioSystem.getAudioInputStream(new BufferedInputStream(in));
		} catch (UnsupportedAudioFileException ex) {
			throw new IOException("unsupported audio data: " + ex.getMessage());
		}
		this.in = audio;
	}
}
