package com.norratro.ticket.rpkdata;

import java.io.File;

import com.norratro.ticket.util.TicketHelper;
import com.norratro.utils.FileUtils;

/** Delete RPK files.
 * @class	{@link com.norratro.ticket.rpkdata.DeleteRpkFilesTask}
 */
final class DeleteRpkFilesTask implements Runnable {   
    // member value --------------------------------------------------------
    /** Owning manager. */ 
    final GameDataRPKManager manager;
    
    // public method -------------------------------------------------------
    /** Constructor. */
    DeleteRpkFilesTask(GameDataRPKManager manager) {
        super();
        this.manager = manager;
    }
    
    // Runnable class methods ----------------------------------------------
    /**
     * runnable body.
     */
    @Override
    public final void run() {
        // Deletes the whole directory for this appId under the runtime apps directory, not only
        // the RPK files inside it.
        FileUtils.deleteDirectory(new File(TicketHelper.getRuntimeAppsDir() + "/" + manager.appId + "/"));
    }
}
