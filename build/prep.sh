#!/bin/bash
# Mirrors src/main/java into $T/src less the files on the excluded list, then builds R for the app
# and each AAR with resources, and the resource apk that Robolectric loads.
set -e
T=${1:-target}; LIST=${2:-build/excluded-sources.txt}
mkdir -p "$T"; T=$(cd "$T" && pwd)
rm -rf $T/src; mkdir -p $T/src $T/generated-sources/r $T/classes $T/test-classes/com/android/tools
(cd src/main/java && find . -type f \( -name '*.java' -o -name '*.kt' \) | sed 's#^\./##') | sort > $T/all-sources.txt
grep -v '^\s*\(#\|$\)' "$LIST" 2>/dev/null | sed 's/[[:space:]].*//' | sort > $T/excluded.txt || true
comm -23 $T/all-sources.txt $T/excluded.txt | while read -r f; do
  mkdir -p "$T/src/$(dirname "$f")"; ln -s "$PWD/src/main/java/$f" "$T/src/$f"
done
# SmartRefreshLayout, the Evernote SDK and its task library were built against the old support library: Jetifier
# rewrites them to AndroidX.
J=$T/jetifier; mkdir -p $J; ARGS=()
for a in $T/aar/refresh-*.aar $T/aar/android-sdk-*.aar $T/aar/android-task-*.aar; do
  [ -f "$J/$(basename $a)" ] || ARGS+=("$a" "$J/$(basename $a)")
done
if [ ${#ARGS[@]} -gt 0 ]; then
  mvn -q -B -f build/jetifier/pom.xml dependency:build-classpath -Dmdep.outputFile=$J/cp.txt >/dev/null
  javac -nowarn -d $J -cp "$(cat $J/cp.txt)" build/jetifier/Jetify.java
  java -cp "$J:$(cat $J/cp.txt)" Jetify "${ARGS[@]}"
fi
for a in $J/*.aar; do cp "$a" $T/aar/; done
S=(-S src/main/res); P=()
for a in $T/aar/*.aar; do
  d=$T/aar/$(basename $a .aar); mkdir -p $d; unzip -qo $a -d $d
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && (cd $T/classes && unzip -qo "$j" -x 'META-INF/*' 2>/dev/null || [ $? -le 11 ])
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A $d/res)" ]; then
    python3 build/fixres.py "$d/res"
    S+=(-S "$d/res"); P+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
# R classes of other modules that the code names (the scanner, wave view, PDF and card view modules)
P+=(com.google.zxing jaygoo.widget.wlv com.picc.cn.pdfui com.zyp.cardview)
EXTRA=$(IFS=:; echo "${P[*]}")
mkdir -p src/main/assets
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml "${S[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.ap_ ${EXTRA:+--extra-packages $EXTRA}
cat > $T/test-classes/com/android/tools/test_config.properties <<EOT
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_merged_assets=$PWD/src/main/assets
EOT
