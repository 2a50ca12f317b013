package com.norratro.ticket.rpkdata;

/** Receiver reloading task class.
 * @class	{@link com.norratro.ticket.rpkdata.ReceiverReloadTask}
 */
final class ReceiverReloadTask implements Runnable {
    // member value --------------------------------------------------------
    /** Owning receiver. */
    final UpdateReceiver receiver;
    
    // public method -------------------------------------------------------
    /** Constructor. */
    ReceiverReloadTask(UpdateReceiver receiver) {
        this.receiver = receiver;
    }
    
    // Runnable class methods ----------------------------------------------
    /**
     * runnable body.
     */
    @Override
    public final void run() {
        // Runs on the handler's thread after UpdateReceiver sees the update broadcast.
        receiver.manager.checkPendingUpdate();
    }
}
