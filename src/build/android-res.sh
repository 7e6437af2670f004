#!/usr/bin/env bash
# Unpacks the AARs that Maven copied (classes onto the class path, res/ for aapt), then runs
# Debian's aapt to build R.java for the app and each library and the resource package that
# Robolectric reads. Called by the pom in generate-sources: android-res.sh TARGET_DIR FRAMEWORK_APK
set -euo pipefail
target=$1 framework=$2
cd "$(dirname "$0")/../.."
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r"
unpack() { # folder of AARs, class output folder
  local aar dir
  for aar in "$1"/*/*.aar; do
    dir=$(dirname "$aar")
    unzip -qo "$aar" 'AndroidManifest.xml' 'classes.jar' 'libs/*.jar' 'res/*' -d "$dir" 2>/dev/null || true
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -qqo "$jar" -x 'META-INF/*' -d "$2" || [ $? -eq 11 ]; fi
    done
  done
}
unpack "$target/aar" "$target/classes"
if [ -d "$target/aar-test" ]; then unpack "$target/aar-test" "$target/test-classes"; fi
res=() pkgs=()
for dir in "$target"/aar/*/; do
  if [ -d "$dir/res" ]; then
    { grep -rl '<id name=' "$dir/res" || true; } | xargs -r sed -i -E 's|<id name="([^"]*)"\s*/>|<item type="id" name="\1"/>|g'
    res+=(-S "$dir/res")
  fi
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n1)")
done
extra=$(IFS=:; echo "${pkgs[*]}")
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" \
  -S src/main/res "${res[@]}" "${assets[@]}" -J "$target/generated-sources/r" \
  -F "$target/resources.ap_" --extra-packages "$extra"
mkdir -p "$target/test-classes/com/android/tools"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=it.demi.electrodroid.octopart\n' \
  "$PWD/src/main/AndroidManifest.xml" "$target/resources.ap_" > "$target/test-classes/com/android/tools/test_config.properties"
