#!/usr/bin/env python3
"""Fits build/not-compiling.txt to the tree: compiles, adds each file of src/main/java that has an error to the list,
and repeats until the build compiles. With --retry, first takes the given files (or folders) off the list.
Usage: python3 build/fit.py [--target DIR] [--list FILE] [--retry PATH ...]"""
import argparse, os, re, subprocess, sys, time

root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
ap = argparse.ArgumentParser()
ap.add_argument("--target", default=os.path.join(root, "build/app/target"))
ap.add_argument("--list", default=os.path.join(root, "build/not-compiling.txt"))
ap.add_argument("--retry", nargs="*", default=[])
ap.add_argument("--rounds", type=int, default=40)
args = ap.parse_args()

def read():
    if not os.path.exists(args.list):
        return set()
    return {l.strip() for l in open(args.list) if l.strip() and not l.startswith("#")}

def pattern(path):
    # Ant reads the list as patterns and expands $ in them: a ? stands for each $ of a name
    return path.replace("$", "?")

def write(paths):
    with open(args.list, "w") as f:
        f.write("".join(p + "\n" for p in sorted(paths)))

listed = read()
for r in args.retry:
    r = pattern(r.replace("src/main/java/", "").rstrip("/"))
    listed = {p for p in listed if not (p == r or p.startswith(r + "/"))}
write(listed)
src = re.escape(os.path.join(args.target, "src")) + "/"
pat = re.compile(r"(?:file://)?" + src + r"(\S+?\.(?:kt|java))[:\[]")
outside = 0
for n in range(args.rounds):
    cmd = ["mvn", "-B", "-o", "-q", "-pl", "build/app", "-am", "compile",
           "-DappTarget=" + args.target, "-DnotCompiling=" + args.list]
    out = subprocess.run(cmd, cwd=root, capture_output=True, text=True).stdout
    bad = {m.group(1) for line in out.splitlines() if line.startswith("[ERROR]") or line.startswith("e:")
           for m in [pat.search(line)] if m}
    if "BUILD FAILURE" not in out and "[ERROR]" not in out:
        print(f"round {n}: compiles; {len(listed)} files listed")
        sys.exit(0)
    if not bad:
        outside += 1
        if outside < 4:  # another part's res/ or stubs/ may be in the middle of a change
            print(f"round {n}: errors outside src/main/java; trying again", flush=True)
            time.sleep(30)
            continue
        print(out[-6000:])
        print(f"round {n}: errors outside src/main/java (above)")
        sys.exit(1)
    outside = 0
    listed |= {pattern(b) for b in bad}
    write(listed)
    shown = ": " + " ".join(sorted(bad)) if len(bad) <= 3 else ""
    print(f"round {n}: {len(bad)} more files listed, {len(listed)} in all{shown}", flush=True)
sys.exit(1)
