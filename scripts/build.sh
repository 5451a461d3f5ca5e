#!/bin/bash
# Unpacks the AARs Maven resolved, links the resources with aapt2 into R and a resource apk for
# Robolectric, and compiles Constant's native library. $1 is the JDK's home.
set -e
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/aar $t/classes $t/test-classes/com/android/tools $t/generated-sources/r $t/native
zips=()
pkgs=()
for aar in $(tr ':' ' ' < $t/test-aars.txt); do
  d=$t/aar/$(basename "$aar" .aar)
  out=$t/classes
  grep -q "$aar" $t/aars.txt || out=$t/test-classes
  if [ ! -d "$d" ]; then
    unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d $out -x 'META-INF/*'
    done
  fi
  if [ "$out" = $t/classes ] && [ -d "$d/res" ] && [ -n "$(ls "$d/res")" ]; then
    [ -f "$d.zip" ] || aapt2 compile --dir "$d/res" -o "$d.zip"
    zips+=(-R "$d.zip")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
aapt2 compile --dir src/main/res -o $t/app.zip
aapt2 link -o $t/resources.ap_ -I /usr/share/android-framework-res/framework-res.apk \
  --manifest src/main/AndroidManifest.xml --java $t/generated-sources/r \
  --custom-package com.ralvilor.openweathermap --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  --auto-add-overlay -A src/main/assets "${zips[@]}" -R $t/app.zip
cat > $t/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.ralvilor.openweathermap
EOF
gcc -shared -fPIC -I"$1/include" -I"$1/include/linux" -o $t/native/libcpp_code.so src/main/cpp/cpp_code.c
