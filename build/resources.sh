#!/bin/bash
# Unpacked AARs -> classes on the class path, resources compiled and linked with aapt2 into R classes,
# and Robolectric's test_config.properties. Called by Maven (generate-sources) with the build directory.
set -euo pipefail
T="$1"; BASE="$(cd "$(dirname "$0")/.." && pwd)"
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/aars" "$T/res" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
LIBS=(); PKGS=()
for f in "$T"/aar-files/*.aar; do
  d="$T/aars/$(basename "$f" .aar)"; [ -d "$d" ] || unzip -qo "$f" -d "$d"
done
for d in "$T"/aars/*/; do
  name=$(basename "$d")
  out="$T/classes"; case "$name" in monitor|espresso-idling-resource) true;; *) false;; esac && out="$T/test-classes"
  for j in "$d"classes.jar "$d"libs/*.jar; do
    [ -f "$j" ] || continue
    stamp="$T/res/$name-$(basename "$j").unzipped"
    if [ ! -f "$stamp" ]; then unzip -qqo "$j" -x "META-INF/*" -d "$out" >/dev/null; touch "$stamp"; fi
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    sed -i 's|<attr name="android:lStar"/>|<attr format="float" name="android_lStar"/>|' "$d/res/values/values.xml" 2>/dev/null || true
    zip="$T/res/$name.zip"
    [ -f "$zip" ] || aapt2 compile --dir "$d/res" -o "$zip"
    LIBS+=(-R "$zip")
  fi
  pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$pkg" ] && PKGS+=("$pkg")
done
rm -f "$T/res/app.zip"
aapt2 compile --dir "$BASE/src/main/res" -o "$T/res/app.zip"
rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r"
aapt2 link -o "$T/app.ap_" -I "$FW" --manifest "$BASE/src/main/AndroidManifest.xml" --auto-add-overlay \
  --java "$T/generated-sources/r" --extra-packages "$(IFS=:; echo "${PKGS[*]}")" "${LIBS[@]}" -R "$T/res/app.zip"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/app.ap_
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_custom_package=com.pritalia.share
PROPS
