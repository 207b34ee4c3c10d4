package unnamed;

import javax.microedition.media.Manager;

/**
 * Sound effects played as single tones on the device's tone generator (the game ships no sound
 * files): 0 a shot lands, 1 a shot ends, 2 an item is used. The volume is 0..100, 0 is silent.
 */
public class Sound {

    private static int volume = 50;
    private static boolean loaded;
    // note (MIDI number) and length in ms of each effect
    private static int[] notes;
    private static int[] lengths;

    public static void load() {
        // Repeat calls keep the tables already set.
        if (loaded) {
            return;
        }
        notes = new int[] { 45, 52, 76 };
        lengths = new int[] { 120, 80, 60 };
        loaded = true;
    }

    public static void play(int effect) {
        // Does nothing before load(), when the volume is 0 or below, or for an unknown effect.
        if (!loaded || volume <= 0 || effect < 0 || effect >= notes.length) {
            return;
        }
        try {
            // Effects stay quiet: a third of the chosen volume.
            Manager.playTone(notes[effect], lengths[effect], volume / 3);
        } catch (Throwable e) {
        }
    }

    public static void setVolume(int level) {
        volume = level;
    }
}
