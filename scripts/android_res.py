#!/usr/bin/env python3
"""Build step run by Maven (generate-sources): the Android side that Maven lacks.

1. Unpacks each AAR that Maven copied to target/aar, puts its classes (classes.jar, libs/*.jar)
   into target/classes, and rewrites its res/ for Debian's aapt 1 (BUILD-NOTES.md).
2. Runs aapt once over the app's res and every AAR's res: R for the app and each AAR package,
   compiled into target/classes, and the resources .apk that Robolectric loads.
3. Writes com/android/tools/test_config.properties for Robolectric.
4. Copies @capacitor/push-notifications' Java sources to target/generated-sources/push-notifications,
   with its one call of Firebase Messaging 23's createNotificationInfo put in 22.0.0's form.
"""
import glob
import hashlib
import os
import re
import shutil
import subprocess
import sys
import zipfile

BASE = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(BASE, 'target')
CLASSES = os.path.join(TARGET, 'classes')
UNPACKED = os.path.join(TARGET, 'aar-unpacked')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
MANIFEST = os.path.join(BASE, 'src/main/AndroidManifest.xml')
APP_PACKAGE = 'com.brivivia.telkomselku'
# Android modules from npm (Capacitor and its plugins): their res, assets and R packages join the build.
NPM_MODULES = sorted(glob.glob(os.path.join(BASE, 'node_modules/@capacitor*/*/android/build.gradle'))
                     + glob.glob(os.path.join(BASE, 'node_modules/@capacitor/android/capacitor/build.gradle')))


def rewrite_values(text):
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<attr name="android:lStar"\s*/>', '<attr format="float" name="android_lStar"/>', text)
    text = re.sub(r'(<attr\b[^>]*?)\s+format="[^"]*"([^>]*name="android:)', r'\1\2', text)
    text = re.sub(r'(<attr\b[^>]*name="android:[^"]*"[^>]*?)\s+format="[^"]*"', r'\1', text)
    text = re.sub(r'<dimen name="([^"]+)">(-?[0-9.]+%)</dimen>',
                  r'<item type="dimen" name="\1" format="fraction">\2</item>', text)
    return text


def rewrite_res(res):
    for d in os.listdir(res):
        m = re.search(r'-v(\d+)$', d)
        if m and int(m.group(1)) >= 30:
            shutil.rmtree(os.path.join(res, d))
    macros = {}
    for path in glob.glob(os.path.join(res, 'values*/*.xml')):
        text = open(path, encoding='utf-8').read()
        for name, value in re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', text):
            macros[name] = value
        text = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', '', text)
        open(path, 'w', encoding='utf-8').write(rewrite_values(text))
    for path in glob.glob(os.path.join(res, '*/*.xml')):
        text = open(path, encoding='utf-8').read()
        new = re.sub(r'@macro/([A-Za-z0-9_.]+)', lambda m: macros[m.group(1)], text)
        if '/layout' in path:
            new = new.replace('"@id/', '"@+id/')
        if new != text:
            open(path, 'w', encoding='utf-8').write(new)


def unpack(aar):
    name = os.path.basename(aar)[:-4]
    out = os.path.join(UNPACKED, name)
    stamp = os.path.join(out, '.done')
    if not os.path.exists(stamp):
        shutil.rmtree(out, ignore_errors=True)
        with zipfile.ZipFile(aar) as z:
            z.extractall(out)
        if os.path.isdir(os.path.join(out, 'res')):
            rewrite_res(os.path.join(out, 'res'))
        open(stamp, 'w').close()
    for jar in [os.path.join(out, 'classes.jar')] + sorted(glob.glob(os.path.join(out, 'libs/*.jar'))):
        if os.path.exists(jar):
            with zipfile.ZipFile(jar) as z:
                for member in z.namelist():
                    if member.endswith('/') or (member.startswith('META-INF/') and not member.endswith('.kotlin_module')):
                        continue
                    dest = os.path.join(CLASSES, member)
                    if not os.path.exists(dest):
                        z.extract(member, CLASSES)
    return out


def mend_push_notifications():
    src = os.path.join(BASE, 'node_modules/@capacitor/push-notifications/android/src/main/java')
    out = os.path.join(TARGET, 'generated-sources/push-notifications')
    shutil.rmtree(out, ignore_errors=True)
    shutil.copytree(src, out)
    plugin = os.path.join(out, 'com/capacitorjs/plugins/pushnotifications/PushNotificationsPlugin.java')
    text = open(plugin, encoding='utf-8').read()
    # 22.0.0: createNotificationInfo(context, packageName, params, channelId, resources, packageManager, metadata)
    new = re.sub(r'createNotificationInfo\(\s*getContext\(\),\s*getContext\(\),\s*params,\s*channelId,\s*bundle\s*\)',
                 'createNotificationInfo(getContext(), getContext().getPackageName(), params, channelId, '
                 'getContext().getResources(), getContext().getPackageManager(), bundle)', text)
    if new == text:
        sys.exit('push-notifications: the createNotificationInfo call to mend was not found')
    open(plugin, 'w', encoding='utf-8').write(new)


def package_of(manifest):
    return re.search(r'package="([^"]+)"', open(manifest, encoding='utf-8').read()).group(1)


def main():
    os.makedirs(CLASSES, exist_ok=True)
    mend_push_notifications()
    libs = [unpack(a) for a in sorted(glob.glob(os.path.join(TARGET, 'aar/*.aar')))]
    res_dirs = [os.path.join(BASE, 'src/main/res')]
    asset_dirs = [os.path.join(BASE, 'src/main/assets')]
    packages = []
    for gradle in NPM_MODULES:
        module = os.path.dirname(gradle)
        res_dirs.append(os.path.join(module, 'src/main/res'))
        asset_dirs.append(os.path.join(module, 'src/main/assets'))
        packages.append(re.search(r'namespace\s+"([^"]+)"', open(gradle, encoding='utf-8').read()).group(1))
    for lib in libs:
        res = os.path.join(lib, 'res')
        rtxt = os.path.join(lib, 'R.txt')
        has_r = os.path.exists(rtxt) and os.path.getsize(rtxt) > 0
        if os.path.isdir(res) and os.listdir(res):
            res_dirs.append(res)
        if has_r:
            pkg = package_of(os.path.join(lib, 'AndroidManifest.xml'))
            if pkg not in packages and pkg != APP_PACKAGE:
                packages.append(pkg)
    assets = os.path.join(TARGET, 'assets')
    shutil.rmtree(assets, ignore_errors=True)
    os.makedirs(assets)
    for src in asset_dirs:
        if os.path.isdir(src):
            shutil.copytree(src, assets, dirs_exist_ok=True)
    gen = os.path.join(TARGET, 'generated-r')
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    apk = os.path.join(TARGET, 'resources.apk')
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', MANIFEST, '-I', FRAMEWORK,
           '-J', gen, '-F', apk, '-A', assets]
    for res in res_dirs:
        if os.path.isdir(res):
            cmd += ['-S', res]
    if packages:
        cmd += ['--extra-packages', ':'.join(packages)]
    subprocess.run(cmd, check=True)
    sources = sorted(glob.glob(os.path.join(gen, '**/R.java'), recursive=True))
    digest = hashlib.sha256(b''.join(open(s, 'rb').read() for s in sources)).hexdigest()
    stamp = os.path.join(TARGET, 'generated-r.sha256')
    if not (os.path.exists(stamp) and open(stamp).read() == digest
            and os.path.exists(os.path.join(CLASSES, APP_PACKAGE.replace('.', '/'), 'R.class'))):
        subprocess.run(['javac', '-nowarn', '--release', '17', '-d', CLASSES] + sources, check=True)
        open(stamp, 'w').write(digest)
    config = os.path.join(CLASSES, 'com/android/tools/test_config.properties')
    os.makedirs(os.path.dirname(config), exist_ok=True)
    with open(config, 'w') as f:
        f.write(f'android_resource_apk={apk}\nandroid_merged_manifest={MANIFEST}\n'
                f'android_merged_assets={assets}\nandroid_custom_package={APP_PACKAGE}\n')


if __name__ == '__main__':
    sys.exit(main())
