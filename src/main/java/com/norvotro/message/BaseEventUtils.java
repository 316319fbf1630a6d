package com.norvotro.message;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds no locks; each key maps to one listener, and each event maps to an ordered list of
 * listeners.
 */
public class BaseEventUtils {

    private int number = 1;
    private HashMap<String, String> eventKeyListener = new HashMap<String, String>();
    private HashMap<String, MessageListener<?>> namesListener = new HashMap<String, MessageListener<?>>();
    private HashMap<String, ArrayList<MessageListener<?>>> eventsListener = new HashMap<String, ArrayList<MessageListener<?>>>();
    private HashMap<MessageListener<?>, String> oneKeys = new HashMap<MessageListener<?>, String>();
    private HashMap<String, ArrayList<Object>> eventKeyCallback = new HashMap<String, ArrayList<Object>>();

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
        // Keys run "key_1", "key_2", ... per instance; number never resets, even in clearEvents.
        String key = "key_" + number;
        number++;
        removeEvent(key);

        //name to Listener
        namesListener.put(key, l);
        //name to Event
        eventKeyListener.put(key, event);
        if (!eventsListener.containsKey(event)) {
            eventsListener.put(event, new ArrayList<MessageListener<?>>());
        }
        // -1 appends; any other index must be within 0..size, or ArrayList throws
        // IndexOutOfBoundsException.
        if (index != -1) {
            eventsListener.get(event).add(index, l);
        } else {
            eventsListener.get(event).add(l);
        }
        if (isOneEvent) {
            oneKeys.put(l, key);
        }
        // Replays messages buffered by notifyMessage(true, ...): a one-shot listener gets only the
        // newest one and is removed at once, while others get all of them in order.
        if (eventKeyCallback.containsKey(event)) {
            ArrayList<Object> list = eventKeyCallback.get(event);
            int length = list.size();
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
            // The buffer is dropped, so only the first listener registered after buffering sees
            // those messages.
            eventKeyCallback.remove(event);
        }
        return key;
    }

    /**
     * 移除消息接收者(指定)
     */
    public void removeEvent(String key) {
        // Unknown or already removed keys are ignored.
        if (namesListener.containsKey(key)) {
            try {
                eventsListener.get(eventKeyListener.get(key)).remove(namesListener.get(key));
                eventKeyListener.remove(key);
                namesListener.remove(key);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public boolean containsKey(String key) {
        return namesListener.containsKey(key);
    }

    /**
     * 清除所有消息接收者
     */
    public void clearEvents() {
        // oneKeys and buffered messages in eventKeyCallback are kept.
        eventKeyListener.clear();
        namesListener.clear();
        eventsListener.clear();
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
        if (eventsListener.containsKey(event)) {
            // Iterates over a copy so one-shot listeners can be removed during the loop; listeners
            // added meanwhile miss this message.
            Object[] list = eventsListener.get(event).toArray();
            for (int i = 0; i < list.length; i++) {
                MessageListener<Object> l = (MessageListener<Object>) list[i];
                l.onSendMessage(object);
                if (oneKeys.containsKey(l)) {
                    removeEvent(oneKeys.get(l));
                    oneKeys.remove(l);
                }
            }
        } else {
            // Buffers only when the event never had a listener; once all listeners are removed, an
            // empty list remains and messages are dropped.
            if (isbefore) {
                if (!eventKeyCallback.containsKey(event)) {
                    eventKeyCallback.put(event, new ArrayList<Object>());
                }
                eventKeyCallback.get(event).add(object);
            }
        }
    }

}
