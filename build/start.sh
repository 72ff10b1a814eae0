#!/usr/bin/env bash
# Starts the app under Robolectric (its host here) against the local backend: prints the screen the start reaches
# and its texts, and saves target/start-screen.png (see src/test/java/com/velvotia/kellynow/start/AppStart.java).
exec bash "$(dirname "$0")/test.sh" -q -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
