#!/usr/bin/env bash
# Builds the game and starts it in MicroEmulator's window (under Xvfb where there is no display).
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q compile
if [ -z "${DISPLAY:-}" ]; then
  Xvfb :77 -screen 0 800x600x24 >/dev/null 2>&1 &
  export DISPLAY=:77
  sleep 1
fi
exec java -cp "$(cat target/host.classpath)" org.microemu.app.Main --appclasspath target/classes \
  --propertiesjad src/main/jad/GameMIDletFAMFEUD.jad GameMIDletFAMFEUD
