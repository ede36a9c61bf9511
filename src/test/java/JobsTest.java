import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.*;

/** One test a job of JOBS.md, played through the running MIDlet in order, as a player plays it. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JobsTest {
    @BeforeClass
    public static void startGame() throws Exception {
        Game.start();
    }

    @Test
    public void job01StartAsksForSound() {
        assertEquals(100, MainCanvas.gameState);
        assertEquals("Enable sounds?", MainCanvas.strings.get("ENABLE_SOUNDS"));
    }

    @Test
    public void job02IntroSkipsToMenu() throws Exception {
        Game.press(Game.SOFT_LEFT);
        Game.waitState(101, 3000);
        Game.press(Game.SOFT_RIGHT);
        Game.waitState(102, 3000);
    }
}
