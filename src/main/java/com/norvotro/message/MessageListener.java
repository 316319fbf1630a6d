/*
 * Callback used by BaseEventUtils; onSendMessage receives each object delivered for an event this
 * listener registered for.
 */
package com.norvotro.message;

public interface MessageListener<T> {

    /**
     * 消息监听接口
     */
    public void onSendMessage(T msg);

}
