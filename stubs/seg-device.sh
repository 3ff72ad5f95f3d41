#!/usr/bin/env bash
# Runs COMMAND against a stand-in for the SEG device, not the device itself: a pseudo-terminal pair
# from socat, the simulated SEG (SegDevice.java) on one end, and every JVM that COMMAND starts
# pointed at the other end (gnu.io.rxtx.SerialPorts), beside a port with nothing behind it, with the
# UART stand-in (uart28800.c) preloaded.
# Usage: stubs/seg-device.sh COMMAND...   for example: stubs/seg-device.sh mvn -q compile exec:java
set -eu
stubs=$(cd "$(dirname "$0")" && pwd)
dir=$(mktemp -d /tmp/seg.XXXXXX)
pids=""
trap 'kill $pids 2>/dev/null; rm -rf "$dir"' EXIT
gcc -shared -fPIC -o "$dir/uart28800.so" "$stubs/uart28800.c" -ldl
socat pty,raw,echo=0,link="$dir/ttySEG" pty,raw,echo=0,link="$dir/seg" &
pids="$!"
# a second port with no SEG behind it, like a machine's serial port with nothing plugged in
socat pty,raw,echo=0,link="$dir/ttyMUDO" pty,raw,echo=0 &
pids="$pids $!"
while [ ! -e "$dir/ttySEG" ] || [ ! -e "$dir/seg" ] || [ ! -e "$dir/ttyMUDO" ]; do sleep 0.1; done
java "$stubs/SegDevice.java" "$dir/seg" &
pids="$pids $!"
export LD_PRELOAD="$dir/uart28800.so"
export JAVA_TOOL_OPTIONS="${JAVA_TOOL_OPTIONS:-} -Dgnu.io.rxtx.SerialPorts=$dir/ttySEG:$dir/ttyMUDO"
"$@"
