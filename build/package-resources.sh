#!/bin/bash
# Packages src/main/AndroidManifest.xml, res/ and assets/ with aapt into target/smartinput.ap_,
# then checks that every id aapt gives agrees with the committed R.java (aapt's R is not compiled).
set -euo pipefail
FRAMEWORK=$1
OUT=$2
cd "$(dirname "$0")/.."
mkdir -p "$OUT/aapt-gen"
aapt package -f -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets \
    -I "$FRAMEWORK" -F "$OUT/smartinput.ap_" -J "$OUT/aapt-gen"
ids() {
    sed -n -e 's/.*static final class \([a-z]*\).*/class \1/p' -e 's/.*static final int \([A-Za-z0-9_]*\)=\(0x[0-9a-f]*\);.*/\1 \2/p' "$1" |
        awk '$1 == "class" { cls = $2; next } { print cls "." $1, $2 }' | sort
}
ids src/main/java/com/daltedex/smartinput/R.java > "$OUT/aapt-gen/R.committed"
ids "$OUT/aapt-gen/R.java" > "$OUT/aapt-gen/R.aapt"
BAD=$(join "$OUT/aapt-gen/R.committed" "$OUT/aapt-gen/R.aapt" | awk '$2 != $3')
if [ -n "$BAD" ]; then
    echo "aapt ids differ from R.java (name, R.java, aapt):" >&2
    echo "$BAD" >&2
    exit 1
fi
