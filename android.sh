#!/usr/bin/env bash
# Run by Maven at generate-sources. Maven puts no AAR on a class path, so this unpacks the AARs it
# copied to target/aar-files: their classes go to target/classes, their resources are linked with
# the app's by Debian's aapt, which writes R.java for the app and each library, and Robolectric is
# told where the linked resources and the manifest are. Its argument is Maven's local repository.
set -euo pipefail
cd "$(dirname "$0")"
t=target
rm -rf "$t/aar" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/classes" "$t/generated-sources/r" "$t/test-classes/com/android/tools"
res=()
packages=()
for aar in "$t"/aar-files/*.aar; do
    dir="$t/aar/$(basename "$aar" .aar)"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d "$t/classes"; fi
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        # aapt v1 rejects aapt2's <id name="x"/> shorthand.
        find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E 's|<id name="([^"]*)"\s*/>|<item type="id" name="\1"/>|g' {} +
        res+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -n 1 | cut -d '"' -f 2)")
    fi
done
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J "$t/generated-sources/r" -F "$t/resources.ap_"
# Kotlin reads android.annotation.Nullable strictly, as it does the real SDK's, where
# getString(..).toString() gives "null" for a missing key; but the SDK's findViewById is not
# enforced. So Kotlin compiles against copies of the classes that declare findViewById, with that
# annotation renamed; Maven removes them (process-classes) before anything runs.
androidAll="$1/org/robolectric/android-all/15-robolectric-14663667-2/android-all-15-robolectric-14663667-2.jar"
for class in android/view/View android/view/Window android/app/Activity android/app/Dialog; do
    unzip -qo "$androidAll" "$class.class" "$class\$*.class" -d "$t/classes"
done
LC_ALL=C sed -i 's|Landroid/annotation/Nullable;|Landroid/annotation/Nullablx;|g' "$t"/classes/android/*/*.class
cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.nortavan.lavraichasseautresorOfficiel
EOF
