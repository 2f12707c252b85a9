#!/bin/bash
# Compiles the Kotlin sources (with the Java sources, stubs/ and R as Java source roots) into target/classes before
# javac runs. Usage: build/kotlinc.sh TARGET_DIR PROJECT_CLASSPATH
set -e
T=$1; CP=$2
K=$T/kotlinc; rm -rf $K/classes; mkdir -p $K
[ -s $K/cp.txt ] || mvn -q -B -f build/kotlinc/pom.xml dependency:build-classpath -Dmdep.outputFile=$K/cp.txt >/dev/null
java -Xmx6g -cp "$(cat $K/cp.txt)" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler -nowarn -no-stdlib -no-reflect -jvm-target 11 \
  -Xnullability-annotations=@android.annotation:warn -cp "$CP" -d $K/classes $T/src stubs $T/generated-sources/r
# kotlinc leaves its own output folder off the class path, where the unpacked libraries are: so it writes apart
cp -r $K/classes/. $T/classes/
