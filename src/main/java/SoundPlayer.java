/*
 * Plays sounds through MMAPI Players. load creates and realizes one Player per resource, and
 * playSound sends each sound id to channel 0 or 1 according to the low bit of its flag byte. Each
 * channel holds at most one active Player, and playingIds records which sound id it holds, with -1
 * meaning none. playSound, stopSound and load do little until load has run. playSound, stopAll and
 * stopChannel act only while MainCanvas.paused is true.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer {
    private boolean enabled = true;
    private boolean loaded;
    private int channelCount;
    private int[] volumes;
    private Player[] players;
    private Player[] activePlayers;
    private int[] playingIds;
    private byte[] channelFlags;
    /**
     * A mime index of 0 selects MIDI and 1 selects WAV.
     */
    private static final String[] mimeTypes = new String[]{"audio/midi", "audio/x-wav"};

    public SoundPlayer(int channels) {
        // The arrays have 23 slots, all volumes start at 100, and every channel starts with no
        // sound (-1).
        this.channelCount = 23;
        this.volumes = new int[23];
        this.activePlayers = new Player[23];
        this.playingIds = new int[23];
        int channel = 23;
        while (channel-- != 0) {
            this.volumes[channel] = 100;
            this.playingIds[channel] = -1;
        }
    }

    /**
     * The incoming Player value is replaced by the new one. On any failure it closes what was
     * already opened and returns null, which leaves that sound's slot empty.
     */
    private Player createPlayer(Player playerObj, String resourcePath, int mimeType) {
        InputStream stream = null;
        try {
            playerObj = Manager.createPlayer(stream = this.getClass().getResourceAsStream(resourcePath), mimeTypes[mimeType]);
            playerObj.realize();
        }
        catch (Throwable throwable) {
            // Once a Player exists, closing it releases it; otherwise only the raw stream is open,
            // so that is closed instead.
            if (playerObj != null) {
                playerObj.close();
            } else if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                }
            }
            return null;
        }
        return playerObj;
    }

    public final boolean load(String[] resourcePaths, byte[] mimeTypeIndices, byte[] channelMapping) {
        if (this.loaded) {
            // Before replacing the sound set, each old sound is stopped if its channel is playing
            // it, and its Player is closed.
            for (int i = 0; i < this.channelFlags.length; ++i) {
                if ((this.channelFlags[i] & 1) == 0) {
                    if (this.playingIds[0] == i) {
                        this.playingIds[0] = -1;
                        this.stopChannel(0);
                    }
                } else if (this.playingIds[1] == i) {
                    this.playingIds[1] = -1;
                    this.stopChannel(1);
                }
                if (this.players[i] != null) {
                    this.players[i].close();
                }
                this.players[i] = null;
            }
            this.channelFlags = null;
            this.loaded = false;
        }
        this.channelFlags = channelMapping;
        // The i-th path, mime index and flag all describe the same sound id. Paths that fail to
        // load stay null, and load still returns true.
        this.players = new Player[resourcePaths.length];
        for (int i = 0; i < resourcePaths.length; ++i) {
            String path = resourcePaths[i];
            byte mimeIndex = mimeTypeIndices[i];
            if ((this.players[i] = this.createPlayer(this.players[i], path, mimeIndex)) == null) {}
        }
        this.loaded = true;
        return true;
    }

    public final boolean playSound(int soundId, int loopCount) {
        if (!MainCanvas.paused) {
            // Each early exit returns true even though nothing is played; false comes only from an
            // empty slot or a failed start.
            return true;
        }
        if (!this.enabled) {
            return true;
        }
        if (!this.loaded) {
            return true;
        }
        // the low bit of the flag selects one of the two playback channels
        int channel = (this.channelFlags[soundId] & 1) == 0 ? 0 : 1;
        if (this.volumes[channel] == 0) {
            return true;
        }
        // A different sound stops the channel and switches to the new Player. The same sound is
        // stopped and rewound, because MMAPI clips a negative media time to zero, so it restarts
        // from the beginning.
        if (this.playingIds[channel] != soundId) {
            this.stopChannel(channel);
            this.activePlayers[channel] = this.players[soundId];
        } else {
            try {
                this.activePlayers[channel].stop();
                this.activePlayers[channel].setMediaTime(-1);
            }
            catch (Throwable throwable) {
            }
        }
        if (this.activePlayers[channel] == null) {
            return false;
        }
        this.activePlayers[channel].setLoopCount(loopCount);
        try {
            this.activePlayers[channel].prefetch();
            // The channel's volume is applied on every start, so changes made while the sound was
            // stopped take effect here.
            VolumeControl volumeControl = (VolumeControl)this.activePlayers[channel].getControl("VolumeControl");
            if (volumeControl != null) {
                volumeControl.setLevel(this.volumes[channel]);
            }
            this.activePlayers[channel].start();
        }
        catch (Throwable throwable) {
            // After a failed start the channel holds no id, so the next playSound picks the Player
            // again.
            this.playingIds[channel] = -1;
            return false;
        }
        this.playingIds[channel] = soundId;
        return true;
    }

    public final void stopAll() {
        if (!MainCanvas.paused) {
            return;
        }
        // Goes over all 23 slots, although playSound only ever fills slots 0 and 1.
        for (int i = 0; i < this.channelCount; ++i) {
            this.stopChannel(i);
        }
    }

    public final void stopSound(int soundId) {
        if (!this.loaded) {
            return;
        }
        // Stops the channel only if it still holds this id, so stopping a sound that another sound
        // replaced leaves that other sound playing.
        int channel = (this.channelFlags[soundId] & 1) == 0 ? 0 : 1;
        if (this.playingIds[channel] == soundId) {
            this.stopChannel(channel);
        }
    }

    public final void stopChannel(int channel) {
        if (!MainCanvas.paused) {
            return;
        }
        if (this.activePlayers[channel] == null) {
            return;
        }
        try {
            int state = this.activePlayers[channel].getState();
            // States 300 and 400 are MMAPI's PREFETCHED and STARTED, the only ones that need stop.
            // The slot is cleared even if stop throws, and the Player stays open in players for
            // reuse.
            if (state == 300 || state == 400) {
                this.activePlayers[channel].stop();
            }
        }
        catch (Throwable throwable) {
        }
        this.activePlayers[channel] = null;
        this.playingIds[channel] = -1;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (!this.enabled) {
            this.stopAll();
        }
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    public final void setVolume(int volume) {
        // Clamps the volume to 0 to 100, so 150 becomes 100.
        if (volume < 0) {
            volume = 0;
        } else if (volume > 100) {
            volume = 100;
        }
        int channel = 0;
        while (channel < this.volumes.length) {
            this.volumes[channel] = volume;
            Player player = this.activePlayers[channel];
            // Only a started Player is changed at once; a volume of 0 stops it instead. Other
            // channels pick up the level on their next playSound.
            if (player != null && player.getState() == 400) {
                if (volume != 0) {
                    VolumeControl volumeControl = (VolumeControl)player.getControl("VolumeControl");
                    if (volumeControl != null) {
                        volumeControl.setLevel(this.volumes[channel]);
                    }
                } else {
                    this.stopChannel(channel);
                }
            }
            ++channel;
        }
    }

    public final int getVolume(int channel) {
        // Returns channel 0's value whatever channel is asked for; setVolume gives every channel
        // the same level.
        return this.volumes[0];
    }
}
