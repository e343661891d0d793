#!/usr/bin/env bash
# Build step run by the pom: unpacks the AARs that Maven copied (their classes into the class output, their res for
# aapt), then makes R (final ids) and the resource apk with Debian's aapt, and names both for Robolectric.
set -euo pipefail
out=$1; framework=$2; top=$(cd "$(dirname "$0")" && pwd)
rm -rf "$out/generated-sources/r"
mkdir -p "$out/aar" "$out/classes" "$out/generated-sources/r" "$out/test-config/com/android/tools"
res=(); pkgs=()
for aar in "$out"/aars/*.aar; do
    name=$(basename "$aar" .aar); dir="$out/aar/$name"
    if [ ! -f "$dir/.unpacked" ]; then
        mkdir -p "$dir"; unzip -q -o "$aar" -d "$dir"
        if [ -f "$dir/classes.jar" ]; then unzip -qq -o "$dir/classes.jar" -d "$out/classes" -x "META-INF/*" 2>/dev/null || [ $? -eq 11 ]; fi   # 11: nothing but META-INF
        touch "$dir/.unpacked"
    fi
    case "$name" in androidx.core.*) continue ;; esac   # its resources clash with support-compat's: classes only
    if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
assets=(); if [ -d "$top/src/main/assets" ]; then assets=(-A "$top/src/main/assets"); fi
aapt package -f -m --auto-add-overlay -M "$top/src/main/AndroidManifest.xml" -S "$top/src/main/res" "${res[@]}" \
    "${assets[@]}" -I "$framework" -J "$out/generated-sources/r" -F "$out/resources.ap_" \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
cat > "$out/test-config/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$out/resources.ap_
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_custom_package=com.quarino
PROPS
