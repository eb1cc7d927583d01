#!/usr/bin/env python3
"""Build step run by Maven (generate-sources): puts the AARs' classes on the class path, makes the
R classes and the resource APK with Debian's aapt, and writes Robolectric's test config.

Usage: resources.py <project dir> <target dir>
"""
import os
import re
import subprocess
import sys
import zipfile

FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
APP_PACKAGE = 'com.zenrivio.apptrans'

# aapt v1 rejects two spellings that newer AARs use in res/values*.
ID_TAG = re.compile(r'<id name="([^"]*)"\s*/>')
ANDROID_ATTR_FORMAT = re.compile(r'<attr (?:format="[^"]*"\s+)?(name="android:[^"]*")(?:\s+format="[^"]*")?')


def unpack_classes(aar, zf, dest):
    """Copies classes.jar (and libs/*.jar) of an AAR into a class folder."""
    for name in zf.namelist():
        if name == 'classes.jar' or (name.startswith('libs/') and name.endswith('.jar')):
            jar_path = os.path.join(dest, '.aar-' + os.path.basename(aar) + '-' + os.path.basename(name))
            with open(jar_path, 'wb') as out:
                out.write(zf.read(name))
            with zipfile.ZipFile(jar_path) as jar:
                for entry in jar.namelist():
                    if entry.endswith('/') or entry.startswith('META-INF/'):
                        continue
                    jar.extract(entry, dest)
            os.remove(jar_path)


def unpack_res(zf, dest):
    """Extracts res/ of an AAR, with the values files rewritten for aapt v1. Returns its package."""
    for name in zf.namelist():
        if not name.startswith('res/') or name.endswith('/'):
            continue
        data = zf.read(name)
        if name.startswith('res/values') and name.endswith('.xml'):
            text = data.decode('utf-8')
            text = ID_TAG.sub(r'<item type="id" name="\1"/>', text)
            text = ANDROID_ATTR_FORMAT.sub(r'<attr \1', text)
            data = text.encode('utf-8')
        path = os.path.join(dest, name)
        os.makedirs(os.path.dirname(path), exist_ok=True)
        with open(path, 'wb') as out:
            out.write(data)
    manifest = zf.read('AndroidManifest.xml').decode('utf-8')
    return re.search(r'package="([^"]+)"', manifest).group(1)


def has_r_entries(zf):
    return 'R.txt' in zf.namelist() and zf.read('R.txt').strip() != b''


def main(project, target):
    classes = os.path.join(target, 'classes')
    test_classes = os.path.join(target, 'test-classes')
    os.makedirs(classes, exist_ok=True)
    os.makedirs(test_classes, exist_ok=True)

    res_dirs, packages = [], []
    for kind, dest in (('aars', classes), ('test-aars', test_classes)):
        folder = os.path.join(target, kind)
        if not os.path.isdir(folder):
            continue
        for aar in sorted(os.listdir(folder)):
            if not aar.endswith('.aar'):
                continue
            unpacked = os.path.join(target, 'aar', aar[:-4])
            with zipfile.ZipFile(os.path.join(folder, aar)) as zf:
                stamp = os.path.join(unpacked, '.done')
                if not os.path.exists(stamp):
                    unpack_classes(aar, zf, dest)
                    package = unpack_res(zf, unpacked)
                    os.makedirs(unpacked, exist_ok=True)
                    with open(stamp, 'w') as out:
                        out.write(package)
                with open(stamp) as f:
                    package = f.read().strip()
                if kind == 'aars' and has_r_entries(zf):
                    packages.append(package)
                if kind == 'aars' and os.path.isdir(os.path.join(unpacked, 'res')):
                    res_dirs.append(os.path.join(unpacked, 'res'))

    gen = os.path.join(target, 'generated-sources', 'r')
    os.makedirs(gen, exist_ok=True)
    manifest = os.path.join(project, 'src', 'main', 'AndroidManifest.xml')
    apk = os.path.join(target, 'resources.ap_')
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-M', manifest, '-I', FRAMEWORK, '-J', gen, '-F', apk]
    own_res = os.path.join(project, 'src', 'main', 'res')
    if os.path.isdir(own_res):
        cmd += ['-S', own_res]  # the first -S wins, so the app's own res comes first
    for res in res_dirs:
        cmd += ['-S', res]
    assets = os.path.join(project, 'src', 'main', 'assets')
    if os.path.isdir(assets):
        cmd += ['-A', assets]
    if packages:
        cmd += ['--extra-packages', ':'.join(sorted(set(packages)))]
    subprocess.run(cmd, check=True)

    config_dir = os.path.join(test_classes, 'com', 'android', 'tools')
    os.makedirs(config_dir, exist_ok=True)
    with open(os.path.join(config_dir, 'test_config.properties'), 'w') as out:
        out.write('android_merged_manifest=%s\n' % manifest)
        out.write('android_resource_apk=%s\n' % apk)
        out.write('android_custom_package=%s\n' % APP_PACKAGE)


if __name__ == '__main__':
    main(sys.argv[1], sys.argv[2])
