#!/bin/sh
# Called by the build (pom.xml) with the path of every AAR: unpacks each into target/aar, copies
# its classes into target/classes and lets aapt write R for the app and each AAR's package, and
# the resource APK that Robolectric reads.
set -e
rm -rf target/aar
mkdir -p target/aar target/classes target/generated-sources/r
res=
packages=
for aar in "$@"; do
  group=$(basename "$(dirname "$(dirname "$(dirname "$aar")")")")
  dir=target/aar/$group.$(basename "$aar" .aar)
  mkdir -p "$dir"
  unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d target/classes; fi
  done
  if [ -d "$dir/res" ]; then res="$res -S $dir/res"; fi
  packages=$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
done
rm -rf target/classes/META-INF
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res $res \
  --extra-packages "${packages#:}" -J target/generated-sources/r -F target/resources.ap_
