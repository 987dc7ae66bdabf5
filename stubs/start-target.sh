#!/usr/bin/env bash
# Starts the stand-in SPC5 target (stubs/target/StandInTarget.java) on one end of a pseudo-terminal
# pair made by socat; the other end is linked at $1 (default /dev/ttyUSB0), where the flash
# programmer finds it as a serial port. $2 is the target's password (default FEEDFACECAFEBEEF).
exec socat pty,raw,echo=0,ignoreeof,link="${1:-/dev/ttyUSB0}" \
  EXEC:"java $(cd "$(dirname "$0")" && pwd)/target/StandInTarget.java ${2:-FEEDFACECAFEBEEF}"
