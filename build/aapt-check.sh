#!/bin/bash
# Checks that src/main/res links (the same aapt call as build/generate.sh, writing nothing the build uses), and that
# no id is pinned twice in res/values (aapt takes two names at one id without a word).
root="$(cd "$(dirname "$0")/.." && pwd)"
python3 - "$root/src/main/res/values" <<'PY' || exit 1
import glob, re, sys, collections
ids = collections.defaultdict(list)
for f in glob.glob(sys.argv[1] + "/*.xml"):
    for m in re.finditer(r'<public\s+type="(\w+)"\s+name="([^"]+)"\s+id="(0x[0-9a-fA-F]+)"', open(f).read()):
        ids[int(m.group(3), 16)].append(f.rsplit("/", 1)[-1] + ":" + m.group(2))
dups = {hex(k): v for k, v in ids.items() if len(v) > 1}
if dups:
    print("ids pinned twice:", dups)
    sys.exit(1)
PY
tmp=$(mktemp -d)
aars="$root/build/aars/target"
extra="$(tr '\n' ':' < "$root/build/r-packages.txt"):$(tr '\n' ':' < "$aars/aar-packages.txt")"
args=(-S "$root/src/main/res")
for d in "$aars"/res/*; do args+=(-S "$d"); done
aapt package -f -m --auto-add-overlay --no-version-vectors -J "$tmp" -M "$root/src/main/AndroidManifest.xml" \
  "${args[@]}" -I /usr/share/android-framework-res/framework-res.apk --extra-packages "${extra%:}" -F "$tmp/x.apk" && echo "res OK"
rc=$?; rm -rf "$tmp"; exit $rc
