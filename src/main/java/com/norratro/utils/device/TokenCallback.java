/*
 * Listener passed to ReferralTokenClient. It writes the received token, or an empty string on
 * failure, into the owning DeviceTokenFetcher's public token field, which fetchToken returns.
 */
package com.norratro.utils.device;

import com.external.referral.token.ReferralTokenListener;

import java.io.Serializable;

    public final class TokenCallback
      implements ReferralTokenListener, Serializable
    {
      final DeviceTokenFetcher owner;

      public TokenCallback(DeviceTokenFetcher owner)
      {
        this.owner = owner;
      }

      @Override
      public final void onTokenFailed()
      {
        owner.token = "";
      }

      @Override
      public final void onTokenReceived(String token)
      {
        owner.token = token;

      }
    }
