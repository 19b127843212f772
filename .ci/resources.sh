#!/usr/bin/env bash
# Runs in generate-sources: unpacks every AAR that Maven copied to target/aar (classes onto the
# class path, res/ for aapt), then links the app's and the AARs' resources with aapt, writing R
# and the resource APK that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
rm -rf $T/aar-x $T/generated-sources/r
mkdir -p $T/aar-x $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
res_args=(); pkgs=()
for aar in $T/aar/*.aar; do
  n=$(basename "$aar" .aar); d=$T/aar-x/$n
  mkdir -p "$d" && unzip -qo "$aar" -d "$d"
  out=$T/classes; case "$n" in androidx.test*) out=$T/test-classes;; esac
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$out" -x 'META-INF/*'
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res_args+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
for r in 00*/src/main/res; do [ -d "$r" ] && [ "$r" != 001_com/src/main/res ] && res_args=(-S "$r" "${res_args[@]}"); done
asset_args=(); for a in 00*/src/main/assets; do [ -d "$a" ] && asset_args+=(-A "$a"); done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M 001_com/src/main/AndroidManifest.xml -S 001_com/src/main/res "${res_args[@]}" ${asset_args[@]+"${asset_args[@]}"} \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$extra" -J $T/generated-sources/r -F $T/resources.ap_
# aapt writes the app's R beside the BuildConfig/Manifest that 001_com holds: keep only R.
find $T/generated-sources/r -name Manifest.java -delete
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/001_com/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.cyrofen.ruifu
P
