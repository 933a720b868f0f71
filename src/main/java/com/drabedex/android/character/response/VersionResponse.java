/*
 * Carries the ClientVersion from the version reply; CheckVersionTask copies it out only when it is
 * non-null, and UpdateSysTask takes a ClientVersion as its download input.
 */
package com.drabedex.android.character.response;

import com.welravia.android.api.FFCSResponse;
import com.drabedex.android.character.domain.ClientVersion;

public class VersionResponse extends FFCSResponse {
    private ClientVersion clientVersion;

    public ClientVersion getClientVersion() {
        return clientVersion;
    }

    public void setClientVersion(ClientVersion clientVersion) {
        this.clientVersion = clientVersion;
    }
}
