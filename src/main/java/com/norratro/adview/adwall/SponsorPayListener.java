/*
 * One a method stores its argument in SponsorPayProvider's static feedResponse and calls
 * onAdUpdated on the static listener if one is set, and the other a method clears feedResponse.
 */
package com.norratro.adview.adwall;

/**
 * SponsorPayの処理の完了コールバック
 */
final class SponsorPayListener implements com.b.a.a.a.a.e {
    @Override
    public final void a(com.b.a.a.a.a.a response) {
        SponsorPayProvider.feedResponse = response;
        if(SponsorPayProvider.listener != null) {
        	SponsorPayProvider.listener.onAdUpdated();
        }
    }
    @Override
    public final void a(com.b.a.a.a.b error) {
        SponsorPayProvider.feedResponse = null;
    }
}
