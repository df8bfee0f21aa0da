#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/aars, puts their classes on the class paths
# (test-only AARs on the test class path), strips the data-binding wrapper from the app's layouts,
# and runs Debian's aapt: R classes with constant ids and target/resources.ap_.
set -euo pipefail
framework=$1
t=target
rm -rf "$t/aar" "$t/res" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/classes" "$t/test-classes" "$t/generated-sources/r"
res=()
packages=()
for aar in "$t"/aars/all/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$t/aar/$name
    unzip -qo "$aar" -d "$dir"
    out=$t/test-classes
    [ -f "$t/aars/main/$name.aar" ] && out=$t/classes
    # The fast scroller's classes are relocated to androidx by the pom's jarjar task first.
    if [[ $name != recyclerviewfastscroller-* ]]; then
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
        done
    fi
    if [ "$out" = "$t/classes" ] && [ -d "$dir/res" ]; then
        # aapt v1 takes no <id name="x"/> where an item is expected.
        find "$dir/res" -path '*values*' -name '*.xml' -exec sed -i 's|<id name="\([^"]*\)" */>|<item type="id" name="\1"/>|g' {} +
        res+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
cp -r src/main/res "$t/res"
# What the data-binding compiler does: the layout's <layout> and <data> wrapper is removed.
grep -l '<layout' "$t"/res/layout/*.xml | xargs -r perl -0pi -e 's#<layout\b[^>]*>|</layout>|<data\b.*?</data>##gs'
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
    -S "$t/res" "${res[@]}" -A src/main/assets -I "$framework" -J "$t/generated-sources/r" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -F "$t/resources.ap_"
