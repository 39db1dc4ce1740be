/*
 * Copies a sound stream fully into memory when built, rejecting data that does not parse as an
 * audio file, then opens a fresh Clip from those bytes on every play or loop after stopping and
 * closing the previous one.
 */
package bralaRio;

import java.applet.AudioClip;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.UnsupportedAudioFileException;

/**
 * An AudioClip read from a stream, played through javax.sound.sampled.
 * Without a sound device it stays silent.
 */
final class SunAudioClip implements AudioClip {
    private byte[] data;
    private Clip clip;

    SunAudioClip(InputStream stream) throws IOException, UnsupportedAudioFileException {
	ByteArrayOutputStream buffer = new ByteArrayOutputStream(4096);
	byte b[] = new byte[4096];
	int l;
	// Stops at end of stream or on a zero-length read; the stream is closed afterwards, so it is
	// used up.
	while ( (l = stream.read(b)) > 0 ) {
	    buffer.write(b, 0, l);
	}
	stream.close();
	data = buffer.toByteArray();
	// refuses what is no sound
	AudioSystem.getAudioFileFormat(new ByteArrayInputStream(data));
    }

    public synchronized void play() {
	start(0);
    }

    public synchronized void loop() {
	start(Clip.LOOP_CONTINUOUSLY);
    }

    public synchronized void stop() {
	if ( clip != null ) {
	    clip.stop();
	    clip.close();
	    clip = null;
	}
    }

    private void start(int count) {
	stop();
	try {
	    AudioInputStream audio = AudioSystem.getAudioInputStream(new ByteArrayInputStream(data));
	    clip = AudioSystem.getClip();
	    clip.open(audio);
	    // Zero plays once and LOOP_CONTINUOUSLY repeats until stop(); after a failure the null
	    // clip makes stop() do nothing.
	    clip.loop(count);
	} catch (Exception e) {
	    // no sound device
	    clip = null;
	}
    }
}
