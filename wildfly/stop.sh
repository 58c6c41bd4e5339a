#!/bin/bash
# Stops the WildFly that wildfly/start.sh started, through its management API.
set -euo pipefail
cd "$(dirname "$0")/.."
JAVA_HOME=${JAVA_HOME:-$(ls -d /usr/lib/jvm/temurin-25-jdk-* | head -1)}
export JAVA_HOME
CLI=target/wildfly-39.0.1.Final/bin/jboss-cli.sh
"$CLI" -c --controller=127.0.0.1:9990 --command=:shutdown
# down when the management port no longer answers; then the archive database's H2 server
PID=target/wildfly-39.0.1.Final/standalone/data/archive-db.pid
for _ in $(seq 1 60); do
  if ! "$CLI" -c --controller=127.0.0.1:9990 --command=':read-attribute(name=server-state)' >/dev/null 2>&1; then
    [ ! -f "$PID" ] || kill "$(cat "$PID")" 2>/dev/null || true
    exit 0
  fi
  sleep 1
done
echo "WildFly did not stop within 60 s" >&2; exit 1
