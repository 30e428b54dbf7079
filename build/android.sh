#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied (Maven puts no AAR on a class path), puts their
# classes on the main or test class path, and has Debian's aapt make live.cnr.cn.R, the R classes the
# AARs need and the resource apk that Robolectric reads (assets included).
set -euo pipefail
base=$1; target=$2
aars=$target/aar
rm -rf "$aars"; mkdir -p "$aars" "$target/classes" "$target/test-classes" "$target/android" "$target/generated-sources/aapt"
res=(); packages=()
for file in "$target"/aars/all/*.aar; do
    name=$(basename "$file" .aar)
    unzip -q -o "$file" -d "$aars/$name"
    # AARs only the tests use (Robolectric's androidx.test ones) go to the test classes
    dest=$target/test-classes
    [ -f "$target/aars/main/$name.aar" ] && dest=$target/classes
    for jar in "$aars/$name"/classes.jar "$aars/$name"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$dest"
    done
    [ "$dest" = "$target/classes" ] || continue
    [ -n "$(ls -A "$aars/$name/res" 2>/dev/null)" ] && res+=(-S "$aars/$name/res")
    if [ -s "$aars/$name/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aars/$name/AndroidManifest.xml" | head -n 1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" \
    -A "$base/src/main/assets" -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/aapt" -F "$target/android/resources.ap_" --extra-packages "$extra"
