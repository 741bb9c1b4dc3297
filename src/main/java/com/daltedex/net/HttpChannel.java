/*
 * Sends commands through a DaltedexHttpClient, casting its result to String; that result is the
 * body text, an empty string, or null when the request is not sent.
 */
package com.daltedex.net;

public class HttpChannel implements IChannel {
    private DaltedexHttpClient httpClient;

    public HttpChannel(DaltedexHttpClient httpClient) {
        this.httpClient = httpClient;
    }

    @Override
    public String send(ServiceCommand serviceCommand) throws NetworkException {
        return (String) httpClient.send(serviceCommand);
    }
}
