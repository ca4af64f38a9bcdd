#!/usr/bin/env bash
# Build step (generate-sources): puts the classes of every AAR dependency on the class path and links
# the app's resources with the AARs' by Debian's aapt (v1), writing R for the app and each AAR package
# and the config Robolectric reads. Arguments: the project folder and the build folder.
set -euo pipefail
base=$1
out=$2
framework=/usr/share/android-framework-res/framework-res.apk
work=$out/aar-unpacked
mkdir -p "$work" "$out/classes" "$out/generated-sources/r" "$out/test-classes/com/android/tools"
res_args=()
packages=()
for aar in "$out"/aar/*.aar; do
    dir=$work/$(basename "$aar" .aar)
    rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qq -o "$jar" -d "$out/classes" -x "META-INF/*" > /dev/null 2>&1
    done
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    # aapt v1 rejects <id name="..."/> tags: such res folders stay out (their ids are in res/values/ids.xml).
    if [ -d "$dir/res" ] && ! grep -rqs '<id name=' "$dir/res"; then
        res_args+=(-S "$dir/res")
    fi
done
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" \
    "${res_args[@]}" "${assets[@]}" -I "$framework" -J "$out/generated-sources/r" -F "$out/app.apk" \
    --extra-packages "$extra"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$out/app.apk
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=com.ixrirel.judicialcontacts
PROPS
