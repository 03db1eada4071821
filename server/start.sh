#!/bin/bash
# Starts the local Parse Server: a private PostgreSQL cluster on 127.0.0.1:5433 and node index.js
# on http://localhost:1337 (installs what is missing, seeds once). server/stop.sh stops both.
set -e
DIR=$(cd "$(dirname "$0")" && pwd)
cd "$DIR"
mkdir -p logs

PGBIN=$(ls -d /usr/lib/postgresql/*/bin 2>/dev/null | sort -V | tail -1)
if [ ! -x "$PGBIN/initdb" ]; then
  apt-get update -q && DEBIAN_FRONTEND=noninteractive apt-get install -y -q postgresql
  PGBIN=$(ls -d /usr/lib/postgresql/*/bin | sort -V | tail -1)
fi
[ -d node_modules ] || npm ci --no-audit --no-fund

# PostgreSQL refuses to run as root: then the cluster belongs to the postgres user.
PGDATA=$DIR/pgdata
as_pg() { "$@"; }
if [ "$(id -u)" = 0 ]; then
  as_pg() { (cd / && runuser -u postgres -- "$@"); }
  as_pg test -x "$DIR" || PGDATA=/var/lib/postgresql/pgdata-$(echo "$DIR" | md5sum | cut -c1-8)
fi
if [ ! -s "$PGDATA/PG_VERSION" ]; then
  mkdir -p "$PGDATA"
  [ "$(id -u)" != 0 ] || chown postgres: "$PGDATA"
  as_pg "$PGBIN/initdb" -D "$PGDATA" -U postgres -A trust -E UTF8 --no-locale >logs/initdb.log
fi
if ! as_pg "$PGBIN/pg_ctl" -D "$PGDATA" status >/dev/null; then
  as_pg "$PGBIN/pg_ctl" -D "$PGDATA" -w -o "-p 5433 -h 127.0.0.1 -k ''" start >>logs/postgres.log 2>&1 </dev/null
  head -1 "$PGDATA/postmaster.pid" >postgres.pid
fi

if ! curl -sf http://localhost:1337/parse/health >/dev/null; then
  nohup node index.js >>logs/server.log 2>&1 </dev/null &
  echo $! >server.pid
fi
for i in $(seq 60); do
  curl -sf http://localhost:1337/parse/health | grep -q ok && break
  [ "$i" != 60 ] || { echo "Parse Server did not start: see $DIR/logs/server.log"; exit 1; }
  sleep 1
done
node seed.js
