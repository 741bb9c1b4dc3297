/*
 * Base for one network operation driven by NetAsyncTask, which calls buildCommand, execute and
 * process in that order. cancel only sets a flag the task checks between steps, so an execute
 * already running still completes.
 */
package com.daltedex.net;

public abstract class NetProcess {
    
    protected boolean isCanceled = false;
    
    protected IChannel channel;
    protected InfoHandler infoHandler;

    public NetProcess(IChannel channel, InfoHandler infoHandler) {
        this.channel = channel;
        this.infoHandler = infoHandler;
    }

    public void cancel() { isCanceled = true; }
    public boolean isCanceled() { return isCanceled; }

    public abstract ServiceCommand buildCommand();
    public abstract ObjectBase execute(ServiceCommand servicCommand);
    public abstract void process(ObjectBase request);
}
