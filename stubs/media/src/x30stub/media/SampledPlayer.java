/*
 * Stand-in for the phone's media player (MMAPI Player), which javax.microedition.media.Manager of
 * stubs/media creates. realize() reads the whole stream through javax.sound.sampled, decoding it to
 * PCM where it is compressed (MP3 through mp3spi); data it cannot read throws MediaException.
 * prefetch() opens a Clip with the PCM (on a machine without sound, the silent one of stubs/sound)
 * and start() plays it in real time. It keeps the MMAPI states, reports the duration and media time
 * of the decoded audio in microseconds, and tells its listeners STARTED, END_OF_MEDIA, STOPPED and
 * CLOSED in order, on a thread of its own, going over a copy of the listener list each time.
 * getControl("VolumeControl") answers a VolumeControl that keeps its level and sets the Clip's gain.
 */
package x30stub.media;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.UnsupportedAudioFileException;

public final class SampledPlayer implements Player, LineListener {

    private final InputStream source;
    private final String type;
    private final CopyOnWriteArrayList<PlayerListener> listeners = new CopyOnWriteArrayList<PlayerListener>();
    private final ExecutorService events = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "media-events");
        thread.setDaemon(true);
        return thread;
    });
    private final Volume volume = new Volume();

    private int state = UNREALIZED;
    private AudioFormat format;
    private byte[] pcm;
    private long duration = TIME_UNKNOWN;
    private Clip clip;

    public SampledPlayer(InputStream source, String type) {
        this.source = source;
        this.type = type;
    }

    public synchronized void realize() throws MediaException {
        if (state != UNREALIZED) {
            return;
        }
        try {
            AudioInputStream in = AudioSystem.getAudioInputStream(
                    source.markSupported() ? source : new BufferedInputStream(source));
            AudioFormat f = in.getFormat();
            if (!AudioFormat.Encoding.PCM_SIGNED.equals(f.getEncoding())
                    && !AudioFormat.Encoding.PCM_UNSIGNED.equals(f.getEncoding())) {
                f = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, f.getSampleRate(), 16, f.getChannels(),
                        2 * f.getChannels(), f.getSampleRate(), false);
                in = AudioSystem.getAudioInputStream(f, in);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            format = f;
            pcm = out.toByteArray();
            duration = (long) (pcm.length / f.getFrameSize() * 1e6 / f.getFrameRate());
        } catch (UnsupportedAudioFileException | IOException | IllegalArgumentException e) {
            throw new MediaException("Cannot read " + type + ": " + e.getMessage());
        }
        state = REALIZED;
    }

    public synchronized void prefetch() throws MediaException {
        realize();
        if (state != REALIZED) {
            return;
        }
        try {
            clip = AudioSystem.getClip();
            clip.addLineListener(this);
            clip.open(format, pcm, 0, pcm.length);
        } catch (LineUnavailableException | IllegalArgumentException e) {
            throw new MediaException("No sound line for " + format + ": " + e.getMessage());
        }
        volume.apply();
        state = PREFETCHED;
    }

    public synchronized void start() throws MediaException {
        prefetch();
        if (state != PREFETCHED) {
            return;
        }
        state = STARTED;
        clip.start();
        post(PlayerListener.STARTED, getMediaTime());
    }

    public synchronized void stop() {
        if (state != STARTED) {
            return;
        }
        state = PREFETCHED;
        clip.stop();
        post(PlayerListener.STOPPED, getMediaTime());
    }

    /** The Clip stopped: while the player is started, that is the end of the media. */
    public synchronized void update(LineEvent event) {
        if (event.getType() == LineEvent.Type.STOP && event.getLine() == clip && state == STARTED) {
            state = PREFETCHED;
            post(PlayerListener.END_OF_MEDIA, getMediaTime());
        }
    }

    public synchronized void deallocate() {
        stop();
        if (state == PREFETCHED) {
            clip.close();
            clip = null;
            state = REALIZED;
        }
    }

    public synchronized void close() {
        if (state == CLOSED) {
            return;
        }
        state = CLOSED;
        if (clip != null) {
            clip.close();
        }
        pcm = null;
        post(PlayerListener.CLOSED, null);
        events.shutdown();
    }

    public long setMediaTime(long now) throws MediaException {
        throw new MediaException("Setting the media time is not supported");
    }

    public synchronized long getMediaTime() {
        return clip == null ? 0 : clip.getMicrosecondPosition();
    }

    public synchronized int getState() {
        return state;
    }

    public synchronized long getDuration() {
        return duration;
    }

    public String getContentType() {
        return type;
    }

    public void setLoopCount(int count) {
        if (count != 1) {
            throw new IllegalArgumentException("Looping is not supported");
        }
    }

    public void addPlayerListener(PlayerListener listener) {
        listeners.addIfAbsent(listener);
    }

    public void removePlayerListener(PlayerListener listener) {
        listeners.remove(listener);
    }

    public Control getControl(String name) {
        return "VolumeControl".equals(name) || VolumeControl.class.getName().equals(name) ? volume : null;
    }

    public Control[] getControls() {
        return new Control[] {volume};
    }

    /** Tells the listeners of the event on the event thread; each one gets the list as it is then. */
    private void post(String event, Long data) {
        events.execute(() -> {
            for (PlayerListener listener : listeners) {
                try {
                    listener.playerUpdate(this, event, data);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /** The level, 0 to 100, and mute; set on the Clip's master gain while there is a Clip. */
    private final class Volume implements VolumeControl {
        private int level = 100;
        private boolean muted;

        public int setLevel(int value) {
            synchronized (SampledPlayer.this) {
                level = Math.max(0, Math.min(100, value));
                apply();
                return level;
            }
        }

        public int getLevel() {
            return level;
        }

        public void setMute(boolean mute) {
            synchronized (SampledPlayer.this) {
                muted = mute;
                apply();
            }
        }

        public boolean isMuted() {
            return muted;
        }

        void apply() {
            if (clip == null || !clip.isControlSupported(FloatControl.Type.MASTER_GAIN)) {
                return;
            }
            FloatControl gain = (FloatControl) clip.getControl(FloatControl.Type.MASTER_GAIN);
            float db = muted || level == 0 ? gain.getMinimum() : (float) (20 * Math.log10(level / 100.0));
            gain.setValue(Math.max(gain.getMinimum(), Math.min(gain.getMaximum(), db)));
        }
    }
}
