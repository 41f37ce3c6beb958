#!/usr/bin/env bash
# Does for this plain-Maven build what the Android Gradle plugin would: fetches tools/deps.txt
# (each without its own dependencies), puts every AAR's and jar's classes into target/classes or
# target/test-classes, runs Debian's aapt over src/main/res and the AARs' res (R classes and the
# resource apk), and tells Robolectric where that apk is.
# usage: android-build.sh <basedir> <build dir>
set -euo pipefail
base=$1 out=$2 platform=/usr/share/android-framework-res/framework-res.apk
files=$out/deps/files
if [ ! -f "$out/deps/done" ]; then
  mkdir -p "$out/deps"
  { echo '<project><modelVersion>4.0.0</modelVersion><groupId>local</groupId><artifactId>deps</artifactId><version>1</version><dependencies>'
    grep -v '^#' "$base/tools/deps.txt" | while IFS=: read -r g a v t _; do
      echo "<dependency><groupId>$g</groupId><artifactId>$a</artifactId><version>$v</version><type>$t</type><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>"
    done
    echo '</dependencies></project>'; } > "$out/deps/pom.xml"
  mvn -B -q -f "$out/deps/pom.xml" dependency:copy-dependencies -DoutputDirectory="$files" -Dmdep.prependGroupId=true
  rm -rf "$out/aar" "$out/generated-sources/r"
  grep -v '^#' "$base/tools/deps.txt" | while IFS=: read -r g a v t scope; do
    f=$files/$g.$a-$v.$t classes=$out/classes
    [ "$scope" = test ] && classes=$out/test-classes
    [ "$scope" = plugin ] && continue
    mkdir -p "$classes"
    if [ "$t" = jar ]; then unzip -q -o "$f" -d "$classes"; continue; fi
    d=$out/aar/$g.$a && mkdir -p "$d" && unzip -q -o "$f" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes"; done
  done
  touch "$out/deps/done"
fi
res_args=() pkgs=()
for d in "$out"/aar/*; do
  if [ -d "$d/res" ]; then
    # aapt v1 predates <id name="x"/>, and Debian's framework-res (API 29) lacks android:lStar
    find "$d/res" -name '*.xml' -exec sed -i -E -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e '/android:lStar/d' {} +
    res_args+=(-S "$d/res")
  fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  [ -n "$p" ] && pkgs+=("$p")
done
# Robolectric reads the activities from the apk's manifest: add the one createComposeRule() uses
mkdir -p "$out/test-manifest" "$out/generated-sources/r" "$out/test-classes/com/android/tools"
sed 's#</application>#<activity android:name="androidx.activity.ComponentActivity" android:exported="true"/></application>#' \
  "$base/src/main/AndroidManifest.xml" > "$out/test-manifest/AndroidManifest.xml"
aapt package -f -m --auto-add-overlay -M "$out/test-manifest/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
  -I "$platform" -J "$out/generated-sources/r" -F "$out/resources.ap_" --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
javac -nowarn -d "$out/classes" $(find "$out/generated-sources/r" -name R.java)
echo "android_resource_apk=$out/resources.ap_" > "$out/test-classes/com/android/tools/test_config.properties"
