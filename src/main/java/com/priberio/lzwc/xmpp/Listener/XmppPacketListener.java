/*
 * Incoming-stanza listener that passes each IQ stanza to the XmppIqManager singleton and ignores
 * every other stanza type.
 */
package com.priberio.lzwc.xmpp.Listener;

import com.priberio.lzwc.xmpp.manager.XmppIqManager;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Stanza;

public class XmppPacketListener implements StanzaListener {

    private static final String TAG = "XmppPacketListener";

    @Override
    public void processPacket(Stanza stanza) throws SmackException.NotConnectedException {
        // Messages and presences fall through here with no effect; only IQs reach XmppIqManager.
        if (stanza instanceof IQ) {
            XmppIqManager.getInstance().receiverXmppIQ((IQ) stanza);
            return;
        }
    }
}
