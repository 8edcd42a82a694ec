/*
 * Stand-in sound device, because this machine has no sound hardware: javax.sound.sampled finds no
 * mixer, so the media player of stubs/media (which plays through AudioSystem.getClip() and
 * Clip.open/start/stop) would fail. This provider, registered in
 * META-INF/services/javax.sound.sampled.spi.MixerProvider, offers one mixer whose Clips "play"
 * silently in real time (see SilentClip).
 */
package x30stub.sound;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

/**
 * Gives AudioSystem one mixer: getMixer returns the shared MIXER for INFO or for null, and throws
 * for any other info. Each getLine call creates a new SilentClip, which reports its open and close
 * through lineOpened and lineClosed, so getSourceLines lists just the clips that are currently
 * open.
 */
public class SilentMixerProvider extends MixerProvider {

    static final Mixer.Info INFO = new Mixer.Info("Silent mixer", "stand-in",
            "Plays clips silently in real time (no sound device on this machine)", "1.0") { };

    static final SilentMixer MIXER = new SilentMixer();

    public Mixer.Info[] getMixerInfo() {
        return new Mixer.Info[] {INFO};
    }

    public Mixer getMixer(Mixer.Info info) {
        if (info == null || info.equals(INFO)) {
            return MIXER;
        }
        throw new IllegalArgumentException("Not a mixer of this provider: " + info);
    }

    /** The mixer: any number of PCM Clips, nothing else. */
    static final class SilentMixer implements Mixer {

        private static final int ANY = AudioSystem.NOT_SPECIFIED;

        /** PCM of any rate, size and channel count, both byte orders. */
        static final DataLine.Info CLIP_INFO = new DataLine.Info(Clip.class, new AudioFormat[] {
            new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, ANY, ANY, ANY, ANY, ANY, false),
            new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, ANY, ANY, ANY, ANY, ANY, true),
            new AudioFormat(AudioFormat.Encoding.PCM_UNSIGNED, ANY, ANY, ANY, ANY, ANY, false),
            new AudioFormat(AudioFormat.Encoding.PCM_UNSIGNED, ANY, ANY, ANY, ANY, ANY, true),
        }, ANY, ANY);

        private final List<Line> openLines = new CopyOnWriteArrayList<Line>();

        private volatile boolean open;

        void lineOpened(Line line) { openLines.add(line); }
        void lineClosed(Line line) { openLines.remove(line); }
        public Mixer.Info getMixerInfo() { return INFO; }
        public Line.Info[] getSourceLineInfo() { return new Line.Info[] {CLIP_INFO}; }
        public Line.Info[] getTargetLineInfo() { return new Line.Info[0]; }

        public Line.Info[] getSourceLineInfo(Line.Info info) {
            return isLineSupported(info) ? getSourceLineInfo() : new Line.Info[0];
        }

        public Line.Info[] getTargetLineInfo(Line.Info info) { return new Line.Info[0]; }
        public boolean isLineSupported(Line.Info info) { return info != null && info.matches(CLIP_INFO); }

        public Line getLine(Line.Info info) {
            if (!isLineSupported(info)) {
                throw new IllegalArgumentException("Only PCM clips are supported, not " + info);
            }
            return new SilentClip(this);
        }

        public int getMaxLines(Line.Info info) { return isLineSupported(info) ? ANY : 0; }
        public Line[] getSourceLines() { return openLines.toArray(new Line[0]); }
        public Line[] getTargetLines() { return new Line[0]; }

        public void synchronize(Line[] lines, boolean maintainSync) {
            throw new IllegalArgumentException("Synchronization is not supported");
        }

        public void unsynchronize(Line[] lines) {
            throw new IllegalArgumentException("Synchronization is not supported");
        }

        public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) { return false; }
        public Line.Info getLineInfo() { return new Line.Info(Mixer.class); }
        public void open() { open = true; }
        public void close() { open = false; }
        public boolean isOpen() { return open; }
        public Control[] getControls() { return new Control[0]; }
        public boolean isControlSupported(Control.Type control) { return false; }

        public Control getControl(Control.Type control) {
            throw new IllegalArgumentException("Unsupported control type: " + control);
        }

        /**
         * Listeners are dropped here, so the mixer never sends its own OPEN or CLOSE events,
         * unlike the Line contract, which notifies registered listeners of status changes.
         */
        public void addLineListener(LineListener listener) { }
        public void removeLineListener(LineListener listener) { }
    }
}
