/*
 * Sends a ServiceCommand as an HTTP POST and returns the response body as a string. send calls
 * buildRequest, which picks the test or normal base address and appends the command path, with the
 * command name as the cmd query value. buildRequest also sets the token and serializer headers and
 * uses the command's prepared bytes as the body. HttpResponseHandler then turns the response into
 * a string or an exception. The instance's connection manager is shut down after every send,
 * whether it succeeded or failed.
 */
package com.daltedex.net;

import android.text.TextUtils;

import com.daltedex.utilities.TLog;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class DaltedexHttpClient extends DefaultHttpClient{
    private static final String TAG = "DaltedexHttpClient";

    private static final boolean DEBUG_MOD = false;

    /**
     * Chooses testServer over server in buildRequest; starts as DEBUG_MOD and can be changed with
     * setUsedServer.
     */
    private boolean usedTestServer = DEBUG_MOD;

    /** The server address (scheme://host:port): the system property daltedex.server, or the fixed default. */
    public static String serverBase() {
        // Both server fields start from this value, so without the property they hold the same
        // address.
        return System.getProperty("daltedex.server", "http://192.168.1.253:80");
    }

    protected String testServer = serverBase();
    protected String server = serverBase();

    protected InfoHandler infoHandler;

    public DaltedexHttpClient(InfoHandler infoHandler) {
        super();
        this.infoHandler = infoHandler;
    }

    public void setUsedServer(boolean usedTestServer) {
        this.usedTestServer = usedTestServer;
    }

    public void setTestServer(String testServer) {
        this.testServer = testServer;
    }

    public void setServer(String server) {
        this.server = server;
    }

    protected HttpRequestBase buildRequest(ServiceCommand serviceCommand) throws NetworkException {
        URL url;
        try {
            String serverAddress = server;
            if (usedTestServer) serverAddress = testServer;
            url = new URL(serverAddress + "/DalteDexOnline2/command.aspx?cmd=" + serviceCommand.getCommandName());
        } catch (MalformedURLException e) {
            throw new NetworkException(e);
        }

        HttpPost req = new HttpPost(url.toString());
        TLog.v(TLog.TYPE_ONLINEEVENT, TAG, String.format("uri = %s", url.toString()));

        req.setHeader("token", serviceCommand.getToken());

        TLog.v(TLog.TYPE_ONLINEEVENT, TAG,
                String.format("header token set = %s", req.getLastHeader("token") != null));

        req.setHeader("serializer", serviceCommand.getSerializer().getSerializerName());

        TLog.v(TLog.TYPE_ONLINEEVENT, TAG,
                String.format("header serializer = %s", req.getLastHeader("serializer").toString()));

        TLog.v(TLog.TYPE_ONLINEEVENT, TAG, String.format("reqdata = %s", serviceCommand.getData().toString()));

        // getData is only filled by ServiceCommand.execute right before it calls the channel, so a
        // command must go through execute to have a body.
        ByteArrayEntity byteEntity = new ByteArrayEntity(serviceCommand.getData());
        req.setEntity(byteEntity);

        return req;
    }

    public Object send(ServiceCommand servicCommand) throws NetworkException {
        HttpRequestBase httpRequest = buildRequest(servicCommand);
        Object ret = null;
        // A request that is null or already aborted is not sent, and send returns null.
        if (httpRequest != null && !httpRequest.isAborted()) {
            try {
                ret = execute(httpRequest, new HttpResponseHandler());
            } catch (ClientProtocolException e) {
                throw new NetworkException(e);
            } catch (SocketException e) {
                throw new NetworkException(e);
            } catch (SocketTimeoutException e) {
                throw new NetworkException(e);
            } catch (IOException e) {
                throw new NetworkException(e);
            } finally {
                // Runs after success and failure alike, releasing this client's connections.
                getConnectionManager().shutdown();
            }
        }
        return ret;
    }

    public class HttpResponseHandler implements ResponseHandler<Object> {

        public Object handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
            int status = response.getStatusLine().getStatusCode();
            // Any status from 300 up becomes an HttpResponseException, which send wraps in a
            // NetworkException; a 404, for example, reaches the caller as a NetworkException
            // carrying status 404.
            if (status >= 300) {
                throw new HttpResponseException(status, response.getStatusLine().getReasonPhrase());
            }
            // A missing or empty body yields an empty string, not null, so HttpChannel's cast
            // still gets a String.
            if (response.getEntity() == null) {
                return "";
            }
            String respBody = EntityUtils.toString(response.getEntity(), "UTF-8");

            if (TextUtils.isEmpty(respBody)) {
                return "";
            }

            return respBody;
        }
    }
}
