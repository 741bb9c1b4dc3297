/*
 * Request for one section of a download session. Download supplies the index from its counter and
 * the session id from the pre-download reply, and the base class keeps the password.
 */
package com.daltedex.net.operation;

import com.daltedex.net.PasswordObjectBase;

public class DownloadRequest extends PasswordObjectBase {
    public DownloadRequest(int sectionIndex, String sessionId, String password) {
        super(password);
        SectionIndex = sectionIndex;
        SessionId = sessionId;
    }

    public int SectionIndex;

    public String SessionId;

    public final String TypeId = "http://schemas.daltedex.com/online/pdm/PersonalDataDownloadRequest";

}
