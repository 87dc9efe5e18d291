#!/usr/bin/env bash
# Resource step (run by Maven at generate-sources): puts the androidx AARs' classes on the
# classpath, links src/main/res with aapt2 keeping the ids of the given R.java files, keeps the
# androidx R classes, and writes the resource config that Robolectric reads.
set -euo pipefail
T=target
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/res $T/generated-sources/aapt
mkdir -p $T/res $T/classes $T/aar-test-classes $T/generated-sources/aapt $T/res-config/com/android/tools
links=() pkgs=()
for a in $T/aar/*.aar; do
  n=$(basename "$a" .aar) d=$T/aar/$n
  rm -rf "$d" && unzip -qo "$a" -d "$d"
  if [ -f "$d/classes.jar" ]; then
    case "$n" in monitor*|tracing*|espresso*) out=$T/aar-test-classes ;; *) out=$T/classes ;; esac
    unzip -qo "$d/classes.jar" -d "$out" -x 'META-INF/*'
  fi
  case "$n" in monitor*|tracing*|espresso*) continue ;; esac
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    aapt2 compile --dir "$d/res" -o "$T/res/$n.zip"
    links+=(-R "$T/res/$n.zip")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
aapt2 compile --dir src/main/res -o $T/res/app.zip
# stable ids from the two given R.java files
for f in src/main/java/com/selmero/reader/group/R.java src/main/java/com/selmero/reader/resources/R.java; do
  awk '/static final class/ {t=$5} /static final int/ {gsub(";","",$7); print "com.selmero.reader.group:" t "/" $5 " = " $7}' "$f"
done | sort -u > $T/res/ids.txt
extra=$(IFS=:; echo "${pkgs[*]}")
aapt2 link -o $T/res/resources.apk -I $FW --manifest src/main/AndroidManifest.xml \
  --package-id 0x79 --allow-reserved-package-id --stable-ids $T/res/ids.txt --auto-add-overlay \
  --java $T/res/gen ${extra:+--extra-packages $extra} "${links[@]}" $T/res/app.zip
# keep the androidx R classes only; the given R.java files stay the plugin's R
(cd $T/res/gen && find . -name R.java ! -path './com/selmero/*' -exec cp --parents {} ../../generated-sources/aapt/ \;)
cat > $T/res-config/com/android/tools/test_config.properties <<P
android_resource_apk=$PWD/$T/res/resources.apk
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.selmero.reader.group
P
