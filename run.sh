#!/usr/bin/env bash
# Builds the MIDlet, starts the X30 server stand-in, then the MIDlet in MicroEmulator's window.
set -e
cd "$(dirname "$0")"
mvn -q -DskipTests package dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
CP="target/classes:$(cat target/classpath.txt)"
java -cp "$CP" x30stub.X30Server &
SERVER=$!
trap 'kill $SERVER' EXIT
sleep 1
java -Dx30.server=127.0.0.1 -Dx30.sms.outbox=target/sms-outbox.txt -cp "$CP" \
  org.microemu.app.Main --appclassloader system com.zalverio.x30.browser.X30
