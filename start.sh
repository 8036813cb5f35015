#!/usr/bin/env bash
# The start: the stand-ins (server, reader on /dev/ttyS7), then Robolectric creates MyAPP, launches
# MainActivity and creates UHFService from the intent MainActivity started, as Android would. The
# app's log goes to the terminal; it runs for the given number of seconds (default 20).
set -euo pipefail
cd "$(dirname "$0")"
exec mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false -Dstart.seconds="${1:-20}"
