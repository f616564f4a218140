#!/bin/bash
# Run by Maven in generate-sources: unpacks the support libraries' AARs (copied to target/aar)
# onto the class path and builds R and the resources apk with Debian's aapt.
set -e
cd "$(dirname "$0")"
out=target/aar
rm -rf $out/x target/generated-sources/r
mkdir -p $out/x target/classes target/generated-sources/r
res=""
pkgs=""
for aar in $out/*.aar; do
	dir=$out/x/$(basename "$aar" .aar)
	unzip -qo "$aar" -d "$dir"
	[ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d target/classes
	[ -d "$dir/res" ] && res="$res -S $dir/res"
	pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
	-I /usr/share/android-framework-res/framework-res.apk \
	--custom-package com.crownaps.prizebond --extra-packages "${pkgs#:}" \
	-J target/generated-sources/r -F target/resources.apk
