#!/usr/bin/env bash
# Unpacks the AARs, links all res/ with Debian's aapt into R classes and the resource package that
# Robolectric reads. Args: target-dir app-main-dir app-package [extra-packages]
set -euo pipefail; T=$1; APP=$2; APP_PKG=$3; EXTRA=${4:-}; CLS=$T/classes
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar" "$T/generated-sources/r"; mkdir -p "$T/aar" "$CLS" "$T/generated-sources/r"
RES=(-S "$APP/res"); PKGS=$EXTRA
for f in "$T"/aar-files/*.aar; do
  d=$T/aar/$(basename "$f" .aar); mkdir -p "$d"; unzip -qo "$f" -d "$d"
  [ -f "$d/classes.jar" ] && { unzip -qo "$d/classes.jar" -d "$CLS" -x 'META-INF/MANIFEST.MF' || true; }
  for j in "$d"/libs/*.jar; do [ -e "$j" ] && { unzip -qo "$j" -d "$CLS" -x 'META-INF/MANIFEST.MF' || true; }; done
  if [ -d "$d/res" ]; then
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
    RES+=(-S "$d/res"); fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  if [ -n "$p" ] && [ "$p" != "$APP_PKG" ]; then PKGS=${PKGS:+$PKGS:}$p; fi
done
aapt package -f -m --auto-add-overlay --non-constant-id -M "$APP/AndroidManifest.xml" -I "$FW" \
  "${RES[@]}" ${PKGS:+--extra-packages "$PKGS"} -J "$T/generated-sources/r" -F "$T/resources.ap_"
find "$T/generated-sources/r" -name R.java > "$T/aar/r.txt"
javac -nowarn -encoding UTF-8 -d "$CLS" @"$T/aar/r.txt"
mkdir -p "$CLS/com/android/tools"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n' \
  "$APP/AndroidManifest.xml" "$T/resources.ap_" "$APP_PKG" > "$CLS/com/android/tools/test_config.properties"
