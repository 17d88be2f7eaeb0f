#!/usr/bin/env bash
# Unpacks the AAR dependencies, puts their classes on the class path, compiles the app's and the
# libraries' resources with aapt (R classes and the resource package that Robolectric loads).
# Called by Maven in generate-sources with the build directory as its argument.
set -euo pipefail
out=$1
root=$(cd "$(dirname "$0")" && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$out/aar" "$out/classes" "$out/generated-sources/r" "$out/aapt-ids/values"
resdirs=()
packages=()
for aar in "$out"/aars/*.aar; do
  dir="$out/aar/$(basename "$aar" .aar)"
  if [ ! -d "$dir" ]; then
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$out/classes"
    for jar in "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$out/classes"
    done
    if [ -d "$dir/res" ]; then
      # aapt v1 does not take three aapt2-only forms: bare <id/> items, a format on an android:
      # attr inside a styleable, and forward @id references (declared below in aapt-ids).
      find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
        -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
    fi
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    resdirs+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
{
  echo '<?xml version="1.0" encoding="utf-8"?>'
  echo '<resources>'
  { grep -rhoE '@\+id/[A-Za-z0-9_]+' "$out"/aar/*/res/layout* "$root/src/main/res/layout"* 2>/dev/null || true; } \
    | sed 's#@+id/##' | sort -u | sed 's#.*#  <item type="id" name="&"/>#'
  echo '</resources>'
} > "$out/aapt-ids/values/ids.xml"
# The assets: the files in src/main/assets, user.db and the production database zip made from the
# SQL in src/main/sql, user.sql itself (an update adds its tables to an older user.db), and a zip of
# each folder in src/main/packs.
rm -rf "$out/assets" && mkdir -p "$out/assets"
[ -d "$root/src/main/assets" ] && cp -r "$root/src/main/assets/." "$out/assets/"
cp "$root/src/main/sql/user.sql" "$out/assets/"
python3 - "$root/src/main" "$out/assets" <<'PY'
import os, sqlite3, sys, tempfile, zipfile
src, assets = sys.argv[1:3]
def make_db(sql, path):
    db = sqlite3.connect(path)
    db.executescript(open(os.path.join(src, 'sql', sql), encoding='utf-8').read())
    db.commit()
    db.close()
make_db('user.sql', os.path.join(assets, 'user.db'))
tmp = tempfile.mkdtemp()
make_db('country_guide.sql', os.path.join(tmp, 'country_guide.db'))
with zipfile.ZipFile(os.path.join(assets, 'country_guide.zip'), 'w', zipfile.ZIP_DEFLATED) as z:
    z.write(os.path.join(tmp, 'country_guide.db'), 'country_guide/country_guide.db')
packs = os.path.join(src, 'packs')
for name in sorted(os.listdir(packs)) if os.path.isdir(packs) else []:
    with zipfile.ZipFile(os.path.join(assets, name + '.zip'), 'w', zipfile.ZIP_DEFLATED) as z:
        for base, _, files in os.walk(os.path.join(packs, name)):
            for f in sorted(files):
                full = os.path.join(base, f)
                z.write(full, os.path.relpath(full, packs))
PY
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$root/src/main/AndroidManifest.xml" -I "$framework" \
  -S "$root/src/main/res" "${resdirs[@]}" -S "$out/aapt-ids" -A "$out/assets" \
  --custom-package com.seltavik.cg.ufa --extra-packages "$extra" \
  -J "$out/generated-sources/r" -F "$out/resources.ap_"
mkdir -p "$out/classes/com/android/tools"
cat > "$out/classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=com.seltavik.cg.ufa
EOF
