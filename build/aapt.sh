#!/usr/bin/env bash
# Called by Maven (pom.xml, antrun). "main": unpacks each AAR copied to target/aar, brings its
# classes.jar into target/classes, runs Debian's aapt on src/main/res with every AAR's res/ to
# generate R for the app's packages and each library package, and packages the resource apk.
# "test": brings the test AARs' classes into target/test-classes and writes Robolectric's config.
set -e
unjar() { unzip -qo "$1" -d "$2" -x 'META-INF/*' >/dev/null || [ $? = 11 ]; }  # 11: no META-INF
cd "$(dirname "$0")/.."
framework=/usr/share/android-framework-res/framework-res.apk
if [ "$1" = main ]; then
  mkdir -p target/classes target/generated-sources/r
  res=(-S src/main/res); pkgs=(org.velvovia.himnarioutilities com.velvovia.advenzutils)
  for f in target/aar/*.aar; do
    d=${f%.aar}; rm -rf "$d"; unzip -qo "$f" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ ! -f "$j" ] || unjar "$j" target/classes; done
    [ -d "$d/res" ] && res+=(-S "$d/res")
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    # androidx.cardview keeps its given R (src/main/java/androidx/cardview/R.java)
    [ -n "$p" ] && [ "$p" != androidx.cardview ] && pkgs+=("$p")
  done
  aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets -I "$framework" \
    -J target/generated-sources/r --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)" \
    -F target/resources.ap_
  rm -rf target/generated-sources/r/androidx/cardview
else
  mkdir -p target/test-classes/com/android/tools
  for f in target/test-aar/*.aar; do
    unzip -p "$f" classes.jar > target/test-aar/classes.jar
    unjar target/test-aar/classes.jar target/test-classes
  done
  cat > target/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.velvovia.himnarioadventistainfantil
PROPS
fi
