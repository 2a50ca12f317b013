package com.norratro.ticket.rpkdata;

/** Posts the downloaded size to the progress dialog.
 * @class	{@link com.norratro.ticket.rpkdata.ProgressUpdateTask}
 */
final class ProgressUpdateTask implements Runnable {
    // member value ---------------------------------------------------------
    /** Parent download task. */
    final DownloadMonitorTask parent;
    /** Progress value. */
    final int size;
    
    // public method --------------------------------------------------------
    /** Constructor. */
    ProgressUpdateTask(DownloadMonitorTask parent, int size) {
        super();
        this.parent = parent;
        this.size = size;
    }
    
    // Runnable class methods ----------------------------------------------
    /**
     * runnable body.
     */
    @Override
    public final void run() {
        // The dialog may already be gone (a message dismissed it); that is ignored.
        try {
            parent.manager.progressDialog.setProgress(size);
        } catch (Exception e) {}
    }
}
