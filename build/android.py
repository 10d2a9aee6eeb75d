#!/usr/bin/env python3
"""The Android part of the Maven build, run at generate-sources (see pom.xml).

1. Unpacks the AARs that maven-dependency-plugin copied to target/aar/{main,test}: their classes.jar and
   libs/*.jar go into target/classes (main) or target/test-classes (test only).
2. Merges the libraries' manifests (permissions and application children) into the app's manifest.
3. Runs Debian's aapt: R for the app, com.velsazo.framework and every AAR package into
   target/generated-sources/r, and the resources APK that Robolectric reads.
4. Writes com/android/tools/test_config.properties, which points Robolectric at them, and target/cp.txt,
   the compile class path.
"""
import glob, os, shutil, subprocess, sys, zipfile
import xml.etree.ElementTree as ET

BASE = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(BASE, "target")
APP_PACKAGE = "com.velsazo.mijnstucommapp"
EXTRA_PACKAGES = ["com.velsazo.framework"]
FRAMEWORK_RES = "/usr/share/android-framework-res/framework-res.apk"
ANDROID = "http://schemas.android.com/apk/res/android"
ET.register_namespace("android", ANDROID)
ET.register_namespace("tools", "http://schemas.android.com/tools")


def unpack(scope, classes_dir):
    libs = []
    for aar in sorted(glob.glob(os.path.join(TARGET, "aar", scope, "*.aar"))):
        name = os.path.basename(aar)[:-4]
        out = os.path.join(TARGET, "aar", "unpacked", name)
        stamp = os.path.join(out, ".done")
        if not os.path.exists(stamp) or os.path.getmtime(stamp) < os.path.getmtime(aar):
            shutil.rmtree(out, ignore_errors=True)
            zipfile.ZipFile(aar).extractall(out)
            for jar in [os.path.join(out, "classes.jar")] + glob.glob(os.path.join(out, "libs", "*.jar")):
                if os.path.exists(jar):
                    with zipfile.ZipFile(jar) as z:
                        for entry in z.namelist():
                            if not entry.startswith("META-INF/") and not entry.endswith("/"):
                                z.extract(entry, os.path.join(out, "classes"))
            open(stamp, "w").close()
        if os.path.isdir(os.path.join(out, "classes")):
            shutil.copytree(os.path.join(out, "classes"), classes_dir, dirs_exist_ok=True)
        libs.append(out)
    return libs


def merge_manifest(libs):
    tree = ET.parse(os.path.join(BASE, "src", "main", "AndroidManifest.xml"))
    root = tree.getroot()
    application = root.find("application")
    packages = []
    for lib in libs:
        path = os.path.join(lib, "AndroidManifest.xml")
        if not os.path.exists(path):
            continue
        text = open(path, encoding="utf-8").read().replace("${applicationId}", APP_PACKAGE)
        lib_root = ET.fromstring(text)
        package = lib_root.get("package")
        packages.append(package)
        for element in lib_root.iter():
            name = element.get("{%s}name" % ANDROID)
            if name and name.startswith(".") and element.tag != "uses-permission":
                element.set("{%s}name" % ANDROID, package + name)
        have = {(e.tag, e.get("{%s}name" % ANDROID)) for e in root}
        for element in lib_root.findall("uses-permission"):
            if (element.tag, element.get("{%s}name" % ANDROID)) not in have:
                root.insert(0, element)
        lib_application = lib_root.find("application")
        if lib_application is not None:
            application.extend(list(lib_application))
    out = os.path.join(TARGET, "merged", "AndroidManifest.xml")
    os.makedirs(os.path.dirname(out), exist_ok=True)
    tree.write(out, encoding="utf-8", xml_declaration=True)
    return out, packages


def main():
    main_libs = unpack("main", os.path.join(TARGET, "classes"))
    unpack("test", os.path.join(TARGET, "test-classes"))
    manifest, packages = merge_manifest(main_libs)
    deps = os.path.join(TARGET, "cp-deps.txt")
    if os.path.exists(deps):
        with open(os.path.join(TARGET, "cp.txt"), "w") as f:
            f.write(os.path.join(TARGET, "classes") + os.pathsep + open(deps).read().strip())
    r_dir = os.path.join(TARGET, "generated-sources", "r")
    shutil.rmtree(r_dir, ignore_errors=True)
    os.makedirs(r_dir)
    command = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", manifest, "-I", FRAMEWORK_RES,
               "-S", os.path.join(BASE, "src", "main", "res")]
    if os.path.isdir(os.path.join(BASE, "src", "main", "assets")):
        command += ["-A", os.path.join(BASE, "src", "main", "assets")]
    for lib in main_libs:
        if os.path.isdir(os.path.join(lib, "res")):
            command += ["-S", os.path.join(lib, "res")]
    extra = [p for p in EXTRA_PACKAGES + packages if p != APP_PACKAGE]
    command += ["--extra-packages", ":".join(dict.fromkeys(extra)), "-J", r_dir,
                "-F", os.path.join(TARGET, "resources.ap_")]
    result = subprocess.run(command)
    if result.returncode != 0:
        sys.exit(result.returncode)
    # The app keeps its own Manifest class (src/main/java/com/velsazo/mijnstucommapp/Manifest.java).
    for generated in glob.glob(os.path.join(r_dir, "**", "Manifest.java"), recursive=True):
        os.remove(generated)
    config = os.path.join(TARGET, "test-classes", "com", "android", "tools", "test_config.properties")
    os.makedirs(os.path.dirname(config), exist_ok=True)
    with open(config, "w") as f:
        f.write("android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n"
                % (manifest, os.path.join(TARGET, "resources.ap_"), APP_PACKAGE))


if __name__ == "__main__":
    main()
