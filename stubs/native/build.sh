#!/bin/bash
# Builds the stand-in for the native engine library (libsmartinput.so) from the C files beside it.
set -euo pipefail
OUT=$1
JAVA_HOME=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
cd "$(dirname "$0")"
mkdir -p "$OUT"
gcc -shared -fPIC -O2 -std=gnu11 -Wall -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" \
    ./*.c -o "$OUT/libsmartinput.so" -lpthread
