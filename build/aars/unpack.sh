#!/bin/bash
# Unpacks each AAR in $1/aar: classes (and libs/*.jar) merged into $1/aar-classes.jar, res/ into $1/res/<aar>,
# and the AAR's package (for aapt's --extra-packages) into $1/aar-packages.txt.
set -e
out="$1"
# Several builds may run at once (one lock) and most find the work done (the key of the AAR list).
exec 9>"$out/unpack.lock"
flock 9
key=$(ls "$out"/aar | md5sum | cut -d' ' -f1)
if [ -f "$out/aar-classes.jar" ] && [ "$(cat "$out/unpacked.key" 2>/dev/null)" = "$key" ]; then
  exit 0
fi
rm -f "$out/unpacked.key"
rm -rf "$out/merged" "$out/res" "$out/aar-packages.txt"
mkdir -p "$out/merged" "$out/res" "$out/tmp"
for aar in "$out"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  tmp="$out/tmp/$name"; rm -rf "$tmp"; mkdir -p "$tmp"
  (cd "$tmp" && unzip -qo "$aar")
  [ -f "$tmp/classes.jar" ] && (cd "$out/merged" && unzip -qo "$tmp/classes.jar" -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA')
  for j in "$tmp"/libs/*.jar; do [ -f "$j" ] && (cd "$out/merged" && unzip -qo "$j"); done
  if [ -d "$tmp/res" ] && [ -n "$(ls -A "$tmp/res")" ]; then
    cp -r "$tmp/res" "$out/res/$name"
    sed -n 's/.*package="\([^"]*\)".*/\1/p' "$tmp/AndroidManifest.xml" | head -1 >> "$out/aar-packages.txt"
  fi
done
find "$out/res" -mindepth 2 -maxdepth 2 -type d -regex ".*-v3[0-9].*" -exec rm -rf {} +  # newer than the API 29 framework aapt links against
python3 "$(dirname "$0")/sanitize.py" "$out/res" /usr/share/android-framework-res/framework-res.apk
(cd "$out/merged" && jar cf "$out/aar-classes.jar" .)
echo "$key" > "$out/unpacked.key"
