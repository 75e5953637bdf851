#!/usr/bin/env bash
# Unpacks the AAR dependencies, puts their classes on the class path and links the app's resources
# with theirs: writes the R classes and the resource APK that Robolectric reads.
set -e
T=target; S=(); P=()
for a in $T/aar/*.aar; do
  d=${a%.aar}; rm -rf "$d"; mkdir -p "$d"; (cd "$d" && jar xf "../$(basename "$a")")
  [ -f "$d/classes.jar" ] && (cd $T/classes && jar xf "../aar/$(basename "$d")/classes.jar")
  # AndroidX 1.0.0 (utilcode's tree) is support library 28 under new package names: its AARs hold the same resources,
  # which aapt refuses twice (an enum attr defined again), so they add only their packages and read the support ones'.
  [ -d "$d/res" ] && [[ $(basename "$d") != androidx.* ]] && S+=(-S "$d/res")
  p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2); [ -n "$p" ] && P+=("$p")
done
P+=(com.quarora.widgetlib com.bigkoo.pickerview); extra=$(IFS=:; echo "${P[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets "${S[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.ap_ \
  ${extra:+--extra-packages $extra}
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=net.quarora.crm
P
