/*
 * Applies the state most recently stored by ResourceCheckView.updateStatus to its views: it copies
 * statusMessage into the status text when info is shown, and re-weights the CPU graph segments
 * when the graph is shown. frameTimes is read under owner.lock, the same lock updateStatus holds
 * while copying new values in.
 */
package com.galsanix.vividruntime.launcher;

import android.widget.LinearLayout;

/**
 * リソースチェッカの描画をするRunnable。
 * ResourceCheckView#updateStatus()から呼ばれる。
 */
final class ResourceCheckUpdater implements Runnable {
    final ResourceCheckView owner;
    
    ResourceCheckUpdater(ResourceCheckView view) {owner = view;}
    
    @Override
    public final void run()
    {
        if(owner.showInfo) {
            owner.statusText.setText(owner.statusMessage);
            owner.statusText.invalidate();
        }
        
        if(owner.showCpuGraph) {
            synchronized (owner.lock) {
                // frameTimes[0] is the length of one graph row, and a value of zero or less falls
                // back to 16.666666; [1] and [2] are drawn as consecutive segments.
                float refTime = owner.frameTimes[0] > 0 ? owner.frameTimes[0] : 16.666666f;
                float ratio1 = owner.frameTimes[1]/refTime;
                float ratio2 = ratio1 + owner.frameTimes[2]/refTime;
                // Each of the four rows covers one reference time, so the graph shows up to four
                // times the reference. For example, with ref 16, [1]=20 and [2]=12: ratio1=1.25
                // and ratio2=2.0, so row 0 is all leading, row 1 is 25 leading and 75 middle, and
                // rows 2 and 3 are all trailing.
                for (int i = 0; i < 4; i++) {
                    float ratio0Rel = ratio1 - i;
                    float ratio1Rel = ratio2 - i;
                    if (ratio0Rel < 0) ratio0Rel = 0;
                    else if (ratio0Rel > 1) ratio0Rel = 1;
                    
                    if (ratio1Rel < 0) ratio1Rel = 0;
                    else if (ratio1Rel > 1) ratio1Rel = 1;
                    
                    LinearLayout.LayoutParams leadingParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, ratio0Rel*100);
                    LinearLayout.LayoutParams middleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, (ratio1Rel-ratio0Rel)*100);
                    LinearLayout.LayoutParams trailingParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, (1-ratio1Rel)*100);

                    owner.rows[i].updateViewLayout(owner.leadingSegments[i], leadingParams);
                    owner.rows[i].updateViewLayout(owner.middleSegments[i], middleParams);
                    owner.rows[i].updateViewLayout(owner.trailingSegments[i], trailingParams);
                }
            }
        }
    }
}
