package com.galsanix.vividruntime.launcher.extension;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.norratro.utils.common.AppLog;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * フォント関連の拡張のカスタマイズを実装するクラス。<br>
 * Implementation class for customizing the font extension.
 */
public final class MyFont extends AbstractMyExtension {

	/** 文字描画用 */
	TextPaint textPaint = null; 
	/** テキストバッファプール */
	ArrayList bufferPool = new ArrayList();
	
	/**
 	 * コンストラクタ<br>
 	 * Constructor
 	 * 
 	 * @param manager 拡張マネージャ
 	 */
	public MyFont(ExtensionManager manager) {
		super(manager);
	}

	/**
	 * ゲーム終了時に呼び出されるメソッド<br>
	 * Method to be called when the game is terminated.
	 */
	@Override
	public final void stop() {
	}

	/**
	 * 文字列を描画します。<br>
	 * Draws a string.
	 * 
	 * @param str 描画文字列; String
	 * @param para 描画に利用する各種パラメータ; Various parameters used in drawing
	 * @return 描画結果のピクセル情報; Pixel information of the drawing result
	 */
	public final int[] drawString(String str, int[] para) {
		// 取得パラメータ para
		int width = para[0];
		// para needs at least 8 entries: width, height, stride, color, type, flags, size, clip
		// width.
		int height = para[1];
		int stride = para[2];
		int color = para[3];
		int type = para[4];  // MyFont内部独自定義
		int flag = para[5];  // MyFont内部独自定義
		int size = para[6];
		int pixels[] = null;
		int clipW = para[7];
		// 描画バッファを作成
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0x00000000);
		if (bitmap == null) {
			// 作成失敗時はnullを返す
			return pixels;
		}
		// 文字を描画する
		Canvas canvas = new Canvas(bitmap);

		Paint tempPaint = createFontPaint(type, flag, size);
		tempPaint.setColor(color);
		Paint.FontMetricsInt fontMetrics = tempPaint.getFontMetricsInt();
		// Baseline at -top puts the tallest glyph at row 0; top -15 gives baseline y 15.
		int fontH = -fontMetrics.top;
		// Bit 0x01000000 asks for "..." truncation, applied only when clipW is narrower than the
		// bitmap.
		if (((flag & 0x01000000) != 0) && (clipW < width)) {
			// 省略して欲しい場合
			try {
				int fontW;
				// ...分の長さ計算
				Paint dotPaint = createFontPaint(1, flag, size);
				Rect rect = new Rect();
				dotPaint.getTextBounds("...", 0, 3, rect);
				int dotW = rect.right; // 本来はboundsとっていないので失敗かもしれないが、
				// ...のフォントパラメーターがとれないので決め打ちでとってしまう。
				// ...の大きさは後の処理も変更になるのでフォントに依存する事はしない。
				tempPaint = createFontPaint(type, flag, size);
				// ...付きにして、指定Widthを超えない最長のフォントサイズを得る
				int count = tempPaint.breakText(str, true, clipW - dotW, null);
				tempPaint.getTextBounds(str.substring(0, count), 0,
						str.substring(0,count).length(), rect);
				fontW = rect.right;
				canvas.drawText(str.substring(0, count), 0, fontH, tempPaint);
				canvas.drawText("...", fontW, fontH, createFontPaint(1, flag, size));
			} catch (Exception e) {
				// On any failure the full string is drawn, cut off at the bitmap edge.
				canvas.drawText(str, 0, fontH, tempPaint);
			}

		} else {
			canvas.drawText(str, 0, fontH, tempPaint);
		}

		// デバイスフォントでのレンダリング結果
		pixels = new int[stride * height];
		bitmap.getPixels(pixels, 0, stride, 0, 0, width, height);
		bitmap.recycle();
		return pixels;
	}

	/**
	 * 指定された文字列の幅を取得します。<br>
	 * Obtains the width of the specified string.<br>
	 * 
	 * @param ch 取得したい文字;String in question
	 * @param para 描画に利用するフォント指定; Font specification to be used in drawing
	 * @return 文字の幅; Character width
	 */
	public final int getWidth(String ch, int[] para) {
		int width = 0;

		Paint fontPaint = createFontPaint(para[0], para[1], para[2]);
		Rect rect = new Rect();
		fontPaint.getTextBounds(ch, 0, ch.length(), rect);
		width = rect.right;
		// Ink bounds are clamped to 1..2048; an empty or blank string gives right 0 and so 1.
		if (width <= 0) {
			width = 1;
		}
		if (2048 < width) {
			width = 2048;
		}
		return width;
	}

	/**
	 * 指定されたフォントの情報を取得します。<br>
	 * Obtains information of the specified font.<br>
	 * 文字列を表示したときの横幅は {@link #getWidth}で計測して下さい。<br>
	 * {@link #getWidth} method is used to measure the horizontal length when a string is displayed.<br>
	 *
	 * @param para 入力: フォント種別、フォントスタイル、フォントサイズ; 出力: para[3] フォントの高さ、para[4] フォント基準線-フォント最上点の長さ;
	 *             Input: font type, font style, font size; Output: para[3] font height, para[4] length from the font baseline to the top of the font
	 */
	public final void getFontInfo(int[] para) {
		Paint fontPaint = createFontPaint(para[0], para[1], para[2]);
		Paint.FontMetricsInt fontMetrics = fontPaint.getFontMetricsInt();
		// top -15 and bottom 4 give para[3] = 19 and para[4] = 15; para needs 5 entries.
		para[3] = -fontMetrics.top + fontMetrics.bottom;
		para[4] = -fontMetrics.top;
	}
	
	/**
	 * 幅を基準に文字列を折り返したときの高さを返します。<br>
	 * Returns the height of the string when it is wrapped on by the width criterion.
	 * @param str 描画文字列; String
	 * @param para 描画に利用する各種パラメータ; Various parmeters used in drawing
	 * @return 描画結果の文字列高さ; String height of the drawing result
	 */
	public final int getHeightEx(String str, int[] para) {
		// 取得パラメータ
		int maxWidth = para[0];
		int type = para[1];
		int style = para[2];
		int size = para[3];
		int space = para[4];

		TextPaint textPaint = createFontPaint(type, style, size);

		// space is added in pixels between lines; the multiplier stays 1.0.
		StaticLayout textLayout = new StaticLayout(
				str,
				textPaint, 
				maxWidth, Layout.Alignment.ALIGN_NORMAL,
				1.0f, 
				space,
				false);
		// getHeight is the total laid-out height in pixels.
		return textLayout.getHeight();
	}

	/**
	 * 幅を基準に文字列を折り返して描画します。<br>
	 * Draws a string wrapped on by the width criterion.<br>
	 * 
	 * @param str 描画文字列; String
	 * @param para 描画に利用するフォント指定; Font specification to be used in drawing
	 * @return 描画結果のピクセル情報; Pixel information of the drawing result
	 */
	public final int[] drawStringEx(String str, int[] para) {
		// para
		int width = para[0];		// ｗｉｄｔｈ, 
		// para needs 10 entries; para[9] is written back.
		int height = para[1];		// ｈｅｉｇｈｔ, 
		int stride = para[2];		// stride, 
		int color = para[3];		// 文字色／上位8ビットはアルファ値, 
		int type = para[4];			// フォントタイプ, 
		int style = para[5];		// イタリック、 ボールド指定, 
		int size = para[6];			// フォントサイズ, 
		int space = para[7];		// 行間, 
		int align = para[8];		// 横文字揃え, 
		para[9] = height;			// 実際の高さ、出力用

		int pixels[] = null;
		// 描画バッファを作成
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0x00000000);
		if (bitmap == null) {
			// 作成失敗時はnullを返す
			return pixels;
		}
		// 文字を描画する
		Canvas canvas = new Canvas(bitmap);
		// 横文字揃え設定
		Layout.Alignment textAlign = convertAlignment(align);
		// 本体
		TextPaint textPaint = createFontPaint(type, style, size);
		textPaint.setColor(color);

		// テキストレイアウト作成
		StaticLayout textLayout = new StaticLayout(
				str, textPaint, width, textAlign, 1.0f, space,
				false);
		int newHeight = textLayout.getHeight();
		// The laid-out height can exceed the bitmap height; rows below it are cut and pixels
		// covers only height rows.
		para[9] = newHeight;
		textLayout.draw(canvas);
		// デバイスフォントでのレンダリング結果
		pixels = new int[stride * height];
		bitmap.getPixels(pixels, 0, stride, 0, 0, width, height);
		bitmap.recycle();
		return pixels;
	}

	/**
	 * レンダルを行う｡
	 * @param str 文字列
	 * @param para[0] フォント size
	 * @param para[1] ロケール
	 * @param para[2] フォント種別
	 * @param para[3] フォント style
	 * @param para[4] 描画幅
	 * @param para[5] 描画高さ
	 * 
	 * @return レンダリング後の情報  幅、高さ、ピクセル情報
	 *
	 */
	public final byte[] renderText(String str, int[] para) {
		String errbuf = "renderText str:" + str;
		// 取得パラメータ
		int size = para[0];
		int locale = para[1];
		int type = para[2];  // MyFont内独自定義
		int style = para[3];  // MyFont内独自定義
		int maxWidth = para[4];
		int maxHeight = para[5];
		errbuf += "size:" + size + " locale:" + locale + " type:" + type + " flag:" + style
				+ " width:" + maxWidth + " height:" + maxHeight;

		try {
			// A pooled buffer may be larger than asked; para[4] and para[5] then report its real
			// size. A null buffer throws inside the try and the method returns null.
			RenderBuffer buffer = getBuffer(maxWidth, maxHeight);
			if (buffer.getBitmap() != null) {
				Canvas canvas = buffer.getCanvas();
				if (canvas != null) {
					TextPaint textPaint = createSystemFontPaint(size, locale, type, style);
					// Text is always drawn opaque black, whatever the caller's color.
					textPaint.setARGB(0xff, 0, 0, 0);
					
					// Style bits: 0x01 bold, 0x02 italic, 0x04 wrap at maxWidth with no
					// truncation, 0x08 per-line "..." truncation.
					if (((style & 0x04) != 0)) {
						// もし setMultiline フラグが立つと
						StaticLayout textLayout = new StaticLayout(str, textPaint,
								maxWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 1.0f,
								false);
						textLayout.draw(canvas);
					} else {
						Paint.FontMetricsInt fmi = textPaint.getFontMetricsInt();
						// Baseline
						int fontH = -fmi.top;
						// 改行区切りの線を計算
						int fontBoundsH = -fmi.top + fmi.bottom;
						int width_str = 0;

						// 文字列からChar を読み出す
						String[] strings = str.split("\n");
						for (int i = 0; i < strings.length; i++) {
							String string = strings[i];

							width_str = getSystemFontStringWidth(textPaint,
									string);

							// truncate
							int flg = (style & 0x0008);

							if ((flg == 0x0008) && (width_str > maxWidth)) {
								// 省略して欲しい場合
								int dotW;
								int count;
								try {
									// ...分の長さ計算
									Paint dotPaint = createSystemFontPaint(
											size, locale, 0, style);
									Rect rect = new Rect();
									dotPaint.getTextBounds("...", 0, 3, rect);
									dotW = rect.right; // 本来はboundsとっていないので失敗かもしれないが、
									// ...のフォントパラメーターがとれないので決め打ちでとってしまう。
									// ...の大きさは後の処理も変更になるのでフォントに依存する事はしない。
									textPaint = createSystemFontPaint(size,
											locale, type, style);
									// ...付きにして、指定Widthを超えない最長のフォントサイズを得る
									count = textPaint.breakText(string, true,
											maxWidth - dotW, null);
									textPaint.getTextBounds(
											string.substring(0, count), 0,
											string.substring(0, count)
													.length(), rect);
									// dotW is reused to hold the prefix's right edge, where "..."
									// is drawn.
									dotW = rect.right;
									canvas.drawText(string.substring(0, count),
											0, fontH, textPaint);
									dotPaint = createSystemFontPaint(size,
											locale, 0, style);
									// Draw the text
									canvas.drawText("...", dotW, fontH,
											dotPaint);
								} catch (Exception e) {
									// Draw the text
									canvas.drawText(string, 0, fontH, textPaint);
								}
							} else {
								// Draw the text
								canvas.drawText(string, 0, fontH, textPaint);
							}
							// 次の行のBaseline を計算
							fontH = fontH + fontBoundsH;
						}
					}
					buffer.endDraw();
				}
			}
			para[4] = buffer.getWidth();
			para[5] = buffer.getHeight();

			// デバイスフォントでのレンダリング結果
			return buffer.getPixelBytes();
		}
		catch (Exception e) {
			errbuf += "e:" + e.toString();
			AppLog.error(errbuf);
		}
		return null;
	}

	/* デフォルトフォント使用時に利用される｡ */
	/**
	 * フォントを追加生成する｡
	 * @param fontsize フォントサイズ
	 * @param localeno ロケール
	 * @param type フォントタイプ
	 * @param flags フォントスタイル(Plain Bold Italic)
	 */
	private TextPaint createSystemFontPaint(int fontsize, int localeno, int type, int flags) {

		// One lazily created paint is reconfigured on every call and returned to all callers. Type
		// 0, 1, 2 pick sans-serif, monospace, serif; any other type keeps the previous typeface.
		// Color is not reset.
		if (textPaint == null) {
			textPaint = new TextPaint();
		}
		if (textPaint != null) {
			textPaint.setAntiAlias(true);
			textPaint.setTextAlign(Paint.Align.LEFT);
			textPaint.setTextSize(fontsize);
			int flag = Typeface.NORMAL;

			if ((flags & 0x01) != 0)
				flag = Typeface.BOLD; // Bold

			if ((flags & 0x02) != 0)
				flag = flag | Typeface.ITALIC; // Italic

			if (type == 0) {
				textPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, flag));
			} else if (type == 1) {
				textPaint.setTypeface(Typeface.create(Typeface.MONOSPACE, flag));
			} else if (type == 2) {
				textPaint.setTypeface(Typeface.create(Typeface.SERIF, flag));
			}
		}
		return textPaint;
	}

	/* デフォルトフォントでの文字列幅のリターン */
	private int getSystemFontStringWidth(Paint paint, String target) {
		// Sums per-character advances and rounds up: 7.5 + 7.5 + 6.2 = 21.2 gives 22. Unlike
		// getTextBounds, spaces count.
		float widths[] = new float[target.length()];
		int num = paint.getTextWidths(target, widths);
		double hankaku = 0;
		int ret = 0;
		for (int i = 0; i < num; i++) {
			hankaku += widths[i];
		}
		ret = (int) Math.ceil(hankaku);
		return ret;
	}

	/* フォント定義 */
	private TextPaint createFontPaint(int type, int flags, int size) {

		// Types 0 and 1 both get the default typeface; any other type keeps whatever the shared
		// paint last had.
		if (textPaint == null) {
			textPaint = new TextPaint();
		}

		if (textPaint != null) {
			textPaint.setAntiAlias(true);
			textPaint.setTextAlign(Paint.Align.LEFT);
			textPaint.setTextSize(size);
			int flag = Typeface.NORMAL;

			if ((flags & 0x01) != 0)
				flag = Typeface.BOLD; // Bold

			if ((flags & 0x02) != 0)
				flag = flag | Typeface.ITALIC; // Italic

			if (type == 0) {
				textPaint
						.setTypeface(Typeface.create(Typeface.DEFAULT, flag));
			} else if (type == 1) {
				textPaint
						.setTypeface(Typeface.create(Typeface.DEFAULT, flag));
			}
		}
		return textPaint;
	}

	/* 横文字揃えの変換 */
	private Layout.Alignment convertAlignment(int align) {
		Layout.Alignment align2;
		// Any value other than 1 or 2 falls back to normal alignment.
		switch (align) {
		case 0:
			align2 = Layout.Alignment.ALIGN_NORMAL;
			break;
		case 1:
			align2 = Layout.Alignment.ALIGN_CENTER;
			break;
		case 2:
			align2 = Layout.Alignment.ALIGN_OPPOSITE;
			break;
		default:
			align2 = Layout.Alignment.ALIGN_NORMAL;
		}
		return align2;
	}
	
	// テキストバッファ管理 マルチスレッド対応時は排他処理が必要かもしれない。
	/**
	 * テキストバッファを確保します｡
	 * @param maxWidth 幅
	 * @param maxheight 高さ
	 * 
	 * @return RenderBuffer インスタンス
	 */
	private RenderBuffer getBuffer(int maxWidth, int maxheight)
	{
		try
		{
			// 空きバッファを検索
			RenderBuffer ret = null;
			// Picks the first pooled buffer at least as large in both dimensions whose area is
			// under 4 times the request. For a 200x100 pool entry, area 20000, a 100x60 request
			// (6000 > 5000) reuses it and a 100x40 one (4000) does not.
			for (Iterator i = bufferPool.iterator(); i.hasNext();)
			{
				ret = (RenderBuffer )i.next();
				if ((maxWidth <= ret.getWidth()) && (maxheight <= ret.getHeight())) {
					int newSize = maxWidth * maxheight;
					int bufSize = ret.getWidth() * ret.getHeight();
					if ((newSize > (bufSize>>2))) { // 確保済バッファの1/4より大きい場合に限り再利用
						ret.reuse();
						break;
					}
				}
				// Clearing here means only a matching buffer leaves the loop non-null.
				ret = null;
			}
				
			// 空きバッファが存在しなかった場合は新規作成
			if (ret == null) {
				ret = new RenderBuffer(this, maxWidth, maxheight);
				// Buffers over 2097152 pixels, such as 2048x1025, are returned but never pooled.
				if ((ret.getWidth() * ret.getHeight()) <= 2097152) { // 大きすぎるバッファは管理から外す
					bufferPool.add(ret);
				}
				// The pool holds at most 4; adding a fifth releases and drops the oldest.
				if (bufferPool.size() > 4) // 古いバッファから順に解放する。
				{
					((RenderBuffer) bufferPool.get(0)).release();
					bufferPool.remove(0);
				}
			}

			return ret;
		} catch (Exception e)
		{
		}
		// Any exception gives null.
		return null;
	}
}
