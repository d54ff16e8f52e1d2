#!/usr/bin/env python3
"""Android resource step for a Maven build (no Android SDK, Debian's aapt v1).

1. unpacks every .aar that maven-dependency-plugin:copy-dependencies put in <build>/aar-files
   into <build>/aars/<name>/ and copies its classes.jar + libs/*.jar contents into
   <build>/classes, so javac, kotlinc, surefire and exec:java all see them;
2. rewrites the AARs' res (written for AAPT2, API 30+) into what aapt v1 + API 29 framework-res
   accept: <id name>, format= on android: attrs, forward @id/ refs, <dimen>N%</dimen>, res dirs
   -v30 and up dropped, android: attrs unknown to API 29 (android:lStar) removed and put back
   into R.styleable afterwards with their IDs from the android-all jar;
3. runs `aapt package` over the app's res and every AAR's res: R.java for the app package,
   a small R per AAR package whose nested classes extend the app's, and the binary resource
   package <build>/android/resources.ap_ that Robolectric reads (test_config.properties).
usage: android_res.py <basedir> <builddir> <android-all jar> [extra R package ...]
(the extra packages share the app's ids: the player SDK looks its ids up in a layout the app hands it)
"""
import json, os, re, shutil, subprocess, sys, time, zipfile
import xml.etree.ElementTree as ET

base, build, android_all, own_packages = sys.argv[1], sys.argv[2], sys.argv[3], sys.argv[4:]
framework = os.environ.get("ANDROID_FRAMEWORK_RES", "/usr/share/android-framework-res/framework-res.apk")
aar_files = os.path.join(build, "aar-files")
aars = os.path.join(build, "aars")
classes = os.path.join(build, "classes")
gen = os.path.join(build, "generated-sources", "r")
out = os.path.join(build, "android")
manifest = os.path.join(base, "src", "main", "AndroidManifest.xml")

if shutil.which("aapt") is None or not os.path.isfile(framework):
    sys.exit("android_res.py: needs Debian's aapt and framework-res: apt-get install aapt android-framework-res")

ID_TAG = re.compile(r'<id(\s+name="[^"]+")\s*/>')
ANDROID_ATTR_FORMAT = re.compile(r'<attr\s+format="[^"]*"\s+(name="android:[^"]+")|<attr\s+(name="android:[^"]+")\s+format="[^"]*"')
ID_REF = re.compile(r'="@id/')
FRACTION_DIMEN = re.compile(r'<dimen\s+name="([^"]+)"\s*>\s*(-?[0-9.]+%p?)\s*</dimen>')
VERSION_QUALIFIER = re.compile(r'-v(\d+)$')
MAX_API = 29  # Debian's framework-res.apk is Android 10


STYLEABLE = re.compile(r'(<declare-styleable\s+name="([^"]+)"\s*>)(.*?)(</declare-styleable>)', re.S)
ANDROID_ATTR_REF = re.compile(r'<attr\s+name="android:([A-Za-z0-9_]+)"\s*/>')
ANDROID_STYLE_ITEM = re.compile(r'<item\s+name="android:([A-Za-z0-9_]+)"[^>]*>[^<]*</item>')
ANDROID_XML_ATTR = re.compile(r'\s+android:([A-Za-z0-9_]+)="[^"]*"')
_fw_attrs = None


def framework_attrs():
    global _fw_attrs
    if _fw_attrs is None:
        dump = subprocess.run(["aapt", "dump", "resources", framework], capture_output=True, text=True).stdout
        _fw_attrs = set(re.findall(r"spec resource 0x[0-9a-f]+ android:attr/([A-Za-z0-9_]+):", dump))
    return _fw_attrs


def strip_unknown_android_attrs(s, values, stripped):
    """android:lStar etc. (API 30+) are unknown to API 29's framework-res: drop them, remember the
    styleables they were in so that patch_r_styleables() can put them back into R.java."""
    fw = framework_attrs()
    if values:
        def styleable(m):
            gone = [a for a in ANDROID_ATTR_REF.findall(m.group(3)) if a not in fw]
            if not gone:
                return m.group(0)
            stripped.setdefault(m.group(2), []).extend(gone)
            body = ANDROID_ATTR_REF.sub(lambda a: "" if a.group(1) not in fw else a.group(0), m.group(3))
            return m.group(1) + body + m.group(4)
        s = STYLEABLE.sub(styleable, s)
        s = ANDROID_STYLE_ITEM.sub(lambda m: "" if m.group(1) not in fw else m.group(0), s)
    else:
        s = ANDROID_XML_ATTR.sub(lambda m: "" if m.group(1) not in fw else m.group(0), s)
    return s


def normalize_res(res):
    """Rewrites AAR resources (compiled for AAPT2) into what aapt v1 accepts.
    Returns {styleable: [android attrs removed from it]}."""
    stripped = {}
    if not os.path.isdir(res):
        return stripped
    for d in sorted(os.listdir(res)):
        m = VERSION_QUALIFIER.search(d)
        if m and int(m.group(1)) > MAX_API:
            # values-v31 etc. name framework resources that API 29 lacks (Robolectric then uses the base ones)
            shutil.rmtree(os.path.join(res, d))
            continue
        values = d == "values" or d.startswith("values-")
        for f in os.listdir(os.path.join(res, d)):
            if not f.endswith(".xml"):
                continue
            p = os.path.join(res, d, f)
            with open(p, encoding="utf-8") as fh:
                s = fh.read()
            if values:
                t = ID_TAG.sub(r'<item type="id"\1/>', s)          # <id name="x"/>: AAPT2 only
                t = ANDROID_ATTR_FORMAT.sub(lambda m: '<attr ' + (m.group(1) or m.group(2)), t)  # format on android: attrs
                t = FRACTION_DIMEN.sub(r'<item type="dimen" format="fraction" name="\1">\2</item>', t)  # <dimen>30%</dimen>
            else:
                t = ID_REF.sub('="@+id/', s)                          # forward @id/ references: AAPT2 creates them
            t = strip_unknown_android_attrs(t, values, stripped)
            if t != s:
                with open(p, "w", encoding="utf-8") as fh:
                    fh.write(t)
    return stripped


def android_attr_ids(names):
    """IDs of android.R.attr fields, read from the android-all jar (the SDK Robolectric runs)."""
    out = subprocess.run(["javap", "-constants", "-cp", android_all, "android.R$attr"],
                         capture_output=True, text=True, check=True).stdout
    ids = dict(re.findall(r"int (\w+) = (-?\d+);", out))
    return {n: int(ids[n]) for n in names}


def write_library_rs(app_r, extra):
    """One R.java for the app package (aapt -m); for every AAR package a tiny R whose nested classes
    extend the app's (made non-final), so androidx.core.R$styleable.X etc. resolve to the app's IDs.
    (aapt's --extra-packages would write a full copy of R per package: 100+ AARs = 200+ MB of javac input.)"""
    with open(app_r, encoding="utf-8") as fh:
        src = fh.read()
    src = re.sub(r"public static final class (\w+) \{", r"public static class \1 {", src)
    with open(app_r, "w", encoding="utf-8") as fh:
        fh.write(src)
    kinds = re.findall(r"public static class (\w+) \{", src)
    for pkg in extra:
        d = os.path.join(gen, *pkg.split("."))
        os.makedirs(d, exist_ok=True)
        with open(os.path.join(d, "R.java"), "w", encoding="utf-8") as fh:
            fh.write("/* generated by tools/android_res.py */\npackage %s;\n\npublic final class R {\n" % pkg)
            for k in kinds:
                fh.write("    public static final class %s extends %s.R.%s {}\n" % (k, app_pkg, k))
            fh.write("}\n")


def patch_r_styleables(stripped):
    """Puts the stripped android: attrs back into every generated R.styleable (sorted ID array
    + index constants), so library code reading e.g. R.styleable.ColorStateListItem_android_lStar
    finds its field and Robolectric (SDK 35) resolves the attribute."""
    if not stripped:
        return
    ids = android_attr_ids({a for attrs in stripped.values() for a in attrs})
    for root, _, files in os.walk(gen):
        for f in files:
            if f != "R.java":
                continue
            p = os.path.join(root, f)
            with open(p, encoding="utf-8") as fh:
                src = fh.read()
            for name, attrs in stripped.items():
                m = re.search(r"(public static (?:final )?int\[\] %s = \{)([^}]*)(\};)" % re.escape(name), src)
                if not m:
                    continue
                old = [int(x, 16) for x in re.findall(r"0x[0-9a-fA-F]+", m.group(2))]
                new = sorted(set(old) | {ids[a] for a in attrs})
                if new == old:
                    continue
                src = src[:m.start(2)] + " " + ", ".join("0x%08x" % x for x in new) + " " + src[m.end(2):]
                remap = {i: new.index(v) for i, v in enumerate(old)}
                idx = re.compile(r"(public static (?:final )?int %s_(\w+) = )(\d+);" % re.escape(name))
                mods = re.search(r"public static (final )?int %s_" % re.escape(name), src)
                src = idx.sub(lambda k: k.group(1) + str(remap[int(k.group(3))]) + ";", src)
                decl = "public static %sint " % ((mods.group(1) or "") if mods else "final ")
                extra = "".join("        %s%s_android_%s = %d;\n" % (decl, name, a, new.index(ids[a]))
                                for a in sorted(set(attrs)))
                end = src.index("};", src.index("int[] %s = {" % name)) + 2
                src = src[:end] + "\n" + extra.rstrip("\n") + src[end:]
            with open(p, "w", encoding="utf-8") as fh:
                fh.write(src)


t0 = time.time()
os.makedirs(classes, exist_ok=True)
res_dirs, asset_dirs, packages, all_stripped = [], [], [], {}
names = sorted(f for f in os.listdir(aar_files) if f.endswith(".aar")) if os.path.isdir(aar_files) else []
for name in names:
    src = os.path.join(aar_files, name)
    dst = os.path.join(aars, name[:-4])
    stamp = os.path.join(dst, ".stripped.json")  # written last: marks a complete unpack
    if not os.path.exists(stamp):  # name has the version: an unpacked AAR never changes
        shutil.rmtree(dst, ignore_errors=True)
        with zipfile.ZipFile(src) as z:
            z.extractall(dst)
        for jar in ["classes.jar"] + sorted("libs/" + j for j in os.listdir(os.path.join(dst, "libs"))
                                            if j.endswith(".jar")) if os.path.isdir(os.path.join(dst, "libs")) else ["classes.jar"]:
            p = os.path.join(dst, jar)
            if os.path.isfile(p):
                with zipfile.ZipFile(p) as z:
                    z.extractall(classes, [n for n in z.namelist() if not n.startswith("META-INF/") or n.endswith(".kotlin_module")])
        stripped = normalize_res(os.path.join(dst, "res"))
        with open(stamp, "w") as fh:
            json.dump(stripped, fh)
    with open(stamp) as fh:
        for k, v in json.load(fh).items():
            all_stripped.setdefault(k, []).extend(v)
    m = os.path.join(dst, "AndroidManifest.xml")
    if os.path.isfile(m):
        pkg = ET.parse(m).getroot().get("package")
        if pkg:
            packages.append(pkg)
    r = os.path.join(dst, "res")
    if os.path.isdir(r) and os.listdir(r):
        res_dirs.append(r)
    a = os.path.join(dst, "assets")
    if os.path.isdir(a):
        asset_dirs.append(a)

app_pkg = ET.parse(manifest).getroot().get("package")
extra = sorted(set(packages + own_packages) - {app_pkg})
shutil.rmtree(gen, ignore_errors=True); os.makedirs(gen)
os.makedirs(out, exist_ok=True)
cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay",
       "-M", manifest, "-I", framework, "-S", os.path.join(base, "src", "main", "res")]
for r in res_dirs:
    cmd += ["-S", r]
app_assets = os.path.join(base, "src", "main", "assets")
for a in ([app_assets] if os.path.isdir(app_assets) else []) + asset_dirs:
    cmd += ["-A", a]
cmd += ["-J", gen, "-F", os.path.join(out, "resources.ap_")]
print("android_res.py: %d AARs, %d res dirs, %d library R packages" % (len(names), len(res_dirs), len(extra)))
print(" ".join(cmd), flush=True)
rc = subprocess.call(cmd)
if rc == 0:
    patch_r_styleables(all_stripped)
    write_library_rs(os.path.join(gen, *app_pkg.split("."), "R.java"), extra)
    if all_stripped:
        print("android_res.py: put back into R.styleable: %s" % sorted({"%s.%s" % (k, a) for k, v in all_stripped.items() for a in v}))
print("android_res.py: aapt rc=%d, %.1fs" % (rc, time.time() - t0))
sys.exit(rc)
