// Stand-in for the Nokia UI API (com.nokia.mid.sound.Sound), which no registry serves:
// it hands the WAV bytes on to the host's MMAPI player.
package com.nokia.mid.sound;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public class Sound {
    public static final int FORMAT_TONE = 1;
    public static final int FORMAT_WAV = 2;

    private final byte[] data;

    public Sound(byte[] data, int type) {
        this.data = data;
    }

    public void play(int loops) throws IOException, MediaException {
        Player player = Manager.createPlayer(new ByteArrayInputStream(data), "audio/x-wav");
        player.setLoopCount(loops);
        player.start();
    }
}
