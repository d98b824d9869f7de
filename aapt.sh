#!/bin/bash
# Merges the app's resources with those of its AARs, writes R for every package and the resource
# APK that Robolectric loads, and puts the AARs' classes into target/classes.
set -e
t=$1; b=$(dirname "$t")
mkdir -p "$t/classes" "$t/aar-res" "$t/generated-sources/r" "$t/test-classes/com/android/tools"
res=(); pkgs=()
for a in "$t"/aars/*.aar; do
  n=$(basename "$a" .aar); d=$t/aars/$n
  rm -rf "$d"; mkdir -p "$d"; (cd "$d" && unzip -qo "$a")
  [ -f "$d/classes.jar" ] && (cd "$t/classes" && unzip -qo "$d/classes.jar" -x 'META-INF/*')
  [ -d "$d/res" ] || continue
  rm -rf "$t/aar-res/$n"; cp -r "$d/res" "$t/aar-res/$n"
  find "$t/aar-res/$n" -path '*values*' -name '*.xml' -exec sed -i 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' {} +
  res+=(-S "$t/aar-res/$n"); pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
aapt package -f -m --auto-add-overlay -J "$t/generated-sources/r" -M "$b/src/main/AndroidManifest.xml" \
  -S "$b/src/main/res" "${res[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$b/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.jalridor.pos_terminal
P
