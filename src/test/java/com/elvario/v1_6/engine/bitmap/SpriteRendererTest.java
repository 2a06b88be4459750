package com.elvario.v1_6.engine.bitmap;

import static org.junit.Assert.*;

import java.awt.image.IndexColorModel;
import org.junit.Test;

public class SpriteRendererTest {

    /** A 3x1 GIF-like image: red, the transparent green, blue. */
    private static IndexedImage image() {
        byte[] r = {(byte) 255, 0, 0}, g = {0, (byte) 255, 0}, b = {0, 0, (byte) 255};
        return new IndexedImage(new byte[] {0, 1, 2}, "img.gif", 3, 1, new IndexColorModel(8, 3, r, g, b, 1));
    }

    private static RgbImage white(int width) {
        RgbImage dest = new RgbImage("back", width, 1);
        for (int i = 0; i < width; ++i) {
            dest.setPixel(i, 0xFFFFFFFF);
        }
        return dest;
    }

    /** The key colour is skipped, other pixels are copied, and nothing lands outside the viewport. */
    @Test
    public void solidSkipsKeyColourAndClips() {
        RgbImage dest = white(4);
        SpriteRenderer r = new SpriteRenderer(dest, null);
        r.setViewport(0, 0, 2, 1);
        r.drawImage(image(), 0, 0);
        assertEquals(0xFF0000, dest.getPixel(0) & 0xFFFFFF);
        assertEquals(0xFFFFFF, dest.getPixel(1) & 0xFFFFFF);
        assertEquals(0xFFFFFF, dest.getPixel(2) & 0xFFFFFF);
    }

    /** A half-faded sprite blends half way into the back buffer; a faded-out one draws nothing. */
    @Test
    public void fadeBlendsWithBackground() {
        RgbImage dest = white(3);
        SpriteRenderer r = new SpriteRenderer(dest, null);
        r.setViewport(0, 0, 3, 1);
        r.setFade(0);
        r.drawImage(image(), 0, 0);
        assertEquals(0xFFFFFF, dest.getPixel(0) & 0xFFFFFF);
        r.setFade(0.5);
        r.drawImage(image(), 0, 0);
        int red = dest.getPixel(0);
        assertEquals(0xFF, (red >> 16) & 0xFF);
        assertTrue(Math.abs(((red >> 8) & 0xFF) - 0x80) <= 2);
        assertEquals(0xFFFFFF, dest.getPixel(1) & 0xFFFFFF);
    }

    /** A saved viewport comes back after a narrower one was set. */
    @Test
    public void savedViewportIsRestored() {
        SpriteRenderer r = new SpriteRenderer(white(4), null);
        r.setViewport(0, 0, 4, 1);
        r.saveViewport();
        r.setViewport(1, 0, 2, 1);
        r.restoreViewport();
        assertEquals(0, r.getViewport().left, 0);
        assertEquals(4, r.getViewport().width, 0);
    }
}
