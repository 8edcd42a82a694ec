/*
 * Stand-in for a sound device's Clip, because this machine has no sound hardware (see
 * SilentMixerProvider). It plays nothing, but keeps real time: open() reads the audio and takes
 * its length from the format (frames / frame rate); start() and loop() run a clock that moves the
 * frame position and, at the end, sends LineEvent STOP; stop() also sends STOP, close() CLOSE.
 * Events go to the listeners in the thread that caused them (the clock's own thread at the end).
 * The MASTER_GAIN control only stores its value.
 */
package x30stub.sound;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.Control;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;

final class SilentClip implements Clip {

    private final SilentMixerProvider.SilentMixer mixer;
    private final CopyOnWriteArrayList<LineListener> listeners = new CopyOnWriteArrayList<LineListener>();
    private final FloatControl gain =
            new FloatControl(FloatControl.Type.MASTER_GAIN, -80f, 6.0206f, 0.01f, -1, 0f, "dB") { };

    private boolean open, running;
    private AudioFormat format;
    private long frames;         // length of the clip
    private float frameRate;
    private long basePosition;   // position when the clock last (re)started, or where it stopped
    private long startNanos;     // when the clock last (re)started
    private int loops;           // loops still to play after basePosition; LOOP_CONTINUOUSLY for ever
    private int loopStart, loopEnd = -1;   // loop points; loopEnd -1 means the last frame
    private int generation;      // bumped whenever the clock stops or restarts, to retire old timers

    SilentClip(SilentMixerProvider.SilentMixer mixer) { this.mixer = mixer; }

    public void open(AudioInputStream stream) throws IOException {
        AudioFormat f = stream.getFormat();
        int frameSize = frameSize(f);
        long limit = stream.getFrameLength() == AudioSystem.NOT_SPECIFIED
                ? Long.MAX_VALUE : stream.getFrameLength() * frameSize;
        byte[] buffer = new byte[4096 * frameSize];
        long bytes = 0;
        for (int n; bytes < limit && (n = stream.read(buffer, 0, (int) Math.min(buffer.length, limit - bytes))) > 0; ) {
            bytes += n;
        }
        openWith(f, bytes / frameSize);
    }

    public void open(AudioFormat f, byte[] data, int offset, int bufferSize) { openWith(f, bufferSize / frameSize(f)); }
    public void open() { throw new IllegalArgumentException("A clip needs audio data: use open(AudioInputStream)"); }

    private void openWith(AudioFormat f, long frameCount) {
        synchronized (this) {
            if (open) {
                throw new IllegalStateException("Clip is already open");
            }
            float rate = f.getFrameRate() > 0 ? f.getFrameRate() : f.getSampleRate();
            if (!SilentMixerProvider.SilentMixer.CLIP_INFO.isFormatSupported(f) || !(rate > 0)) {
                throw new IllegalArgumentException("Unsupported format: " + f);
            }
            format = f;
            frameRate = rate;
            frames = frameCount;
            basePosition = loops = loopStart = 0;
            loopEnd = -1;
            open = true;
        }
        mixer.lineOpened(this);
        fire(LineEvent.Type.OPEN, 0);
    }

    private static int frameSize(AudioFormat f) {
        return f.getFrameSize() > 0 ? f.getFrameSize()
                : Math.max(1, (f.getSampleSizeInBits() + 7) / 8 * Math.max(1, f.getChannels()));
    }

    public void close() {
        boolean wasRunning;
        long position;
        synchronized (this) {
            if (!open) {
                return;
            }
            wasRunning = running;
            halt(position = position());
            open = false;
        }
        if (wasRunning) {
            fire(LineEvent.Type.STOP, position);
        }
        mixer.lineClosed(this);
        fire(LineEvent.Type.CLOSE, position);
    }

    public void start() { play(0); }
    public void loop(int count) { play(count); }

    private void play(int count) {
        boolean starting;
        int gen;
        long position;
        synchronized (this) {
            if (!open) {
                return;
            }
            starting = !running;
            basePosition = position = position();
            loops = count;
            running = true;
            startNanos = System.nanoTime();
            gen = ++generation;
            notifyAll();
        }
        if (starting) {
            fire(LineEvent.Type.START, position);
        }
        startTimer(gen);
    }

    public void stop() {
        long position;
        synchronized (this) {
            if (!running) {
                return;
            }
            halt(position = position());
        }
        fire(LineEvent.Type.STOP, position);
    }

    /** Stops the clock at the given position (lock held). */
    private void halt(long position) {
        basePosition = position;
        running = false;
        loops = 0;
        generation++;
        notifyAll();
    }

    /** Waits for the end of the run of the clock numbered gen, then stops the clip and sends STOP. */
    private void startTimer(final int gen) {
        Thread timer = new Thread("silent-clip") {
            public void run() {
                synchronized (SilentClip.this) {
                    long total = playFrames();
                    long deadline = startNanos + (long) (total / (double) frameRate * 1e9);
                    try {
                        while (running && generation == gen && (total < 0 || deadline - System.nanoTime() > 0)) {
                            TimeUnit.NANOSECONDS.timedWait(SilentClip.this,
                                    total < 0 ? Long.MAX_VALUE : deadline - System.nanoTime());
                        }
                    } catch (InterruptedException e) {
                        return;
                    }
                    if (!running || generation != gen) {
                        return;
                    }
                    halt(frames);
                }
                fire(LineEvent.Type.STOP, frames);
            }
        };
        timer.setDaemon(true);
        timer.start();
    }

    private long loopEndPosition() { return loopEnd < 0 ? frames : loopEnd + 1; }

    /** Frames this run of the clock plays from basePosition, loops included; -1 for ever (lock held). */
    private long playFrames() {
        long end = loopEndPosition(), loopLength = end - loopStart;
        if (loops == 0 || basePosition > end || loopLength <= 0) {
            return Math.max(0, frames - basePosition);
        }
        return loops == LOOP_CONTINUOUSLY ? -1 : (end - basePosition) + loops * loopLength + (frames - end);
    }

    /** The current frame position (lock held). */
    private long position() {
        if (!running) {
            return basePosition;
        }
        long e = (long) ((System.nanoTime() - startNanos) / 1e9 * frameRate);
        long end = loopEndPosition(), loopLength = end - loopStart;
        if (loops == 0 || basePosition > end || loopLength <= 0 || e < end - basePosition) {
            return Math.min(basePosition + e, frames);
        }
        e -= end - basePosition;   // now counted from the first jump back to loopStart
        if (loops == LOOP_CONTINUOUSLY || e < loops * loopLength) {
            return loopStart + e % loopLength;
        }
        return Math.min(end + e - loops * loopLength, frames);
    }

    public void setFramePosition(int frame) {
        synchronized (this) {
            basePosition = Math.max(0, Math.min(frame, frames));
            if (running) {   // restart the clock from there, keeping the loops still to play
                startNanos = System.nanoTime();
                startTimer(++generation);
                notifyAll();
            }
        }
    }

    public void setMicrosecondPosition(long microseconds) {
        setFramePosition((int) Math.min(Integer.MAX_VALUE, Math.round(microseconds * (double) frameRate / 1e6)));
    }

    public synchronized void setLoopPoints(int start, int end) {
        if (start < 0 || start >= frames || end < -1 || end >= frames || (end != -1 && end < start)) {
            throw new IllegalArgumentException("Invalid loop points: " + start + ", " + end);
        }
        loopStart = start;
        loopEnd = end;
    }

    public synchronized void drain() {
        try {
            while (running) {
                wait();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public void flush() { }   // nothing is buffered

    public synchronized boolean isRunning() { return running; }
    public synchronized boolean isActive() { return running; }
    public synchronized boolean isOpen() { return open; }
    public synchronized AudioFormat getFormat() { return format; }
    public synchronized int getFrameLength() { return open ? (int) frames : AudioSystem.NOT_SPECIFIED; }
    public synchronized long getMicrosecondLength() { return open ? (long) (frames * 1e6 / frameRate) : AudioSystem.NOT_SPECIFIED; }
    public synchronized int getFramePosition() { return (int) position(); }
    public synchronized long getLongFramePosition() { return position(); }
    public synchronized long getMicrosecondPosition() { return open ? (long) (position() * 1e6 / frameRate) : 0; }
    public synchronized int getBufferSize() { return open ? (int) Math.min(Integer.MAX_VALUE, frames * frameSize(format)) : 0; }
    public int available() { return 0; }
    public float getLevel() { return AudioSystem.NOT_SPECIFIED; }
    public Line.Info getLineInfo() { return SilentMixerProvider.SilentMixer.CLIP_INFO; }
    public Control[] getControls() { return new Control[] {gain}; }
    public boolean isControlSupported(Control.Type type) { return FloatControl.Type.MASTER_GAIN.equals(type); }

    public Control getControl(Control.Type type) {
        if (!isControlSupported(type)) {
            throw new IllegalArgumentException("Unsupported control type: " + type);
        }
        return gain;
    }

    public void addLineListener(LineListener listener) {
        if (listener != null) {
            listeners.addIfAbsent(listener);
        }
    }

    public void removeLineListener(LineListener listener) { listeners.remove(listener); }

    /** Sends an event to the listeners, in the calling thread, with no lock held. */
    private void fire(LineEvent.Type type, long position) {
        LineEvent event = new LineEvent(this, type, position);
        for (LineListener listener : listeners) {
            try {
                listener.update(event);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }
}
