#!/usr/bin/env bash
# Starts the local stand-in backend (stubs/server, LocalBackend) on 127.0.0.1, port $1 (default 8080).
# Point the app at it with the system property -Dbackend.url=http://127.0.0.1:PORT. TempWorks pay is served over HTTPS
# on a free port; it prints that port and the trust-store properties the app's JVM needs for its certificate.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q test-compile
cp=$(mvn -B -q dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=/dev/stdout | sed "s/\x1b\[[0-9;]*m//g")
exec java -cp "target/test-classes:target/classes:$cp" com.velvotia.stubserver.LocalBackend "${1:-8080}"
