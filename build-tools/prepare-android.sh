#!/usr/bin/env bash
# Prepares the Android parts of the build: unpacks the support library AARs that Maven copied to <target>/aars,
# puts their classes on the class path (androidx.test's on the test class path), runs Debian's aapt to make R
# and the resource package, and points Robolectric at them.
# Usage: prepare-android.sh <target dir> <src/main dir>
set -euo pipefail
target=$1 main=$2
mkdir -p "$target/aar" "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"
res_dirs=() packages=()
for aar in "$target"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$target/aar/$name
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    case $name in androidx.test.*) classes=$target/test-classes;; *) classes=$target/classes;; esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] || continue
      unzip -qo "$jar" -d "$classes" -x 'META-INF/*' || [ $? -eq 11 ]   # 11: a jar with nothing but META-INF
    done
  fi
  case $name in androidx.test.*) continue;; esac
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res_dirs+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
[ -f "$main/AndroidManifest.xml" ] || exit 0
assets=()
[ -d "$main/assets" ] && assets=(-A "$main/assets")
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m -M "$main/AndroidManifest.xml" -S "$main/res" "${res_dirs[@]}" "${assets[@]}" \
  --auto-add-overlay --extra-packages "$extra" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$main/AndroidManifest.xml
android_custom_package=es.ua.abilityconnect
PROPS
