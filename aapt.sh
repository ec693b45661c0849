#!/usr/bin/env bash
# Maven puts no AAR on a class path: unpacks each AAR given (colon-separated) under target/aar,
# puts its classes into target/classes, links the app's and the AARs' resources with aapt into
# target/resources.ap_, compiles the R classes and points Robolectric at the resources.
set -e
cd "$(dirname "$0")"
res=(-S src/main/res)
pkgs=()
mkdir -p target/aar target/classes target/r target/test-classes/com/android/tools
IFS=: read -ra aars <<< "$1"
for aar in "${aars[@]}"; do
    dir=target/aar/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then
        unzip -qo "$dir/classes.jar" -d target/classes
    fi
    if [ -d "$dir/res" ]; then
        # aapt 1 takes no <id name="x"/> shorthand.
        find "$dir/res" -path '*/values*/*.xml' \
            -exec sed -i 's|<id name=\("[^"]*"\) */>|<item type="id" name=\1/>|g' {} +
        res+=(-S "$dir/res")
    fi
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J target/r -F target/resources.ap_ \
    --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)"
javac -nowarn -d target/classes $(find target/r -name R.java)
echo "android_resource_apk=$PWD/target/resources.ap_" > target/test-classes/com/android/tools/test_config.properties
