#!/usr/bin/env bash
set -euo pipefail
BASE=$(pwd)                       # exec-maven-plugin runs in ${project.basedir}
TARGET=${TARGET:-$BASE/target}
MANIFEST=$BASE/src/main/AndroidManifest.xml
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f "$FRAMEWORK" ] ||
  { echo "needs Debian's aapt: apt-get install aapt android-framework-res" >&2; exit 1; }

APK=$TARGET/resources.ap_
CONFIG=$TARGET/test-classes/com/android/tools/test_config.properties
STAMP=$TARGET/classes/.aar-classes      # marks that the AAR classes are unpacked
if [ -f "$APK" ] && [ -f "$CONFIG" ] && [ -f "$STAMP" ] &&
   [ -z "$(find "$MANIFEST" "$BASE"/src/main/res "$BASE"/src/main/assets "$TARGET"/aar/*.aar -newer "$APK" 2>/dev/null | head -1)" ]; then
  echo "android resources up to date"; exit 0
fi

mkdir -p "$TARGET/classes" "$TARGET/generated-sources/r" "$TARGET/test-classes/com/android/tools"
res=(-S "$BASE/src/main/res")       # the app's res first: it wins over the libraries'
pkgs=()
for file in "$TARGET"/aar/*.aar; do
  dir=${file%.aar}
  rm -rf "$dir" && mkdir -p "$dir" && (cd "$dir" && "$JAVA_HOME/bin/jar" xf "$file")
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && (cd "$TARGET/classes" && "$JAVA_HOME/bin/jar" xf "$jar")
  done
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  [ -s "$dir/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
rm -f "$TARGET/classes/META-INF/MANIFEST.MF"; touch "$STAMP"
[ -d "$BASE/src/main/assets" ] && res+=(-A "$BASE/src/main/assets")   # assets go into the APK too
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)

aapt package -f -m --auto-add-overlay -M "$MANIFEST" -I "$FRAMEWORK" "${res[@]}" \
  ${extra:+--extra-packages "$extra"} -J "$TARGET/generated-sources/r" -F "$APK"

cat > "$CONFIG" <<PROPS
android_resource_apk=$APK
android_merged_manifest=$MANIFEST
android_custom_package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1)
PROPS
echo "aapt: R.java for the app and ${extra//:/ }; $APK"
