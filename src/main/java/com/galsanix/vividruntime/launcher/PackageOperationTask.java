/*
 * Runs a package operation off the UI thread and reports the outcome on it: type 0 installs a
 * game, type 1 uninstalls one, type 3 starts a remote install, and any other type does nothing.
 * doInBackground returns true, or false when a step throws, and onPostExecute reads that Boolean
 * to show a Toast and to set owner.state and owner.errorCode. Installs and updates post lifecycle
 * events to mServerUrl when it is set. An optional overspread APK is installed or uninstalled
 * alongside the game, and when that happens mOverspreadInstalled suppresses the success Toast.
 */
package com.galsanix.vividruntime.launcher;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.StatFs;
import android.widget.Toast;

import com.galsanix.vividruntime.launcher.extension.MyHttp;
import com.galsanix.vividruntime.util.ApkInstaller;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

final class PackageOperationTask extends AsyncTask {
   /** 呼び出し元 */
   final PackageTaskHost owner;
   /** コンテキスト */
   private Context	context;
   /** 処理タイプ */
   private int      mType;
   /** タイトル */
   private String   mTitle;
   /** ディベロッパ名 */
   private String   mDeveloper;
   /** ブートストラップのパス */
   private String   mBootstrapPath;
   /** APKのパス */
   private String   mAPKPath;
   /** ルートディレクトリ */
   private String   mRootdirectory;
   /** ID */
   private String   mId;
   /**  packageパス */
   private String   mPath;
   /**  ゲームのversionCode */
   private String   mVersionCode;
   /**  インストール時の追加引数 */
   private String   mExtraArg;
   /**  ライフサイクルイベント送信先のサーバUrl */
   private String   mServerUrl;
   /**  インストールのタイプ(新規 or アップデート) */
   private String   mInstallType;
   /**  APKオーバースプレッドの処理を行ったかのフラグ */
   private boolean  mOverspreadInstalled = false;

   
   public PackageOperationTask(PackageTaskHost owner, Context context, int type, String title, String developer
                , String bootstrapPath, String apkPath, String rootdirectory, String id, String versioncode
                , String path, String extraArg, String installType, String serverUrl)
   {
      this.owner = owner;
      this.context = context;
      mType = type;
      mTitle = title;
      mDeveloper = developer;
      mBootstrapPath = bootstrapPath;
      mAPKPath = apkPath;
      mRootdirectory = rootdirectory;
      mId = id;
      mPath = path;
      mVersionCode = versioncode;
      mExtraArg = extraArg;
      mServerUrl = serverUrl;
      mInstallType = installType;
   }
   
   /**
    * バックグラウンドで実行される処理
    * 戻り値はAsyncTaskの第3引数のresultへ
    */
   @Override
   protected final Object doInBackground(Object... params)
   {
      // Every exception in the switch, including the bare Exceptions thrown for failed results,
      // becomes a false result; type 3 and unknown types return true unless something throws.
      try {
         // タイプにあわせて処理を分岐。
         switch (mType)
         {
            //インストール
            case 0:
               // ライフサイクルイベント送信
               if (mInstallType.equals("install") || mInstallType.equals("update")) {
                  //ライフサイクルイベント(application.downloaded)用のhttp
                  sendLifecycleEvent("application.downloaded");
               }

               // The id returned by Runtime.install replaces the constructor's id for all later
               // registry, shortcut, overspread and event calls, while the "downloaded" event
               // above was sent with the original id; a null or empty id counts as failure.
               mId = Runtime.install(mBootstrapPath, mAPKPath, mRootdirectory, mPath, mExtraArg);
               if (mId == null || mId.length() == 0) {
                  throw new Exception();
               }
               // A non-empty extra argument registers the game: the entry for this id is removed
               // and then added again with the current title, developer and version code.
               if (mExtraArg.length() != 0){
                  //ゲームリストに追加する
                  RuntimeRegistry.removeGame(context, mId);
                  RuntimeRegistry.addGame( context,mRootdirectory,mId,mTitle, mDeveloper, mVersionCode);

                  if (mInstallType.equals("install")) {
                     //ショットカットの配置
                     //ショットカットするかのフラグを取得
                     boolean bMylinShortcut = true;
                     // Shortcuts stay on unless the stored value is exactly "false"; a missing
                     // value or a failed read leaves them on.
                     try {
                        String status = com.norratro.utils.common.PrefsHelper.read(context, "market_shortcut_status", "nvme0oda4tyu3gjs");
                        if (status.equals("false")) {
                           bMylinShortcut = false;
                        } else {
                           bMylinShortcut = true;
                        }
                     } catch (Exception e) {
                        bMylinShortcut = true;
                     }
                     if(bMylinShortcut){
                        //ショットカットを配置する
                        GameInfo gameData = RuntimeRegistry.getGameInfo(context, mId);
                        com.galsanix.vividruntime.util.ShortcutUtil.addShortcut(context, gameData.appId, gameData.title, gameData.iconPath);
                     }
                  }
               }else if (mExtraArg.length() == 0 && mServerUrl == null){
                  //ゲームリストに追加しない場合の処理
                  //RUNTIME_ROOT/id/配下に.managerというファイルを作成しておく。
                  File file = new File(mRootdirectory + "/" + mId + "/.manager");
                  // With an empty extra argument and no server URL, the game is left out of the
                  // list and a ".manager" marker is created under root/id instead; a failed
                  // creation is ignored. An empty extra argument together with a server URL does
                  // neither.
                  if(!file.isFile()){
                     try {
                        file.createNewFile();
                     }
                     catch(Exception e){
                     }
                  }
               }

               //ライフサイクルイベント送信
               if (mInstallType.equals("install")) {
                  //ライフサイクルイベント(application.installed)用のhttp
                  sendLifecycleEvent("application.installed");
               } else if(mInstallType.equals("update")) {
                  //ライフサイクルイベント(application.updated)用のhttp
                  sendLifecycleEvent("application.updated");
               }

               
               //APKオーバースプレッドのAPKがあればインストールする
               String apkPath = null;
               // If the overspread APK exists at the path built from the root and id, it is handed
               // to ApkInstaller, and the flag makes onPostExecute skip the completion Toast.
               if (com.norratro.core.AppSettings.getInstance().isApkOverspreadEnabled()) {
                  apkPath = APKOverspreadReceiver.buildApkPath(mRootdirectory, mId);
                  File f = new File(apkPath);
                  if (f.isFile()) {
                     mOverspreadInstalled = true;
                     ApkInstaller.install(context, apkPath);
                  }  
               }
               
               break;

            // アンインストール
            case 1:
               // The overspread APK is looked up through its info file before the registry entry
               // is dropped and Runtime.remove runs.
               if (com.norratro.core.AppSettings.getInstance().isApkOverspreadEnabled()) {
                  deleteOverspreadApk();
               }

               //ショットカットを削除
               try{
                  // Failures while removing the shortcut are ignored, so the uninstall goes on.
                  GameInfo gameData = RuntimeRegistry.getGameInfo(context, mId);
                  if( gameData != null){
                     com.galsanix.vividruntime.util.ShortcutUtil.removeShortcut(context, mId, gameData.title);
                  }
               }
               catch(Exception e){
               }
   
               //ゲームリストから削除する
               RuntimeRegistry.removeGame(context, mId);
               //本処理
               int result = Runtime.remove(mBootstrapPath, mAPKPath, mRootdirectory, mId);
               // Any nonzero result from Runtime.remove is treated as failure.
               if (result != 0){
                  throw new Exception();
               }
             
               break;
            // リモートインストール
            case 3:
               //リモートインストールの実行
               Runtime.roinstall(mBootstrapPath, mAPKPath, mId, mExtraArg);
               // The result of roinstall is not checked; only an exception makes this type report
               // failure.
               break;
            
            default:
               break;
         }
      } catch (final Exception e) {
         return false;
      }
      
      return true;
   }
   
   /**
    * Does nothing when mServerUrl is null; otherwise the status is appended directly to the base
    * URL, so a base ending in "/" yields ".../application.installed". The request posts
    * applicationId and versionCode, runs, and is destroyed in the same call.
    */
   private void sendLifecycleEvent(String status) {
      if (mServerUrl != null) {
         String url = mServerUrl + status;
         final MyHttp myHttp = new MyHttp(0);
         myHttp.setUserPtr(-1);
         myHttp.setContext(this.context);
         myHttp.init(url, 0, 2, 0);
         myHttp.SetPostKey("applicationId");
         myHttp.SetPostValue(mId);
         myHttp.SetPostKey("versionCode");
         myHttp.SetPostValue(mVersionCode);
         myHttp.connectRun();
         myHttp.destroy();
      }
   }
   
   /**
    * Reads the whole info file as UTF-8 and takes the text before the first "/" as a package name;
    * for example, "com.example.game/x" gives "com.example.game". The APK is uninstalled only if an
    * installed application matches that name, ignoring case, and any error is silently ignored.
    */
   private void deleteOverspreadApk() {
      try {
         String infPath = APKOverspreadReceiver.buildInfPath(mRootdirectory, mId);

         File f = new File(infPath);
         if (f.isFile()){
            String readString = null;
            FileInputStream fis = new FileInputStream(f);
            byte[] b = new byte[fis.available()];
            fis.read(b);
            fis.close();
            readString = new String(b, "UTF-8");
            String packageName = readString.split("/")[0];
            List<ApplicationInfo> packages = this.context.getPackageManager().getInstalledApplications(0);
            for (ApplicationInfo info : packages) {
               if (packageName.equalsIgnoreCase(info.packageName)) {
                  mOverspreadInstalled = true;
                  // APKをアンインストール
                  ApkInstaller.uninstall(this.context, packageName);
                  break;
               }
            }             
         }
      } catch (Exception e) {
      }
   }
   

   /**
    * doInBackgroundが実行される前に呼ばれる
    */
   @Override
   protected final void onPreExecute()
   {
      // ここではなにもする必要はない
   }

   /**
    * バックグラウンドの処理の完了後に呼ばれる
    * doInBackgroundの戻り値をresultとして受け取り、結果表示をする
    */
   @Override
   protected final void onPostExecute(Object result)
   {
      Boolean succeeded = (Boolean)result;
      // The state is set to 1 first and overwritten with 2, together with an error code, only on
      // failure; types other than 0 and 1 leave it at 1 and show no Toast.
      owner.state = 1;
      
      // 結果をToastで表示
      int type = this.mType;

      switch (type) {
         // インストール
         case 0:
            // pkgファイル削除
            File file = new File(mPath);
            // The package file at mPath is deleted whether or not the install succeeded.
            file.delete();
            if (!succeeded.booleanValue()) {
               // エラーを表示
               String sdCardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
               StatFs stat = new StatFs(sdCardPath);
               // Ten or fewer free blocks on external storage, counted in blocks rather than
               // bytes, selects the storage-specific failure message.
               if (stat.getAvailableBlocks() <= 10) {
                  // アラート
                  Toast.makeText(context, context.getString(LauncherStrings.install_failed_storage, mTitle), Toast.LENGTH_SHORT).show();
               } else {
                  // アラート
                  Toast.makeText(context, context.getString(LauncherStrings.install_failed, mTitle), Toast.LENGTH_SHORT).show();
               }
               owner.state = 2;
               owner.errorCode = 4194304;
            } else {
               // The completion Toast is skipped when an overspread APK was handed to ApkInstaller
               // during this task.
               if (!mOverspreadInstalled) { 
                  // アラート
                  Toast.makeText(context, context.getString(LauncherStrings.install_completed, mTitle), Toast.LENGTH_SHORT).show();
               }
            }
            break;
         // アンインストール
         case 1:
            if (!succeeded.booleanValue()) {
               // エラーを表示
               Toast.makeText(context, context.getString(LauncherStrings.uninstall_failed, mTitle), Toast.LENGTH_SHORT).show();
               owner.state = 2;
               owner.errorCode = 6291456;
            } else {
               if (!mOverspreadInstalled) { 
                  // アラート
                  Toast.makeText(context, context.getString(LauncherStrings.uninstall_completed, mTitle), Toast.LENGTH_SHORT).show();
               }
            }
            break;
      }
   }
}
