-- XMPP server for the account screens (lzwc/xmpp, lzwc/login): Debian's prosody on loopback,
-- domain "localhost" (XmppAPI.getImDomain), port 15222 (-Dpriberio.xmppPort=15222).
-- In-band registration and login over a plain connection (the code uses SecurityMode.disabled);
-- SASL PLAIN, since the code blacklists SCRAM-SHA-1 and prosody has no DIGEST-MD5.
-- Started by stubs/xmpp/start.sh, which keeps its data in /tmp/priberio-xmpp.
run_as_root = true
pidfile = "/tmp/priberio-xmpp/prosody.pid"
data_path = "/tmp/priberio-xmpp/data"
certificates = "/tmp/priberio-xmpp/data"
log = { info = "/tmp/priberio-xmpp/prosody.log" }

interfaces = { "127.0.0.1" }
c2s_ports = { 15222 }
s2s_ports = { }
modules_enabled = { "roster", "saslauth", "disco", "ping", "register", "posix", "admin_shell" }
modules_disabled = { "s2s", "offline" }

authentication = "internal_plain"
allow_registration = true
c2s_require_encryption = false
allow_unencrypted_plain_auth = true

VirtualHost "localhost"
