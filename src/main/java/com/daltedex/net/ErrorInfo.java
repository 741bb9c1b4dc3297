/*
 * Server error details read from a reply's error object; ServiceCommand turns them into a
 * ServerException.
 */
package com.daltedex.net;

public class ErrorInfo extends ObjectBase {
    public String InnerErrorMessage;
    public String LocalizedDisplayMessage;
    public int    Reason;
}
