package com.galsanix.vividruntime.launcher.extension;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Paint;
import android.text.TextPaint;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** MyFont, on the native graphics (real text measured and drawn; Linux x86_64 and aarch64). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyFontTest extends GameTest {
    static final String TEXT = "The quick brown fox jumps over the lazy dog";

    /** Last column, last row and first row of the ink in columns from on (rows of stride ints). */
    static int[] ink(int[] pixels, int stride, int from) {
        int[] end = { -1, -1, -1 };
        for (int i = 0; i < pixels.length; i++) {
            if (pixels[i] != 0 && i % stride >= from) {
                end[0] = Math.max(end[0], i % stride);
                end[1] = i / stride;
                end[2] = end[2] < 0 ? i / stride : end[2];
            }
        }
        return end;
    }

    static int opaque(byte[] rgba) {
        int n = 0;
        for (int i = 0; i < rgba.length; i++) {
            assertTrue(i % 4 == 3 || rgba[i] == 0);   // black: only the alpha byte is set
            n += rgba[i] == (byte) 0xff ? 1 : 0;
        }
        return n;
    }

    @Test
    public void drawsMeasuresAndRendersText() {
        MyFont font = game.start().ext(MyFont.class);
        // width, height, stride, color, type, flags, size, clip width
        int[] pixels = font.drawString("abc", new int[] { 60, 20, 64, 0xffffffff, 0, 0, 16, 60 });
        assertEquals(64 * 20, pixels.length);
        assertTrue(ink(pixels, 64, 0)[0] > 10);

        assertEquals(1, font.getWidth("", new int[] { 0, 0, 16 }));
        int abc = font.getWidth("abc", new int[] { 0, 0, 16 });
        assertTrue(abc > 10 && abc < 60);
        char[] many = new char[400];
        Arrays.fill(many, 'W');
        assertEquals(2048, font.getWidth(new String(many), new int[] { 0, 0, 16 }));

        int[] info = { 0, 0, 20, 0, 0 };
        font.getFontInfo(info);
        Paint.FontMetricsInt m = new TextPaint() {{ setTextSize(20); }}.getFontMetricsInt();
        assertTrue(m.top < -10);
        assertEquals(-m.top + m.bottom, info[3]);
        assertEquals(-m.top, info[4]);

        // maxWidth, type, style, size, line space: a narrower width wraps to more lines
        int wide = font.getHeightEx(TEXT, new int[] { 1000, 0, 0, 16, 0 });
        int narrow = font.getHeightEx(TEXT, new int[] { 120, 0, 0, 16, 0 });
        assertTrue(wide > 10 && narrow >= 3 * wide);
        int[] para = { 120, 40, 120, 0xffffffff, 0, 0, 16, 0, 0, 0 };
        pixels = font.drawStringEx(TEXT, para);
        assertEquals(narrow, para[9]);
        assertTrue(ink(pixels, 120, 0)[1] > wide);   // the second line is drawn too

        // size, locale, type, style, width, height: RGBA bytes, the text opaque black
        byte[] bytes = font.renderText("abc", new int[] { 16, 0, 0, 0, 60, 20 });
        assertEquals(60 * 20 * 4, bytes.length);
        assertTrue(opaque(bytes) > 10);
    }

    @Test
    public void truncatesOnlyWhenAskedAndClipIsNarrower() {
        MyFont font = game.start().ext(MyFont.class);
        String hs = "HHHHHHHHHHHHHHHHHHHH";
        int[] full = font.drawString(hs, new int[] { 200, 20, 200, -1, 0, 0, 16, 60 });  // not asked
        assertTrue(ink(full, 200, 0)[0] > 150);
        assertArrayEquals(full, font.drawString(hs, new int[] { 200, 20, 200, -1, 0, 0x01000000, 16, 200 }));
        int[] cut = font.drawString(hs, new int[] { 200, 20, 200, -1, 0, 0x01000000, 16, 60 });
        int end = ink(cut, 200, 0)[0];
        assertTrue(end > 40 && end < 60);
        // the last columns hold "..." (ink starting as low as in "..." alone), not an H
        int[] dots = font.drawString("...", new int[] { 200, 20, 200, -1, 0, 0, 16, 200 });
        assertEquals(ink(dots, 200, 0)[2], ink(cut, 200, end - 2)[2]);
        assertTrue(ink(full, 200, end - 2)[2] < ink(dots, 200, 0)[2]);
    }

    @Test
    public void renderBuffersAreReusedUnderTheQuarterRuleAndAtMostFourKept() {
        MyFont font = game.start().ext(MyFont.class);
        int[] para = { 16, 0, 0, 0, 200, 100 };
        int wide = opaque(font.renderText("WWWW", para));
        Object first = font.bufferPool.get(0);
        para = new int[] { 16, 0, 0, 0, 100, 60 };   // 6000 > 20000/4: the 200x100 buffer again, cleared
        assertTrue(opaque(font.renderText("a", para)) < wide);
        assertArrayEquals(new int[] { 200, 100 }, new int[] { para[4], para[5] });
        para = new int[] { 16, 0, 0, 0, 100, 50 };   // 5000 is not over a quarter: a new buffer
        assertEquals(100 * 50 * 4, font.renderText("a", para).length);
        assertEquals(2, font.bufferPool.size());
        for (int h = 1; h <= 3; h++) {
            font.renderText("a", new int[] { 16, 0, 0, 0, 300, 300 + h });
        }
        assertEquals(4, font.bufferPool.size());
        assertNotSame(first, font.bufferPool.get(0));
        assertNull(((RenderBuffer) first).getBitmap());
        // too large to keep: returned, not pooled
        Object last = font.bufferPool.get(3);
        assertEquals(2048 * 1025 * 4, font.renderText("a", new int[] { 16, 0, 0, 0, 2048, 1025 }).length);
        assertSame(last, font.bufferPool.get(3));
    }
}
