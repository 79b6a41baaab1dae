#!/bin/bash
# Checks that src/main/res links (the same aapt call as build/generate.sh, writing nothing the build uses).
root="$(cd "$(dirname "$0")/.." && pwd)"
tmp=$(mktemp -d)
aars="$root/build/aars/target"
extra="$(tr '\n' ':' < "$root/build/r-packages.txt"):$(tr '\n' ':' < "$aars/aar-packages.txt")"
args=(-S "$root/src/main/res")
for d in "$aars"/res/*; do args+=(-S "$d"); done
aapt package -f -m --auto-add-overlay --no-version-vectors -J "$tmp" -M "$root/src/main/AndroidManifest.xml" \
  "${args[@]}" -I /usr/share/android-framework-res/framework-res.apk --extra-packages "${extra%:}" -F "$tmp/x.apk" && echo "res OK"
rc=$?; rm -rf "$tmp"; exit $rc
