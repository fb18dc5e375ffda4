#!/usr/bin/env bash
# AARs (copied to target/aars): classes into the class path, res through aapt into R and resources.ap_,
# and the file that points Robolectric at them.
set -e
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/classes $t/test-classes/com/android/tools $t/generated-sources/r
res=() pkgs=()
for f in $t/aars/*.aar; do
  a=${f%.aar}; rm -rf $a; unzip -qqo $f -d $a
  dest=$t/classes; [ "$(basename $a)" = monitor ] && dest=$t/test-classes
  [ -f $a/classes.jar ] && unzip -qqo $a/classes.jar -d $dest
  for j in $a/libs/*.jar; do [ -f "$j" ] && unzip -qqo "$j" -d $dest; done
  [ -d $a/res ] && res+=(-S $a/res) && pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $a/AndroidManifest.xml | head -1))
done
aapt package -f -m -J $t/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" --auto-add-overlay -A src/main/assets \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -I /usr/share/android-framework-res/framework-res.apk -F $t/resources.ap_
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$PWD/$t/resources.ap_" \
  "$PWD/src/main/AndroidManifest.xml" \
  > $t/test-classes/com/android/tools/test_config.properties
