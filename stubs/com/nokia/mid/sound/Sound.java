/*
 * Device stand-in for the handset maker's Sound class, which no registry serves. It keeps the
 * tone data it is given and whether it is playing; it makes no sound.
 */
package com.nokia.mid.sound;

public class Sound {
    public static final int FORMAT_TONE = 1;

    private final byte[] data;
    private boolean playing;

    public Sound(byte[] data, int type) {
        if (data == null) {
            throw new IllegalArgumentException("no tone data");
        }
        this.data = data;
    }

    public void play(int loop) {
        playing = true;
    }

    public void stop() {
        playing = false;
    }
}
