#!/usr/bin/env python3
"""Rewrites the unpacked AARs' res/ folders into what Debian's aapt (aapt1, framework API 29) reads: aapt2's
<id>/<macro> tags, attributes a styleable names twice, and framework attributes newer than API 29."""
import os, re, subprocess, sys

res_root = sys.argv[1]
framework = sys.argv[2]
dump = subprocess.run(["aapt", "dump", "resources", framework], capture_output=True, text=True).stdout
known = set(re.findall(r"spec resource 0x01010\w+ android:attr/(\w+)", dump))

def fix_values(text):
    text = re.sub(r"<id\s+name=\"([^\"]+)\"\s*/>", r'<item type="id" name="\1"/>', text)
    text = re.sub(r"<id\s+name=\"([^\"]+)\"\s*>\s*</id>", r'<item type="id" name="\1"/>', text)
    text = re.sub(r"<macro\b[^>]*?/>", "", text)
    text = re.sub(r"<macro\b.*?</macro>", "", text, flags=re.S)
    text = re.sub(r"<dimen name=\"(\w+)\">([-\d.]+%)</dimen>", r'<item name="\1" type="dimen" format="fraction">\2</item>', text)
    text = re.sub(r"<attr format=\"[^\"]*\" name=\"android:", '<attr name="android:', text)
    def styleable(m):
        seen, out = set(), []
        for line in m.group(0).split("\n"):
            a = re.search(r"<attr name=\"([^\"]+)\"", line)
            if a:
                if a.group(1) in seen:
                    continue
                seen.add(a.group(1))
            out.append(line)
        return "\n".join(out)
    text = re.sub(r"<declare-styleable\b.*?</declare-styleable>", styleable, text, flags=re.S)
    return text

def drop_unknown(text):
    # <attr name="android:X"/> and <item name="android:X"> for attributes the API 29 framework lacks
    text = re.sub(r"<attr name=\"android:(\w+)\"\s*/>",
                  lambda m: m.group(0) if m.group(1) in known else "", text)
    text = re.sub(r"<item name=\"android:(\w+)\"[^>]*>.*?</item>",
                  lambda m: m.group(0) if m.group(1) in known else "", text, flags=re.S)
    text = re.sub(r"\s+android:(\w+)=\"[^\"]*\"",
                  lambda m: m.group(0) if m.group(1) in known or m.group(1) in ("id",) else "", text)
    return text

macros = {}
for dirpath, _, files in os.walk(res_root):
    for f in files:
        if f.endswith(".xml") and os.path.basename(dirpath).startswith("values"):
            with open(os.path.join(dirpath, f), encoding="utf-8") as fh:
                for name, value in re.findall(r"<macro name=\"([^\"]+)\">\s*(.*?)\s*</macro>", fh.read(), re.S):
                    macros[name] = value

def macro(m):
    value = m.group(0)
    while value.startswith("@macro/"):
        value = macros.get(value[len("@macro/"):], "@null")
    return value

for dirpath, _, files in os.walk(res_root):
    for f in files:
        if not f.endswith(".xml"):
            continue
        p = os.path.join(dirpath, f)
        with open(p, encoding="utf-8") as fh:
            text = fh.read()
        new = text
        if os.path.basename(dirpath).startswith("values"):
            new = fix_values(new)
        new = drop_unknown(new)
        new = re.sub(r"@macro/\w+", macro, new)
        if not os.path.basename(dirpath).startswith("values"):
            new = new.replace('"@id/', '"@+id/')
        if new != text:
            with open(p, "w", encoding="utf-8") as fh:
                fh.write(new)
