/*
 * Fetches the latest client version by running VersionRequest through the inherited client and
 * keeps the result, so the caller can read it with getClientVersion once the task reports back.
 */
package com.drabedex.android.character.task;

import android.content.Context;

import com.drabedex.android.character.domain.ClientVersion;
import com.drabedex.android.character.request.VersionRequest;
import com.drabedex.android.character.response.VersionResponse;

public class CheckVersionTask extends AbsCommonTask {
    private ClientVersion clientVersion;

    public CheckVersionTask(AsyncUpdate asyncUpdate, Context mContext,
                            int asyncUpdateType) {
        super(asyncUpdate, mContext, asyncUpdateType);
    }

    @Override
    protected Integer doInBackground(Object... params) {
        VersionRequest request = new VersionRequest();
        try {
            VersionResponse response = client.execute(request);
            if (response != null && response.getClientVersion() != null) {
                clientVersion = response.getClientVersion();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return AsyncUpdate.FAIL;
        }
        // SUCCESS also covers an empty reply, in which case clientVersion stays null or keeps a
        // value set earlier through the setter, so callers must null-check it.
        return AsyncUpdate.SUCCESS;
    }

    public ClientVersion getClientVersion() {
        return clientVersion;
    }

    public void setClientVersion(ClientVersion clientVersion) {
        this.clientVersion = clientVersion;
    }
}
