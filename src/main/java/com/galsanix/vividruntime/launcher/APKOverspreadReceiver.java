/*
 * Handles broadcasts whose data URI carries a package name and, when the overspread check is
 * enabled, deletes a matching spread APK from external storage. For each game in RuntimeRegistry
 * it reads that game's .inf file under RuntimeApps, takes the text before the first slash as a
 * package name, and deletes the game's .apk on the first case-insensitive match. It also provides
 * path builders and startNewGame, which launches an activity from a "package/class" name.
 */
package com.galsanix.vividruntime.launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.norratro.core.AppSettings;

import java.io.File;
import java.io.FileInputStream;

/** 
 * パッケージのインストールを受信し、外部ストレージにスプレッドされたapkが
 * インストールされたパッケージと同じものであればそのapkを削除する
 *
 */
public class APKOverspreadReceiver extends BroadcastReceiver {

	/**
	 * apkのフルパスを作成 
	 * @param path ルートパス
	 * @param dir 作成ディレクトリ
	 * @return フルパス
	 */
	public static String buildApkPath( String path, String dir ){
    	// Example: root "/sdcard/RuntimeApps" with dir "g1" gives
    	// "/sdcard/RuntimeApps/g1/res/ggee_app.apk".
    	return path + "/" + dir + "/res/ggee_app.apk" ;
    }

	/**
	 * infファイルのフルパスを作成
	 */
	public static String buildInfPath( String path, String dir ){
    	return path + "/" + dir + "/res/ggee_app.inf" ;
    }
    
	/**
	 * インストールされたパッケージと同じapkを外部ストレージから削除する
	 * @param context
	 * @param intent
	 */
	private static void deleteOverspreadApk( Context context, Intent intent ){
		try{
			// インストールするパッケージ名を取得
			String installedPackage = intent.getData().getEncodedSchemeSpecificPart();

			String root = Environment.getExternalStorageDirectory().getAbsolutePath() + "/RuntimeApps";
			
			// ランチャーに登録されているゲーム件数取得
			int num = RuntimeRegistry.getGameCount( context );
			// 件数分全て読み込む
			for (int i = 0; i < num; i++) {
				// Each game is checked in its own try, so one unreadable entry does not stop the
				// loop.
				try{
					// ゲーム情報(RuntimeRegistry）をループで読み込む
					GameInfo info = RuntimeRegistry.getGameInfo( context,i);
					File infFile = new File( APKOverspreadReceiver.buildInfPath( root, info.dirName) );
					File apkFile = new File( APKOverspreadReceiver.buildApkPath( root, info.dirName) );
					// infファイルとapkファイルの存在確認(存在しなければ探索しない)
					if (infFile.isFile() && apkFile.isFile()) {
						FileInputStream in = new FileInputStream(infFile);
						// available() sizes the buffer to the whole file and one read fills it;
						// only the text before the first "/" is compared.
						byte[] buf = new byte[in.available()];
						in.read(buf);
						in.close();
		
						String readString = new String(buf, "UTF-8");
	
						// ファイルから読み込んだ内容の先頭がパッケージ名
						String packagename = readString.split("/")[0];
	
						// ファイルから読み込んだ内容とインストールされたパッケージ名が等しいので消す
						if( packagename.equalsIgnoreCase( installedPackage ) ){
							apkFile.delete();
							// Stops at the first match, so each broadcast deletes at most one APK.
							return;
						}
					}					
				}catch( Exception e ){
				}
			}
		}catch( Exception e ){
		}
	}
	
	/**
	 * 「パッケージ名/クラス名」形式の名前からゲームを起動する
	 */
	public static boolean startNewGame( Context context, String name ){
		boolean ret = true;
		try{
			// Example: "com.a/Main" becomes "com.a.Main"; "com.a/.Main" contains a dot, so only
			// the second branch applies and it also gives "com.a.Main"; "com.a/org.b.Main" is used
			// as is. A name with no "/" throws and returns false.
			String[] parts = name.split("/");
			String className = parts[1];
			
			if( className.indexOf(".") == -1 ){
				className = parts[0] + "." + className;
			}
			
			String fullClassName = className;
			if (className.startsWith(".")) {
				fullClassName = parts[0] + className;
			}
			Intent intent = new Intent( Intent.ACTION_MAIN );        						
			intent.setClassName( parts[0], fullClassName );
			// NEW_TASK lets the game start from a context that is not an activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// ゲーム起動処理
			intent.addFlags( Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED );
			context.startActivity( intent );
		}catch( Exception e ){
			ret = false;
		}
		
		return ret;
	}


	@Override
	public void onReceive(Context context, Intent intent) {
    	if( AppSettings.getInstance().isOverspreadCheckEnabled() ){
    		// アプリが上書きされた可能性がある
    		deleteOverspreadApk( context, intent );
    	}
	}
}
