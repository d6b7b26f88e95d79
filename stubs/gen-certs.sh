#!/bin/sh
# Throw-away TLS material for the stand-in servers, made at build time (nothing secret is committed).
# Usage: gen-certs.sh OUT_DIR JAVA_HOME
#   OUT_DIR/server.key, server.crt  PEM key + self-signed certificate whose subjectAltName lists every name in ./hosts (prosody)
#   OUT_DIR/server.p12              the same key + certificate, password "changeit" (the Java HTTPS stand-in)
#   OUT_DIR/truststore.p12          the JDK's cacerts + that certificate, password "changeit" (-Djavax.net.ssl.trustStore)
# Does nothing while the certificate is newer than ./hosts and valid for another day.
set -e
out=$1 java_home=$2 hosts=$(dirname "$0")/hosts
if [ -f "$out/truststore.p12" ] && [ "$out/server.crt" -nt "$hosts" ] && openssl x509 -checkend 86400 -noout -in "$out/server.crt" >/dev/null; then
  exit 0
fi
mkdir -p "$out"
rm -f "$out/server.key" "$out/server.crt" "$out/server.p12" "$out/truststore.p12"
san=$(awk '$1 == "127.0.0.1" { for (i = 2; i <= NF; i++) if ($i != "localhost") printf "%sDNS:%s", (n++ ? "," : ""), $i }' "$hosts")
openssl req -x509 -newkey rsa:2048 -nodes -days 30 -subj /CN=chat-server.example -addext "subjectAltName=$san" \
  -keyout "$out/server.key" -out "$out/server.crt" 2>/dev/null
openssl pkcs12 -export -name server -in "$out/server.crt" -inkey "$out/server.key" -passout pass:changeit -out "$out/server.p12"
keytool -importkeystore -noprompt -srckeystore "$java_home/lib/security/cacerts" -srcstorepass changeit \
  -destkeystore "$out/truststore.p12" -deststoretype PKCS12 -deststorepass changeit >/dev/null 2>&1
keytool -importcert -noprompt -alias meltador-stubs -file "$out/server.crt" -keystore "$out/truststore.p12" -storepass changeit >/dev/null 2>&1
echo "gen-certs.sh: new certificate for $san"
