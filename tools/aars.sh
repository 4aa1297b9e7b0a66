#!/bin/sh
# Unpacks the AARs that dependency:copy-dependencies put in $1/aars: their classes go to
# $1/classes, their res/ to aapt, which makes R for the app and every library package and the
# resource table Robolectric reads ($1/resources.ap_).
set -e
build="$1"; base="$2"
mkdir -p "$build/classes" "$build/generated-sources/r" "$build/aar"
res="-S $base/src/main/res"; pkgs="com.lanvetor.chatui.sdk:com.dalrolio.ecg.basecomponents"
for aar in "$build"/aars/*.aar; do
  name=$(basename "$aar" .aar); dir="$build/aar/$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$build/classes" -x 'META-INF/*'
    done
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res="$res -S $dir/res"
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
  fi
done
assets=""; [ -d "$base/src/main/assets" ] && assets="-A $base/src/main/assets"
aapt package -f -m --auto-add-overlay --extra-packages "$pkgs" -M "$base/src/main/AndroidManifest.xml" $res $assets \
  -I /usr/share/android-framework-res/framework-res.apk -J "$build/generated-sources/r" -F "$build/resources.ap_"
