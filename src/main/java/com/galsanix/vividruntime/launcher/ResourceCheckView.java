/*
 * Wraps a content view in a RelativeLayout and overlays a resource checker on it: a status text
 * and a CPU graph of four rows, each split into leading, middle and trailing segments. Text and
 * graph visibility and a log mode are loaded from preferences in the constructor, and
 * showSettingsDialog can change them through its OK handler. updateStatus stores the latest
 * message and three frame times, optionally logs them, and posts a ResourceCheckUpdater to redraw
 * on the handler's thread; frameTimes is shared with that updater under lock.
 */
package com.galsanix.vividruntime.launcher;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.norratro.utils.common.DialogStyler;
import com.norratro.utils.common.PrefsHelper;

/**
 * リソースチェッカのView。
 */
public final class ResourceCheckView extends RelativeLayout {
    /**
     * The Handler binds to the thread that constructs the view, and updater runs are posted there.
     */
    private final Handler handler = new Handler();
    
    LinearLayout       cpuGraph;
    LinearLayout[]     rows           = new LinearLayout[4];
    LinearLayout[]     leadingSegments  = new LinearLayout[4];
    LinearLayout[]     middleSegments = new LinearLayout[4];
    LinearLayout[]     trailingSegments = new LinearLayout[4];
    TextView           statusText;
    
    /**
     * The lock guards frameTimes between updateStatus and ResourceCheckUpdater; statusMessage is
     * assigned outside it.
     */
    Object               lock         = new Object();
    String             statusMessage  = "";
    float[]              frameTimes     = new float[3];

    /**
     * These are defaults: info and graph are turned off only by a stored "false", and log mode is
     * turned on only by a stored "true"; a missing value or a failed read keeps the default.
     */
    boolean            showInfo       = true;
    boolean            showCpuGraph   = true;
    boolean            logMode        = false;
    
    /**
     * The given view fills this layout and the overlay is inflated on top of it.
     */
    public ResourceCheckView(Context context, View content)
    {
        super(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // 渡されたViewを追加
        this.addView(content, params);
        // リソースチェッカをオーバレイ
        try {
            // The overlay is added after the content, so it draws on top of it and fills the same
            // area.
            this.addView(LayoutInflater.from(context).inflate(LauncherLayouts.resource_check_overlay, null),
                                params);
        } catch (Exception e) {}
        // ステータスとCPUグラフを表すViewを取得
        statusText = (TextView)findViewById(Ids.resource_check_status);
        cpuGraph = (LinearLayout)findViewById(Ids.resource_check_cpu_graph);
        trailingSegments[0] = (LinearLayout)findViewById(Ids.cpu_graph_trailing_0);
        leadingSegments[0] = (LinearLayout)findViewById(Ids.cpu_graph_leading_0);
        middleSegments[0] = (LinearLayout)findViewById(Ids.cpu_graph_middle_0);
        rows[0] = (LinearLayout)findViewById(Ids.cpu_graph_row_0);
        trailingSegments[1] = (LinearLayout)findViewById(Ids.cpu_graph_trailing_1);
        leadingSegments[1] = (LinearLayout)findViewById(Ids.cpu_graph_leading_1);
        middleSegments[1] = (LinearLayout)findViewById(Ids.cpu_graph_middle_1);
        rows[1] = (LinearLayout)findViewById(Ids.cpu_graph_row_1);
        trailingSegments[2] = (LinearLayout)findViewById(Ids.cpu_graph_trailing_2);
        leadingSegments[2] = (LinearLayout)findViewById(Ids.cpu_graph_leading_2);
        middleSegments[2] = (LinearLayout)findViewById(Ids.cpu_graph_middle_2);
        rows[2] = (LinearLayout)findViewById(Ids.cpu_graph_row_2);
        trailingSegments[3] = (LinearLayout)findViewById(Ids.cpu_graph_trailing_3);
        leadingSegments[3] = (LinearLayout)findViewById(Ids.cpu_graph_leading_3);
        middleSegments[3] = (LinearLayout)findViewById(Ids.cpu_graph_middle_3);
        rows[3] = (LinearLayout)findViewById(Ids.cpu_graph_row_3);
        // 設定を読み込む
        try {
            if(PrefsHelper.read(this.getContext(),
                    "resource_check_information",
                    "f3asekrjqowe4rjv").equals("false"))
                this.showInfo = false;
        } catch(Exception e) {}
        
        try {
            if(PrefsHelper.read(this.getContext(),
                    "resource_check_cpu_graph",
                    "f3asekrjqowe4rjv").equals("false"))
                this.showCpuGraph = false;
        } catch(Exception e) {}
        
        try {
            if(PrefsHelper.read(this.getContext(),
                    "resource_check_log_mode",
                    "f3asekrjqowe4rjv").equals("true"))
                this.logMode = true;
        } catch(Exception e) {}
        
        // 可視性を設定
        if(showInfo) statusText.setVisibility(VISIBLE);
        else         statusText.setVisibility(GONE);
        
        if(showCpuGraph) cpuGraph.setVisibility(VISIBLE);
        else             cpuGraph.setVisibility(GONE);
    }
    
    /** 設定ダイアログを表示 */
    public final void showSettingsDialog()
    {
        // AlertDialogを作成して表示する
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View layout = inflater.inflate(LauncherLayouts.resource_check_settings, (ViewGroup)findViewById(Ids.resource_check_settings_root));
        DialogStyler.apply(builder);
        builder.setView(layout);
        builder.setTitle(LauncherStrings.resource_check_title);
        // The dialog cannot be dismissed with Back, so it closes through OK, which applies the
        // toggles.
        builder.setCancelable(false);
        
        // レイアウトから各Viewをもらってきてトグルチェックをつける
        ToggleButton cpuButton = (ToggleButton)layout.findViewById(Ids.resource_check_cpu_toggle);
        ToggleButton infoButton = (ToggleButton)layout.findViewById(Ids.resource_check_info_toggle);
        ToggleButton logButton = (ToggleButton)layout.findViewById(Ids.resource_check_log_toggle);
        infoButton.setChecked(showInfo);
        cpuButton.setChecked(showCpuGraph);
        logButton.setChecked(logMode);

        builder.setPositiveButton("OK", 
                    new ResourceCheckSettingsListener(this, infoButton, cpuButton, logButton));
        builder.show();
    }
    
    /** ステータス文字列とフレーム時間を更新する */
    public final void updateStatus(String message, float[] frameTimes)
    {
        statusMessage = message;
        // Exactly three values are copied, so the caller's array needs at least three elements.
        synchronized (lock) {System.arraycopy(frameTimes, 0, this.frameTimes, 0, 3);}
        
        // ログモードのときは、ログを吐く
        if(logMode) {
            // Only the local message gets the frame times appended, and newlines become commas;
            // for example, "FPS 60\nMEM 12" with times 16.6, 10 and 3 logs "FPS 60,MEM
            // 12,16.6,10.0,3.0".
            for(int i = 0; i < 3; i++) message += "," + this.frameTimes[i];
            Log.d("RuntimeResourceCheck", message.replace("\n", ","));
        }
        // View更新メッセージをポストする
        try {
            // Nothing is posted while both the text and the graph are hidden.
            if(showInfo || showCpuGraph) handler.post(new ResourceCheckUpdater(this));
        } catch(Exception e) {}
    }
}
