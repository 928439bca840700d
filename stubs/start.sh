#!/usr/bin/env bash
# Starts the demo game under Robolectric with the backend stand-in: bash stubs/start.sh [button id ...]
# Screens are saved to target/screens/.
set -euo pipefail
cd "$(dirname "$0")/.."
rm -rf target/screens
mvn -B -q --no-transfer-progress test -Dtest=DemoStart -Dsurefire.failIfNoSpecifiedTests=false "-Ddemo.buttons=$*"
ls target/screens
