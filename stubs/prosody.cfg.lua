-- Stand-in for the app's XMPP server chat-server.example: Debian's prosody (0.12), for tests and local runs.
-- Started by com.meltador.stubs.Stubs as: STUBS_DIR=<target/stubs> prosody -F --config stubs/prosody.cfg.lua
-- ENV_STUBS_DIR reads the environment variable STUBS_DIR (gen-certs.sh put the certificate there).
run_as_root = true                     -- the build runs as root; without this prosody logs "Refusing to run as root" and hangs
pidfile = ENV_STUBS_DIR .. "/prosody.pid"
data_path = ENV_STUBS_DIR .. "/prosody-data"
storage = "memory"                     -- every start begins with no accounts and no rooms
log = { { levels = { min = "info" }, to = "file", filename = ENV_STUBS_DIR .. "/prosody.log" } }
interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
modules_enabled = { "roster", "saslauth", "tls", "disco", "ping", "register", "smacks", "posix" }
modules_disabled = { "s2s" }
c2s_require_encryption = true
allow_registration = true              -- in-band registration (XEP-0077), used by AccountManager.createAccount
certificates = ENV_STUBS_DIR           -- (else prosody logs an error about a missing certs/ folder next to this file)
ssl = { certificate = ENV_STUBS_DIR .. "/server.crt", key = ENV_STUBS_DIR .. "/server.key" }

VirtualHost "chat-server.example"

Component "conference.chat-server.example" "muc"
    -- The app's createGroup configures a new user-created room, which unlocks it; but the default groups' rooms
    -- (and a seeded group's) are only ever joined, so the first join creates them and they must not stay locked.
    muc_room_locking = false
