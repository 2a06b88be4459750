package com.elvario.v1_6.engine;

import static org.junit.Assert.*;

import com.elvario.v1_6.engine.bitmap.RgbImage;
import com.elvario.v1_6.engine.bitmap.ShortImage;
import com.elvario.v1_6.engine.bitmap.TextLabel;
import com.elvario.v1_6.engine.gbt.painters.FadeToColorPainter;
import com.elvario.v1_6.engine.gbt.painters.SolidPainter;
import com.elvario.v1_6.engine.java.FontHandle;
import com.elvario.v1_6.game.wordjong.GameHarness;
import java.awt.Canvas;
import java.awt.image.IndexColorModel;
import org.junit.Test;

public class EngineTest {

    /** A loop stopped before its thread has begun stops at once and does not run on. */
    @Test
    public void loopStoppedBeforeItRunsEnds() throws Exception {
        GameHarness h = new GameHarness();
        try {
            h.waitForHowToPlay();
            GameLoopThread loop = new GameLoopThread("early", h.engine, 33);
            synchronized (loop) {
                loop.start();
                loop.stop();
            }
            GameHarness.waitFor("the loop to end", () -> loop.getStepper() == null);
        } finally {
            h.close();
        }
    }

    /** A flipped image clipped at top and bottom shows the rows that belong there. */
    @Test
    public void reversePaintKeepsRowsWhenClippedAtBothEnds() {
        RgbImage src = new RgbImage(new int[] {1, 2, 3, 4}, "src", 1, 4);
        RgbImage dest = new RgbImage("dest", 1, 4);
        SolidPainter p = new SolidPainter();
        p.setFlipVertical(true);
        p.setTint(new float[] {0, 0, 0});
        p.setClip(0, 1, 1, 2);
        p.init(dest, null, src, 0, 0);
        p.paintRows();
        assertEquals(3, dest.getPixel(1));
        assertEquals(2, dest.getPixel(2));
    }

    /** Text at opacity zero leaves the back buffer as it was. */
    @Test
    public void textAtZeroOpacityLeavesTheBackground() {
        TextLabel label = new TextLabel("WII", new FontHandle("Dialog", 0, 14, new Canvas()));
        RgbImage dest = new RgbImage("dest", label.getWidth(), label.getHeight());
        for (int i = 0; i < dest.getArea(); ++i) {
            dest.setPixel(i, 0x123456);
        }
        FadeToColorPainter p = new FadeToColorPainter();
        p.setFadeTarget(0xFF0000);
        p.setTint(new float[] {0, 0, 0});
        p.setOpacity(0);
        p.init(dest, null, label, 0, 0);
        p.paintRows();
        for (int i = 0; i < dest.getArea(); ++i) {
            assertEquals(0x123456, dest.getPixel(i) & 0xFFFFFF);
        }
    }

    /** A copy rectangle wholly right of or below the image clips to nothing. */
    @Test
    public void boundsPastTheImageAreEmpty() {
        RgbImage img = new RgbImage("img", 3, 3);
        img.setBounds(5, 0, 2, 2);
        assertEquals(0, img.bounds.width, 0);
        assertEquals(0, img.bounds.height, 0);
        img.setBounds(0, 5, 2, 2);
        assertEquals(0, img.bounds.width, 0);
        assertEquals(0, img.bounds.height, 0);
    }

    /** A 16-bit image made from indexed pixels stores the colours the palette names. */
    @Test
    public void shortImageTakesColoursThroughItsModel() {
        byte[] r = {(byte) 255, 0}, g = {0, 0}, b = {0, (byte) 255};
        ShortImage img = new ShortImage(new int[] {0, 1}, "s", 2, 1, new IndexColorModel(8, 2, r, g, b));
        assertEquals(0xF80000, img.getPixel(0) & 0xFFFFFF);
        assertEquals(0x0000F8, img.getPixel(1) & 0xFFFFFF);
    }
}
