#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the AARs in target/aar, puts their classes on the class
# path (target/classes), links the resources with Debian's aapt into target/resources.ap_ (read by
# Robolectric) and compiles the R classes that aapt writes.
set -euo pipefail
cd target
rm -rf aars gen && mkdir -p aars gen classes
for aar in aar/*.aar; do
    dir=aars/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d classes; fi
    done
done
# aapt v1 can't parse <id name="..."/> in values
grep -rlZ '<id name=' aars/*/res/values* | xargs -0r sed -i 's|<id name="\([^"]*\)"[^>]*/>|<item type="id" name="\1"/>|g'
packages=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' aars/*/AndroidManifest.xml | sort -u | paste -sd:)
resources=()
for res in aars/*/res; do resources+=(-S "$res"); done
aapt package -f -m --auto-add-overlay --extra-packages "$packages" -M ../src/main/AndroidManifest.xml \
    -S ../src/main/res "${resources[@]}" -I /usr/share/android-framework-res/framework-res.apk \
    -J gen -F resources.ap_
javac -nowarn -encoding UTF-8 -d classes $(find gen -name R.java)
