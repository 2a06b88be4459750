package com.elvario.v1_6.sprite;

import static org.junit.Assert.*;

import com.elvario.v1_6.engine.EngineTask;
import com.elvario.v1_6.engine.bitmap.RgbImage;
import com.elvario.v1_6.engine.bitmap.SpriteRenderer;
import com.elvario.v1_6.game.wordjong.GameHarness;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Sprites of a task of the running game's engine that the game does not run or draw, so the test
 * owns them.
 */
public class SpriteTest {

    private static GameHarness h;
    private static EngineTask task;

    @BeforeClass
    public static void start() throws Exception {
        h = new GameHarness();
        h.waitForHowToPlay();
        task = new EngineTask("sprites", h.engine) {
            public void loadScript() {
            }

            public void applyScripts() {
            }
        };
    }

    @AfterClass
    public static void close() {
        h.close();
    }

    /** Destroying a sprite again, as its finalizer does, leaves a new sprite of that name alone. */
    @Test
    public void destroyAgainKeepsTheNameOfItsSuccessor() {
        PanelSprite old = new PanelSprite(task);
        old.setName("reused");
        old.destroy();
        PanelSprite successor = new PanelSprite(task);
        successor.setName("reused");
        old.destroy();
        assertSame(successor, task.getSprite("reused"));
    }

    /** Text drawn through a second renderer is still the sprite's text. */
    @Test
    public void textSurvivesARendererChange() {
        TextSprite t = new TextSprite("HI", task);
        t.draw(new SpriteRenderer(new RgbImage("a", 40, 20), null));
        t.draw(new SpriteRenderer(new RgbImage("b", 40, 20), null));
        assertEquals("HI", t.toString());
    }

    /** An unanchored clip follows each move of its sprite, small steps included. */
    @Test
    public void unanchoredClipFollowsSmallSteps() {
        TextSprite t = new TextSprite("HI", task);
        t.setClip(0, 0, 10, 10, false);
        for (int i = 1; i <= 4; ++i) {
            t.setPosition(0.3 * i, 0.3 * i);
        }
        assertEquals(1.2, t.getClip().left, 1e-9);
        assertEquals(1.2, t.getClip().top, 1e-9);
    }

    /** The space tag adds one space between words. */
    @Test
    public void spaceTagAddsASpace() {
        RichTextSprite plain = new RichTextSprite(task);
        plain.addText("A B");
        RichTextSprite tagged = new RichTextSprite(task);
        tagged.addText("A<s>B");
        assertEquals(spacers(plain) + 1, spacers(tagged));
    }

    private static long spacers(Sprite text) {
        return GameHarness.sprites(text, Sprite.class).stream().filter(s -> s.getClass().isAnonymousClass()).count();
    }

    /** Unknown sequences are reported and nothing plays; a looping sequence is not finished. */
    @Test
    public void animationPlaysOnlyWhatItHasAndLoopsUnfinished() {
        AnimatedSprite empty = new AnimatedSprite(task);
        empty.playOnce("missing", true);
        assertFalse(empty.isAnimating());
        AnimatedSprite coin = new AnimatedSprite(task);
        coin.configure(h.game().getScript().requireStruct("coin"));
        coin.playAnim("default", true);
        assertTrue(coin.isAnimating());
        assertFalse(coin.isFinished());
    }
}
