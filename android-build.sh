#!/usr/bin/env bash
# Unpacks the AARs that copy-dependencies put in target/aars (classes into target/classes, res/ kept
# per AAR), then runs Debian's aapt: R for the app, the cloud package and each AAR, and the resource
# apk that Robolectric reads.
set -euo pipefail
target="$1"
base="$(cd "$(dirname "$0")" && pwd)"
mkdir -p "$target/classes" "$target/aar" "$target/generated-sources/r"
res=()
pkgs="com.quamevia.cloud"
for aar in "$target"/aars/*.aar; do
    name="$(basename "$aar" .aar)"
    dir="$target/aar/$name"
    if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
        rm -rf "$dir"; mkdir -p "$dir"
        unzip -qo "$aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$target/classes"
        for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes"; done
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res+=(-S "$dir/res")
        pkg="$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
        [ -n "$pkg" ] && pkgs="$pkgs:$pkg"
    fi
done
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" -F "$target/resources.ap_" \
    --extra-packages "$pkgs"
