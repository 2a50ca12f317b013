package com.norratro.ticket.rpkdata;

/** Install thread body: runs the download monitor of the manager's installer.
 * @class	{@link com.norratro.ticket.rpkdata.InstallTask}
 */
final class InstallTask implements Runnable {
    // member value ---------------------------------------------------------
    /** Owning manager. */
    final GameDataRPKManager manager;
    
    // public method --------------------------------------------------------
    /** Constructor. */
    InstallTask(GameDataRPKManager manager) {
        super();
        this.manager = manager;
    }
    
    // Runnable class methods ----------------------------------------------
    /**
     * runnable body.
     */
    @Override
    public final void run() {
        new DownloadMonitorTask(manager).run();
    }
}
