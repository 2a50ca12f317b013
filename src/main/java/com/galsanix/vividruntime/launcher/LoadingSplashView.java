/*
 * Draws a one-time loading screen: a splash bitmap centered on black with a version string in the
 * bottom-right corner, or only "Now Loading..." when the launcher config asks for simple loading.
 * The constructor decodes the image and builds the text, and setViewSize supplies the size that
 * onDraw lays out against. scheduleHide posts a HideViewRunnable through the Handler given at
 * construction, so the view is set GONE on that handler's thread. Text color and the server suffix
 * both depend on ServiceQuery.isProductionApp.
 */
package com.galsanix.vividruntime.launcher;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.view.View;

import com.norratro.core.DeviceInfo;
import com.norratro.utils.device.ServiceQuery;

// ローディング画面
final class LoadingSplashView extends View {
   /** スプラッシュ用ハンドラ */
   private Handler handler;
   /** 描画済みか否か */
   private int drawn = 0;
   /** 画面のサイズ */
   private int viewWidth = 0;
   /**
    * Both sizes stay 0 until setViewSize is called; a draw before that centers the image on the
    * origin and puts the text at negative coordinates.
    */
   private int viewHeight = 0;
   /** スプラッシュ画面の画像 */
   private Bitmap splashImage;
   /** バージョン文字列 */
   private String versionText;
   /** テキストのスクリーンからの余白 */
   private final int textMargin = 20;
   
   public LoadingSplashView(Context context, Handler handler) {
      super(context);
      this.handler = handler;
      splashImage = BitmapFactory.decodeResource(context.getResources(), 
      				Drawables.splash);
      versionText = buildVersionText(context);   
		// 簡易表示が設定された場合のみ
		if (LauncherConfig.getInstance().isSimpleLoading()) {
			// "Now Loading..." と表示し画像なし
			versionText = "Now Loading...";
			// With a null image, onDraw skips both the black fill and the bitmap and draws only
			// the text.
			splashImage = null;
		}
   }
   
    // バージョン文字列を生成。(デバッグ可能かどうかで DBG/REL を付ける)
    private static String buildVersionText(Context context)
    {
        // Builds " Version <versionName>" followed by " DBG" or " REL", plus " <server> SERVER"
        // outside production; for example, versionName "1.2" that is not debuggable, in
        // production, gives " Version 1.2 REL".
        String versionStr = " Version undefined";
        boolean debug = false;
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            ApplicationInfo appInfo = info.applicationInfo;
            versionStr = info.versionName;
            // The debug marker comes from the FLAG_DEBUGGABLE bit of the installed package's
            // flags, and it stays false if the lookup throws.
            debug = (appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch(Exception e){
            versionStr = " Version undefined";
        }
        versionStr = " Version " + versionStr;
        if (debug) versionStr += " DBG";
        else       versionStr += " REL";
        
        // isProductionApp()がfalseの場合は、サーバ名とSERVERの文字を出す
        if(!ServiceQuery.isProductionApp()) {
            versionStr += " " + DeviceInfo.getInstance().getServerName(0) + " SERVER";
        }
        
        return versionStr;
        }

    // このViewを非表示にする処理をポストする
    public final void scheduleHide()
    {
        handler.post(new HideViewRunnable(this));
    }
    
    // ゲーム画面サイズを登録
    public final void setViewSize(int width, int height)
    {
        viewWidth = width;
        viewHeight= height;
    }
    
    // スプラッシュ用の描画処理
    @Override
    public final void onDraw(Canvas canvas) {
        // The drawn flag lets only the first onDraw call paint, so later invalidations draw
        // nothing; each block ignores its own exceptions, so the text is still tried after an
        // image failure.
        if (drawn == 0) { 
            drawn = 1;
            // 背景画像を描画
            try {
                if (splashImage != null) {
                           int gameWidth = viewWidth;
                           int gameHeight = viewHeight;
                   // 画像の表示サイズ
                           int imgWidth = splashImage.getWidth();
                           int imgHeight= splashImage.getHeight();
                           // 縦向き・横向きかを判定
                           Configuration config = getResources().getConfiguration();
                           // x, y のシフト量 
                           int shiftX = 0; int shiftY = 0;
                           // 特定端末の時のみ画像をずらす
                           if (Build.MODEL.equals("Sony Tablet P") && gameWidth >= 960) {
                               // For one device model at least 960 pixels wide, the image moves a
                               // quarter of the view left in portrait or up in landscape; for
                               // example, width 1024 in portrait gives shiftX -256.
                               if (config.orientation == Configuration.ORIENTATION_PORTRAIT) { // 縦向き
                                   shiftX = - gameWidth / 4;
                               } else if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) { // 横向き
                                   shiftY = - gameHeight/ 4;
                               }
                           }
                            Rect srcRect = new Rect(0,0,imgWidth, imgHeight);
                           // The destination keeps the image's own size, centered and then
                           // shifted: a 1280x800 view with a 640x400 image and no shift gives
                           // (320,200)-(960,600), and a larger image overflows on both sides.
                           Rect dstRect = new Rect(shiftX+(gameWidth-imgWidth)/2, shiftY+(gameHeight-imgHeight)/2,
                                                   shiftX+(gameWidth-imgWidth)/2+imgWidth, shiftY+(gameHeight-imgHeight)/2+imgHeight);
                           // 全体を黒く
                           canvas.drawColor(Color.BLACK);
                           // スプラッシュ画像を描画
                            canvas.drawBitmap(splashImage, srcRect, dstRect, null);                
                }
            } catch(Exception e) {}
            
            // テキストを描画
            try {
                int width = viewWidth;
                int height= viewHeight;
                int margin = textMargin;
                // The margin is also the text size: 20 normally, or 10 when the smaller side is
                // 320 or less; for example, 480x320 puts the right-aligned baseline at (470,310).
                if (Math.min(width, height) <= 320) margin = 10;
                Paint paint = new Paint();
                paint.setTextAlign(Paint.Align.RIGHT);
                paint.setAntiAlias(true);
                paint.setTextSize(margin);
                                if(!ServiceQuery.isProductionApp()) paint.setColor (0xFFFF0000);
                                else                                 paint.setColor (0xFFA0A0A0);
                canvas.drawText(versionText, width - margin, height -margin, paint);
            } catch(Exception e) {}
                }
       }   
}
