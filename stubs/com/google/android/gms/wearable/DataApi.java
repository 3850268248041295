/*
 * Stand-in for Google Play services' DataApi. The served client talks only to the Google Play
 * services app on a watch; here data items live in memory, by wear:// address on this watch's
 * own node, so that what a put writes the next get reads, and the listeners added are told of
 * each put on the main looper.
 */
package com.google.android.gms.wearable;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataApi {

    public interface DataListener {
        void onDataChanged(DataEventBuffer dataEvents);
    }

    public interface DataItemResult extends Result {
        /** The item, or null when none is stored at the address asked for. */
        DataItem getDataItem();
    }

    private final NodeApi nodeApi;
    private final Map<Uri, DataItem> items = new HashMap<>();
    private final List<DataListener> listeners = new ArrayList<>();

    DataApi(NodeApi nodeApi) {
        this.nodeApi = nodeApi;
    }

    public PendingResult<Status> addListener(GoogleApiClient client, DataListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        return new PendingResult<>(Status.SUCCESS);
    }

    public PendingResult<Status> removeListener(GoogleApiClient client, DataListener listener) {
        listeners.remove(listener);
        return new PendingResult<>(Status.SUCCESS);
    }

    public PendingResult<DataItemResult> getDataItem(GoogleApiClient client, Uri uri) {
        return result(items.get(uri));
    }

    public PendingResult<DataItemResult> putDataItem(GoogleApiClient client, PutDataRequest request) {
        Uri uri = new Uri.Builder().scheme("wear").authority(nodeApi.localNode.getId())
                .path(request.path).build();
        DataItem item = new DataItem(uri, request.dataMap);
        items.put(uri, item);
        Handler main = new Handler(Looper.getMainLooper());
        for (DataListener listener : new ArrayList<>(listeners)) {
            // The buffer carries no events here, while the library's lists each changed item, so a
            // listener learns only that something changed and must read the item again.
            main.post(() -> listener.onDataChanged(new DataEventBuffer()));
        }
        return result(item);
    }

    private static PendingResult<DataItemResult> result(DataItem item) {
        return new PendingResult<>(new DataItemResult() {
            @Override
            public DataItem getDataItem() {
                return item;
            }

            @Override
            public Status getStatus() {
                return Status.SUCCESS;
            }
        });
    }
}
