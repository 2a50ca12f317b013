/*
 * Applies the settings dialog's OK press: each of the three toggles sets the matching
 * ResourceCheckView field and writes "true" or "false" to preferences, and the info and CPU
 * toggles also show or hide their views immediately.
 */
package com.galsanix.vividruntime.launcher;

import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.norratro.utils.common.PrefsHelper;

/**
 * リソースチェッカ設定ダイアログのリスナ。
 */
final class ResourceCheckSettingsListener implements DialogInterface.OnClickListener {
    final ResourceCheckView owner;
    final ToggleButton infoButton;
    final ToggleButton cpuButton;
    final ToggleButton logButton;
    
    ResourceCheckSettingsListener(ResourceCheckView owner, ToggleButton infoButton, ToggleButton cpuButton, ToggleButton logButton) {
        this.owner = owner;
        this.infoButton = infoButton;
        this.cpuButton = cpuButton;
        this.logButton = logButton;
    }
    
    @Override
    public final void onClick(DialogInterface dialog,
                    int which)
    {
        // チェックを見て、設定を変化
        owner.showInfo = infoButton.isChecked();
        // The strings "true" and "false" match what the ResourceCheckView constructor compares
        // against when it reads these preferences back.
        if(owner.showInfo) {
            PrefsHelper.write(owner.getContext(),
                    "resource_check_information", "true", "f3asekrjqowe4rjv");
            owner.statusText.setVisibility(LinearLayout.VISIBLE);
        } else {
            PrefsHelper.write(owner.getContext(),
                    "resource_check_information", "false", "f3asekrjqowe4rjv");
            owner.statusText.setVisibility(LinearLayout.GONE);            
        }
        
        owner.showCpuGraph = cpuButton.isChecked();
        if(owner.showCpuGraph) {
            PrefsHelper.write(owner.getContext(),
                    "resource_check_cpu_graph", "true", "f3asekrjqowe4rjv");
            owner.cpuGraph.setVisibility(LinearLayout.VISIBLE);            
        } else {
            PrefsHelper.write(owner.getContext(),
                    "resource_check_cpu_graph", "false", "f3asekrjqowe4rjv");
            owner.cpuGraph.setVisibility(LinearLayout.GONE);            
        }
        
        // Log mode has no view to toggle; the new flag takes effect on the next updateStatus call,
        // which checks logMode before logging.
        owner.logMode = logButton.isChecked();
        if(owner.logMode) {
            PrefsHelper.write(owner.getContext(),
                    "resource_check_log_mode", "true", "f3asekrjqowe4rjv");
        } else {
            PrefsHelper.write(owner.getContext(),
                    "resource_check_log_mode", "false", "f3asekrjqowe4rjv");
        }
    }
}
