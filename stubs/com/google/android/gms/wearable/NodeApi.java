/*
 * Stand-in for Google Play services' NodeApi: tells the watch's own node, which holds the data
 * items of the in-memory DataApi.
 */
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.UUID;

public class NodeApi {

    public interface GetLocalNodeResult extends Result {
        Node getNode();
    }

    final Node localNode;

    NodeApi() {
        // The id is random for each run of the process here, while the library reports the same
        // local node id on the device.
        String id = UUID.randomUUID().toString();
        localNode = () -> id;
    }

    public PendingResult<GetLocalNodeResult> getLocalNode(GoogleApiClient client) {
        return new PendingResult<>(new GetLocalNodeResult() {
            @Override
            public Node getNode() {
                return localNode;
            }

            @Override
            public Status getStatus() {
                return Status.SUCCESS;
            }
        });
    }
}
