#!/bin/bash
# Compiles the Kotlin sources (with the Java sources, stubs/ and R as Java source roots) into target/classes before
# javac runs. Usage: build/kotlinc.sh TARGET_DIR PROJECT_CLASSPATH
set -e
T=$1; CP=$2
K=$T/kotlinc; mkdir -p $K
# the same sources and class path as last time: the classes made then stand
STAMP=$( (echo "$CP"; find -L $T/src stubs $T/generated-sources/r -type f | sort | xargs md5sum) | md5sum)
if [ -d $K/classes ] && [ "$(cat $K/stamp 2>/dev/null)" = "$STAMP" ]; then cp -r $K/classes/. $T/classes/; exit 0; fi
rm -rf $K/classes $K/stamp
[ -s $K/cp.txt ] || mvn -q -B -f build/kotlinc/pom.xml dependency:build-classpath -Dmdep.outputFile=$K/cp.txt >/dev/null
# one Kotlin compiler at a time on the machine: each may take 6 GB
exec 9>/tmp/phonelawyer-kotlinc.lock; flock 9
java -Xmx6g -cp "$(cat $K/cp.txt)" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler -nowarn -no-stdlib -no-reflect -jvm-target 11 \
  -Xnullability-annotations=@android.annotation:warn -cp "$CP" -d $K/classes $T/src stubs $T/generated-sources/r
# kotlinc leaves its own output folder off the class path, where the unpacked libraries are: so it writes apart
cp -r $K/classes/. $T/classes/
echo "$STAMP" > $K/stamp
