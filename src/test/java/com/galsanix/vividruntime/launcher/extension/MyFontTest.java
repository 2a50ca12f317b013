package com.galsanix.vividruntime.launcher.extension;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLegacyCanvas;

/**
 * Job E1. Tests run on the legacy (Java) graphics, which draw no pixels and measure no text, so
 * the text drawn is read from the canvas calls and the widths are not checked.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MyFontTest.TextCanvas.class)
public class MyFontTest extends GameTest {

    @Implements(Canvas.class)
    public static class TextCanvas extends ShadowLegacyCanvas {
        static final List<String> drawn = new ArrayList<String>();

        @Implementation
        protected void drawText(String text, float x, float y, Paint paint) {
            drawn.add(text);
        }
    }

    @Test
    public void drawsMeasuresAndRendersText() {
        MyFont font = game.start().ext(MyFont.class);
        TextCanvas.drawn.clear();
        // width, height, stride, color, type, flags (0x01000000 truncates), size, clip width
        int[] pixels = font.drawString("abcdefghij", new int[] { 20, 10, 24, 0xffffffff, 0, 0x01000000, 12, 6 });
        assertEquals(24 * 10, pixels.length);
        assertEquals("...", TextCanvas.drawn.get(1));

        assertEquals(1, font.getWidth("", new int[] { 0, 0, 12 }));
        int[] info = { 0, 0, 20, 0, 0 };
        font.getFontInfo(info);
        Paint.FontMetricsInt m = new TextPaint() {{ setTextSize(20); }}.getFontMetricsInt();
        assertEquals(-m.top + m.bottom, info[3]);
        assertEquals(-m.top, info[4]);

        // (a width cannot be checked here: the legacy graphics measure no text; line breaks count)
        int oneLine = font.getHeightEx("abcd", new int[] { 100, 0, 0, 12, 0 });
        assertTrue(oneLine > 0);
        assertEquals(3 * oneLine + 2 * 4, font.getHeightEx("ab\ncd\nef", new int[] { 100, 0, 0, 12, 4 }));
        int[] para = { 5, 8, 5, 0xffffffff, 0, 0, 12, 0, 0, 0 };
        assertEquals(5 * 8, font.drawStringEx("ab\ncd\nef", para).length);
        assertEquals(3 * oneLine, para[9]);

        // size, locale, type, style, width, height: the bytes of a width x height RGBA buffer
        int[] render = { 12, 0, 0, 0, 200, 100 };
        assertEquals(200 * 100 * 4, font.renderText("abc", render).length);
    }

    @Test
    public void truncatesOnlyWhenAskedAndClipIsNarrower() {
        MyFont font = game.start().ext(MyFont.class);
        TextCanvas.drawn.clear();
        font.drawString("abcdefghij", new int[] { 20, 10, 20, 0, 0, 0, 12, 6 });
        font.drawString("abcdefghij", new int[] { 6, 10, 6, 0, 0, 0x01000000, 12, 6 });
        assertEquals(Arrays.asList("abcdefghij", "abcdefghij"), TextCanvas.drawn);
    }

    @Test
    public void renderBuffersAreReusedUnderTheQuarterRuleAndAtMostFourKept() {
        MyFont font = game.start().ext(MyFont.class);
        int[] para = { 12, 0, 0, 0, 200, 100 };
        font.renderText("a", para);
        Object first = font.bufferPool.get(0);
        para = new int[] { 12, 0, 0, 0, 100, 60 };   // 6000 > 20000/4: the 200x100 buffer again
        assertEquals(200 * 100 * 4, font.renderText("a", para).length);
        assertArrayEquals(new int[] { 200, 100 }, new int[] { para[4], para[5] });
        para = new int[] { 12, 0, 0, 0, 100, 50 };   // 5000 is not over a quarter: a new buffer
        font.renderText("a", para);
        assertEquals(100, para[4]);
        assertEquals(2, font.bufferPool.size());
        for (int h = 1; h <= 3; h++) {
            font.renderText("a", new int[] { 12, 0, 0, 0, 300, 300 + h });
        }
        assertEquals(4, font.bufferPool.size());
        assertNotSame(first, font.bufferPool.get(0));
        assertTrue(((RenderBuffer) first).getBitmap() == null);
        // too large to keep: returned, not pooled
        Object last = font.bufferPool.get(3);
        font.renderText("a", new int[] { 12, 0, 0, 0, 2048, 1025 });
        assertSame(last, font.bufferPool.get(3));
    }
}
