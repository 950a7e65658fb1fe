#!/usr/bin/env bash
# Builds the program, starts the portal stand-in and opens the phone (MicroEmulator, 128x128 screen).
set -e
cd "$(dirname "$0")"
mvn -B -q package -DskipTests
mvn -B -q dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
java stubs/Portal.java 80 target/outbox.txt &
portal=$!
trap 'kill $portal' EXIT
java -Djdk.net.hosts.file=stubs/hosts -cp "target/classes:$(cat target/classpath.txt)" \
  org.microemu.app.Main --resizableDevice 128 128 app.SB
