/*
 * Dispatches integer-coded UI events to registered callbacks on the main thread. registerReceiver
 * records each callback's filters in RECEIVERS_MAP. It also files one HandlerRecord, which holds
 * the callback weakly, under every action of the filter in ACTIONS_MAP. The sendBroadcastUiEvent
 * overloads deliver at once when called on the main thread. From other threads they pass the event
 * to UI_MAIN_HANDLER, whose callback and posted runnables end in sendMessageAsync. Both maps are
 * static, unsynchronised and shared by every caller, and a callback stays registered until
 * unregisterReceiver runs, because RECEIVERS_MAP holds it strongly as a key.
 */
package com.lansabex.docviewer.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * TODO :: 뷰어의 이벤트를 송수신하는 핸들러
 */
public class DocEventHandler {

    public static final String TAG = "DocEventHandler";

    /**
     * Maps each callback to the filters it registered; a callback registered twice keeps both
     * filters.
     */
    public static final Map<Callback, ArrayList<EventFilter>> RECEIVERS_MAP = new HashMap<>();
    /**
     * Maps each action code to the records listening for it; one record appears under every action
     * of its filter.
     */
    public static final SparseArray<ArrayList<HandlerRecord>> ACTIONS_MAP = new SparseArray<>();

    // UI THREAD
    public static final int UI_EVENT_ENTER_DRAWING_MODE = 70014;
    public static final int UI_EVENT_EXIT_DRAWING_MODE = 70015;

    public static final int UI_EVENT_SHOW_TOOLBAR = 70026;
    public static final int UI_EVENT_NEW_DOC_OPEN = 70027;

    public static final int UI_NOTIFY_FLIP_CONNECTION_STATE_CHANGED = 2047;

    // UI THREAD
    public static final int UI_EVENT_START_SCROLL_PAGE = 70090;
    public static final int UI_EVENT_DOC_PAGE_NEXT = 70085;
    public static final int UI_EVENT_DOC_PAGE_PREV = 70084;  // 이전페이지
    public static final int UI_EVENT_DOC_ZOOM_IN = 70086;
    public static final int UI_EVENT_DOC_ZOOM_OUT = 70087;
    public static final int UI_EVENT_DOC_ZOOM_SCALE_CHANGED = 70088;
    public static final int UI_EVENT_INTERRUPT_DRAWING = 70089;
    public static final int UI_EVENT_ERROR_LOAD_DOCUMENT = 70091;

    /**
     * Messages queued from other threads arrive here on the main looper and go through
     * sendMessageAsync; the Looper recycles each of them after this returns, so receivers must not
     * keep the Message.
     */
    public final static Handler UI_MAIN_HANDLER = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(final Message msg) {
            sendMessageAsync(msg);
            return true;
        }
    });

    /**
     * Removes only queued messages whose what equals action; events posted as runnables by the
     * Message overloads carry what 0, so they are not removed.
     */
    public static void cancelUiEvent(final int action) {
        UI_MAIN_HANDLER.removeMessages(action);
    }

    public static void cancelUiEvent(final int action, Object obj) {
        UI_MAIN_HANDLER.removeMessages(action, obj);
    }

    /**
     * Counts registered callbacks plus distinct actions; one callback filtering actions 70084 and
     * 70085 gives 1 + 2 = 3.
     */
    public static int getCallbackCount() {
        RECEIVERS_MAP.size();
        ACTIONS_MAP.size();
        for (Callback callback : RECEIVERS_MAP.keySet()) {
            String log = "RECEIVERS_MAP::" + callback;
        }
        return RECEIVERS_MAP.size() + ACTIONS_MAP.size();
    }

    /**
     * Registering the same callback again appends a second filter and a second record, so the
     * callback then receives each shared action twice; an action listed twice in one filter also
     * files the record twice.
     */
    public static void registerReceiver(final Callback callback, final EventFilter filter) {
        final HandlerRecord record = new HandlerRecord(filter, callback);
        ArrayList<EventFilter> filters = RECEIVERS_MAP.get(callback);
        if (filters == null) {
            filters = new ArrayList<>(1);
            RECEIVERS_MAP.put(callback, filters);
        }
        filters.add(filter);
        for (int i = 0; i < filter.countActions(); i++) {
            final Integer action = filter.getAction(i);
            ArrayList<HandlerRecord> handlers = ACTIONS_MAP.get(action);
            if (handlers == null) {
                handlers = new ArrayList<>(1);
                ACTIONS_MAP.put(action, handlers);
            }
            handlers.add(record);
        }
    }

    public static void sendBroadcastUiEvent(final int action) {
        // On the main thread receivers get a null Message; from other threads the event goes
        // through UI_MAIN_HANDLER, and they receive a Message whose what is the action.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            sendMessage(action);
        } else {
            UI_MAIN_HANDLER.sendEmptyMessage(action);
        }
    }

    /**
     * Sets only arg1; delivery follows the Message overload.
     */
    public static void sendBroadcastUiEvent(final int action, final int piece) {
        Message message = Message.obtain();
        message.what = action;
        message.arg1 = piece;
        sendBroadcastUiEvent(message);
    }

    public static void sendBroadcastUiEvent(final int action, final int piece, final int argPiece, final Object object) {
        final Message message = Message.obtain();
        message.what = action;
        message.arg1 = piece;
        message.arg2 = argPiece;
        message.obj = object;
        // On the main thread the message is delivered and recycled at once; otherwise a runnable
        // is posted and the message is delivered later without being recycled.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            sendMessageSync(message);
        } else {
            UI_MAIN_HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    sendMessageAsync(message);
                }
            });
        }
    }

    public static void sendBroadcastUiEvent(final Message msg) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            sendMessageSync(msg);
        } else {
            UI_MAIN_HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    sendMessageAsync(msg);
                }
            });
        }
    }

    public static void sendBroadcastUiEvent(final int action, final Object obj, final int piece) {
        final Message message = Message.obtain();
        message.what = action;
        message.obj = obj;
        message.arg1 = piece;

        sendBroadcastUiEvent(message);
    }

    public static void sendBroadcastUiEvent(final int action, final Object obj) {
        final Message message = Message.obtain();
        message.what = action;
        message.obj = obj;

        sendBroadcastUiEvent(message);
    }

    /**
     * Queued even when called on the main thread, so delivery always goes through UI_MAIN_HANDLER
     * and sendMessageAsync after the delay.
     */
    public static void sendBroadcastUiEventDelayed(final int action, final long delayedMillis) {
        UI_MAIN_HANDLER.sendEmptyMessageDelayed(action, delayedMillis);
    }

    public static void sendBroadcastUiEventDelayed(final int action, final Object obj, final long delayedMillis) {
        Message message = Message.obtain();
        message.what = action;
        message.obj = obj;
        UI_MAIN_HANDLER.sendMessageDelayed(message, delayedMillis);
    }

    /**
     * Delivers with a null Message, and skips records whose callback has been garbage collected.
     */
    public static void sendMessage(final int action) {
        final ArrayList<HandlerRecord> records = ACTIONS_MAP.get(action);
        if (records != null) {
            for (int i = 0; i < records.size(); i++) {
                final HandlerRecord record = records.get(i);
                if (record.filter.contains(action)) {
                    if (record.callback.get() != null) {
                        record.callback.get().handleUiEvent(action, null);
                    }
                }
            }
        }
    }

    /**
     * Does not recycle: the Looper recycles handler-delivered messages, and messages captured by
     * posted runnables are left as they are.
     */
    public static void sendMessageAsync(final Message message) {
        final ArrayList<HandlerRecord> records = ACTIONS_MAP.get(message.what);
        if (records != null) {
            for (int i = 0; i < records.size(); i++) {
                final HandlerRecord record = records.get(i);
                if (record.filter.contains(message.what)) {
                    if (record.callback.get() != null) {
                        record.callback.get().handleUiEvent(message.what, message);
                    }
                }
            }
        }
    }

    /**
     * Recycles the message after every receiver has run, so a receiver must copy any field it
     * needs later, and the caller must not reuse the message.
     */
    public static void sendMessageSync(final Message message) {
        final ArrayList<HandlerRecord> records = ACTIONS_MAP.get(message.what);
        if (records != null) {
            for (int i = 0; i < records.size(); i++) {
                final HandlerRecord record = records.get(i);
                if (record.filter.contains(message.what)) {
                    if (record.callback.get() != null) {
                        record.callback.get().handleUiEvent(message.what, message);
                    }
                }
            }
        }
        message.recycle();
    }

    /**
     * Does nothing for a callback that was never registered; records of other receivers, including
     * any whose callback was collected, are kept.
     */
    public static void unregisterReceiver(final Callback callback) {
        final ArrayList<EventFilter> filters = RECEIVERS_MAP.remove(callback);
        if (filters == null) {
            return;
        }
        for (int i = 0; i < filters.size(); i++) {
            final EventFilter filter = filters.get(i);
            for (int j = 0; j < filter.countActions(); j++) {
                final Integer action = filter.getAction(j);
                final ArrayList<HandlerRecord> listed = ACTIONS_MAP.get(action);
                // Edited on a copy so a dispatch loop running over the listed records is not shifted.
                final ArrayList<HandlerRecord> records = listed == null ? null : new ArrayList<>(listed);
                if (records != null) {
                    for (int k = 0; k < records.size(); k++) {
                        final HandlerRecord record = records.get(k);
                        // the weakly held callback of another receiver may already be collected
                        final Callback registered = record.callback.get();

                        // Matches by identity, so only this callback loses its record for this
                        // action. k is stepped back because removal shifts the next record into
                        // slot k.
                        if (registered != null && registered == callback) {
                            records.remove(k);
                            k--;
                        }
                    }
                    if (records.size() <= 0) {
                        ACTIONS_MAP.remove(action);
                    } else {
                        ACTIONS_MAP.put(action, records);
                    }
                }
            }
        }
    }

    public interface Callback {
        void handleUiEvent(int action, Message message);
    }

    /**
     * An ordered list of action codes; duplicates are kept, and each duplicate files the record
     * again on registration.
     */
    public static class EventFilter extends ArrayList<Integer> {

        public EventFilter(final List<Integer> objects) {
            super(objects);
        }

        public int countActions() {
            return size();
        }

        public Integer getAction(final int index) {
            return get(index);
        }
    }

    /**
     * Pairs a filter with a weak reference to its callback, so ACTIONS_MAP alone does not keep the
     * callback alive.
     */
    public static class HandlerRecord {
        public final EventFilter filter;
        public final WeakReference<Callback> callback;

        public HandlerRecord(final EventFilter filter, final Callback callback) {

            this.filter = filter;
            this.callback = new WeakReference<>(callback);
        }
    }
}
