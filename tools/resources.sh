#!/usr/bin/env bash
# Build step run by Maven (maven-antrun-plugin, generate-sources) from the project's root:
# unpacks the AARs that maven-dependency-plugin copied, puts their classes in target/classes,
# and makes every R class and the resource apk with Debian's aapt.
# Usage: tools/resources.sh AAR_DIR FRAMEWORK_RES_APK
set -euo pipefail
aars=$1
framework=$2
rm -rf "$aars/unpacked" target/generated-sources/r
mkdir -p "$aars/unpacked" target/classes target/generated-sources/r

res_dirs=()
packages=()
for aar in "$aars"/*.aar; do
  dir="$aars/unpacked/$(basename "$aar" .aar)"
  unzip -q -o "$aar" -d "$dir"
  # Maven puts no AAR on a class path; the kotlin_module files stay, or viewModelScope is unresolved.
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d target/classes -x 'META-INF/MANIFEST.MF'
  if [ -d "$dir/res" ]; then
    # Rewrites of library resources that aapt v1 refuses.
    find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's/<id name="([^"]+)" *\/>/<item type="id" name="\1"\/>/g' \
      -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' \
      -e 's/(<attr name="android:[^"]*") format="[^"]*"/\1/g' {} +
    find "$dir/res" -name '*.xml' -not -path '*/values*/*' -exec sed -i 's/"@id\//"@+id\//g' {} +
    res_dirs+=(-S "$dir/res")
  fi
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done

aapt package -f -m --auto-add-overlay \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_dirs[@]}" \
  -I "$framework" -J target/generated-sources/r -F target/resources.ap_
