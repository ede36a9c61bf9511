import java.lang.reflect.Array;
import java.lang.reflect.Proxy;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

/**
 * A stand-in for a sound card, which the test machine lacks: one mixer whose clips take a sound and play it
 * silently, so that MicroEmulator can create and start the game's WAV players; it counts the sounds started.
 * Registered in src/test/resources/META-INF/services; MIDI still finds no output line.
 */
public final class SilentSoundCard extends MixerProvider {
    /** Clips started so far: the sounds the game has played. */
    static volatile int started;
    /**
     * The Mixer.Info constructor is protected, hence the empty subclass.
     */
    private static final Mixer.Info INFO = new Mixer.Info("Silent", "Program tests", "No sound card", "1") {
    };

    @Override
    public Mixer.Info[] getMixerInfo() {
        return new Mixer.Info[]{INFO};
    }

    @Override
    public Mixer getMixer(Mixer.Info info) {
        // Null asks for the default mixer; any other info is not this one.
        if (info != null && info != INFO) {
            throw new IllegalArgumentException();
        }
        return (Mixer) line(Mixer.class);
    }

    private static Object line(Class<?> type) {
        return Proxy.newProxyInstance(SilentSoundCard.class.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            switch (method.getName()) {
                case "getMixerInfo":
                    return INFO;
                case "isLineSupported":
                    // Only clips are offered, so requests for other line types are refused.
                    return ((Line.Info) args[0]).getLineClass() == Clip.class;
                case "getLine":
                    return line(Clip.class);
                case "start":
                    // Every start call counts, including repeat plays of one clip.
                    started++;
                    return null;
                // Identity equality, so each proxy differs from every other line.
                case "equals":
                    return proxy == args[0];
                case "hashCode":
                    return System.identityHashCode(proxy);
                case "toString":
                    return INFO.getName() + " " + type.getSimpleName();
                default:
                    Class<?> r = method.getReturnType();
                    // Any other call does nothing and returns a neutral value: false,
                    // NOT_SPECIFIED, zero, an empty array or null.
                    return r == boolean.class ? Boolean.FALSE : r == int.class ? AudioSystem.NOT_SPECIFIED : r == long.class ? 0L
                            : r == float.class ? 0f : r.isArray() ? Array.newInstance(r.getComponentType(), 0) : null;
            }
        });
    }
}
