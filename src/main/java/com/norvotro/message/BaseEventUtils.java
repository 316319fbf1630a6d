/*
 * In-process publish/subscribe registry keyed by event name. Each registration returns a generated
 * key used later to remove the listener, and notifyMessage delivers an object synchronously to the
 * event's listeners in list order. One-shot listeners are dropped after their first delivery.
 * Messages sent with isbefore true while the event has no listener list are buffered and replayed
 * to the next listener that registers for it. All state is in plain HashMaps with no locking.
 */
package com.norvotro.message;

import java.util.ArrayList;
import java.util.HashMap;

public class BaseEventUtils {

    /**
     * Each registration uses and then increments this counter, so keys run key_1, key_2, and so
     * on, and are never reused.
     */
    private int number = 1;
    private HashMap<String, String> keyEvent = new HashMap<String, String>();
    private HashMap<String, MessageListener<?>> keyListener = new HashMap<String, MessageListener<?>>();
    private HashMap<String, ArrayList<MessageListener<?>>> eventListeners = new HashMap<String, ArrayList<MessageListener<?>>>();
    private HashMap<MessageListener<?>, String> oneKeys = new HashMap<MessageListener<?>, String>();
    private HashMap<String, ArrayList<Object>> pendingMessages = new HashMap<String, ArrayList<Object>>();

    /**
     * 添加一次消息接收者,接收后从消息管理中取消注册
     */
    public String addOneEvent(String event, MessageListener<?> l) {
        return addEvent(true, -1, event, l);
    }

    /**
     * 添加消息接收者
     */
    public String addEvent(String event, MessageListener<?> l) {
        return addEvent(-1, event, l);
    }

    /**
     * 添加消息接收者
     */
    public String addEvent(int index, String event, MessageListener<?> l) {
        return addEvent(false, index, event, l);
    }

    private String addEvent(boolean isOneEvent, int index, String event, MessageListener<?> l) {
        String key = "key_" + number;
        number++;
        removeEvent(key);

        keyListener.put(key, l);
        keyEvent.put(key, event);
        if (!eventListeners.containsKey(event)) {
            eventListeners.put(event, new ArrayList<MessageListener<?>>());
        }
        if (index != -1) {
            // The index sets the delivery position, and an index past the list size throws
            // IndexOutOfBoundsException; -1 appends.
            eventListeners.get(event).add(index, l);
        } else {
            eventListeners.get(event).add(l);
        }
        if (isOneEvent) {
            // oneKeys is keyed by listener object, so registering the same listener twice as
            // one-shot keeps only the later key.
            oneKeys.put(l, key);
        }
        if (pendingMessages.containsKey(event)) {
            ArrayList<Object> list = pendingMessages.get(event);
            int length = list.size();
            // With buffered A, B, C, a one-shot listener gets only C and is unregistered at once,
            // while a normal listener gets A, B, C in order. The buffer for the event is then
            // discarded either way.
            if (isOneEvent) {
                if (length > 0) {
                    ((MessageListener<Object>) l).onSendMessage(list.get(length - 1));
                }
                removeEvent(oneKeys.get(l));
                oneKeys.remove(l);
            } else {
                for (int i = 0; i < length; i++) {
                    ((MessageListener<Object>) l).onSendMessage(list.get(i));
                }
            }
            list.clear();
            pendingMessages.remove(event);
        }
        return key;
    }

    /**
     * 移除消息接收者(指定)
     */
    public void removeEvent(String key) {
        if (keyListener.containsKey(key)) {
            try {
                // remove drops the first equal entry, so a listener registered under two keys
                // loses one list entry per removed key.
                eventListeners.get(keyEvent.get(key)).remove(keyListener.get(key));
                keyEvent.remove(key);
                keyListener.remove(key);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public boolean containsKey(String key) {
        return keyListener.containsKey(key);
    }

    /**
     * 清除所有消息接收者
     */
    public void clearEvents() {
        // oneKeys and buffered messages in pendingMessages are kept.
        keyEvent.clear();
        keyListener.clear();
        eventListeners.clear();
    }

    /**
     * 通知所有
     */
    public void notifyMessage(String event, Object object) {
        notifyMessage(false, event, object);
    }

    /**
     * 支持之前
     */
    public void notifyMessage(boolean isbefore, String event, Object object) {
        if (eventListeners.containsKey(event)) {
            // Iterating over a snapshot means listeners that remove themselves or others during
            // delivery do not disturb the loop. A listener removed mid-loop still receives this
            // message.
            Object[] list = eventListeners.get(event).toArray();
            for (int i = 0; i < list.length; i++) {
                MessageListener<Object> l = (MessageListener<Object>) list[i];
                l.onSendMessage(object);
                if (oneKeys.containsKey(l)) {
                    removeEvent(oneKeys.get(l));
                    oneKeys.remove(l);
                }
            }
        } else {
            // Buffering happens only when the event has no list at all. An event whose listeners
            // were all removed keeps an empty list, so its messages are dropped.
            if (isbefore) {
                if (!pendingMessages.containsKey(event)) {
                    pendingMessages.put(event, new ArrayList<Object>());
                }
                pendingMessages.get(event).add(object);
            }
        }
    }

}
