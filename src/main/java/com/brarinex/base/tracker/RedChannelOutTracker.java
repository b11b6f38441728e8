/*
 * Buffers track events in memory, stores them in batches and uploads the stored events from its
 * own background thread. addEvent runs on the caller's thread. At five pending events it copies
 * them into message 1, and the handler thread saves that batch to EventStore under "evl_red_out".
 * Every tenth add posts message 2 to start an upload. A message 3 tick that re-posts itself every
 * 5 seconds also flushes and uploads pending events when no add is running. An upload sets the
 * stored events to state 1 before sending, removes them on success, and sets them back to 0 on
 * either kind of error.
 */
package com.brarinex.base.tracker;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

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

public class RedChannelOutTracker
{
    /**
     * Lazy holder: the tracker, with its thread and first tick, is only created on the first
     * get().
     */
    public static class RedChannelOutHolder
    {
        private static final RedChannelOutTracker instance = new RedChannelOutTracker();

        public static RedChannelOutTracker get()
        {
            return instance;
        }
    }

    /**
     * Bundle key that carries the batch list inside message 1.
     */
    private static final String listKey = "EVLLIST_KEY";

    private final RedChannelOutHandler handler;
    private final Looper looper;
    /**
     * Counts adds since the last requestUpload, which resets it to 0, whether it was reached from
     * an add or from the tick.
     */
    private final AtomicInteger eventCount = new AtomicInteger(0);
    /**
     * Events added but not yet handed to the handler thread; dispatchBatch drains it from the
     * head.
     */
    private final CopyOnWriteArrayList<TrackEvent> pendingEvents = new CopyOnWriteArrayList<>();
    // Set while an event is being added so the periodic tick skips flushing
    private boolean flushing;

    public static RedChannelOutTracker getInstance()
    {
        return RedChannelOutHolder.get();
    }

    /**
     * getLooper waits until the new thread's looper exists, so the handler and the first tick can
     * be created right after.
     */
    private RedChannelOutTracker()
    {
        HandlerThread thread = new HandlerThread("RedChannelOut");
        thread.start();
        looper = thread.getLooper();
        handler = new RedChannelOutHandler(looper);
        scheduleTimer();
    }

    /**
     * The tenth call with no tick in between also reaches five pending, so message 1 is queued
     * before message 2 on the same thread, and that batch is saved before the upload reads the
     * store.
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
        // Avoids posting empty batches, for example from an add right after a flush.
        if (pendingEvents.isEmpty()) return;

        // The copy is what gets stored. The copied events are then removed for the next batch.
        List<TrackEvent> batch;
        synchronized (pendingEvents)
        {
            batch = new ArrayList<>(pendingEvents);
            // Removes only as many head entries as were copied, so an event appended after the
            // copy (say a sixth behind five copied) stays for the next batch.
            for (int i = 0; i < batch.size(); i++) pendingEvents.remove(0);
        }

        Bundle data = new Bundle();
        // The cast holds because batch was built as an ArrayList.
        data.putSerializable(listKey, (ArrayList<TrackEvent>) batch);

        Message message = handler.obtainMessage();
        message.obj = data;
        message.what = 1;
        handler.sendMessage(message);
    }

    /**
     * First called by the constructor, then from each message 3 on the handler thread; it always
     * posts the next tick 5000 ms ahead, so the cycle never stops.
     */
    private void scheduleTimer()
    {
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
        // The count resets even when offline, so the next automatic upload waits for ten more adds
        // or a tick, while stored events stay in EventStore.
        eventCount.set(0);
        if (!NetworkUtil.isNetworkAvailable()) return;
        handler.sendEmptyMessage(2);
    }

    /**
     * Runs on the handler thread through message 2 and sends every stored event at once, not just
     * the newest batch.
     */
    private void uploadEvents()
    {
        if (!NetworkUtil.isNetworkAvailable()) return;

        List<TrackEvent> events = EventStore.loadEvents("evl_red_out");
        events.size();
        if (events.size() == 0)
        {
            return;
        }
        EventStore.setState("evl_red_out", events, 1);

        // Each event's toRedOutJson goes into a JSON array, which is encoded and then wrapped
        // before sending through sendOut.
        String payload = buildPayload(events);
        String wrapped = PayloadUtil.wrapPayload(payload);
        NetRequest.sendOut(wrapped, new BPDataCallback()
        {
            @Override
            public void onDataError(int code, String msg)
            {
                EventStore.setState("evl_red_out", events, 0);
            }

            @Override
            public void onDataSuccess(@NonNull String data)
            {
                EventStore.removeEvents("evl_red_out", events);
            }

            @Override
            public void onNetError(Throwable t)
            {
                EventStore.setState("evl_red_out", events, 0);
            }
        });
    }

    private String buildPayload(List<TrackEvent> events)
    {
        JSONArray array = new JSONArray();
        for (TrackEvent event : events)
        {
            array.put(event.toRedOutJson());
        }
        String text = array.toString();
        return StringEncoder.encode(text);
    }

    public final class RedChannelOutHandler extends Handler
    {
        public RedChannelOutHandler(Looper looper)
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
                    EventStore.clear("evl_red_out");
                    EventStore.reset("evl_red_out");
                    break;
                case 1:
                    Bundle bundle = (Bundle) msg.obj;
                    // Reads back the list that dispatchBatch put under listKey.
                    ArrayList<TrackEvent> evls = (ArrayList<TrackEvent>) bundle.getSerializable(listKey);
                    EventStore.saveEvents("evl_red_out", evls);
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
