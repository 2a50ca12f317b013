package com.norratro.ticket.rpkdata;

/** Answer of GameDataRPKUpdateCheckService.checkUpdate.
 * @class	{@link com.norratro.ticket.rpkdata.UpdateCheckResult}
 */
final class UpdateCheckResult {
    // member value ---------------------------------------------------------
    /** A newer APK is available. */
    boolean apkUpdate = false;
    /** The APK update URL. */
    String apkUpdateUrl = "";
    /** Newer game data (RPK) is available. */
    boolean rpkUpdate = false;
    
    // public method --------------------------------------------------------
    /** Constructor. */
    UpdateCheckResult(GameDataRPKUpdateCheckService service) {
        super();
    }
}
