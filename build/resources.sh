#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the AARs that maven-dependency-plugin copied, makes their
# resources readable to Debian's aapt v1, links them with the app's into R and target/resources.ap_,
# and writes the test config Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
rm -rf $T/aar $T/aar-ids $T/generated-sources/r
mkdir -p $T/aar $T/classes $T/test-classes/com/android/tools $T/aar-ids/values $T/generated-sources/r

res=() packages=()
for aar in $T/aars/*.aar; do
    dir=$T/aar/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d $T/classes
    for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d $T/classes; done
    packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    if [ -d "$dir/res" ]; then
        # aapt v1 knows no <id> tag and no format on a redeclared android: attribute.
        find "$dir/res" -path '*/values*/*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/g' \
            -e 's/<\/id>/<\/item>/g' \
            -e 's/\(<attr name="android:[^"]*"\) format="[^"]*"/\1/g' \
            -e 's/<attr format="[^"]*" \(name="android:[^"]*"\)/<attr \1/g' {} +
        res+=(-S "$dir/res")
    fi
done
for aar in $T/test-aars/*.aar; do
    dir=$T/aar/test-$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d $T/test-classes
done

# aapt v1 can't resolve an @id/x met before its @+id/x: declare every id the AARs create up front.
{
    echo '<resources>'
    find $T/aar/*/res -regex '.*/\(layout\|menu\|xml\|anim\|animator\|drawable\)[^/]*/[^/]*' \
        -exec grep -hoE '@\+id/[A-Za-z0-9_]+' {} + | cut -d/ -f2 | sort -u | sed 's/.*/    <item type="id" name="&"\/>/'
    echo '</resources>'
} > $T/aar-ids/values/ids.xml

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${res[@]}" -S $T/aar-ids \
    --extra-packages "$extra" -J $T/generated-sources/r -F $T/resources.ap_

cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=studio.solrivel.numerickeyboardpro
EOF
