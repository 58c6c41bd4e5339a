#!/bin/sh
# Builds the cadxwrapper stand-in (cadxwrapper.c) into <classes dir>/esko/wcr/cadx/cadxwrapper.dll,
# the class-path resource that CadXJNIImpl loads. Needs gcc and JAVA_HOME.
set -e
out="$1/esko/wcr/cadx"
mkdir -p "$out"
gcc -shared -fPIC -O2 -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" \
    -o "$out/cadxwrapper.dll" "$(dirname "$0")/cadxwrapper.c"
