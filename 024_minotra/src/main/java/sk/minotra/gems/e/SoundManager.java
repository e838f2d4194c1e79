package sk.minotra.gems.e;

import sk.minotra.audio.AudioPlayer;

/**
 * The game's music and sound switches over the suite's player (audio.AudioPlayer): ids 0 and 1
 * are music (menu, level), the others sounds; a switched-off id is not played. Files are
 * /gems/soundN.mid.
 */
public final class SoundManager {
    private static final int musicTracks = 2;
    private static final String[] files = {"/gems/sound0.mid", "/gems/sound1.mid", "/gems/sound2.mid",
            "/gems/sound3.mid", "/gems/sound4.mid", "/gems/sound5.mid", "/gems/sound6.mid"};
    private static final byte[] types = {0, 0, 0, 0, 0, 0, 0};
    private AudioPlayer player;
    private boolean musicOn = true;
    private boolean soundOn = true;
    private boolean playing;

    public SoundManager(int channels) {
        this.player = new AudioPlayer(channels);
    }

    /** Hands the player the file table, with the three effect ids the game plays most. */
    public void load(int first, int second, int third) {
        this.player.load(files, types, new byte[] {(byte) first, (byte) second, (byte) third});
    }

    /** False when the file could not be started; a switched-off id counts as played. */
    public boolean play(int id, int loops) {
        if (!this.soundOn || id < musicTracks && !this.musicOn) {
            return true;
        }
        this.playing = this.player.play(id, loops);
        return this.playing;
    }

    public void stop() {
        this.player.stopAll();
        this.playing = false;
    }

    public boolean isPlaying() {
        return this.playing;
    }

    public boolean isSoundOn() {
        return this.soundOn;
    }

    public boolean isMusicOn() {
        return this.musicOn;
    }

    public void setSoundOn(boolean on) {
        this.soundOn = on;
    }

    public void setMusicOn(boolean on) {
        this.musicOn = on;
    }

    public void setSoundEnabled(boolean on) { setSoundOn(on); }

    public void setMusicEnabled(boolean on) { setMusicOn(on); }
}
