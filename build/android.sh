#!/bin/bash
# Android build steps that Maven has no plugin for, run in generate-sources:
# unpacks each AAR's classes onto the class path, runs Debian's aapt over the app's and the AARs'
# resources (R for the app and every library package, and the resource file Robolectric reads),
# and tells Robolectric where the manifest and that file are.
set -euo pipefail
base="$1"; target="$2"; framework="$3"
x="$target/aar-x"
mkdir -p "$x" "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"

unpack() { # aar folder, class folder
    for aar in "$1"/*.aar; do
        [ -e "$aar" ] || continue
        d="$x/$(basename "$aar" .aar)"
        if [ ! -d "$d" ] || [ "$aar" -nt "$d" ]; then
            rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$aar" -d "$d"
        fi
        for jar in "$d"/classes.jar "$d"/libs/*.jar; do
            [ -e "$jar" ] && unzip -qq -o "$jar" -x "META-INF/*" -d "$2" > /dev/null
        done
        echo "$d"
    done
}
compile_aars=$(unpack "$target/aars/compile" "$target/classes")
unpack "$target/aars/test" "$target/test-classes" > /dev/null

args=(-S "$base/src/main/res")
packages=()
for d in $compile_aars; do
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        args+=(-S "$d/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
done
[ -d "$base/src/main/assets" ] && args+=(-A "$base/src/main/assets")
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
    "${args[@]}" --extra-packages "$extra" -m -J "$target/generated-sources/r" -F "$target/app.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/app.ap_
PROPS
