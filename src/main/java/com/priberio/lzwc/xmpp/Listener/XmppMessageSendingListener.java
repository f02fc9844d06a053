/*
 * Outgoing-stanza listener that XmppConnectionManager attaches with no filter; its handler leaves
 * every sent stanza untouched.
 */
package com.priberio.lzwc.xmpp.Listener;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.Stanza;

public class XmppMessageSendingListener implements PacketListener {
    @Override
    public void processPacket(Stanza stanza) throws SmackException.NotConnectedException {
    }
}
