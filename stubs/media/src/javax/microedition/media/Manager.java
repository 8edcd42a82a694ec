/*
 * Stand-in for the phone's media player manager, because MicroEmulator 2.0.4's own Manager hands
 * audio to a player that keeps no state, duration or controls. Built beside the MIDlet, this class
 * comes ahead of MicroEmulator's jar on the class path. It holds only the one member that the
 * MIDlet calls; the player it returns is x30stub.media.SampledPlayer.
 */
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;

import x30stub.media.SampledPlayer;

public final class Manager {

    private Manager() { }

    /**
     * A player for the stream, in the UNREALIZED state; its data is read when it is realized. Only
     * audio is played: another type throws MediaException.
     */
    public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
        if (type != null && !type.startsWith("audio/")) {
            throw new MediaException("Unsupported type: " + type);
        }
        return new SampledPlayer(stream, type);
    }
}
