#!/usr/bin/env bash
# Puts the support library's AARs on the class path and compiles the app's res/ with theirs into
# R.java files and the resource apk that Robolectric reads (called by Maven in generate-sources).
set -euo pipefail
cd "$(dirname "$0")/.."
target=target
framework=/usr/share/android-framework-res/framework-res.apk

unpack() { # $1: folder of AARs, $2: where their classes go
    local aar dir jar
    mkdir -p "$2"
    for aar in "$1"/*.aar; do
        [ -e "$aar" ] || continue
        dir=${aar%.aar}
        rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -e "$jar" ] || continue
            unzip -q -o "$jar" -x 'META-INF/*' -d "$2" || [ $? -eq 11 ]
        done
    done
}

unpack "$target/aars" "$target/classes"
unpack "$target/test-aars" "$target/test-classes"

res=(-S src/main/res)
packages=()
for dir in "$target"/aars/*/; do
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res+=(-S "$dir/res")
    fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)

mkdir -p "$target/generated-sources/aapt"
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets -I "$framework" \
    -J "$target/generated-sources/aapt" --extra-packages "$extra" -F "$target/flagface.ap_"
# The app keeps its own Manifest class; aapt writes one for the declared C2D_MESSAGE permission.
rm -f "$target/generated-sources/aapt/mobi/cylerix/flagface/Manifest.java"
