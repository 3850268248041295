package com.belrelia.chamberofanubiswatchface;

import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;

/**
 * Reads and writes the watch face's settings: one DataItem at PATH_WITH_FEATURE on the watch's
 * own node of the Wearable data layer.
 */
public final class DigitalWatchFaceUtil {

    /**
     * Shared by the reader and the writer. A write here is what a later fetch finds, because the
     * put creates the item under the writing node's own id.
     */
    public static final String PATH_WITH_FEATURE = "/watch_face_config";

    /** Told of the settings DataMap, which is empty when none is stored yet. */
    public interface FetchConfigDataMapCallback {
        void onConfigDataMapFetched(DataMap config);
    }

    private DigitalWatchFaceUtil() {
    }

    /**
     * Returns at once; the result only arrives in the callback once both pending results have been
     * delivered. Callers such as the tests must let the main looper run before they look at it.
     */
    public static void fetchConfigDataMap(final GoogleApiClient client,
            final FetchConfigDataMapCallback callback) {
        Wearable.NodeApi.getLocalNode(client).setResultCallback(
                new ResultCallback<NodeApi.GetLocalNodeResult>() {
                    @Override
                    public void onResult(NodeApi.GetLocalNodeResult getLocalNodeResult) {
                        // The authority is the local node's id, so only the item this node wrote
                        // is read, not copies from paired devices.
                        Uri uri = new Uri.Builder()
                                .scheme("wear")
                                .authority(getLocalNodeResult.getNode().getId())
                                .path(PATH_WITH_FEATURE)
                                .build();
                        Wearable.DataApi.getDataItem(client, uri).setResultCallback(
                                new ResultCallback<DataApi.DataItemResult>() {
                                    @Override
                                    public void onResult(DataApi.DataItemResult dataItemResult) {
                                        DataItem configDataItem = dataItemResult.getDataItem();
                                        // A failed read and a missing item are treated alike.
                                        // Either way the callback receives a DataMap, never null,
                                        // so callers can apply defaults key by key.
                                        if (dataItemResult.getStatus().isSuccess()
                                                && configDataItem != null) {
                                            callback.onConfigDataMapFetched(
                                                    DataMapItem.fromDataItem(configDataItem).getDataMap());
                                        } else {
                                            callback.onConfigDataMapFetched(new DataMap());
                                        }
                                    }
                                });
                    }
                });
    }

    /** Writes the whole map as the settings item, replacing what was there. */
    public static void putConfigDataItem(GoogleApiClient client, DataMap config) {
        // The request gets a fresh map and copies every entry of config into it. Keys absent from
        // config are therefore absent from the stored item, not kept from the last write.
        PutDataMapRequest putDataMapRequest = PutDataMapRequest.create(PATH_WITH_FEATURE);
        putDataMapRequest.getDataMap().putAll(config);
        // The pending result is not waited on, so the write may still be in progress when this
        // method returns.
        Wearable.DataApi.putDataItem(client, putDataMapRequest.asPutDataRequest());
    }
}
