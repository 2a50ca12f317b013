package com.galsanix.vividruntime.launcher.extension;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.nio.ByteBuffer;

/**
 * MyFont.renderText用の描画バッファ。<br>
 * A width x height ARGB_8888 bitmap with its canvas, kept in MyFont's pool and reused for later
 * texts that fit (see MyFont.getBuffer).
 */
final class RenderBuffer {

	private final int width;
	private final int height;
	private Bitmap bitmap;
	private Canvas canvas;
	/** The pixels copied by endDraw, RGBA order, 4 bytes a pixel, rows of width pixels. */
	private byte[] pixels;

	RenderBuffer(MyFont font, int width, int height) {
		this.width = width;
		this.height = height;
		this.bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		this.bitmap.eraseColor(0x00000000);
		this.canvas = new Canvas(bitmap);
	}

	final Bitmap getBitmap() {
		return bitmap;
	}

	final Canvas getCanvas() {
		return canvas;
	}

	final int getWidth() {
		return width;
	}

	final int getHeight() {
		return height;
	}

	/**
	 * 描画終了: copies the drawn pixels out of the bitmap.
	 */
	final void endDraw() {
		if (bitmap == null) {
			return;
		}
		int size = bitmap.getByteCount();
		if (pixels == null || pixels.length != size) {
			pixels = new byte[size];
		}
		bitmap.copyPixelsToBuffer(ByteBuffer.wrap(pixels));
	}

	/**
	 * ピクセル情報 (width * height * 4 bytes). The array is the buffer's own and is overwritten by its
	 * next use.
	 */
	final byte[] getPixelBytes() {
		if (pixels == null) {
			endDraw();
		}
		return pixels;
	}

	/**
	 * 再利用: clears the previous text so the buffer can be drawn again.
	 */
	final void reuse() {
		if (bitmap != null) {
			bitmap.eraseColor(0x00000000);
		}
		pixels = null;
	}

	/**
	 * 解放
	 */
	final void release() {
		if (bitmap != null) {
			bitmap.recycle();
		}
		bitmap = null;
		canvas = null;
		pixels = null;
	}
}
