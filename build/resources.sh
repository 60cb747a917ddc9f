#!/usr/bin/env bash
# Puts the support libraries (AARs, which Maven can't put on a class path) to use: each AAR that
# maven-dependency-plugin copied to target/aars is unpacked, its classes go to target/classes (the
# androidx.test ones, Robolectric's, to target/test-classes), and Debian's aapt builds the app's R
# classes, the libraries' R classes and the resource package that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
rm -rf $t/aar && mkdir -p $t/aar $t/classes $t/test-classes $t/generated-sources/r
for aar in $t/aars/*.aar; do
  name=$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$t/aar/$name"
  case $name in androidx.test.*) out=$t/test-classes ;; *) out=$t/classes ;; esac
  if [ -f "$t/aar/$name/classes.jar" ]; then unzip -qo "$t/aar/$name/classes.jar" -d $out; fi
done
# The libraries with resources, each before the ones it depends on (the leftmost -S wins)
res=() pkgs=()
for lib in appcompat-v7 cardview-v7 coordinatorlayout support-media-compat support-compat; do
  dir=$(echo $t/aar/com.android.support.$lib-*)
  res+=(-S "$dir/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F $t/resources.ap_
