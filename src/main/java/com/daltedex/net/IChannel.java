/*
 * Transport that sends a prepared ServiceCommand and returns the raw reply text.
 */
package com.daltedex.net;

public interface IChannel {
    public String send(ServiceCommand serviceCommand) throws NetworkException;
}
