#!/usr/bin/env bash
# Puts the AndroidX AARs onto the class path and builds their resources (Maven itself can do neither):
# unzips each AAR's classes into classes/ (test AARs into test-classes/), makes the libraries' R.java
# and resources.ap_ with aapt, and tells Robolectric where they are (test_config.properties).
set -euo pipefail
T="$1"
ROOT="$(cd "$(dirname "$0")/.." && pwd)"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
X="$T/aar/x"
mkdir -p "$X" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"

unpack() { # $1 = aar folder, $2 = classes folder
  for aar in "$T/aar/$1"/*.aar; do
    name="$(basename "$aar" .aar)"
    d="$X/$name"
    if [ ! -f "$d/.done" ]; then
      rm -rf "$d"; mkdir -p "$d"
      unzip -q -o "$aar" -d "$d"
      for jar in "$d/classes.jar" "$d"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -x 'META-INF/MANIFEST.MF' -d "$2"
      done
      if [ -d "$d/res/values" ]; then
        # aapt (v1) reads neither aapt2's <id name=".."/> shorthand nor API 31's android:lStar
        sed -i -E 's#<id name="([^"]+)"\s*/>#<item name="\1" type="id"/>#g;
                   s#<attr name="android:lStar"\s*/>#<attr name="android_lStar" format="float"/>#g' \
          "$d"/res/values/*.xml
      fi
      touch "$d/.done"
    fi
  done
}
unpack main "$T/classes"
unpack test "$T/test-classes"

# Robolectric's manifest: the app's entries plus the activities that the test AARs declare;
# aapt builds it into resources.ap_, where Robolectric reads it
acts="$(for m in "$X"/ui-test-manifest*/AndroidManifest.xml; do
  sed -n '/<application/,/<\/application>/p' "$m" | sed '1d;$d'; done)"
awk -v acts="$acts" '/<\/application>/{print acts} {print}' "$ROOT/src/main/AndroidManifest.xml" \
  > "$T/AndroidManifest.xml"

STAMP="$T/resources.ap_"
if [ ! -f "$STAMP" ] || [ -n "$(find "$ROOT/src/main/AndroidManifest.xml" "$ROOT/src/main/res" -newer "$STAMP")" ]; then
  args=(-S "$ROOT/src/main/res"); pkgs=()
  for d in "$X"/*/; do
    [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && args+=(-S "$d/res")
    p="$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)"
    [ -n "$p" ] && pkgs+=("$p")
  done
  extra="$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)"
  rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r"
  aapt package -f -m --auto-add-overlay -I "$FRAMEWORK" -M "$T/AndroidManifest.xml" \
    -J "$T/generated-sources/r" -F "$STAMP" --extra-packages "$extra" "${args[@]}"
fi

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$STAMP
android_merged_manifest=$T/AndroidManifest.xml
android_custom_package=com.rennonex.zhiguan
PROPS
