#!/bin/bash
# Stops what server/start.sh started: node (TERM) and the PostgreSQL postmaster (INT, a fast shutdown).
DIR=$(cd "$(dirname "$0")" && pwd)
stop() {
  [ -s "$DIR/$1.pid" ] || return 0
  local pid
  pid=$(cat "$DIR/$1.pid")
  kill -"$2" "$pid" 2>/dev/null
  for i in $(seq 30); do kill -0 "$pid" 2>/dev/null || break; sleep 0.5; done
  rm -f "$DIR/$1.pid"
}
stop server TERM
stop postgres INT
