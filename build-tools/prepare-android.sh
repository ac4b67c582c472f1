#!/usr/bin/env bash
# Prepares the Android parts of the build: unpacks the AARs that Maven copied to <target>/aars. Without <src/main
# dir> (module android-libs) their classes go to <target>/classes; with it (the app) androidx.test's classes go to
# the test class path, and Debian's aapt makes R and the resource package, and Robolectric is pointed at them.
# Usage: prepare-android.sh <target dir> [<src/main dir>]
set -euo pipefail
target=$1 main=${2:-}
mkdir -p "$target/aar" "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"
res_dirs=() packages=()
for aar in "$target"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$target/aar/$name
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    classes=
    case $name in
      androidx.test.*) [ -n "$main" ] && classes=$target/test-classes;;
      *) [ -z "$main" ] && classes=$target/classes;;
    esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -n "$classes" ] && [ -f "$jar" ] || continue
      unzip -qo "$jar" -d "$classes" -x 'META-INF/*' || [ $? -eq 11 ]   # 11: a jar with nothing but META-INF
    done
  fi
  case $name in androidx.test.*) continue;; esac
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res_dirs+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
[ -n "$main" ] || exit 0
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
