/*
 * Collects track events and persists them in batches to the "evl_events" store, then uploads what
 * is stored, all through messages handled on a dedicated HandlerThread. Callers add events on
 * their own thread. A fifth pending event sends a copied batch as message 1 to be saved, and each
 * tenth add queues message 2 to upload. A message 3 every 5 seconds flushes and uploads leftovers
 * unless an add is running. Upload results decide whether stored events are deleted (success) or
 * returned to state 0 (data or network error); state 1 marks them while a request is out.
 */
package com.brarinex.base.tracker;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import com.brarinex.base.SdkConfig;
import com.brarinex.base.model.TrackEvent;
import com.brarinex.base.net.ex.util.StringEncoder;
import com.brarinex.base.request.BPDataCallback;
import com.brarinex.base.request.NetRequest;
import com.brarinex.base.util.NetworkUtil;
import com.brarinex.base.util.PayloadUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;

public class RedChannelTracker
{
    public static class RedChannelHolder
    {
        /**
         * Created on the first getInstance call, which also starts the "RedChannel" thread.
         */
        private static final RedChannelTracker instance = new RedChannelTracker();

        public static RedChannelTracker get()
        {
            return instance;
        }
    }

    private static final String listKey = "EVLLIST_KEY";

    private final RedChannelHandler handler;
    private final Looper looper;
    /**
     * Reset to 0 by every requestUpload, including timer-driven ones, so the tenth add is counted
     * from the last upload request.
     */
    private final AtomicInteger eventCount = new AtomicInteger(0);
    /**
     * Copy-on-write list, so the size check in addEvent and the copy in dispatchBatch see
     * consistent snapshots.
     */
    private final CopyOnWriteArrayList<TrackEvent> pendingEvents = new CopyOnWriteArrayList<>();
    // Set while an event is being added so the periodic tick skips flushing
    private boolean flushing;

    public static RedChannelTracker getInstance()
    {
        return RedChannelHolder.get();
    }

    /**
     * scheduleTimer here runs once on the creating thread; later ticks run on the handler thread.
     */
    private RedChannelTracker()
    {
        HandlerThread thread = new HandlerThread("RedChannel");
        thread.start();
        looper = thread.getLooper();
        handler = new RedChannelHandler(looper);
        scheduleTimer();
    }

    /**
     * Example: adds 1 to 4 only buffer; add 5 dispatches a batch of five; add 10 dispatches the
     * next five and then requests an upload.
     */
    public void addEvent(TrackEvent event)
    {
        flushing = true;
        pendingEvents.add(event);
        if (pendingEvents.size() >= 5)
        {
            dispatchBatch();
        }
        if (eventCount.incrementAndGet() >= 10)
        {
            requestUpload();
        }
        flushing = false;
    }

    private void dispatchBatch()
    {
        if (pendingEvents.isEmpty()) return;

        // The copy is the batch that gets stored. The copied events are then removed so the next
        // batch starts from zero.
        List<TrackEvent> batch;
        // Copying and removing under one block keeps another dispatchBatch from taking the same
        // events.
        synchronized (pendingEvents)
        {
            batch = new ArrayList<>(pendingEvents);
            for (int i = 0; i < batch.size(); i++) pendingEvents.remove(0);
        }

        Bundle data = new Bundle();
        data.putSerializable(listKey, (ArrayList<TrackEvent>) batch);

        // Message 1 makes the store write happen on the handler thread, off the caller's thread.
        Message message = handler.obtainMessage();
        message.obj = data;
        message.what = 1;
        handler.sendMessage(message);
    }

    private void scheduleTimer()
    {
        // Skips flushing while flushing is set by addEvent; the next tick, 5000 ms later, retries.
        if (!flushing && !pendingEvents.isEmpty())
        {
            dispatchBatch();
            requestUpload();
        }
        Message timerMsg = handler.obtainMessage();
        timerMsg.what = 3;
        handler.sendMessageDelayed(timerMsg, 5000L);
    }

    private void requestUpload()
    {
        eventCount.set(0);
        // No message 2 is queued when offline; the stored events wait for a later request.
        if (!NetworkUtil.isNetworkAvailable()) return;
        handler.sendEmptyMessage(2);
    }

    private void uploadEvents()
    {
        if (!NetworkUtil.isNetworkAvailable()) return;

        // Everything stored under "evl_events" goes into one request.
        List<TrackEvent> events = EventStore.loadEvents("evl_events");
        events.size();
        if (events.size() == 0)
        {
            return;
        }
        // State 1 is set before sending; every callback below either removes these events or sets
        // them back to 0.
        EventStore.setState("evl_events", events, 1);

        String payload = buildPayload(events);
        String wrapped = PayloadUtil.wrapPayload(payload);
        NetRequest.send(wrapped, new BPDataCallback()
        {
            @Override
            public void onDataError(int code, String msg)
            {
                EventStore.setState("evl_events", events, 0);
            }

            @Override
            public void onDataSuccess(@NonNull String data)
            {
                EventStore.removeEvents("evl_events", events);
            }

            @Override
            public void onNetError(Throwable t)
            {
                EventStore.setState("evl_events", events, 0);
            }
        });
    }

    /**
     * With SdkConfig.channelMode 0 each event uses toJsonString, otherwise toSecureJsonString; the
     * array is then encoded by StringEncoder.
     */
    private String buildPayload(List<TrackEvent> events)
    {
        JSONArray array = new JSONArray();
        for (TrackEvent event : events)
        {
            if (SdkConfig.channelMode==0){
                array.put(event.toJsonString());
            }else {
                array.put(event.toSecureJsonString());
            }
        }
        String text = array.toString();
        return StringEncoder.encode(text);
    }

    public final class RedChannelHandler extends Handler
    {
        public RedChannelHandler(Looper looper)
        {
            super(looper);
        }

        // 0: clear stored events, 1: persist a batch, 2: upload, 3: periodic tick
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 0:
                    EventStore.clear("evl_events");
                    EventStore.reset("evl_events");
                    break;
                case 1:
                    Bundle bundle = (Bundle) msg.obj;
                    // This cast matches the ArrayList that dispatchBatch stored under listKey.
                    ArrayList<TrackEvent> evls = (ArrayList<TrackEvent>) bundle.getSerializable(listKey);
                    EventStore.saveEvents("evl_events", evls);
                    break;
                case 2:
                    uploadEvents();
                    break;
                case 3:
                    scheduleTimer();
                    break;
                default:
                    break;
            }
        }
    }
}
