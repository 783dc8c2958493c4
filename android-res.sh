#!/bin/bash
# Runs in generate-sources after dependency:copy-dependencies put every AAR in target/aars/.
# 1) unzip each AAR, its classes -> target/classes  2) aapt -> R.java + resources.ap_  3) Robolectric test_config
set -euo pipefail
cd "$(dirname "$0")"
T=target; mkdir -p $T/classes $T/generated-sources/r $T/test-classes/com/android/tools $T/assets
res=(-S src/main/res); pkgs=(com.jalmeria.instantfeedback)
for f in $T/aars/*.aar; do
  a=${f%.aar}/; rm -rf "$a"; unzip -qo "$f" -d "$a"
  for j in "$a"classes.jar "$a"libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $T/classes; done
  [ -d "$a"res ] && res+=(-S "$a"res)
  [ -d "$a"assets ] && cp -r "$a"assets/. $T/assets/
  pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$a"AndroidManifest.xml | head -1))
done
[ -d src/main/assets ] && cp -r src/main/assets/. $T/assets/
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -A $T/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.ap_ \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_merged_assets=$PWD/$T/assets
P
