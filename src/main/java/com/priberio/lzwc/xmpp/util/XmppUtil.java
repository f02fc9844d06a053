package com.priberio.lzwc.xmpp.util;

import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smackx.iqregister.packet.Registration;
import org.jivesoftware.smackx.iqregister.provider.RegistrationProvider;
import org.jivesoftware.smackx.ping.packet.Ping;
import org.jivesoftware.smackx.ping.provider.PingProvider;

/**
 * Smack set-up of the IM connection: the providers of the XMPP extensions the app uses
 * (in-band registration for AccountManager, ping for XmppConnectionManager's PingManager).
 */
public class XmppUtil {

    public static void configure() {
        // Registers the IQ providers so Smack parses registration and ping replies into their
        // packet classes. Call this before any connection needs them.
        ProviderManager.addIQProvider(Registration.ELEMENT, Registration.NAMESPACE, new RegistrationProvider());
        ProviderManager.addIQProvider(Ping.ELEMENT, Ping.NAMESPACE, new PingProvider());
    }
}
