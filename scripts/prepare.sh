#!/bin/bash
# Build step run by Maven (exec-maven-plugin, generate-sources): unpacks the AARs, puts their
# classes on the class path, makes the database asset from its SQL and runs aapt for R and
# target/resources.ap_ (which Robolectric reads through test_config.properties). Classes of the
# test-only AARs go to aar-test-classes, which surefire adds to the test class path.
set -euo pipefail
# Usage: prepare.sh BUILD_DIR (Maven's project.build.directory).
cd "$(dirname "$0")/.."
T=${1:-target}
rm -rf $T/aar $T/assets $T/generated-sources/r
mkdir -p $T/aar $T/classes $T/aar-test-classes $T/generated-sources/r $T/assets
res_dirs=()
packages=()
for aar in $T/aars/all/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar/$name
  unzip -q -o "$aar" -d "$dir"
  if [ -f $T/aars/main/$name.aar ]; then dest=$T/classes; else dest=$T/aar-test-classes; fi
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d $dest
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res_dirs+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
cp -r src/main/assets/. $T/assets/ 2>/dev/null || true
sqlite3 $T/assets/situation_karesi.db < src/main/sql/situation_karesi.sql
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m -J $T/generated-sources/r -M src/main/AndroidManifest.xml \
  -S src/main/res "${res_dirs[@]}" --auto-add-overlay --extra-packages "$extra" \
  -I /usr/share/android-framework-res/framework-res.apk -A $T/assets -F $T/resources.ap_
