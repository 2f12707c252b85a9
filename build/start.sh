#!/bin/bash
# The program's start: launches the launcher activity under Robolectric (see README).
cd "$(dirname "$0")/.."
for f in zenmemex/phonelawyer/AiFaApplication.java zenmemex/phonelawyer/activitys/ActLdSplash.java; do
  if grep -qx "$f\( .*\)\?" build/excluded-sources.txt; then echo "$f is still out of the build (build/excluded-sources.txt)"; exit 1; fi
done
mvn -q -B test -Dtest=StartProgram -Dsurefire.failIfNoSpecifiedTests=false "$@"
