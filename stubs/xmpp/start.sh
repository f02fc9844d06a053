#!/usr/bin/env bash
# Starts the XMPP server of the account screens: Debian's prosody with stubs/xmpp/prosody.cfg.lua,
# on 127.0.0.1:15222, domain "localhost", data in /tmp/priberio-xmpp. Does nothing if it already runs.
# Stop it with: kill "$(cat /tmp/priberio-xmpp/prosody.pid)"
set -euo pipefail
cfg="$(cd "$(dirname "$0")" && pwd)/prosody.cfg.lua"
command -v prosody >/dev/null || { echo "prosody is missing: apt-get install -y prosody" >&2; exit 1; }
up() { (exec 3<>/dev/tcp/127.0.0.1/15222) 2>/dev/null; }
up && exit 0
mkdir -p /tmp/priberio-xmpp/data
prosody --config "$cfg" -D
for _ in $(seq 50); do up && exit 0; sleep 0.2; done
echo "prosody did not start, see /tmp/priberio-xmpp/prosody.log" >&2
exit 1
