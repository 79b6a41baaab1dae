#!/bin/bash
# Generates what the compilers need beside the sources: Java for each .aidl (Debian's aidl), R for the app's package
# and every other R package the code names (Debian's aapt, linked against Debian's framework-res), the resource apk
# that Robolectric loads, and the test_config.properties that points Robolectric at it.
set -e
root="$1"; out="$2"
gen="$out/generated-sources"
rm -rf "$gen/r" "$gen/aidl"; mkdir -p "$gen/r" "$gen/aidl"
if [ -d "$root/src/main/aidl" ]; then
  find "$root/src/main/aidl" -name '*.aidl' | while read -r f; do
    aidl -I"$root/src/main/aidl" -o"$gen/aidl" "$f"
  done
fi
aars="$root/build/aars/target"
extra="$(tr '\n' ':' < "$root/build/r-packages.txt"):$(tr '\n' ':' < "$aars/aar-packages.txt")"
args=(-S "$root/src/main/res")
[ -d "$root/src/main/assets" ] && args+=(-A "$root/src/main/assets")
for d in "$aars"/res/*; do args+=(-S "$d"); done
aapt package -f -m --auto-add-overlay --no-version-vectors -J "$gen/r" -M "$root/src/main/AndroidManifest.xml" \
  "${args[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "${extra%:}" -F "$out/resources.ap_"
mkdir -p "$out/test-classes/com/android/tools"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<CONF
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=com.miui.aod
CONF
