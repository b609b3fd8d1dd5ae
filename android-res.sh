#!/bin/bash
# Run by Maven (exec-maven-plugin, phase generate-sources) in the project directory.
# In : target/aar/<scope>/*.aar (copied there by maven-dependency-plugin), src/main/AndroidManifest.xml, src/main/res
# Out: classes of compile/provided AARs -> target/classes, of test-scope AARs -> target/test-classes
#      target/generated-sources/r/**/R.java  (app package + the package of every AAR that has resources)
#      target/resources.ap_  (compiled resources + manifest; Robolectric reads it via test_config.properties)
set -euo pipefail
res_args=() pkgs=()
for aar in target/aar/*/*.aar; do
  d=${aar%.aar}; scope=$(basename "$(dirname "$aar")")
  case $scope in compile|provided) dest=target/classes ;; *) dest=target/test-classes ;; esac
  rm -rf "$d"; mkdir -p "$d" "$dest"
  unzip -qo "$aar" -d "$d"
  unzip -qo "$d/classes.jar" -d "$dest"
  if [ "$dest" = target/classes ] && [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
    res_args+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
  fi
done
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res "${res_args[@]}" \
  -J target/generated-sources/r \
  -F target/resources.ap_
