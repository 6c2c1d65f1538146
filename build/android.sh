#!/usr/bin/env bash
# Unpacks the AARs that Maven copied, puts their classes on the class paths (test-only AARs on the
# test one) and has aapt make R for the app and its libraries, and the resource APK Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
rm -rf $t/aar
mkdir -p $t/aar $t/classes $t/test-classes $t/generated-sources/r
res=()
pkgs=()
for scope in main test; do
    dest=$t/classes
    [ $scope = test ] && dest=$t/test-classes
    for a in $t/aars/$scope/*.aar; do
        [ -e "$a" ] || continue
        [ $scope = test ] && [ -e "$t/aars/main/$(basename "$a")" ] && continue
        d=$t/aar/$(basename "$a" .aar)
        unzip -qo "$a" -d "$d"
        for j in "$d"/classes.jar "$d"/libs/*.jar; do
            [ -e "$j" ] && unzip -qo "$j" -x 'META-INF/*' -d $dest
        done
        if [ $scope = main ]; then
            [ -d "$d/res" ] && res+=(-S "$d/res")
            [ -s "$d/R.txt" ] && pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
        fi
    done
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -I "$1" \
    -S src/main/res "${res[@]}" --extra-packages "$extra" -J $t/generated-sources/r -F $t/resources.ap_
