#!/usr/bin/env bash
# Starts the app with Robolectric as the host and reads commands from standard input (README,
# "Start the app"). Arguments are JVM options, e.g. -Dapp.notifications=granted or
# -Dupdate.check.url=http://127.0.0.1:8080/check.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/test-classpath.txt -Dmdep.includeScope=test </dev/null >&2
exec java -Drobolectric.usePreinstrumentedJars=false "$@" \
  -cp "target/test-classes:target/classes:$(cat target/test-classpath.txt)" com.example.wagoapp.AppHost
