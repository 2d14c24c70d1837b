#!/usr/bin/env bash
# Builds the game, starts the three server stand-ins (stubs/servers) in the background and then the
# game in MicroEmulator's window (under Xvfb where there is no display). The stand-ins stop when the
# game exits; their log is target/servers.log.
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q compile

# Survey server 8080, licence server 8081, purchase server 8082: the ports the JAD points at.
SERVER_PIDS=()
trap 'kill "${SERVER_PIDS[@]}" 2>/dev/null || true' EXIT
: > target/servers.log
for server in "SurveyServer 8080" "LicenceServer 8081" "PurchaseServer 8082"; do
  java -cp target/classes servers.${server% *} "${server#* }" >> target/servers.log 2>&1 &
  SERVER_PIDS+=($!)
done
# Wait (up to 5 s) until all three say they are listening.
for _ in $(seq 50); do
  [ "$(grep -c ' on http' target/servers.log)" -ge 3 ] && break
  sleep 0.1
done

if [ -z "${DISPLAY:-}" ]; then
  Xvfb :77 -screen 0 800x600x24 >/dev/null 2>&1 &
  export DISPLAY=:77
  sleep 1
fi
java -cp "$(cat target/host.classpath)" org.microemu.app.Main --appclasspath target/classes \
  --propertiesjad src/main/jad/GameMIDletFAMFEUD.jad GameMIDletFAMFEUD
