/*
 * Receives the IQ stanzas that XmppPacketListener passes on from the connection's listener thread.
 * Its handler returns early for a null IQ and for an IQ whose child element namespace is
 * non-empty, and otherwise does nothing further.
 */
package com.priberio.lzwc.xmpp.manager;

import org.jivesoftware.smack.packet.IQ;

/**
 * Xmpp-IQ消息管理器
 *
 */
public class XmppIqManager {

    private final String TAG = XmppIqManager.class.getSimpleName();

    private XmppIqManager(){}

    public static XmppIqManager getInstance(){
        return XmppIqManagerHolder.instance;
    }

    /**
     * Holder idiom: the JVM creates the instance when getInstance first runs.
     */
    private static class XmppIqManagerHolder{
        public static XmppIqManager instance = new XmppIqManager();
    }

    /**
     * 对IQ的业务处理
     * @param iq
     */
    public void receiverXmppIQ(final IQ iq) {
        if (null == iq) {
            return;
        }
        if (null != iq.getChildElementNamespace() && iq.getChildElementNamespace().length() != 0) {
            return;
        }
    }
}
