#!/bin/bash
# Unpacks the support-library AARs onto the class path and runs aapt over the app's and the
# libraries' resources, giving R for the app package and every package whose R the code imports.
set -euo pipefail
BASE="$1"; TARGET="$2"; APP_PACKAGE="$3"; EXTRA_PACKAGES="$4"
mkdir -p "$TARGET/aar" "$TARGET/classes" "$TARGET/test-classes" "$TARGET/generated-sources/r"
RES_ARGS=()
for aar in "$TARGET"/aar-files/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar)
  dir="$TARGET/aar/$name"
  rm -rf "$dir"; mkdir -p "$dir"
  (cd "$dir" && jar xf "$aar")
  [ -f "$dir/classes.jar" ] && (cd "$TARGET/classes" && jar xf "$dir/classes.jar")
  for lib in "$dir"/libs/*.jar; do
    [ -e "$lib" ] && (cd "$TARGET/classes" && jar xf "$lib")
  done
  [ -d "$dir/res" ] && RES_ARGS+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && EXTRA_PACKAGES="$EXTRA_PACKAGES:$pkg"
done
for aar in "$TARGET"/aar-test-files/*.aar; do
  [ -e "$aar" ] || continue
  dir="$TARGET/aar-test/$(basename "$aar" .aar)"
  rm -rf "$dir"; mkdir -p "$dir"
  (cd "$dir" && jar xf "$aar")
  [ -f "$dir/classes.jar" ] && (cd "$TARGET/test-classes" && jar xf "$dir/classes.jar")
done
rm -rf "$TARGET/classes/META-INF"
ASSETS=(); [ -d "$BASE/src/main/assets" ] && ASSETS=(-A "$BASE/src/main/assets")
aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -S "$BASE/src/main/res" "${RES_ARGS[@]}" "${ASSETS[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$TARGET/generated-sources/r" --custom-package "$APP_PACKAGE" \
  --extra-packages "$EXTRA_PACKAGES" -F "$TARGET/app-res.apk"
