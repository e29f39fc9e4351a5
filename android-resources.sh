#!/usr/bin/env bash
# Generates the R classes and the resource package of the app and its AndroidX libraries with aapt,
# writes the merged manifest, and unpacks the AARs' classes onto the class paths (Maven puts no AAR on one).
set -euo pipefail
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/aar $T/merged $T/generated-sources/r $T/classes $T/test-classes/com/android/tools
for aar in $T/aars/all/*.aar; do
  name=$(basename "$aar" .aar); dir=$T/aar/$name
  [ -d "$dir" ] && continue
  mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  # aapt v1 does not read aapt2's short id form
  if [ -d "$dir/res" ]; then
    grep -rl '<id name=' "$dir/res" | xargs -r sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' || true
    # Debian's framework-res.apk (API 29) has no android:lStar (API 31); androidx.core keeps its own lStar
    grep -rl 'android:lStar' "$dir/res" | xargs -r sed -i '/<attr name="android:lStar"\/>/d' || true
  fi
  dest=$T/classes; [ -f "$T/aars/main/$name.aar" ] || dest=$T/test-classes
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$dest" || [ $? = 11 ]; fi
  done
done
python3 - "$T" <<'PY'
import sys, glob, os, xml.etree.ElementTree as ET
T = sys.argv[1]; A = '{http://schemas.android.com/apk/res/android}'
ET.register_namespace('android', A[1:-1]); ET.register_namespace('tools', 'http://schemas.android.com/tools')
app = ET.parse('src/main/AndroidManifest.xml').getroot()
application = app.find('application'); seen = {(e.tag, e.get(A + 'name')) for e in app}
packages = []
for m in sorted(glob.glob(T + '/aar/*/AndroidManifest.xml')):
    root = ET.fromstring(open(m).read().replace('${applicationId}', 'threads.odin'))
    if os.path.isdir(os.path.join(os.path.dirname(m), 'res')) and root.get('package') not in packages:
        packages.append(root.get('package'))
    for e in root:
        if e.tag in ('uses-permission', 'permission') and (e.tag, e.get(A + 'name')) not in seen:
            seen.add((e.tag, e.get(A + 'name'))); app.insert(0, e)
    lib = root.find('application')
    for e in (lib if lib is not None else []):
        if (e.tag, e.get(A + 'name')) not in seen:
            seen.add((e.tag, e.get(A + 'name'))); application.append(e)
        else:  # one element declared by several libraries (the startup provider): merge their meta-data
            same = next(x for x in application if (x.tag, x.get(A + 'name')) == (e.tag, e.get(A + 'name')))
            same.extend(c for c in e if c.get(A + 'name') not in {x.get(A + 'name') for x in same})
ET.ElementTree(app).write(T + '/merged/AndroidManifest.xml', encoding='utf-8', xml_declaration=True)
open(T + '/merged/packages', 'w').write(':'.join(p for p in packages if p != 'threads.odin'))
PY
res=(-S src/main/res)
for d in $T/aar/*/res; do [ -d "$d" ] && res+=(-S "$d"); done
aapt package -f -m --auto-add-overlay --no-version-vectors --custom-package threads.odin \
  --extra-packages "$(cat $T/merged/packages)" -M $T/merged/AndroidManifest.xml "${res[@]}" \
  -I "$FRAMEWORK" -J $T/generated-sources/r -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/$T/merged/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=threads.odin
PROPS
